/*
 * Holds the passenger's profile: identity, contact fields, avatar, device token, fleet id, default
 * tips and an edited-profile flag, plus a list of cards and the fleet's info. The profile fields
 * have getters and setters, while credits and fleetInfo are read-only here, so they only change
 * when a whole new UserInfo replaces this one.
 */
package com.mivitra.taxi.client.core.model.user;

import com.mivitra.taxi.client.core.model.fleet.FleetInfo;

import java.util.List;

/**
 * The passenger, as the server sends it in register "info" and in the getUserInfo reply.
 */
public class UserInfo {
    private String userId;
    private String phone;
    private String firstName;
    private String lastName;
    private String email;
    private String avatar;
    private String deviceToken;
    private String fleetId;
    /**
     * Whole-number tips; stays 0 when the data leaves it out.
     */
    private int tips;
    /**
     * False unless the data or setEditedProfile turns it on.
     */
    private boolean editedProfile;
    /**
     * Null, not an empty list, when no cards came with the data, so callers must check before
     * iterating.
     */
    private List<CreditCard> credits;
    /**
     * Null when absent; there is no setter, so it can't be filled in later on this instance.
     */
    private FleetInfo fleetInfo;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public int getTips() {
        return tips;
    }

    public void setTips(int tips) {
        this.tips = tips;
    }

    public boolean isEditedProfile() {
        return editedProfile;
    }

    public void setEditedProfile(boolean editedProfile) {
        this.editedProfile = editedProfile;
    }

    public List<CreditCard> getCredits() {
        return credits;
    }

    public FleetInfo getFleetInfo() {
        return fleetInfo;
    }
}
