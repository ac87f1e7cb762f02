/*
 * Holds one show's details as read from JSON through Gson key names, with Parceler packing it for
 * transfer between screens. Beyond plain accessors, several getters derive display values. The
 * show key falls back to the show ID, and the image URL falls back to a web-service address built
 * from the configured server or the event's own one. The date line comes either from the custom
 * date or from the start and end fields, and the location is composed from venue, city and state.
 */
package com.jalralor.showcase.events;

import android.app.Activity;
import android.text.TextUtils;

import com.jalralor.showcase.obj.root.RootObject;
import com.jalralor.showcase.utils.Formatter;
import com.jalralor.showcase.webservices.WebServices;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Event extends RootObject {

    @SerializedName("ALLOW_BADGE_ID")
    boolean badgeIDLogin = false;

    @SerializedName("VENUE")
    String venue;
    @SerializedName("COUNTRY")
    String country;
    @SerializedName("CITY")
    String city;
    @SerializedName("STATE")
    String state;

    @SerializedName("CLIENT_ID")
    String clientKey;

    /**
     * EVENT_START fills startDateContainer, while startDate comes from CUSTOM_DATE1.
     * getDisplayDate prefers startDate and uses the container only when startDate is empty, while
     * getStartMonthYear reads only the container.
     */
    @SerializedName("EVENT_START")
    String startDateContainer;

    @SerializedName("CUSTOM_DATE1")
    String startDate;

    @SerializedName("EVENT_END")
    String endDateContainer;

    /**
     * endDate likewise comes from SHOW_DATE, and getDisplayDate prefers it over endDateContainer,
     * which holds EVENT_END.
     */
    @SerializedName("SHOW_DATE")
    String endDate;

    @SerializedName("SHOW_KEY")
    String showKey;

    @SerializedName("SHOW_NAME")
    String showName;

    @SerializedName("DESCRIPTION")
    String description;

    @SerializedName("STATUS")
    String status;

    @SerializedName("SERVER_NAME")
    String serverName;

    @SerializedName("CUSTOM_DATE")
    String customDate;

    @SerializedName("WEBSITE")
    String website;

    @SerializedName("ACCESS_RIGHTS")
    String accessRights;

    @SerializedName("UPDATED")
    String updated;

    @SerializedName("AUTH_CODE")
    String authCode;

    @SerializedName("ICON_CHANGE")
    String iconChange;

    @SerializedName("SHOW_ID")
    String showID;

    /**
     * Written by setDisplayDate and carried by the parcel wrapper. getDisplayDate builds its text
     * from the date fields and does not return this value.
     */
    String displayDate;

    String headerText;
    String imageUrl;

    boolean backgroundPressed = false;
    boolean header;

    public static final int STATUS_BETA = 2;
    public static final int STATUS_PRODUCTION = 3;
    public static final int STATUS_UPCOMING = 4;

    /**
     * Every new Event starts with objectId 800. Reading from a parcel overwrites it with the
     * parceled value.
     */
    public Event() {
        objectId = 800;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    // Falls back to the show ID when no show key is set
    public String getShowKey() {
        if (showKey != null) {
            return showKey;
        } else {
            return showID;
        }
    }

    public void setShowKey(String showKey) {
        this.showKey = showKey;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the stored URL whenever it is non-null, even if empty. Otherwise it returns the
     * address built by getWebserviceUrl.
     */
    public String getImageUrl(Activity activity) {
        if (imageUrl == null) {
            return getWebserviceUrl(activity);
        } else {
            return imageUrl;
        }
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getAccessRights() {
        return accessRights;
    }

    public void setAccessRights(String accessRights) {
        this.accessRights = accessRights;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private String getWebserviceUrl(Activity activity) {
        String server = WebServices.getInstance(activity.getApplicationContext()).getServer();
        if (serverName != null && !serverName.equals("")) {
            server = "https://" + serverName;
        }

        return server + "/webservices/eshow/mobile_services_ios7.cfc?method=get_image&show_key=" + getShowKey() + "&image_type=show_icon&CODE_VERSION=1.0&DB_VERSION=1.1";
    }

    /**
     * A non-empty customDate is returned as is. Otherwise the text is: start time, then the start
     * date only when it differs from the end date, then " - ", the end time and the end date. Say
     * Formatter style 10 yields D1 and D2 and style 11 yields T1 and T2. Different days give "T1,
     * D1 - T2, D2", and the same day gives "T1 - T2, D2".
     */
    public String getDisplayDate() {
        String startDate = TextUtils.isEmpty(this.startDate) ? this.startDateContainer : this.startDate;
        String endDate = TextUtils.isEmpty(this.endDate) ? this.endDateContainer : this.endDate;
        if (TextUtils.isEmpty(customDate)) {
          StringBuilder sb = new StringBuilder();
            try {

                String sDate = Formatter.formatDateTime(startDate, 10);
                String eDate = Formatter.formatDateTime(endDate, 10);
                String sTime = Formatter.formatDateTime(startDate, 11);
                String eTime = Formatter.formatDateTime(endDate, 11);

                sb.append(sTime);

                if (!sDate.equals(eDate)) {
                    sb.append(", ");
                    sb.append(sDate);
                }

                sb.append(" - ");
                sb.append(eTime);
                sb.append(", ");
                sb.append(eDate);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // After a caught exception, this returns whatever had been appended so far. That is
            // empty when one of the four Formatter calls threw, since they all run before the
            // first append.
            return sb.toString();
        }

        return customDate;

    }


    /**
     * Venue comes first. City is added on a new line only when something precedes it. State
     * follows ", " when both earlier text and a city exist, and otherwise goes on a new line.
     * Venue "Hall", city "Town" and state "ST" give "Hall\nTown, ST". Venue and state alone give
     * "Hall\nST". City and state without a venue drop the city and give "\nST".
     */
    public String getDisplayLocation() {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(venue)) {
            sb.append(venue.trim());
        }
        if (!TextUtils.isEmpty(city) && sb.length() > 0) {
            sb.append("\n");
            sb.append(city.trim());
        }
        if (!TextUtils.isEmpty(state)) {
            if (sb.length() > 0 && !TextUtils.isEmpty(city)) {
                sb.append(", ");
                sb.append(state.trim());
            } else {
                sb.append("\n");
                sb.append(state.trim());
            }
        }
        return sb.toString();
    }

    /**
     * Replaces CRLF pairs with LF and stores the result back in the field, so the change persists
     * across calls. A null description returns "" and leaves the field untouched.
     */
    public String getDescription() {
        if (description != null) {
            this.description = description.replace("\r\n", "\n");
            return this.description;
        }
        return "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    /**
     * Formats only startDateContainer, with Formatter style 15, and ignores startDate.
     */
    public String getStartMonthYear() {
        return Formatter.formatDateTime(startDateContainer, 15);
    }

    public void setCustomDate(String customDate) {
        this.customDate = customDate;
    }

    public String getCustomDate() {
        return customDate;
    }

    public boolean isBackgroundPressed() {
        return backgroundPressed;
    }

    public void setBackgroundPressed(boolean backgroundPressed) {
        this.backgroundPressed = backgroundPressed;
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

    public String getIconChange() {
        return iconChange;
    }

    public void setIconChange(String iconChange) {
        this.iconChange = iconChange;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public boolean isBadgeIDLogin() {
        return badgeIDLogin;
    }

    public void setBadgeIDLogin(boolean badgeIDLogin) {
        this.badgeIDLogin = badgeIDLogin;
    }

}
