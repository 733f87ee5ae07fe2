/*
 * Holds one trip receipt, with identifiers, names, places, times, currency, payment text, status,
 * money amounts and flags for surcharges. Most members get and set a field directly. A few derive
 * values: getCommissionValue turns a percentage into an amount from subTotal,
 * getTransactionStatusString and getPaiByString map the stored status code or paidBy text to
 * R.string resource ids, and getCurrencySymbol falls back to "$". Status can be set as an int
 * constant or from a canceller-style string that updates the int form.
 */
package com.mivitra.taxi.client.core.model;

import android.text.TextUtils;

import com.mivitra.taxi.R;

import java.io.Serializable;

public class Receipt implements Serializable {

    /**
     * Trip outcome codes stored in transactionStatus and read by getTransactionStatusString.
     */
    public static final int COMPLETE = 1;
    public static final int INCIDENT = 2;
    public static final int CANCELED_BY_DRIVER = 3;
    public static final int CANCELED_BY_PASSENGER = 4;
    public static final int CANCELED_BY_CC = 5;
    public static final int NOSHOW = 6;
    public static final int CANCELED_BY_PARTNER = 7;
    /**
     * Payment-method codes whose values overlap the outcome codes (1 is both PAY_BY_CARD and
     * COMPLETE), so the two sets cannot share one field.
     */
    public static final int PAY_BY_CASH = 0;
    public static final int PAY_BY_CARD = 1;

    /**
     * Times are kept as plain strings; this class never parses or formats them.
     */
    private String bookId;
    private String completedTime;
    private String createdTime;
    private String currencySymbol;
    private String driverName;
    private String canceller;
    private String bookFrom;
    private String vehicleType;
    private String platform;
    private String customerName;
    private String fleetId;
    private String receiptNumber;
    private String pickup;
    private String destination;
    /**
     * Free text read by getPaiByString, which recognises only the exact English labels listed
     * there.
     */
    private String paidBy;
    /**
     * Holds one of the outcome codes above; as an int field it is 0 until a setter runs.
     */
    private int transactionStatus;
    /**
     * Charge amounts as doubles; getters return them unchanged, with no rounding or currency
     * applied.
     */
    private double airportSurcharge;
    private double promoAmount;
    private double rushHour;
    private double heavyTraffic;
    private double techFee;
    private double total;
    private double fare;
    private double tax;
    private double subTotal;
    private double tip;
    private String receiptComment;
    private String currencyISO;
    /**
     * Read by getCommissionValue, where "amount" or null makes commissionValue a flat sum and any
     * other text makes it a percentage of subTotal.
     */
    private String commissionType;
    private double commissionValue;
    private double partnerCommission;
    private double meetDriverFee;
    /**
     * Each flag is stored apart from its matching amount, and this class never combines a flag
     * with its amount.
     */
    private boolean meetDriverActive;
    private boolean techFeeActive;
    private boolean rushHourActive;
    private boolean otherFeeActive;
    private boolean heavyTrafficActive;
    private boolean taxActive;
    private boolean airportActive;
    private int isMinimum;
    private double otherFees;

    public boolean isMeetDriverActive() {
        return meetDriverActive;
    }

    public void setMeetDriverActive(boolean meetDriverActive) {
        this.meetDriverActive = meetDriverActive;
    }

    public double getMeetDriverFee() {
        return meetDriverFee;
    }

    public void setMeetDriverFee(double meetDriverFee) {
        this.meetDriverFee = meetDriverFee;
    }

    public boolean isTechFeeActive() {
        return techFeeActive;
    }

    public void setTechFeeActive(boolean techFeeActive) {
        this.techFeeActive = techFeeActive;
    }

    public int getIsMinimum() {
        return this.isMinimum;
    }

    public void setIsMinimum(int isMinimum) {
        this.isMinimum = isMinimum;
    }

    /**
     * subTotal is also the base for a percentage commission in getCommissionValue.
     */
    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getPartnerCommission() {
        return partnerCommission;
    }

    public boolean isRushHourActive() {
        return rushHourActive;
    }

    public void setRushHourActive(boolean rushHourActive) {
        this.rushHourActive = rushHourActive;
    }

    public boolean isOtherFeeActive() {
        return otherFeeActive;
    }

    public void setOtherFeeActive(boolean otherFeeActive) {
        this.otherFeeActive = otherFeeActive;
    }

    public boolean isHeavyTrafficActive() {
        return heavyTrafficActive;
    }

    public void setHeavyTrafficActive(boolean heavyTrafficActive) {
        this.heavyTrafficActive = heavyTrafficActive;
    }

    public boolean isTaxActive() {
        return taxActive;
    }

    public void setTaxActive(boolean taxActive) {
        this.taxActive = taxActive;
    }

    public boolean isAirportActive() {
        return airportActive;
    }

    public void setAirportActive(boolean airportActive) {
        this.airportActive = airportActive;
    }

    public double getTax() {
        return tax;
    }

