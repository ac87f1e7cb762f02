/*
 * Holds one planner appointment and turns its confirmation code into a status label.
 */
package com.jalralor.showcase.ui1.planner;

/**
 * One networking appointment from the user's planner (USER_DB.net_itinerary type 656); confirmation
 * 3 confirmed, 2 pending, -1 rejected.
 */
public class AppointmentBooking {
    private final String keyId;
    private final String startDate;
    private final String endDate;
    private final int confirmation;

    public AppointmentBooking(String keyId, String appointeeKey, String startDate, String endDate, int confirmation) {
        this.keyId = keyId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.confirmation = confirmation;
    }

    public String getKeyId() {
        return keyId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getConfirmation() {
        return confirmation;
    }

    /**
     * For example, confirmation 2 gives "Pending". Any code other than 3, 2 or -1, such as 0,
     * gives an empty string.
     */
    public String getApptStatus() {
        switch (confirmation) {
            case 3:
                return "Confirmed";
            case 2:
                return "Pending";
            case -1:
                return "Rejected";
            default:
                return "";
        }
    }
}
