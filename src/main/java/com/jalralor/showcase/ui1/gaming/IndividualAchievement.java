package com.jalralor.showcase.ui1.gaming;

/**
 * One player's points (reply of Gaming/GetGamingUserDetails; Gson, field names are the JSON keys).
 */
public class IndividualAchievement {
    private String user_id;
    private double total_points;
    private double total_possible_points;

    public double getTotal_points() {
        return total_points;
    }

    public double getTotal_possible_points() {
        return total_possible_points;
    }
}
