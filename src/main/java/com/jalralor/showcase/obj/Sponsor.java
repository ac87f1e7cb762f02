/*
 * Holds one sponsor's key, name, link and image URL as mutable fields filled by setters, plus a
 * textOnly flag.
 */
package com.jalralor.showcase.obj;

public class Sponsor {
    private String sponsorKey;
    private String sponsorName;
    private String sponsorUrl;
    private String sponsorImageUrl;
    /**
     * Defaults to false, so a sponsor is not text-only unless setTextOnly(true) is called.
     */
    private boolean textOnly;

    public void setSponsorKey(String sponsorKey) {
        this.sponsorKey = sponsorKey;
    }

    public String getSponsorName() {
        return sponsorName;
    }

    public void setSponsorName(String sponsorName) {
        this.sponsorName = sponsorName;
    }

    public String getSponsorUrl() {
        return sponsorUrl;
    }

    public void setSponsorUrl(String sponsorUrl) {
        this.sponsorUrl = sponsorUrl;
    }

    public String getSponsorImageUrl() {
        return sponsorImageUrl;
    }

    public void setSponsorImageUrl(String sponsorImageUrl) {
        this.sponsorImageUrl = sponsorImageUrl;
    }

    public boolean isTextOnly() {
        return textOnly;
    }

    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;
    }
}
