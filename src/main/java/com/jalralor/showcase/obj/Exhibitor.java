/*
 * Represents an exhibitor list entry as mutable fields. It implements IndividualObject so it can
 * be described like a person row, and it opens its detail screen by passing itself as JSON. The
 * same class serves as both data row and list header, so callers check isHeader before reading the
 * name or booth.
 */
package com.jalralor.showcase.obj;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalralor.showcase.ui1.exhibitor.detail.ExhibitorDetailActivity;

/**
 * An exhibitor (con_parent 623 booth record with its 635 company row). Header rows of the list
 * are Exhibitors too, told apart by isHeader().
 */
public class Exhibitor implements IndividualObject {
    private String keyId;
    private String parentKey;
    private String name;
    private String booth;
    private String groupKey;
    private String customBoothLabel;
    private String description;
    private Contact contact;
    private boolean header;
    private String headerText;

    @Override
    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    @Override
    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBooth() {
        return booth;
    }

    public void setBooth(String booth) {
        this.booth = booth;
    }

    /**
     * True for both a null and an empty booth. getSessionDescriptionLong relies on this to leave
     * the booth out.
     */
    public boolean isEmptyBooth() {
        return TextUtils.isEmpty(booth);
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getCustomBoothLabel() {
        return customBoothLabel;
    }

    public void setCustomBoothLabel(String customBoothLabel) {
        this.customBoothLabel = customBoothLabel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public String getHeaderText() {
        return headerText;
    }

    public void setHeaderText(String headerText) {
        this.headerText = headerText;
    }

    @Override
    public String getSessionDescriptionLong() {
        // With name "North Labs" and booth "214" this gives "North Labs, Booth 214". With a null
        // or empty booth it gives just "North Labs".
        return isEmptyBooth() ? name : name + ", Booth " + booth;
    }

    @Override
    public String getSessionDescriptionShort() {
        return name;
    }

    /**
     * Fixed value, the same for every exhibitor. It does not depend on any field.
     */
    public int getBookmarkedType() {
        return 2;
    }

    public void openDetailActivity(Activity activity) {
        Intent intent = new Intent(activity, ExhibitorDetailActivity.class);
        // Gson writes every non-transient field, including the nested Contact, so the detail
        // screen receives the whole object under EXHIBITOR_JSON. A field added to this class
        // travels along unless it is marked transient.
        intent.putExtra(ExhibitorDetailActivity.EXHIBITOR_JSON, new Gson().toJson(this));
        activity.startActivity(intent);
    }
}
