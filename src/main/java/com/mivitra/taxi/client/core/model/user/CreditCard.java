/*
 * Serializable card record that carries display data, tokens and a pending user action code, with
 * identity decided by localToken alone. A caller sets action to one of the ACTION_ codes; equals
 * and hashCode both read only localToken, so hashed collections group cards by that token.
 */
package com.mivitra.taxi.client.core.model.user;

import java.io.Serializable;

public class CreditCard implements Serializable{
    public static final String PAYMENT_DEFAULT = "Braintree";
    public static final String MERCURY = "mercury";

    // action of user add, update, delete
    public static final int ACTION_ADD = 0;
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_DEFAULT = 3;

    /**
     * Integer provider codes kept apart from the action codes; the numbers 1 and 3 also occur as
     * action values, so the two sets must not be mixed in one field.
     */
    public static final int BRAIN_TREE = 1;
    public static final int STRIPE = 3;
    public static final int EASY = 4;


    /**
     * One of the ACTION_ codes; as an int it starts at 0, so a freshly built card reads as
     * ACTION_ADD until setAction is called.
     */
    private int action;
    private String id;
    private String cardType;
    private String cardMask;
    private String cardHolder;
    private String expiredDate;
    private String cvv;
    private String postalCode;
    private String localToken;
    private String crossToken;
    private String localFleetId;
    private String privateKeys;
    private String qrcodeImageUrl;
    private boolean isDefault;

    /**
     * Leaves every field at its default: strings null, isDefault false and action 0, so the card
     * has no localToken and equals nothing.
     */
    public CreditCard(){}

    /**
     * The type argument is not stored. Only cardMask is set, and localToken stays null, so such a
     * card equals no card until setLocalToken is called.
     */
    public CreditCard(String cardMask, int type) {
        this.cardMask = cardMask;
    }


    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }


    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getQrcodeImageUrl() {
        return qrcodeImageUrl;
    }

    public void setQrcodeImageUrl(String qrcodeImageUrl) {
        this.qrcodeImageUrl = qrcodeImageUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCrossToken() {
        return crossToken;
    }

    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getLocalFleetId() {
        return localFleetId;
    }

    public void setLocalFleetId(String localFleetId) {
        this.localFleetId = localFleetId;
    }

    public String getLocalToken() {
        return localToken;
    }

    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPrivateKeys() {
        return privateKeys;
    }

    public void setPrivateKeys(String privateKeys) {
        this.privateKeys = privateKeys;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Two cards with the same localToken are equal even if every other field differs. A card whose
     * localToken is null equals no card.
     */
    @Override
    public boolean equals(Object o) {
        // The instanceof test runs first and && stops on false, so the cast only happens on a
        // CreditCard and a null argument returns false. Because a tokenless card does not even
        // equal itself, contains, indexOf or remove on a collection cannot find it.
        return o instanceof CreditCard && this.localToken != null && this.localToken.equals(((CreditCard)o).getLocalToken());
    }

    @Override
    public int hashCode() {
        // Matches equals: cards with equal tokens hash alike, and every tokenless card hashes to
        // 0.
        return localToken != null ? localToken.hashCode() : 0;
    }
}
