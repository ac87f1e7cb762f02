package com.jalralor.showcase.ui1.gaming;

/**
 * One player's points (reply of Gaming/GetGamingUserDetails; Gson, field names are the JSON keys).
 */
public class IndividualAchievement {
    private String user_id;
    private double total_points;
    private double total_possible_points;
}
