package com.jalralor.showcase.ui1.gaming;

import java.util.List;

/**
 * The leaderboard reply of analytics/getLeaderboard (Gson; field names are the JSON keys).
 */
public class LeadingBoardObj {
    private List<Leader> leaders;
    private double total_possible_points;

    public List<Leader> getLeaders() {
        return leaders;
    }

    public double getTotal_possible_points() {
        return total_possible_points;
    }

    public static class Leader {
        private double total_points;
        private List<User> user;
        private transient float percentScore;

        public double getTotal_points() {
            return total_points;
        }

        public List<User> getUser() {
            return user;
        }

        public float getPercentScore() {
            return percentScore;
        }

        public void setPercentScore(float percentScore) {
            this.percentScore = percentScore;
        }
    }

    public static class User {
        private String badge_id;
        private String first_name;
        private String last_name;
        private String company_name;

        public String getBadge_id() {
            return badge_id;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getCompany_name() {
            return company_name;
        }
    }
}
