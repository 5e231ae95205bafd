/*
 * Fixed string names for the phone, password, SMS code and user id values.
 */
package fr.calnofen.allexi.volleyconstants;

public class ActivateAccount {

    public static final String PHONE = "phone";
    public static final String PASSWORD = "password";
    public static final String CODE = "smsCode";
    public static final String USERID = "userId";
}
