/*
 * Fixed string names for a rating value and its comment text.
 */
package fr.calnofen.allexi.volleyconstants;

public class Criteria {
    public static final String RATE = "rate";
    public static final String COMMENTS = "comment";
}
