/*
 * Holds one itinerary row as Gson parses it. SerializedName maps each JSON name, so the Java names
 * can differ from the columns. Gson sets the private fields by reflection, which is why there are
 * getters only. Every field is a String, even numeric columns such as active, type and CE_credits,
 * so callers convert as needed. Keys missing from the JSON stay null.
 */
package com.jalralor.showcase.dbdownload.Sync;

import com.google.gson.annotations.SerializedName;

/**
 * One USER_DB.net_itinerary row as the user database sync sends it.
 */
public class UserDbObject {
    @SerializedName("key_id")
    private String keyId;
    @SerializedName("client_id")
    private String clientID;
    @SerializedName("show_id")
    private String showId;
    @SerializedName("parent_key")
    private String parentKey;
    @SerializedName("link_key")
    private String linkKey;
    @SerializedName("active")
    private String active;
    @SerializedName("type")
    private String type;
    @SerializedName("sub_type")
    private String subType;
    @SerializedName("create_date")
    private String createDate;
    @SerializedName("description")
    private String description;
    @SerializedName("title")
    private String title;
    @SerializedName("vstamp")
    private String vStamp;
    @SerializedName("updated")
    private String updated;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("end_date")
    private String endDate;
    @SerializedName("confirmed")
    private String confirmed;
    /**
     * CE_credits is a REAL column in the user table but is held here as text, for example "1.5".
     */
    @SerializedName("CE_credits")
    private String ceCredits;
    /**
     * The JSON name keeps the is prefix, and so does the getter, even though it returns a String
     * rather than a boolean.
     */
    @SerializedName("isConDetailCECredit")
    private String conDetailCECredit;
    @SerializedName("primary_con_mast_key")
    private String primaryConMastKey;
    @SerializedName("secondary_con_mast_key")
    private String secondaryConMastKey;

    public String getKeyId() {
        return keyId;
    }

    public String getClientID() {
        return clientID;
    }

    public String getShowId() {
        return showId;
    }

    public String getParentKey() {
        return parentKey;
    }

    public String getLinkKey() {
        return linkKey;
    }

    public String getActive() {
        return active;
    }

    public String getType() {
        return type;
    }

    public String getSubType() {
        return subType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The getter name keeps the lowercase v of the field name.
     */
    public String getvStamp() {
        return vStamp;
    }

    public String getUpdated() {
        return updated;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getConfirmed() {
        return confirmed;
    }

    public String getCeCredits() {
        return ceCredits;
    }

    public String isConDetailCECredit() {
        return conDetailCECredit;
    }

    public String getPrimaryConMastKey() {
        return primaryConMastKey;
    }

    public String getSecondaryConMastKey() {
        return secondaryConMastKey;
    }
}
