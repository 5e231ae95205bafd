/*
 * Describes one payment card as read from the user data, through getters only, and picks the
 * drawable for its row. Its state is the value AkoscbUser filters on to hide cards.
 */
package fr.calnofen.allexi.model;

import fr.alloangerstaxi.android.R;

/**
 * A card registered for in-app payment, as listed in the "cards" of the AkosCB user. The
 * expiration date is in milliseconds.
 */
public class Card {
    private String id;
    private String alias;
    private String lastDigits;
    /**
     * This is boxed, so a card without a date keeps null rather than 0.
     */
    private Long expirationDate;
    private String type;
    private String state;
    private Boolean preferredCard;

    public String getId() {
        return id;
    }

    public String getAlias() {
        return alias;
    }

    public String getLastDigits() {
        return lastDigits;
    }

    public Long getExpirationDate() {
        return expirationDate;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public Boolean getPreferredCard() {
        return preferredCard;
    }

    /**
     * Background of the card row, in the colours of the card form: blue for VISA, orange for
     * MASTERCARD, black for any other or no type.
     */
    public int getResColor(String type) {
        // The choice comes from the type passed in, not from the field, and case is ignored.
        // "visa" or "Visa" give blue; null or "AMEX" give black.
        if ("VISA".equalsIgnoreCase(type)) return R.drawable.background_card_blue;
        if ("MASTERCARD".equalsIgnoreCase(type)) return R.drawable.background_card_orange;
        return R.drawable.background_card_black;
    }

    @Override
    public String toString() {
        return "Card(id=" + id + ", alias=" + alias + ", lastDigits=" + lastDigits
                + ", expirationDate=" + expirationDate + ", type=" + type + ", state=" + state
                + ", preferredCard=" + preferredCard + ")";
    }
}