    public double getSubTotal() {
        return subTotal;
    }

    public double getOtherFees() {
        return otherFees;
    }

    /**
     * Example: subTotal 80 with commissionValue 5 and any type other than "amount" gives 80 * 5 /
     * 100 = 4; with "amount" or null it gives 5. A commissionValue of zero or below yields 0.
     */
    public double getCommissionValue() {
        if (commissionValue > 0) {
            if (commissionType != null && !commissionType.equals("amount")) {
                return (subTotal * commissionValue / 100);
            } else {
                return commissionValue;
            }
        }
        return 0;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getTransactionStatus() {
        return transactionStatus;
    }

    /**
     * Maps canceller text to a code: exactly "driver", "CC" or "partner" sets the matching
     * CANCELED_BY constant, any other string leaves the status unchanged, and null throws
     * NullPointerException, as a switch on a null String does.
     */
    public void setTransactionStatus(String transactionStatus) {
        switch (transactionStatus)
        {
            case "driver":
                setTransactionStatus(Receipt.CANCELED_BY_DRIVER);
                break;
            case "CC":
                setTransactionStatus(Receipt.CANCELED_BY_CC);
                break;
            case "partner":
                setTransactionStatus(Receipt.CANCELED_BY_PARTNER);
                break;
        }
    }

    /**
     * Stores the code as given, without checking it against the constants.
     */
    public void setTransactionStatus(int transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    /**
     * Returns a string resource id, not text; any code not listed, including COMPLETE and the
     * default 0, falls back to status_completed.
     */
    public int getTransactionStatusString() {
        int result = R.string.status_completed;
        switch (getTransactionStatus()){
            case Receipt.INCIDENT:
                result = R.string.incident;
                break;
            case Receipt.CANCELED_BY_DRIVER:
                result = R.string.canceled_by_driver;
                break;
            case Receipt.CANCELED_BY_PASSENGER:
                result = R.string.canceled_by_passenger;
                break;
            case Receipt.CANCELED_BY_CC:
                result = R.string.canceled_by_cc;
                break;
            case Receipt.NOSHOW:
                result = R.string.status_no_show;
                break;
            case Receipt.CANCELED_BY_PARTNER:
                result = R.string.canceled_by_partner;
                break;
        }
        return result;
    }

    public String getPaidBy() {
        return paidBy;
    }
    /**
     * Maps the exact paidBy label to a string resource id; "Incident" and any unmatched text keep
     * the incident default, and a null paidBy throws NullPointerException from the String switch.
     */
    public int getPaiByString() {
        int paidBy = R.string.incident;
        switch (getPaidBy()){
            case "Cash":
                paidBy = R.string.completed_cash;
                break;
            case "Credit":
                paidBy = R.string.completed_credit;
                break;
            case "No show":
                paidBy = R.string.noshow;
                break;
            case "Incident":
                break;
            case "Canceled by passenger":
                paidBy = R.string.canceled_by_passenger;
                break;
            case "Canceled by driver":
                paidBy = R.string.canceled_by_driver;
                break;
            case "Canceled by dispatch":
                paidBy = R.string.cancel_by_dispatch;
                break;
            case "Canceled by CC":
                paidBy = R.string.canceled_by_cc;
                break;
            case "Canceled by partner":
                paidBy = R.string.canceled_by_partner;
                break;
        }
        return paidBy;
    }

    public void setPaidBy(String paidBy) {
        this.paidBy = paidBy;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getCanceller() {
        return canceller;
    }

    public void setCanceller(String canceller) {
        this.canceller = canceller;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getReceiptComment() {
        return receiptComment;
    }

    public void setReceiptComment(String receiptComment) {
        this.receiptComment = receiptComment;
    }

    public String getPickup() {
        return pickup;
    }

    public void setPickup(String pickup) {
        this.pickup = pickup;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    /**
     * Falls back to "$" when the stored symbol is null or empty; the setter stores the raw value,
     * so the field can differ from what this returns.
     */
    public String getCurrencySymbol() {
        return !TextUtils.isEmpty(currencySymbol) ? currencySymbol : "$";
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getAirportSurcharge() {
        return airportSurcharge;
    }

    public void setAirportSurcharge(double airportSurcharge) {
        this.airportSurcharge = airportSurcharge;
    }

    public double getRushHour() {
        return rushHour;
    }

    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public double getHeavyTraffic() {
        return heavyTraffic;
    }

    public void setHeavyTraffic(double heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    public double getPromoAmount() {
        return promoAmount;
    }

    public void setPromoAmount(double promoAmount) {
        this.promoAmount = promoAmount;
    }

    /**
     * True when receiptComment is null or empty; it does not read transactionStatus, so it can
     * disagree with the INCIDENT code.
     */
    public boolean isIncident() {
        return TextUtils.isEmpty(getReceiptComment());
    }

    public double getTechFee() {
        return techFee;
    }

    public void setTechFee(double techFee) {
        this.techFee = techFee;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }
}
