/*
 * Holds the name, job and company fields common to person rows and builds display strings from
 * them. getDisplayName assembles the name, and both IndividualObject description methods build on
 * it, so changing its format changes every text derived from it. Subclasses add their own fields
 * and detail screens. Header rows reuse the class with isHeader set.
 */
package com.jalralor.showcase.obj;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.jalralor.showcase.utils.ImageUtils;

/**
 * Name, job and company fields shared by speakers, attendees and booth staff.
 */
public abstract class Person implements IndividualObject {
    private String keyId;
    private String parentKey;
    private String firstName;
    private String middleName;
    private String lastName;
    private String suffix;
    private String credentials;
    private String salutation;
    private String jobTitle;
    private String companyName;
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

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getJobTitle() {
        // Null becomes "", so callers can append the title without a null check. The stored field
        // itself may still be null.
        return jobTitle == null ? "" : jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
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

    /**
     * "Salutation First Middle Last Suffix, Credentials", leaving out empty parts.
     */
    public String getDisplayName() {
        StringBuilder name = new StringBuilder();
        // Each non-empty part is trimmed, and parts are separated by one space. For example,
        // salutation "Dr.", first " Ann ", middle null, last "Lee" and suffix "" give "Dr. Ann
        // Lee".
        for (String part : new String[]{salutation, firstName, middleName, lastName, suffix}) {
            if (!TextUtils.isEmpty(part)) {
                if (name.length() > 0) name.append(' ');
                name.append(part.trim());
            }
        }
        if (!TextUtils.isEmpty(credentials)) {
            // Credentials follow a comma, so adding "PhD" to the example gives "Dr. Ann Lee, PhD".
            name.append(", ").append(credentials.trim());
        }
        return name.toString();
    }

    @Override
    public String getSessionDescriptionLong() {
        StringBuilder text = new StringBuilder(getDisplayName());
        // Reads the raw fields rather than getJobTitle; the isEmpty check skips null and empty
        // values either way. Parts are appended untrimmed, for example "Dr. Ann Lee, PhD,
        // Director".
        for (String part : new String[]{jobTitle, companyName}) {
            if (!TextUtils.isEmpty(part)) text.append(", ").append(part);
        }
        return text.toString();
    }

    @Override
    public String getSessionDescriptionShort() {
        return getDisplayName();
    }

    /**
     * Profile pictures are stored under the person's user key (parent_key), else the own key.
     */
    public void getAndDisplayImage(Context context, ImageView imageView, int size) {
        // TextUtils.isEmpty treats null and "" the same, so both fall back to keyId.
        String key = TextUtils.isEmpty(parentKey) ? keyId : parentKey;
        ImageUtils.getAndDisplayImage(context, imageView, -1, key);
    }
}
