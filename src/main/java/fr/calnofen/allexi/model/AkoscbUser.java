/*
 * Holds the payment-side user profile: address, nationality, birth date, block flag, registered
 * cards and identity document state. Most fields have no setter here, so their values arrive with
 * the data the object is built from; only country, nationality and birth date can be changed
 * afterwards. The card list feeds getVisiblesCards, which filters on each Card's state. The birth
 * date is turned into request text by Utils.
 */
package fr.calnofen.allexi.model;

import java.util.ArrayList;
import java.util.List;

import fr.calnofen.allexi.utils.Utils;

/**
 * The AkosCB user as the server sends it and as it is kept under the "akoscb_user" preference.
 * birthDate is in milliseconds.
 */
public class AkoscbUser {
    private String addressLine1;
    private String addressLine2;
    private String zip;
    private String city;
    private String country;
    private String nationality;
    /**
     * This is boxed, so an absent birth date stays null rather than 0.
     */
    private Long birthDate;
    private Boolean blocked;
    /**
     * This may be null. Read it through getCards to get an empty list instead.
     */
    private List<Card> cards;
    private Documents documents;

    public String getAddressLine1() {
        return addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public String getZip() {
        return zip;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public Long getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(Long birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * The birth date as the AkosCB requests take it (yyyy-MM-dd), or "" when there is none.
     */
    public String getAkosCbRequestBirthDate() {
        return Utils.INSTANCE.timeToAkosCBRequest(birthDate);
    }

    public Boolean getBlocked() {
        return blocked;
    }

    /**
     * Never null: a missing list reads as empty.
     */
    public List<Card> getCards() {
        // The empty list is a new one on each call, so adding to it does not change the user. When
        // the list exists, the stored list itself is returned.
        return cards == null ? new ArrayList<>() : cards;
    }

    /**
     * The cards shown to the user: all but the deleted (INACTIVE) ones and those whose
     * registration was never filled (NOT_FILLED).
     */
    public List<Card> getVisiblesCards() {
        List<Card> visibles = new ArrayList<>();
        for (Card card : getCards()) {
            // The constant comes first, so a card with a null state counts as visible. For
            // example, cards in states ACTIVE, INACTIVE and NOT_FILLED give a list of one card.
            if (!"INACTIVE".equals(card.getState()) && !"NOT_FILLED".equals(card.getState())) {
                visibles.add(card);
            }
        }
        return visibles;
    }

    public Documents getDocuments() {
        return documents;
    }

    @Override
    public String toString() {
        // This prints the raw cards field, so a missing list shows as null here, unlike getCards.
        return "AkoscbUser(addressLine1=" + addressLine1 + ", addressLine2=" + addressLine2
                + ", zip=" + zip + ", city=" + city + ", country=" + country
                + ", nationality=" + nationality + ", birthDate=" + birthDate
                + ", blocked=" + blocked + ", cards=" + cards + ", documents=" + documents + ")";
    }

    /**
     * State of the identity documents: status ACCEPTED, BUSY or REFUSED, with the reason code and
     * message of a refusal.
     */
    public static class Documents {
        private String status;
        private String refusedReason;
        private String refusedMessage;

        public String getStatus() {
            return status;
        }

        public String getRefusedReason() {
            return refusedReason;
        }

        public String getRefusedMessage() {
            return refusedMessage;
        }

        @Override
        public String toString() {
            return "Documents(status=" + status + ", refusedReason=" + refusedReason
                    + ", refusedMessage=" + refusedMessage + ")";
        }
    }
}
