/*
 * Builds SQL statements as plain strings against tables in two schemas named USER_DB and SHOW_DB,
 * and returns them for some caller to run; nothing here opens or queries a database. Each nested
 * builder is obtained through its static with(Context) factory, which reads the client, show and,
 * for UserDb, application and user keys from the KeyKeeper singleton once and keeps them in
 * fields. Many methods call KeyKeeper again while building, so a builder kept across a key change
 * can mix the stored values with new ones, sometimes inside one statement. UserDb covers events,
 * planner bookmarks and notes, appointments, activity inserts, a work queue and chat tables;
 * ShowDb covers menus, banners, sessions, speakers, attendees, exhibitors, sponsors and per-show
 * setup rows. Arguments are placed between single quotes as given; only the badge and search
 * inputs of a few attendee and session queries first pass through escapeSqlLiteral.
 */
package com.jalralor.showcase.querylibrary;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.jalralor.showcase.obj.IndividualObject;
import com.jalralor.showcase.obj.Speaker;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.exhibitor.ExhibitorDisplaySetup;
import com.jalralor.showcase.utils.CloudUtilsHelper;
import com.jalralor.showcase.utils.StringUtilsKt;
import com.jalralor.showcase.utils.UniqueKeyGenerator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * Holds no state of its own; it only groups the two static nested query builders so callers write
 * QueryLibrary.UserDb.with(context) or QueryLibrary.ShowDb.with(context).
 */
public class QueryLibrary {
    
    /**
     * Builds statements mostly over USER_DB tables, plus a few SHOW_DB lookups tied to the
     * signed-in user. The private constructor means instances only come from with(Context), each
     * holding its own copy of the keys read at that moment.
     */
    public static class UserDb {
        
        /**
         * Kept so that methods can ask for keys again at build time instead of using the copies
         * taken in the constructor.
         */
        private KeyKeeper keyKeeper;
        /**
         * Copies taken once in the constructor; they do not follow later changes in KeyKeeper,
         * unlike the getter calls made inside several methods below, so two statements from one
         * builder can use different keys if the stored keys change in between.
         */
        private String clientKey;
        private String showKey;
        private String applicationKey;
        private String userKey;
    
        /**
         * Reads all four keys from the KeyKeeper instance for this context; any method that uses
         * the fields sees these values for the builder's whole life.
         */
        private UserDb(Context context) {
            this.keyKeeper = KeyKeeper.getInstance(context);
            this.clientKey = keyKeeper.getClientKey();
            this.showKey = keyKeeper.getShowKey();
            this.applicationKey = keyKeeper.getApplicationKey();
            this.userKey = keyKeeper.getUserKey();
        }
    
        /**
         * Each call builds a new UserDb with freshly read keys, so creating the builder right
         * before use keeps the fields in step with KeyKeeper.
         */
        public static UserDb with(Context context) {
            return new UserDb(context);
        }
        
        /**
         * Lists every active show record (con_parent type 601) of the current client, newest
         * custom_date1 first. The inner join keeps only shows with an active con_detail row of
         * type 991 and sub_type 12 for the client. The left join to the derived table named shows
         * adds venue, city, state, country, custom_date and description from frm_detail rows of
         * type 641 and sub_type 15, so a show without such a form row still appears with those
         * columns null.
         */
        public String findEventsSelection(){
            // The local variable shadows the clientKey field, so this statement always uses the
            // value KeyKeeper holds when the method runs, not the one copied at construction.
            String clientKey = keyKeeper.getClientKey();
            
            return "Select " +
                    "con_detail.status, " +
                    "con_parent.key_id as show_key, " +
                    "con_parent.client_id as client_key, " +
                    "con_parent.company_name as show_name, " +
                    "con_parent.custom_date1, " +
                    "con_parent.custom_date2, " +
                    "shows.custom_date, " +
                    "shows.venue, " +
                    "shows.city, " +
                    "shows.state, " +
                    "shows.country, " +
                    "shows.description, " +
                    "con_parent.updated " +
                    "from USER_DB.con_parent " +
                    "join USER_DB.con_detail on con_detail.inv_dtl_key = con_parent.key_id " +
                    "and con_detail.active = 1 " +
                    "and con_detail.client_id = '" + clientKey + "' " +
                    "and con_detail.type = 991 " +
                    "and con_detail.sub_type = 12 " +
                    "left join (" +
                    "select " +
                    "frm_mast.show_id, " +
                    "frm_detail.section_text1 as venue, " +
                    "frm_detail.section_text2 as city, " +
                    "frm_detail.section_text3 as state, " +
                    "frm_detail.section_text4 as country, " +
                    "frm_detail.section_text8 as custom_date, " +
                    "frm_detail.description " +
                    "from USER_DB.frm_detail, USER_DB.frm_mast " +
                    "where frm_detail.client_id = '" + clientKey + "' " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 641 " +
                    "and frm_detail.sub_type = 15 " +
                    "and frm_mast.key_id = frm_detail.parent_key " +
                    "and frm_mast.client_id = '" + clientKey + "' " +
                    "and frm_mast.active = 1 " +
                    "and frm_mast.type = 991" +
                    ") as shows on shows.show_id = con_parent.key_id " +
                    "Where con_parent.client_id = '" + clientKey + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type = 601 " +
                    "Order by con_parent.custom_date1 desc";
        }
        
        /**
         * Builds the same statement as findEventsSelection, column for column, plus one condition
         * that con_parent.key_id equals the current show key, so only the active show's rows can
         * come back. Both keys are read from KeyKeeper at call time and shadow the fields.
         */
        public String findCurrentEventInfo() {
            String clientKey = keyKeeper.getClientKey();
            String showKey = keyKeeper.getShowKey();
    
            return "Select " +
                    "con_detail.status, " +
                    "con_parent.key_id as show_key, " +
                    "con_parent.client_id as client_key, " +
                    "con_parent.company_name as show_name, " +
                    "con_parent.custom_date1, " +
                    "con_parent.custom_date2, " +
                    "shows.custom_date, " +
                    "shows.venue, " +
                    "shows.city, " +
                    "shows.state, " +
                    "shows.country, " +
                    "shows.description, " +
                    "con_parent.updated " +
                    "from USER_DB.con_parent " +
                    "join USER_DB.con_detail on con_detail.inv_dtl_key = con_parent.key_id " +
                    "and con_detail.active = 1 " +
                    "and con_detail.client_id = '" + clientKey + "' " +
                    "and con_detail.type = 991 " +
                    "and con_detail.sub_type = 12 " +
                    "left join (" +
                    "select " +
                    "frm_mast.show_id, " +
                    "frm_detail.section_text1 as venue, " +
                    "frm_detail.section_text2 as city, " +
                    "frm_detail.section_text3 as state, " +
                    "frm_detail.section_text4 as country, " +
                    "frm_detail.section_text8 as custom_date, " +
                    "frm_detail.description " +
                    "from USER_DB.frm_detail, USER_DB.frm_mast " +
                    "where frm_detail.client_id = '" + clientKey + "' " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 641 " +
                    "and frm_detail.sub_type = 15 " +
                    "and frm_mast.key_id = frm_detail.parent_key " +
                    "and frm_mast.client_id = '" + clientKey + "' " +
                    "and frm_mast.active = 1 " +
                    "and frm_mast.type = 991" +
                    ") as shows on shows.show_id = con_parent.key_id " +
                    "Where con_parent.client_id = '" + clientKey + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.key_id = '" + showKey + "' " +
                    "and con_parent.type = 601 " +
                    "Order by con_parent.custom_date1 desc";
        }
        
        /**
         * Branches on type. Type 1 returns link_key and key_id of planner rows owned by the
         * application key, the user key or, when one is stored, the master key, and skips rows
         * whose isCOnDetailCECredit is 1. Any other type returns only link_key of rows whose
         * parent_key is the application key and whose sub_type equals type. The show key is read
         * from KeyKeeper at call time.
         */
        public String findBookmarkRecordsByType(int type) {
            String showKey = keyKeeper.getShowKey();
            
            if (type == 1) {
    
                String masterKey =  keyKeeper.getMasterKeyFromDb();
                String applicationKey = keyKeeper.getApplicationKey();
                String userKey = keyKeeper.getUserKey();
                String masterKeySqlQuery;
                
                // With no master key (null or empty per TextUtils.isEmpty) the OR group names two
                // owners; otherwise the master key is added as a third parent_key match. Example:
                // application key A, user key U and master key M give and (planner.parent_key =
                // 'A' or planner.primary_con_mast_key = 'U' or planner.parent_key = 'M').
                if (TextUtils.isEmpty(masterKey))
                    masterKeySqlQuery = "and (" +
                            "planner.parent_key = '" + applicationKey + "' " +
                            "or planner.primary_con_mast_key = '" + userKey + "') ";
                else
                    masterKeySqlQuery = "and (" +
                            "planner.parent_key = '" + applicationKey + "' " +
                            "or planner.primary_con_mast_key = '" + userKey + "' " +
                            "or planner.parent_key = '" + masterKey + "') ";
                
                // 'is not 1' is SQLite's IS NOT operator, so a row whose isCOnDetailCECredit is
                // NULL is kept, as is any value other than 1; a plain != would drop the NULL rows.
                return "select planner.link_key, planner.key_id from USER_DB.net_itinerary as planner " +
                        "where planner.show_id = '" + showKey + "' " +
                        "and planner.type = 656 " +
                        masterKeySqlQuery +
                        "and planner.active = 1 " +
                        "and planner.isCOnDetailCECredit is not 1 ";
                
            } else {
                String applicationKey = keyKeeper.getApplicationKey();
                
                // type is an int appended without quotes, so type 3 produces the clause and
                // sub_type = 3; the unqualified sub_type can only refer to planner, the one table
                // in the statement.
                return "select link_key from USER_DB.net_itinerary as planner " +
                        "where planner.show_id = '" + showKey + "' " +
                        "and planner.parent_key = '" + applicationKey + "' " +
                        "and planner.type = 656 " +
                        "and planner.active = 1 " +
                        "and sub_type = " + type;
            }
        }
        
        /**
         * Returns the single newest active planner row, by create_date, that points at linkKey for
         * the show and application, together with its key_id and sub_type; if several rows link
         * the same object, LIMIT 1 after the descending order keeps only the latest. The show key
         * is the field copy, while the application key is read again.
         */
        public String findBookmarkRecordByObjectKeyId(String linkKey){
            String applicationKey = keyKeeper.getApplicationKey();
            
            return "select planner.link_key, planner.key_id, planner.sub_type " +
                    " from USER_DB.net_itinerary as planner " +
                    "Where planner.show_id = '" + showKey + "' " +
                    "and planner.parent_key = '" + applicationKey + "' " +
                    "and planner.type = 656 " +
                    "and planner.link_key = '" + linkKey + "'" +
                    "and planner.active = 1 " +
                    "Order by create_date DESC LIMIT 1";
        }

        /**
         * Fetches one planner row by its own key_id within the stored show, returning its
         * description, link_key and sub_type; unlike the bookmark lookups it places no owner
         * condition on parent_key.
         */
        public String findNoteRecordByDataBaseKeyId(String keyId){
            return "select planner.description, planner.link_key, planner.key_id, planner.sub_type " +
                    " from USER_DB.net_itinerary as planner " +
                    "Where planner.show_id = '" + showKey + "' " +
                    "and planner.type = 656 " +
                    "and planner.key_id = '" + keyId + "'" +
                    "and planner.active = 1 ";
        }
        
        /**
         * The join counts a con_detail row only when its parent con_parent is active, of type 605
         * and owned by the stored user key; any key_id returned for productKey in the show means
         * such a registration row exists, and an empty result means none.
         */
        public String findIfUserRegisteredForThisSession(String productKey){
            return  "SELECT con_detail.key_id from SHOW_DB.con_detail JOIN SHOW_DB.con_parent on " +
                    "con_parent.key_id = con_detail.parent_key and " +
                    "con_parent.active = 1 and con_parent.type = 605 and " +
                    "con_parent.parent_key = '" + userKey + "' " +
                    "WHERE con_detail.show_id = '" + showKey + "' and " +
                    "con_detail.active=1 and " +
                    "con_detail.product_key= '" + productKey + "' ";
        }
    
        /**
         * Will query scn_detail with supplied session keyId to see if the current user
         * has been scanned in for that session.
         *
         * @param sessionId the session key
         * @return an SQLQuery.
         */
        public String findIfUserHasBeenScannedForThisSession(String sessionId){
            // The join to con_parent has no type condition, so any active con_parent owned by the
            // user qualifies, unlike findIfUserRegisteredForThisSession, which requires type 605.
            return  "SELECT scn_detail.key_id from SHOW_DB.scn_detail JOIN SHOW_DB.con_parent on " +
                    "con_parent.key_id = scn_detail.parent_key and " +
                    "con_parent.active = 1 and " +
                    "con_parent.parent_key = '" + userKey + "' " +
                    "WHERE scn_detail.show_id = '" + showKey + "' and " +
                    "scn_detail.active= 1 and " +
                    "scn_detail.session_id= '" + sessionId + "' ";
        }
    
        /**
         * Lists key_ids of the user's active con_parent rows in the show with type 605 or 657 and
         * sub_type 3, 5 or 7, newest update first, so the first row returned is the most recently
         * updated record. The user key is read from KeyKeeper, the show key from the field.
         */
        public String findMasterKeyQuery() {
            return "select " +
                    "con_parent.key_id as master_key " +
                    "from SHOW_DB.con_parent " +
                    "where " +
                    "con_parent.show_id = '" + showKey + "' " +
                    "and type in (605,657) " +
                    "and sub_type in (3,5,7) " +
                    "and parent_key = '" + keyKeeper.getUserKey() + "' " +
                    "and active = 1 " +
                    "order by updated desc";
        }
        
        /**
         * Returns active, confirmed (2 or 3) planner entries with a start date in which
         * appointeeKey is on either side, ordered by start_date. The CASE yields the other party:
         * for a row with parent_key P and link_key L, calling with P returns L as appointee_key,
         * and calling with L returns P.
         */
        public String findAppointments(String appointeeKey) {
            return  "select " +
                    "planner.start_date, " +
                    "planner.end_date, " +
                    "planner.key_id, " +
                    "planner.confirmed, " +
                    "case when planner.parent_key = '" + appointeeKey + "' then " +
                    "planner.link_key " +
                    "else " +
                    "planner.parent_key " +
                    "end as appointee_key " +
                    "from USER_DB.net_itinerary as planner " +
                    "Where planner.show_id = '" + showKey + "' " +
                    "and planner.type = 656 " +
                    "and planner.sub_type in (1,2,3,6) " +
                    "and planner.active = 1 " +
                    "and planner.start_date is not null " +
                    "and planner.confirmed in (2,3) " +
                    "and (" +
                    "planner.link_key = '" + appointeeKey + "' " +
                    "or planner.parent_key = '" + appointeeKey + "' " +
                    ")" +
                    "order by start_date";
        }
    
        /**
         * Lists planner rows with a non-null description owned by either the application key or
         * the current user key, limited to sub_types 1, 2, 3, 11, 12 and 15. Sorting by sub_type
         * ascending and then updated descending groups the notes by kind with the newest first
         * inside each group.
         */
        public String findAllActiveNotesRecords(){
            String applicationKey = keyKeeper.getApplicationKey();
            
            return "select " +
                    "planner.link_key, " +
                    "planner.key_id, " +
                    "planner.description, " +
                    "planner.sub_type " +
                    " from USER_DB.net_itinerary as planner " +
                    "Where planner.show_id = '" + showKey + "' " +
                    "and (planner.parent_key = '" + applicationKey + "' or planner.primary_con_mast_key = '" + keyKeeper.getUserKey() + "') " +
                    "and planner.type = 656 " +
                    "and planner.description is not null " +
                    "and planner.active = 1 " +
                    "and planner.sub_type in (1,2,3,12,11,15) " +
                    "order by sub_type asc, updated desc";
        }

        /**
         * Returns custom_link1 of the single most recently updated type 657 con_parent row owned
         * by the current user in the stored show; unlike findMasterKeyQuery there is no active
         * condition, so inactive rows can be returned.
         */
        public String findPlannerLoginRelationToBoothStaffPart1() {
            return "select " +
                    "con_parent.custom_link1 " +
                    "from SHOW_DB.con_parent " +
                    "where " +
                    "con_parent.show_id =  '" + showKey + "' " +
                    "and type in (657) " +
                    "and parent_key = '" + keyKeeper.getUserKey() + "' " +
                    "order by con_parent.updated desc " +
                    "limit 1";
        }

        /**
         * Builds an INSERT into activity with a new uppercase random UUID as key_id, the stored
         * client, show and user keys, the fixed type 103, the given subType and linkKey, and the
         * current time. java.sql.Timestamp.toString writes yyyy-mm-dd hh:mm:ss.fffffffff, so the
         * create_date is the moment the string was built, not when it runs, and each call yields a
         * distinct key.
         */
        public String buildAnalyticQueryWith(String linkKey, int subType) {
            return "INSERT into activity (key_id, active, client_id, show_id, parent_key, create_date, type, sub_type, link_key ) " +
                    "values (" +
                    "'" + UUID.randomUUID().toString().toUpperCase() + "', " +
                    1 + ", " +
                    "'" + clientKey + "', " +
                    "'" + showKey + "', " +
                    "'" + userKey + "', " +
                    "'" + new Timestamp(new java.util.Date().getTime()) + "', " +
                    103 + ", " +
                    subType + ", " +
                    "'" + linkKey + "')";
        }

        /**
         * Creates one work_queue row: type is written to title, the processed payload to
         * description, with fixed type 164, status 2 and active 1. Status 2 is exactly what
         * checkWorkQueue selects, so a row inserted here keeps appearing in that query until
         * removeRecordInWorkQueue deletes it by its key_id.
         */
        public String insertIntoWorkQueue(String type, String payload) {
            String key = UniqueKeyGenerator.getUniqueKey();
            Timestamp timeStamp = new Timestamp(new java.util.Date().getTime());
            // The helper's output is placed between single quotes as it stands; the key from
            // UniqueKeyGenerator becomes the row's key_id used later for removal.
            String description = CloudUtilsHelper.replaceStokeWithSingleQuote(payload);

            return "insert into USER_DB.work_queue (key_id, client_id, show_id, title, description, type, status, active, create_date) " +
                    "values(" +
                        "'" + key + "', " +
                        "'" + clientKey + "', " +
                        "'" + showKey + "', " +
                        "'" + type + "', " +
                        "'" + description + "', " +
                        164 + ", " +
                        2 + ", " +
                        1 + ", " +
                        "'" + timeStamp + "'" +
                    ")";
        }

        /**
         * Deletes by key_id alone, with no client or show condition, so a key read from
         * checkWorkQueue removes its row whatever the current show is.
         */
        public String removeRecordInWorkQueue(String keyId) {
            return "DELETE from USER_DB.work_queue " +
                    "where key_id = '" + keyId + "'";
        }

        // Chat queries

        public String findChatTypes() {
            // The chat table stores active as the text 'true', while user_messages and the other
            // tables here compare active with 1; each table's literal form must be kept or the
            // filter matches nothing.
            String query
                    = "SELECT DISTINCT user_chats.type"
                    + " FROM USER_DB.user_chats"
                    + " WHERE user_chats.client_id = '" + keyKeeper.getClientKey() + "'"
                    + " AND user_chats.show_id ='" + keyKeeper.getShowKey() + "'"
                    + " AND user_chats.active = 'true' ";
            return query;
        }

        /**
         * Returns one of two statements chosen by type and an empty string for any other value.
         * type must not be null, since equals is called on it. The group kinds (session_group,
         * discussion_group, group_chat) list every active chat of that type in the current client
         * and show, newest chat timestamp first.
         */
        public String findChatsByType(String type) {
            String query = "";
            String session_group = "session_group";
            String discussion_group = "discussion_group";
            String group_chat = "group_chat";
            String private_chat = "private_chat";
            String exhibitor = "exhibitor";

            if (type.equals(session_group) || type.equals(discussion_group) || type.equals(group_chat)) {
                query = "SELECT * FROM USER_DB.user_chats"
                    + " WHERE user_chats.type = '" + type + "'"
                    + " AND user_chats.client_id = '" + keyKeeper.getClientKey() + "'"
                    + " AND user_chats.show_id ='" + keyKeeper.getShowKey() + "'"
                    + " AND user_chats.active = 'true'"
                    + " ORDER BY user_chats.timestamp desc";
            }

            // For private_chat and exhibitor the inner join to user_messages drops chats with no
            // messages, and GROUP BY session_key keeps one row per chat;
            // max(user_messages.timestamp) is exposed under the name timestamp, and rows are
            // ordered by message time so recently active chats come first.
            if (type.equals(private_chat) || type.equals(exhibitor))
                query = "SELECT user_chats.key_id , user_chats.client_id, user_chats.show_id, user_chats.session_key, user_chats.topic, user_chats.description, user_chats.active, user_chats.type, user_chats.subtype, user_chats.go_live, user_chats.created_key_id, user_chats.modified_key_id, user_chats.meeting_id, user_chats.timestamp, user_chats.allowed_users, user_chats.hideAlerts, user_chats.admin, user_chats.moderator, user_chats.participants, user_chats.id, user_chats.settings_audio, user_chats.settings_video, user_chats.participants_inroom, user_chats.modules_profile, user_chats.modules_participants, user_chats.modules_webcast, user_chats.participants_name, user_chats.logo, user_chats.syncStamp, max(user_messages.timestamp) as timestamp"
                    + " FROM USER_DB.user_chats"
                    + " JOIN USER_DB.user_messages on user_chats.session_key = user_messages.session_key"
                    + " WHERE user_chats.type = '" + type + "'"
                    + " AND user_chats.client_id = '" + keyKeeper.getClientKey() + "'"
                    + " AND user_chats.show_id ='" + keyKeeper.getShowKey() + "'"
                    + " AND user_chats.active = 'true'"
                    + " GROUP BY user_chats.session_key"
                    + " ORDER BY user_messages.timestamp desc";

            return query;
        }

        /**
         * Returns all active messages of one chat session in the current client and show, newest
         * first.
         */
        public String findMessagesBySessionKey(String key, boolean getMostRecent) {
            String query
                    = "SELECT * FROM USER_DB.user_messages "
                    + "WHERE user_messages.session_key = '" + key + "' "
                    + "AND user_messages.active = 1 "
                    + "AND user_messages.client_id = '" + keyKeeper.getClientKey() + "' "
                    + "AND user_messages.show_id ='" + keyKeeper.getShowKey() + "' "
                    + "ORDER BY timestamp desc ";

            // LIMIT 1 after the descending ORDER BY keeps only the latest message; without the
            // flag every message is returned.
            if (getMostRecent)
                query += "LIMIT 1 ";

            return query;
        }

        /**
         * Matches on session_key only, so the chat is returned whatever its type; results are
         * ordered by the chat's own timestamp.
         */
        public String findChatBySessionKey(String key) {
            String query
                    = "SELECT * FROM USER_DB.user_chats"
                    + " WHERE user_chats.session_key = '" + key + "'"
                    + " AND user_chats.client_id = '" + keyKeeper.getClientKey() + "'"
                    + " AND user_chats.show_id ='" + keyKeeper.getShowKey() + "'"
                    + " AND user_chats.active = 'true'"
                    + " ORDER BY user_chats.timestamp desc";
            return query;
        }

        /**
         * Collects each distinct session_key in the current client and show; there is no active
         * condition, so inactive chats are included.
         */
        public String findAllSessionKeys() {
            String query
                    = "SELECT DISTINCT user_chats.session_key"
                    + " FROM USER_DB.user_chats"
                    + " WHERE user_chats.client_id = '" + keyKeeper.getClientKey() + "'"
                    + " AND user_chats.show_id ='" + keyKeeper.getShowKey() + "'"
                    + " ";
            return query;
        }

        /**
         * Returns the largest non-null syncStamp among the client's chats in the show; an empty
         * result means no chat has a stamp yet.
         */
        public String findMostRecentChatSyncStamp() {
            return "SELECT user_chats.syncStamp"
                    + " FROM USER_DB.user_chats"
                    + " WHERE user_chats.syncStamp is not null"
                    + " AND user_chats.client_id = '" + keyKeeper.getClientKey() + "'"
                    + " AND user_chats.show_id ='" + keyKeeper.getShowKey() + "'"
                    + " ORDER BY syncStamp desc LIMIT 1";
        }

        /**
         * Same as findMostRecentChatSyncStamp but over user_messages for one session, giving the
         * latest message stamp of that chat.
         */
        public String findMostRecentMessageSyncStamp(String sessionKey) {
            return "SELECT user_messages.syncStamp "
                    + "FROM USER_DB.user_messages "
                    + "WHERE syncStamp IS NOT NULL "
                    + "AND user_messages.session_key = '" + sessionKey + "' "
                    + "AND user_messages.client_id = '" + keyKeeper.getClientKey() + "' "
                    + "AND user_messages.show_id ='" + keyKeeper.getShowKey() + "' "
                    + "ORDER BY syncStamp desc LIMIT 1";
        }

        /**
         * Maps a chat's id column to its key_id across all clients and shows, returning at most
         * one row.
         */
        public String findChatById(String id) {
            return "SELECT key_id FROM USER_DB.user_chats WHERE id = '" + id + "' LIMIT 1";
        }

        /**
         * Same lookup as findChatById, against user_messages.
         */
        public String findMessageById(String id) {
            return "SELECT key_id FROM USER_DB.user_messages WHERE id = '" + id + "' LIMIT 1";
        }

        /**
         * Reads every work_queue row with status 2 across all clients and shows, oldest
         * create_date first, so entries come back in the order insertIntoWorkQueue stamped them.
         */
        public String checkWorkQueue() {
            return "select key_id, title, description from USER_DB.work_queue where status = 2 order by create_date";
        }
    }
    
    /**
     * Builds statements over SHOW_DB tables for the current show. Like UserDb it copies the client
     * and show keys in its constructor, while many methods call keyKeeper.getShowKey() again, so
     * some statements contain both forms of the show key.
     */
    public static class ShowDb {

        private KeyKeeper keyKeeper;
        private String clientKey;
        private String showKey;
    
        /**
         * Reads client and show keys once; there is no user key field, so every user-scoped
         * statement calls keyKeeper.getUserKey() when it is built.
         */
        private ShowDb(Context context) {
            keyKeeper = KeyKeeper.getInstance(context);
            clientKey = keyKeeper.getClientKey();
            showKey = keyKeeper.getShowKey();
        }
    
        /**
         * Each call builds a new ShowDb with the keys KeyKeeper holds at that moment.
         */
        public static ShowDb with(Context context) {
            return new ShowDb(context);
        }
    
        /**
         * Lists active sup_mast rows of type 991, sub_type 6 and status 3 for the stored show in
         * display_order, returning each title with its updated stamp.
         */
        public String findSplashImagesDescription() {
            return "SELECT " +
                    "sup_mast.title title," +
                    "sup_mast.updated updated " +
                    "from SHOW_DB.sup_mast " +
                    "where sup_mast.show_id = '" + showKey + "' " +
                    "and sup_mast.type = 991 " +
                    "and sup_mast.active = 1 " +
                    "and sup_mast.sub_type = 6 " +
                    "and sup_mast.status = 3 " +
                    "order by sup_mast.display_order";
        }
    
        /**
         * Finds con_parent rows of type 604 whose parent_key is the stored client key;
         * getAssociationKeyQuery builds the same statement for any parent key passed in.
         */
        public String findAssociationKeyQuery() {
            return "SELECT con_parent.key_id " +
                    "FROM SHOW_DB.con_parent " +
                    "WHERE con_parent.parent_key = '" + clientKey + "' " +
                    "and con_parent.type = 604";
        }
    
        /**
         * Returns key_ids of active type 870 form masters in the show whose form_type is 5 or 60,
         * oldest create_date first; getFormKeysQuery is the same statement with the show key given
         * as an argument.
         */
        public String findAttendeesProfileFormSetup() {
            return "SELECT frm_mast.key_id " +
                    "FROM SHOW_DB.frm_mast " +
                    "WHERE frm_mast.show_id = '" + showKey + "' " +
                    "and frm_mast.active = 1 and frm_mast.type = 870 " +
                    "and frm_mast.form_type in( 5 , 60) " +
                    "ORDER BY frm_mast.create_date";
        }

        /**
         * Lists question records (inv_mast) linked to the given forms, taken from the current show
         * or otherShowKey, one row per question. MAX over frm_detail.title and display_order picks
         * one custom title and one order when several form rows link the same question, and the
         * result sorts by that order, then title. Questions with net_code 1018 are skipped. The
         * CSV from StringListToCsv is placed directly inside IN (...).
         */
        public String findAttendeeQuestionsQuery(List<String> formKeys, String otherShowKey) {
            String formKeysString = null;

            if (formKeys != null)
                if (formKeys.size() > 0)
                    formKeysString = StringUtilsKt.StringListToCsv(formKeys, ",", true);
            // Left null when the list is null or empty.

            return "SELECT inv_mast.key_id, " +
                    "inv_mast.title, " +
                    "inv_mast.question_type, " +
                    "MAX(frm_detail.title) as CustomTitle, " +
                    "MAX(frm_detail.display_order) as displayOrder " +
                    "FROM SHOW_DB.inv_mast " +
                    "JOIN SHOW_DB.frm_detail on frm_detail.link_key = inv_mast.key_id " +
                    "and frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and frm_detail.parent_key in (" + formKeysString + ") " +
                    "and frm_detail.type = 870 " +
                    "and frm_detail.sub_type in (5, 60) " +
                    "and frm_detail.active = 1 " +
                    "WHERE inv_mast.show_id in" +
                    "('" + keyKeeper.getShowKey() + "','" + otherShowKey + "') " +
                    "and inv_mast.active = 1 " +
                    "and inv_mast.net_code is not 1018 " +
                    "Group by inv_mast.key_id, " +
                    "inv_mast.title, " +
                    "inv_mast.question_type " +
                    "Order by " +
                    "displayOrder, " +
                    "inv_mast.title";
        }
    
        /**
         * Lists active, status 1 menu rows (sup_mast type 996) for the show in display_order.
         * Sub_types 60 to 66 are left out, and that range includes 61, 62 and 63, the rows
         * findSessionFilterOptions returns, so those entries never appear as home items.
         */
        public String findHomeItems(){
            return "select " +
                    "mobile_menu.title as title, " +
                    "mobile_menu.key_id as key_id, " +
                    "mobile_menu.updated as updated, " +
                    "mobile_menu.vstamp as vstamp, " +
                    "mobile_menu.onsite_batch as isbottomnav, " +
                    "mobile_menu.sub_type as net_code " +
                    "from SHOW_DB.sup_mast as mobile_menu " +
                    "Where  mobile_menu.show_id = '" + showKey + "' " +
                    "and mobile_menu.type = 996 " +
                    "and mobile_menu.active = 1 " +
                    "and mobile_menu.status = 1 " +
                    "and mobile_menu.sub_type not in (60,61,62,63,64,65,66) " +
                    "Order by mobile_menu.display_order";
        }
    
        /**
         * Maps the banner type to a sup_mast sub_type: 36 gives 1, 53 gives 15, and any other
         * value keeps the starting 1. Example: findDataForBanners(53) selects active, status 3
         * rows of type 991 with sub_type = 15, in display_order.
         */
        public String findDataForBanners(int type) {
            String activeStatus = "1";
            
            switch (type) {
                case 36:
                    activeStatus = "1";
                    break;
                case 53:
                    activeStatus = "15";
                    break;
            }
            
            return "SELECT " +
                    "sup_mast.vstamp, " +
                    "sup_mast.key_id, " +
                    "sup_mast.updated updated, " +
                    "sup_mast.custom_text4 url_link, " +
                    "sup_mast.custom_link1 exhibitor_key, " +
                    "sup_mast.title title, " +
                    "sup_mast.description as type_key_id, " +
                    "sup_mast.eshowid as type " +
                    "from SHOW_DB.sup_mast " +
                    "where sup_mast.show_id = '" + showKey + "' " +
                    "and sup_mast.type = 991 " +
                    "and sup_mast.active = 1 " +
                    "and sup_mast.sub_type = " + activeStatus + " " +
                    "and sup_mast.status = 3 " +
                    "Order by sup_mast.display_order";
        }
    
        /**
         * Reads the banner settings of one menu entry, archive as random_banner and control_number
         * as time, from active, status 1 type 996 rows whose sub_type equals bannerType.
         */
        public String getBannerInfo(int bannerType) {
            return "select " +
                    "mobile_menu.archive as random_banner, " +
                    "mobile_menu.control_number as time " +
                    "from SHOW_DB.sup_mast as mobile_menu "+
                    "where mobile_menu.show_id = '" + showKey + "' " +
                    "and mobile_menu.type = 996 " +
                    "and mobile_menu.active = 1 " +
                    "and mobile_menu.status = 1 " +
                    "and mobile_menu.sub_type = " + bannerType + " "+
                    "order by mobile_menu.display_order";
        }
        
        /**
         * Returns only the largest vstamp among active, status 1 menu rows of the show; unlike
         * findHomeItems no sub_type is excluded, so the stamp covers every menu row.
         */
        public String findHomeItemHighestVstamp() {
            return "select mobile_menu.vstamp as vstamp " +
                    "from SHOW_DB.sup_mast as mobile_menu " +
                    "Where  mobile_menu.show_id = '" + showKey + "' " +
                    "and mobile_menu.type = 996 " +
                    "and mobile_menu.active = 1 " +
                    "and mobile_menu.status = 1 " +
                    "Order by mobile_menu.vstamp desc limit 1";
        }
    
        /**
         * bannerKey is compared with sub_type, not key_id, so every active, status 1 menu row of
         * that sub_type is returned in display_order.
         */
        public String getHomeItemById(int bannerKey){
        return "select " +
                "mobile_menu.title as title, " +
                "mobile_menu.key_id as key_id, " +
                "mobile_menu.updated as updated, " +
                "mobile_menu.vstamp as vstamp, " +
                "mobile_menu.sub_type as net_code, " +
                "mobile_menu.onsite_batch as isbottomnav " +
                "from SHOW_DB.sup_mast as mobile_menu " +
                "Where  mobile_menu.show_id = '" + showKey + "' " +
                "and mobile_menu.type = 996 " +
                "and mobile_menu.active = 1 " +
                "and mobile_menu.status = 1 " +
                "and mobile_menu.sub_type = " + bannerKey + " " +
                "Order by mobile_menu.display_order";
    }
    
        /**
         * Reads active frm_detail rows of type 996 and sub_type 14 for the show; the unqualified
         * columns can only come from frm_detail, the one table in the statement.
         */
        public String findMyPlannerItems() {
            return "select " +
                    "frm_detail.key_id, " +
                    "frm_detail.updated, " +
                    "frm_detail.section_text1, " +
                    "frm_detail.section_text2, " +
                    "section_flag1, " +
                    "section_text3, " +
                    "section_text4, " +
                    "amount " +
                    "From SHOW_DB.frm_detail " +
                    "Where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 996 " +
                    "and frm_detail.sub_type = 14";
        }
    
        /**
         * Returns custom_text2 of active menu rows whose sub_type is menuType; with no status
         * condition or ORDER BY, several rows may come back in no fixed order.
         */
        public String findCustomMenuUrl(int menuType) {
            return "SELECT " +
                    "custom_text2 " +
                    "from SHOW_DB.sup_mast as mobile_menu " +
                    "Where mobile_menu.show_id = '" + showKey + "' " +
                    "and mobile_menu.type = 996 " +
                    "and mobile_menu.active =1 " +
                    "and sub_type=" + menuType;
        }
    
        /**
         * A menu row counts as a bottom item when onsite_batch is non-null, the same column
         * findHomeItems exposes as isbottomnav. Rows sort by qty, and status is not checked here.
         */
        public String findBottomMenu() {
            return "select " +
                    "mobile_menu.title, " +
                    "mobile_menu.key_id, " +
                    "mobile_menu.updated, " +
                    "mobile_menu.vstamp, " +
                    "mobile_menu.display_order, " +
                    "mobile_menu.sub_type as net_code, " +
                    "mobile_menu.custom_link1 " +
                    "from SHOW_DB.sup_mast as mobile_menu " +
                    "where mobile_menu.show_id = '" + showKey + "' " +
                    "and mobile_menu.type = 996 " +
                    "and mobile_menu.active = 1 " +
                    "and mobile_menu.onsite_batch is not null " +
                    "order by mobile_menu.qty ";
        }
    
        /**
         * Builds the session list from inv_mast joined to its active class detail row (inv_detail
         * type 671, sub_type 1), which supplies start and end. Venue, room and room level come
         * from correlated subqueries, except that type 673 rows report booth_no as both room and
         * room_level. A null or empty key list adds no key condition. Clauses are appended in
         * WHERE order, so the ORDER BY must stay last.
         */
        public String findAllSessionsIncludeChildSessions(List<String> invDtlConMastKeys, boolean onlyParentSessions) {
            String csvInvDtlConMastKeys = null;
            
            if (invDtlConMastKeys != null) {
                if (invDtlConMastKeys.size() > 0)
                    csvInvDtlConMastKeys = StringUtilsKt.StringListToCsv(invDtlConMastKeys, ",", true);
                // Left null when the list is empty, so no key filter is added.
            }

            // BUILD QUERY
            StringBuilder query = new StringBuilder();
            
            // class_start and class_end in the WHERE clause refer to the aliases defined in this
            // select list.
            query.append("select " +
                    "mast.title, " +
                    "mast.session_code, " +
                    "cast(mast.custom_text2 as char(25)) as session_code2, " +
                    "mast.ce_credits session_credits,  " +
                    "mast.parent_key, " +
                    "mast.flag_cancelled, " +
                    "detail.custom_date1 class_start, " +
                    "mast.key_id as key, " +
                    "detail.custom_date2 class_end, " +
                    "mast.custom_text7 as keywords, " +
                    "mast.description as description, " +

                    "(select venue_table.title " +
                    "from SHOW_DB.inv_detail  as venue_table " +
                    "where venue_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and venue_table.key_id = detail.custom_link2) venue, " +

                    "cast(detail.custom_link1 as char(36)) room_key, " +
                    
                    "case when mast.type = 673 then " +
                    "mast.booth_no " +
                    "else " +
                    "(select room_table.title " +
                    "from SHOW_DB.inv_detail  as room_table " +
                    "where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and room_table.key_id = detail.custom_link1) " +
                    "end as room, " +

                    "case when mast.type = 673 then " +
                    "mast.booth_no " +
                    "else " +
                    "(select room_table.custom_text6 " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and room_table.key_id = detail.custom_link1) " +
                    "end as room_level " +

                    "from SHOW_DB.inv_mast as mast " +
                    "join SHOW_DB.inv_detail as detail " +
                    "on mast.key_id = detail.parent_key " +
                    "and detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and detail.active = 1 " +
                    "and detail.type = 671 " +
                    "and detail.sub_type = 1 " +

                    "where mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and mast.active = 1 " +
                    "and class_start is not null " +
                    "and class_end is not null " +
                    "and mast.title is not null ");

            // Keeps only top-level sessions, those with no parent_key.
            if (onlyParentSessions)
                query.append("and mast.parent_key is null ");

            // AND binds tighter than OR, so this reads as (type 671 and not marked
            // hide_on_mobile_app) or (type 122 with 37 in custom_text4). A doubled percent sign in
            // LIKE is two wildcards in a row and matches the same as one.
            query.append("and (" +
                    "mast.type = 671 " +
                    "and (mast.custom_text4 not like '%%hide_on_mobile_app%%' or mast.custom_text4 is null) " +
                    "or (mast.type = 122 and cast(mast.custom_text4 as char(50)) like '%%37%%')" +
                    ")  ");

            if (csvInvDtlConMastKeys != null) {
                query.append("and mast.key_id in (");
                query.append(csvInvDtlConMastKeys);
                query.append(") ");
            }

            query.append("Order by " +
                    "detail.custom_date1, " +
                    "mast.display_order, " +
                    "detail.custom_date2, " +
                    "mast.title");

            return query.toString();
        }

        /**
         * Same select, join and base filters as findAllSessionsIncludeChildSessions without a key
         * list, but the type filter is wider: it also admits type 671 and type 122 rows tagged 6
         * or 06 and every type 673 row. LIKE '%6%' matches any custom_text4 containing the digit
         * 6, such as 16 or 60, and a type 671 row marked hide_on_mobile_app is still listed if its
         * custom_text4 also contains a 6.
         */
        public String findAllSessions(boolean onlyParentSessions) {
            StringBuilder query = new StringBuilder();
            
            query.append("select " +
                    "mast.title, " +
                    "mast.session_code, " +
                    "cast(mast.custom_text2 as char(25)) as session_code2, " +
                    "mast.ce_credits session_credits,  " +
                    "mast.parent_key, " +
                    "mast.flag_cancelled, " +
                    "detail.custom_date1 class_start, " +
                    "mast.key_id as key, " +
                    "detail.custom_date2 class_end, " +
                    "mast.custom_text7 as keywords, " +
                    "mast.description as description, " +
                    "(select " +
                    "venue_table.title from " +
                    "SHOW_DB.inv_detail  as venue_table " +
                    "where venue_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and venue_table.key_id = detail.custom_link2) venue, " +
                    "cast(detail.custom_link1 as char(36)) room_key, " +
                    "case when mast.type = 673 then " +
                    "mast.booth_no " +
                    "else " +
                    "(select room_table.title " +
                    "from SHOW_DB.inv_detail  as room_table " +
                    "where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and room_table.key_id = detail.custom_link1) end as room, " +
                    "case when mast.type = 673 then " +
                    "mast.booth_no " +
                    "else (select room_table.custom_text6 " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and room_table.key_id = detail.custom_link1) " +
                    "end as room_level " +
                    "from SHOW_DB.inv_mast as mast " +
                    "join SHOW_DB.inv_detail as detail on mast.key_id = detail.parent_key " +
                    "and detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and detail.active = 1 " +
                    "and detail.type = 671 " +
                    "and detail.sub_type = 1 " +
                    "where mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and mast.active = 1 " +
                    "and class_start is not null " +
                    "and class_end is not null " +
                    "and mast.title is not null ");

            // Applied before the type group so that the OR inside the group stays wrapped in its
            // own parentheses.
            if (onlyParentSessions)
                query.append("and mast.parent_key is null ");

            query.append("and (" +
                    "mast.type = 671 " +
                    "and (mast.custom_text4 not like '%%hide_on_mobile_app%%' or mast.custom_text4 is null) " +
                    "or (mast.type = 122 and cast(mast.custom_text4 as char(50)) like '%%37%%') " +
                    "or (mast.type = 671 and cast(mast.custom_text4 as char(50)) like '%%6%%') " +
                    "or mast.type = 673 " +
                    "or (mast.type = 122 and cast(mast.custom_text4 as char(50)) like '%%06%%')" +
                    ") " +
                    "Order by " +
                    "detail.custom_date1, " +
                    "mast.display_order, " +
                    "detail.custom_date2, " +
                    "mast.title");
        
            return query.toString();
        }
    
        /**
         * Lists filter options from active menu rows with sub_type 61, 62 or 63, exposing sub_type
         * as net_code, in ascending display_order; unlike findHomeItems, status is not checked.
         */
        public String findSessionFilterOptions(){
            return "select " +
                    "mobile_menu.title as title, " +
                    "mobile_menu.sub_type as net_code, " +
                    "mobile_menu.key_id as key_id " +
                    "from SHOW_DB.sup_mast as mobile_menu " +
                    "Where mobile_menu.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and mobile_menu.type = 996 " +
                    "and mobile_menu.active = 1 " +
                    "and mobile_menu.sub_type in (61, 62, 63) " +
                    "Order by mobile_menu.display_order asc";
        }
    
        /**
         * Returns filter values, inv_detail rows under an inv_mast whose net_code is filterType1
         * or filterType2, that are actually in use: each must be linked through an active track
         * row whose parent is an active session of type 671, 673 or 122 meeting the custom_text4
         * conditions. GROUP BY title and key_id removes duplicates when many sessions share a
         * value, and empty titles are dropped. Passing the same number twice filters on one
         * net_code.
         */
        public String findSessionFilterItems(int filterType1, int filterType2) {
            return "Select " +
                    "inv_detail.key_id, " +
                    "inv_detail.title as title, " +
                    "inv_detail.promotion_code as rgb_value " +
                    "from SHOW_DB.inv_mast " +
                    "join SHOW_DB.inv_detail " +
                    "on inv_detail.parent_key = inv_mast.key_id " +
                    "and inv_detail.show_id =  '" + keyKeeper.getShowKey() + "' " +
                    "and inv_detail.active = 1 " +
                    "join SHOW_DB.inv_detail track on " +
                    "track.link_key = inv_detail.key_id " +
                    "and track.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and track.active = 1 " +
                    "join SHOW_DB.inv_mast session on " +
                    "session.key_id = track.parent_key " +
                    "and session.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and session.active = 1 " +
                    "and (" +
                    "(session.type=671 and (inv_mast.custom_text4 not like '%9%' or inv_mast.custom_text4 is null)) " +
                    "or (session.type =673) " +
                    "or (session.type = 122 and cast (inv_mast.custom_text4 as char(50)) like '%37%')" +
                    ") " +
                    "Where inv_mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and inv_mast.net_code in(" + filterType1 + "," + filterType2 + ") " +
                    "and inv_mast.active = 1 " +
                    "and length(inv_detail.title) != 0 " +
                    "Group by " +
                    "inv_detail.title, " +
                    "inv_detail.key_id " +
                    "Order by inv_detail.display_order, inv_detail.title";
        }
    
        /**
         * Returns distinct type 671 sessions in the show carrying every key in keys, ordered by
         * start, end and session_code. keys must not be null, since the loop iterates it. With an
         * empty list no join is added and every active type 671 session that passes the remaining
         * conditions is returned.
         */
        public String findAllSessionWithTheseFilters(ArrayList<String> keys, boolean onlyParentSessions) {
            StringUtilsKt.StringListToCsv(keys, ",", true);
    
            String initialQuery = "select distinct " +
                    "inv_mast.title as title, " +
                    "inv_mast.session_code as session_code, " +
                    "inv_mast.type, " +
                    "inv_mast.custom_text2 session_code2, " +
                    "inv_detail.custom_date1 class_start, " +
                    "inv_mast.key_id as key, " +
                    "inv_mast.parent_key, " +
                    "inv_mast.ce_credits session_credits,  " +
                    "inv_detail.custom_date2 class_end, " +
                    "inv_mast.custom_text7 as keywords, " +
                    "inv_mast.description as description, " +
                    "case when inv_mast.type = 673 then " +
                    "inv_mast.booth_no " +
                    "else (select room_table.title " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + showKey + "' " +
                    "and room_table.key_id = inv_detail.custom_link1) " +
                    "end as room, " +
                    "(select venue_table.title " +
                    "from SHOW_DB.inv_detail as venue_table " +
                    "where venue_table.show_id = '" + showKey + "' " +
                    "and venue_table.key_id = inv_detail.custom_link2) as venue, " +
                    "cast(inv_detail.custom_link1 as char(36)) room_key, " +
                    "(select room_table.custom_text6 " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + showKey + "' " +
                    "and room_table.key_id = inv_detail.custom_link1) as room_level, " +
                    "inv_mast.flag_cancelled " +
                    "from SHOW_DB.inv_mast " +
                    "join SHOW_DB.inv_detail on inv_mast.key_id = inv_detail.parent_key " +
                    "and inv_detail.show_id = '" + showKey + "' " +
                    "and inv_detail.active = 1 " +
                    "and inv_detail.type = 671 " +
                    "and inv_detail.sub_type = 1 ";
    
            StringBuilder tracker = new StringBuilder();
            int count = 0;
            String tableName;
            
            // One join per filter key, so a session must match every selected filter
            for (String key : keys) {
                // The counter gives every join its own alias: keys [a, b] produce joins aliased
                // track0 and track1 with link_key 'a' and 'b'; a repeated alias would make the
                // statement invalid.
                tableName = "track" + count;
                tracker.append("join ")
                        .append("SHOW_DB")
                        .append(".inv_detail as ")
                        .append(tableName)
                        .append(" on ")
                        .append(tableName)
                        .append(".parent_key = inv_mast.key_id and ")
                        .append(tableName)
                        .append(".active = 1 and ").append(tableName)
                        .append(".show_id = '")
                        .append(showKey)
                        .append("' and ")
                        .append(tableName)
                        .append(".link_key = '")
                        .append(key)
                        .append("' ");
                count++;
            }
    
            // The joins must come before the WHERE clause, so the tracker text is appended first.
            initialQuery += tracker.toString();
    
            initialQuery += "where inv_mast.show_id = '" + showKey + "' " +
                    "and inv_mast.type = 671 " +
                    "and inv_mast.active = 1 ";
    
            if (onlyParentSessions)
                initialQuery += "and inv_mast.parent_key is null ";
    
            // Single percent signs are used here; sessions whose custom_text4 contains a 9
            // anywhere are excluded, while a NULL custom_text4 is kept.
            initialQuery += "and (inv_mast.custom_text4 not like '%9%' or inv_mast.custom_text4 is null) " +
                    "Order by inv_detail.custom_date1,inv_detail.custom_date2,session_code";
    
            return initialQuery;
        }
    
        /**
         * Same columns, join and base filters as findAllSessions, without keywords and
         * description, narrowed to the one session whose key_id is sessionKey. There is no type
         * filter, so this also finds a session that the list queries hide.
         */
        public String findAllSessionsById(String sessionKey){
            String query;
            
            query =  "select " +
                    "mast.title, " +
                    "mast.session_code, " +
                    "cast(mast.custom_text2 as char(25)) as session_code2, " +
                    "mast.ce_credits session_credits,  " +
                    "mast.parent_key, " +
                    "mast.flag_cancelled, " +
                    "detail.custom_date1 class_start, " +
                    "mast.key_id as key, " +
                    "detail.custom_date2 class_end, " +
                    "(select venue_table.title " +
                    "from SHOW_DB.inv_detail  as venue_table " +
                    "where venue_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and venue_table.key_id = detail.custom_link2) venue, " +
                    "cast(detail.custom_link1 as char(36)) room_key, " +
                    "case when mast.type = 673 then " +
                    "mast.booth_no " +
                    "else " +
                    "(select room_table.title " +
                    "from SHOW_DB.inv_detail  as room_table " +
                    "where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and room_table.key_id = detail.custom_link1) " +
                    "end as room, " +
                    "case when mast.type = 673 then " +
                    "mast.booth_no " +
                    "else " +
                    "(select room_table.custom_text6 " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and room_table.key_id = detail.custom_link1) " +
                    "end as room_level " +
                    "from SHOW_DB.inv_mast as mast " +
                    "join SHOW_DB.inv_detail as detail " +
                    "on mast.key_id = detail.parent_key " +
                    "and detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and detail.active = 1 " +
                    "and detail.type = 671 " +
                    "and detail.sub_type = 1 " +
                    "where mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and mast.active = 1 " +
                    "and class_start is not null " +
                    "and class_end is not null " +
                    "and mast.title is not null ";
            query += "and mast.key_id = '" + sessionKey + "' ";
    
            return query;
        }
    
        /**
         * Returns section_text2 of the show's active frm_detail row of type 996 and sub_type 11;
         * getNoDocumentDownloadMessageQuery, isLoginRequiredForDocumentDownloadQuery,
         * getShareButtonQuery, getSessionAutoScrollQuery and getSessionListRestrictedQuery read
         * other columns of those same rows.
         */
        public String shouldHideChildSessions(){
            return "select frm_detail.section_text2 " +
                    "From SHOW_DB.frm_detail " +
                    "Where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 996 " +
                    "and frm_detail.sub_type = '11' ";
        }
    
        /**
         * Lists active type 122 inv_mast rows whose custom_text4 contains 39, with start and end
         * from their active class detail row, ordered by start then end. Here the venue subquery
         * looks in inv_mast while the room subqueries use inv_detail. A non-empty key list limits
         * results to those key_ids.
         */
        public String findMeetings(List<String> invDtlConMastKeys){
            String csvInvDtlConMastKeys = null;
    
            if (invDtlConMastKeys != null) {
                if (invDtlConMastKeys.size() > 0)
                    csvInvDtlConMastKeys = StringUtilsKt.StringListToCsv(invDtlConMastKeys, ",", true);
                // Left null when the list is empty, so no key filter is added.
            }
            
            StringBuilder query = new StringBuilder();
    
            query.append("select " +
                    "inv_mast.key_id as key, " +
                    "inv_mast.title, " +
                    "inv_mast.flag_cancelled, " +
                    "inv_mast.type, " +
                    "inv_mast.parent_key, " +
                    "inv_mast.ce_credits session_credits,  " +
                    "inv_mast.custom_text7 as keywords, " +
                    "cast(inv_mast.session_code as char(25)) as session_code, " +
                    "cast(inv_mast.custom_text2 as char(25)) as session_code2, " +
                    "class.custom_date1 as class_start, " +
                    "class.custom_date2 as class_end, " +
                    "(select title from SHOW_DB.inv_detail where key_id = class.custom_link1 " +
                    "and show_id = '" + showKey + "') as room, " +
                    "case when inv_mast.type = 673 then " +
                    "inv_mast.booth_no " +
                    "else " +
                    "(select room_table.custom_text6 " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + showKey + "' " +
                    "and room_table.key_id = class.custom_link1) " +
                    "end as room_level, " +
                    "(select title " +
                    "From SHOW_DB.inv_mast " +
                    "where key_id = class.custom_link2 " +
                    "and show_id = '" + showKey + "') as venue, " +
                    "cast(class.custom_link1 as char(36)) room_key " +
                    "from SHOW_DB.inv_mast " +
                    "join SHOW_DB.inv_detail as class on class.parent_key = inv_mast.key_id " +
                    "and class.show_id = '" + showKey + "' " +
                    "and class.active = 1 " +
                    "and class.type = 671 " +
                    "and class.sub_type = 1 " +
                    "where inv_mast.show_id = '" + showKey + "' " +
                    "and inv_mast.active=1 " +
                    "and inv_mast.type = 122 " +
                    "and inv_mast.custom_text4 like '%39%' ");
            
            // Appended between the fixed conditions and ORDER BY, which must remain last.
            if (csvInvDtlConMastKeys != null)
                query.append("and inv_mast.key_id in (" + csvInvDtlConMastKeys + ") ");
            
            query.append("Order by class_start,class_end");
    
            return query.toString();
        }
    
        /**
         * Builds the at-a-glance list: type 671 rows tagged 6, type 122 rows tagged 06, and every
         * type 673 row, ordered by start, display_order and end. The left join keeps entries
         * without a class detail row, leaving their times and room null. The venue comes from
         * inv_mast for type 122 and from inv_detail for every other type.
         */
        public String findScheduleAtAGlance() {
            return "select " +
                    "inv_mast.key_id as key, " +
                    "cast(inv_mast.session_code as char(25)) session_code, " +
                    "cast(inv_mast.custom_text2 as char(25)) as session_code2, " +
                    "inv_mast.ce_credits session_credits,  " +
                    "inv_mast.title, " +
                    "inv_mast.parent_key, " +
                    "inv_mast.flag_cancelled, " +
                    "inv_detail.custom_date1 as class_start, " +
                    "inv_detail.custom_date2 as class_end, " +
                    "inv_mast.display_order as display_order, " +
                    "inv_mast.custom_text7 as keywords, " +
                    "cast(inv_mast.custom_text4 as char(50)) at_a_glance, " +
                    "inv_mast.type, " +
                    "(select room_table.title " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + showKey + "' " +
                    "and room_table.key_id = inv_detail.custom_link1) as room, " +
                    "case when inv_mast.type = 122 then " +
                    "(select venue_table.title " +
                    "from SHOW_DB.inv_mast as venue_table " +
                    "where venue_table.show_id = '" + showKey + "' " +
                    "and venue_table.key_id = inv_detail.custom_link2) " +
                    "else (select venue_table.title " +
                    "from SHOW_DB.inv_detail as venue_table " +
                    "where venue_table.show_id = '" + showKey + "' " +
                    "and venue_table.key_id = inv_detail.custom_link2) " +
                    "end venue , " +
                    "cast(inv_detail.custom_link1 as char(36)) room_key, " +
                    "case when inv_mast.type = 673 then " +
                    "inv_mast.booth_no " +
                    "else (select room_table.custom_text6 " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + showKey + "' " +
                    "and room_table.key_id = inv_detail.custom_link1) " +
                    "end as room_level " +
                    "from SHOW_DB.inv_mast " +
                    "left join SHOW_DB.inv_detail on inv_detail.parent_key = inv_mast.key_id " +
                    "and inv_detail.active = 1 " +
                    "and inv_detail.type = 671 " +
                    "and inv_detail.sub_type = 1 " +
                    "where inv_mast.show_id = '" + showKey + "' " +
                    "and inv_mast.active = 1 " +
                    "and (" +
                    "(inv_mast.type = 671 and cast(inv_mast.custom_text4 as char(50)) like '%6%') " +
                    "or inv_mast.type = 673 " +
                    "or (inv_mast.type = 122 and cast(inv_mast.custom_text4 as char(50)) like '%06%')" +
                    ") " +
                    "Order by class_start, display_order, class_end";
        }

        /**
         * Lists active type 671 sessions whose custom_text4 contains poster_session and whose
         * title is non-empty; the left join keeps posters without a class detail row. A non-empty
         * key list restricts by key_id, and results sort by start, end, then display_order.
         */
        public String findAllPosterSessions (List<String> invDtlConMastKeys) {

            String csvInvDtlConMastKeys = null;

            if (invDtlConMastKeys != null) {
                if (invDtlConMastKeys.size() > 0)
                    csvInvDtlConMastKeys = StringUtilsKt.StringListToCsv(invDtlConMastKeys, ",", true);
                // Left null when the list is empty, so no key filter is added.
            }

            StringBuilder query = new StringBuilder();

            query.append("select " +
                    "cast(inv_mast.session_code as char(25)) session_code, " +
                    "cast(inv_mast.custom_text2 as char(25)) as session_code2, " +
                    "inv_mast.ce_credits session_credits,  " +
                    "inv_mast.key_id as key, " +
                    "inv_mast.title as title, " +
                    "inv_mast.flag_cancelled, " +
                    "inv_mast.parent_key, " +
                    "inv_mast.custom_text7 as keywords, " +
                    "inv_detail.custom_date1 as class_start, " +
                    "inv_detail.custom_date2 as class_end, " +
                    " inv_mast.display_order as display_order, " +
                    "inv_mast.description as description, " +
                    "cast(inv_mast.custom_text4 as char(50)) at_a_glance, " +
                    "inv_mast.type, " +
                    "(select room_table.title " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and room_table.key_id = inv_detail.custom_link1) as room, " +
                    "case when inv_mast.type = 673 then " +
                    "inv_mast.booth_no " +
                    "else (select room_table.custom_text6 " +
                    "from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + showKey + "' " +
                    "and room_table.key_id = inv_detail.custom_link1) " +
                    "end as room_level, " +
                    "(select venue_table.title " +
                    "from SHOW_DB.inv_detail as venue_table " +
                    "where venue_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and venue_table.key_id = inv_detail.custom_link2) as venue, " +
                    "cast(inv_detail.custom_link1 as char(36)) room_key " +
                    "from SHOW_DB.inv_mast " +
                    "left join SHOW_DB.inv_detail on inv_detail.parent_key = inv_mast.key_id " +
                    "and inv_detail.active = 1 " +
                    "and inv_detail.type = 671 " +
                    "and inv_detail.sub_type = 1 " +
                    "where inv_mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and inv_mast.active = 1 " +
                    "and length(inv_mast.title) != 0  " +
                    "and (" +
                    "inv_mast.type = 671 " +
                    "and cast(inv_mast.custom_text4 as char(50)) like '%poster_session%'" +
                    ") ");

            // Appended after the closing parenthesis of the type condition and before ORDER BY, so
            // the key filter applies to every poster row.
            if (csvInvDtlConMastKeys != null)
                query.append("and inv_mast.key_id in (" + csvInvDtlConMastKeys + ") ");

            query.append("Order by " +
                    "class_start, " +
                    "class_end, " +
                    "display_order");

            return query.toString();
        }

        /**
         * Starts from the same session join as findAllSessions and adds optional substring filters
         * on the computed room_level and venue columns. Each non-empty argument is escaped and
         * wrapped in percent signs: room Level 2 gives room_level like '%Level 2%', and O'Neil
         * becomes '%O''Neil%'. Null or empty arguments add nothing, so calling with both empty
         * lists every eligible session.
         */
        public String findNearbySessions(String room, String venue) {
            String query = "select distinct " +
                    "mast.title, " +
                    "mast.parent_key, " +
                    "mast.description, " +
                    "cast(detail.custom_link2 as char(36)) venue1, " +
                    "cast(mast.session_code as char(25)) session_code, " +
                    "cast(mast.custom_text2 as char(25)) session_code2, " +
                    "mast.ce_credits as session_credits, " +
                    "mast.flag_cancelled, " +
                    "mast.custom_text7 as keywords, " +
                    "detail.custom_date1 class_start, " +
                    "detail.type, " +
                    "mast.key_id as key, " +
                    "detail.custom_date2 class_end, " +
                    "detail.custom_date2 class_end, " +
                    "(select venue_table.title from SHOW_DB.inv_detail as venue_table " +
                    "where venue_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and venue_table.key_id = detail.custom_link2 ) " +
                    "venue, " +
                    "cast(detail.custom_link1 as char(36)) room_key, " +
                    "case when mast.type = 673 then mast.booth_no " +
                    "else " +
                    "(select room_table.title from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and room_table.key_id = detail.custom_link1 ) " +
                    "end as room, " +
                    "case when mast.type = 673 then mast.booth_no " +
                    "else " +
                    "(select room_table.custom_text6 from SHOW_DB.inv_detail as room_table " +
                    "where room_table.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and room_table.key_id = detail.custom_link1 ) " +
                    "end as room_level " +
                    "from SHOW_DB.inv_mast as mast " +
                    "join SHOW_DB.inv_detail as detail " +
                    "on mast.key_id = detail.parent_key " +
                    "and detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and detail.active = 1 " +
                    "and detail.type = 671 " +
                    "and detail.sub_type = 1 " +
                    "where mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and mast.active = 1 ";

            if(!TextUtils.isEmpty(room))
                query += "and room_level like '%"+ escapeSqlLiteral(room) +"%' ";

            if (!TextUtils.isEmpty(venue))
                query += "and venue like '%"+ escapeSqlLiteral(venue) +"%' ";

            // The same type condition as findAllSessionsIncludeChildSessions, then ordering by
            // start and end only.
            query += "and class_start is not null " +
                    "and class_end is not null " +
                    "and mast.title is not null " +
                    "and (" +
                    "mast.type = 671 " +
                    "and (mast.custom_text4 not like '%%hide_on_mobile_app%%' or mast.custom_text4 is null) " +
                    "or (mast.type = 122 and cast(mast.custom_text4 as char(50)) like '%%37%%')" +
                    ") " +
                    "Order by " +
                        "detail.custom_date1, " +
                        "detail.custom_date2";

            return query;
        }

        /**
         * Looks up the type of any inv_mast row by key_id, with no show or active condition.
         */
        public String findSessionTypeByKeyId(String key){
            return "Select inv_mast.type " +
                    "from  SHOW_DB.inv_mast " +
                    "where inv_mast.key_id = '" + key + "'";
        }
    
        /**
         * Returns setup_info of the show's active frm_detail row of type 641 and sub_type 16 under
         * an active type 991 form master; findSessionRatingPrefixUrl reads sub_type 15 through the
         * same join.
         */
        public String findSessionRatingSetupInfo() {
            return "select " +
                    "frm_detail.setup_info as setupInfo " +
                    "from SHOW_DB.frm_detail " +
                    "join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key " +
                    "and frm_mast.show_id = '" + showKey + "' " +
                    "and frm_mast.type = 991 " +
                    "and frm_mast.active = 1 " +
                    "where frm_detail.show_id = '" + showKey + "' " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 641 " +
                    "and frm_detail.sub_type = 16";
        }

        /**
         * Returns custom_text4 of the active type 978 frm_mast row for this client and show;
         * findSessionCreditLabel and getSessionHangoutSettingQuery read custom_text3 and
         * custom_text1 of type 978 masters in the show.
         */
        public String findSessionSetup() {
            return "select " +
                    "custom_text4 as session_display_setup " +
                    "from SHOW_DB.frm_mast " +
                    "Where client_id = '" + clientKey + "' " +
                    "and  show_id='" + showKey + "' " +
                    "and active = 1 " +
                    "and type = 978";
        }

        public String findSessionCreditLabel() {
            return " select frm_mast.custom_text3 " +
                    "From SHOW_DB.frm_mast " +
                    "Where frm_mast.show_id = '" + showKey + "' " +
                    "and frm_mast.active = 1 " +
                    "and frm_mast.type = 978 ";
        }

        /**
         * Returns the sponsor banners attached to session key: active inv_detail rows of type 671
         * and sub_type 12 under that session whose link_key points to an active sup_mast of type
         * 991 and sub_type 16, ordered by title.
         */
        public String findSessionSponsorBanner(String key) {
            return "select " +
                    "sup_mast.title, " +
                    "sup_mast.key_id," +
                    "inv_detail.parent_key," +
                    "sup_mast.description, " +
                    "sup_mast.custom_text1, " +
                    "sup_mast.custom_text2 " +
                    "from SHOW_DB.inv_detail " +
                    "join SHOW_DB.sup_mast on sup_mast.key_id = inv_detail.link_key " +
                    "and sup_mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and sup_mast.type = 991 " +
                    "and sup_mast.active = 1 " +
                    "and sup_mast.sub_type = 16 " +
                    "where inv_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and inv_detail.active = 1 " +
                    "and inv_detail.type = 671 " +
                    "and inv_detail.sub_type = 12 " +
                    "and inv_detail.parent_key = '" + key + "' " +
                    "order by sup_mast.title";
        }

        /**
         * Builds a quoted IN list of one or two parent keys by placing the separator inside the
         * outer quotes: key1 S1 and key2 S2 give in ('S1','S2'), while an empty key2 gives in
         * ('S1').
         */
        public String findSessionSponsors(String key1, String key2) {
            String parentKeys = key1;

            if (!TextUtils.isEmpty(key2))
                parentKeys += "','" + key2;

            // Sponsors come from sup_mast sub_type 2 rows linked through inv_detail sub_type 9
            // under the listed sessions, skipping those whose custom_text1 is a single dot. A null
            // display_order counts as 9999, so unordered sponsors sort after those with smaller
            // orders and then by title.
            return "select " +
                    "sup_mast.title, " +
                    "sup_mast.key_id, " +
                    "sup_mast.updated, " +
                    "ifNull(inv_detail.display_order, 9999) as adj_display_order, " +
                    "inv_detail.parent_key, " +
                    "sup_mast.description, " +
                    "sup_mast.custom_text2, " +
                    "sup_mast.custom_text4 " +
                    "from SHOW_DB.inv_detail " +
                    "join SHOW_DB.sup_mast on sup_mast.key_id = inv_detail.link_key " +
                    "and sup_mast.show_id = '" + showKey + "' " +
                    "and sup_mast.type = 991 " +
                    "and sup_mast.active = 1 " +
                    "and sup_mast.sub_type = 2 " +
                    "and sup_mast.custom_text1 != '.' " +
                    "where inv_detail.show_id = '" + showKey + "' " +
                    "and inv_detail.active = 1 " +
                    "and inv_detail.type = 671 " +
                    "and inv_detail.sub_type = 9 " +
                    "and inv_detail.parent_key in ('" + parentKeys + "')" +
                    "order by adj_display_order, sup_mast.title";
        }

        /**
         * Returns section_text6 as survey_url from the type 641 / sub_type 15 detail under the
         * show's active type 991 form master.
         */
        public String findSessionRatingPrefixUrl() {
            return "select " +
                    "frm_detail.section_text6 as survey_url " +
                    "from SHOW_DB.frm_detail " +
                    "join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key " +
                    "and frm_mast.show_id = '" + showKey + "' " +
                    "and frm_mast.type = 991 " +
                    "and frm_mast.active = 1 " +
                    "where frm_detail.show_id = '" + showKey + "' " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 641 " +
                    "and frm_detail.sub_type = 15";
        }

        /**
         * Returns section_flag1 of the show's active type 996 / sub_type 12 frm_detail row.
         */
        public String findSetupInfo(){
            return "select section_flag1 " +
                    "from SHOW_DB.frm_detail " +
                    "where frm_detail.active = 1 " +
                    "and frm_detail.type = 996 " +
                    "and frm_detail.sub_type = 12 " +
                    "and frm_detail.show_id = '" + keyKeeper.getShowKey() + "' ";
        }

        /**
         * Reads the session label from the show's active sub_type 1 form master and the
         * sub-session label from its active type 562 / sub_type 1 detail row.
         */
        public String findSessionAndSubSessionLabel(){
            return "select " +
                    "frm_mast.custom_text4 as session_label ," +
                    "frm_detail.text5 as sub_session_label " +
                    "from SHOW_DB.frm_mast " +
                    "left join SHOW_DB.frm_detail on (frm_mast.key_id = frm_detail.parent_key) " +
                    "Where frm_mast.show_id = '" + showKey + "' " +
                    "and frm_mast.active = 1 " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 562 " +
                    "and frm_detail.sub_type = 1 " +
                    "and frm_mast.sub_type = 1";
        }

        /**
         * Same rows as findSessionAndSubSessionLabel, reading text6 as parent_session_label.
         */
        public String findParentSessionLabel(){
            return "select " +
                    "frm_detail.text6 as parent_session_label " +
                    "from SHOW_DB.frm_mast " +
                    "left join SHOW_DB.frm_detail on (frm_mast.key_id = frm_detail.parent_key) " +
                    "Where frm_mast.show_id = '" + showKey + "' " +
                    "and frm_mast.active = 1 " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 562 " +
                    "and frm_detail.sub_type = 1 " +
                    "and frm_mast.sub_type = 1";
        }

        /**
         * Returns alt_address titles of type 896 and sub_type 1 attached to the given key, within
         * the stored client and show.
         */
        public String findTwitterAccountInfoBySpeakerKeyId(String key) {
            return  "select alt_address.title " +
                    "FROM SHOW_DB.alt_address " +
                    "WHERE alt_address.parent_key = '" + key + "' " +
                    "and alt_address.active = 1 " +
                    "and type = 896 " +
                    "and sub_type = 1 " +
                    "and client_id = '" + clientKey + "' " +
                    "and show_id = '" + showKey + "' ";
        }

    
        /**
         * Lists distinct active speakers (con_parent type 605) holding an active role row
         * (con_detail type 634, sub_types 30, 31, 32, 34, 35) tied to a session. Here the key list
         * works as an exclusion: a non-empty list drops role rows whose con_detail.title is in it,
         * while a null or empty list adds nothing. Sorting uses lower(last_name) with Android's
         * LOCALIZED SQLite collation, then first_name.
         */
        public String getAllSpeakersQuery(List<String> invDtlConMastKeys) {
            String csvInvDtlConMastKeys = null;
            String query;
            
            if (invDtlConMastKeys != null) {
                if (invDtlConMastKeys.size() > 0)
                    csvInvDtlConMastKeys = StringUtilsKt.StringListToCsv(invDtlConMastKeys, ",", true);
                // Left null when the list is empty, so no exclusion is added.
            }

            StringBuilder builder = new StringBuilder();

            builder.append("select distinct " +
                    "con_parent.key_id as _id, " +
                    "con_parent.last_name, " +
                    "con_parent.middle_name, " +
                    "con_parent.first_name, " +
                    "con_parent.parent_key, " +
                    "con_parent.suffix, " +
                    "con_parent.credentials, " +
                    "con_parent.title, " +
                    "con_parent.company_name, " +
                    "con_parent.custom_text1, " +
                    "con_parent.salutation " +
                    "from SHOW_DB.con_parent " +
                    "join SHOW_DB.con_detail  " +
                    "on con_parent.key_id = con_detail.parent_key " +
                    "and con_detail.active= 1 " +
                    "and con_detail.show_id= '" + showKey + "' " +
                    "and con_detail.type=634 " +
                    "and con_detail.sub_type  in (30,31,32,34,35) " +
                    "and con_detail.inv_dtl_key is not null " +
                    "where con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.client_id = '" + keyKeeper.getClientKey() + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type = 605 ");
            
            // The condition sits on the joined role rows, so a speaker stays listed when at least
            // one of their roles has a title outside the list.
            if (csvInvDtlConMastKeys != null)
                builder.append("and con_detail.title not in ( " + csvInvDtlConMastKeys + " ) ");

            builder.append("and con_parent.last_name is not null " +
                    "and con_parent.first_name is not null " +
                    "order by lower(con_parent.last_name) COLLATE LOCALIZED , con_parent.first_name ");
            
            query = builder.toString();
            
            return query;
    }
    
        /**
         * Returns section_text1 of the show's active type 996 / sub_type 39 rows owned by
         * parentKey; getAttendeeListPermissionQuery reads more columns of the same rows.
         */
        public String findFilterKeysForAttendeeList(String parentKey){
            return "select frm_detail.section_text1 " +
                    "From SHOW_DB.frm_detail " +
                    "Where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 996 " +
                    "and frm_detail.sub_type = '39' " +
                    "and frm_detail.parent_key = '" + parentKey + "'";
        }
    
        /**
         * Doubles every single quote so the value stays inside one quoted literal: O'Brien becomes
         * O''Brien. Null is returned as null. Percent and underscore are left as they are, so in
         * the LIKE searches they still act as wildcards.
         */
        private static String escapeSqlLiteral(String value) {
            return value == null ? null : value.replace("'", "''");
        }

        /**
         * Pages through attendees 250 at a time when no search text is given. With a non-empty key
         * list the join takes con_detail rows of type 407 whose inv_dtl_key is in the list;
         * otherwise role rows of type 634 with sub_type 3, 5, 7, 36 or 37. The person must be an
         * active type 605 or 657 con_parent with sub_type 3, 5 or 7, status 3, both names present
         * and an allowed flag_mobile.
         */
        public String findAttendeeList(List<String> invDtlConMastKeys, int offset, String filterType, String searchString, boolean requiresOptIn) {
            String csv = null;
            
            if (invDtlConMastKeys != null && invDtlConMastKeys.size() > 0)
                csv = StringUtilsKt.StringListToCsv(invDtlConMastKeys, ",", true);
    
            StringBuilder query = new StringBuilder();
            
            query.append("select distinct " +
                    "con_parent.last_name, " +
                    "con_parent.middle_name, " +
                    "con_parent.first_name, " +
                    "con_parent.key_id as _id, " +
                    "con_parent.parent_key, " +
                    "con_parent.company_name, " +
                    "con_parent.credentials, " +
                    "con_parent.order_number, " +
                    "con_parent.title " +
                    "from SHOW_DB.con_parent " +
                    "join SHOW_DB.con_detail on " +
                    "con_detail.parent_key=con_parent.key_id and " +
                    "con_detail.show_id= '" + keyKeeper.getShowKey() + "' and " +
                    "con_detail.active=1 ");

    
            if (csv != null) {
                query.append("and con_detail.type = 407 " +
                        "and con_detail.inv_dtl_key in ( " + csv + " ) ");
            }

            else {
                query.append("and con_detail.type = 634 " +
                        "and con_detail.sub_type in (3,5,7,36,37) ");
            }

            query.append("where con_parent.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and con_parent.client_id = '" + keyKeeper.getClientKey() + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type in (605,657) " +
                    "and con_parent.sub_type in (3,5,7) ");

            // With opt-in required only flag_mobile 1 passes; otherwise a NULL flag also passes,
            // so only rows holding some other value, such as 0, drop out.
            if (requiresOptIn)
                query.append("and con_parent.flag_mobile = 1 ");
            

            else {
                query.append("and (" +
                        "con_parent.flag_mobile is null " +
                        "or con_parent.flag_mobile = 1" +
                        ") ");
            }

            query.append("and con_parent.last_name is not null " +
                    "and con_parent.first_name is not null " +
                    "and con_parent.status = 3 ");
    
            // Escaped once before the switch so the same text feeds whichever LIKE branch runs;
            // each branch is a prefix match, so Sm finds Smith but not Asmund.
            searchString = escapeSqlLiteral(searchString);

            // filterType picks both the column searched and the sort order. It must not be null,
            // because a switch on a null String throws, and any label other than the three cases
            // adds neither a search clause nor an ORDER BY.
            switch (filterType) {
                case "Last Name":
    
                    if (searchString != null && !searchString.equals( "" ))
                        query.append("and last_name LIKE '" + searchString + "%' ");
    
                    query.append("ORDER BY lower(con_parent.last_name), lower(con_parent.first_name), lower(con_parent.company_name) ");
    
                    break;
    
                case "Company":
    
                    if (searchString != null && !searchString.equals( "" ))
                        query.append("and company_name LIKE '" + searchString + "%' ");
    
                    query.append("ORDER BY lower(con_parent.company_name), lower(con_parent.last_name), lower(con_parent.first_name) ");
    
                    break;
    
                case "First Name":
                    
                    if (searchString != null && !searchString.equals( "" ))
                        query.append("and first_name LIKE '" + searchString + "%' ");
    
                    query.append("ORDER BY lower(con_parent.first_name), lower(con_parent.last_name), lower(con_parent.company_name) ");
    
                    break;
    
            }
            
            // Paging applies only to unfiltered lists: offset 0 gives rows 1 to 250 and offset 250
            // rows 251 to 500. A search returns all matches in one result.
            if (searchString == null || searchString.equals( "" ))
                query.append("limit 250 OFFSET " + offset);

            return query.toString();
        }

        /**
         * Same attendee selection and opt-in rules as findAttendeeList without search text or
         * paging, always sorted by last name, first name, then company.
         */
        public String searchAttendees(List<String> invDtlConMastKeys, boolean requiresOptIn) {
            String csv = null;

            if (invDtlConMastKeys != null && invDtlConMastKeys.size() > 0)
                csv = StringUtilsKt.StringListToCsv(invDtlConMastKeys, ",", true);

            StringBuilder query = new StringBuilder();
        
            query.append("select distinct " +
                    "con_parent.last_name, " +
                    "con_parent.middle_name, " +
                    "con_parent.first_name, " +
                    "con_parent.key_id as _id, " +
                    "con_parent.parent_key, " +
                    "con_parent.company_name, " +
                    "con_parent.credentials, " +
                    "con_parent.order_number, " +
                    "con_parent.title " +
                    "from SHOW_DB.con_parent " +
                    "join SHOW_DB.con_detail on " +
                    "con_detail.parent_key=con_parent.key_id and " +
                    "con_detail.show_id= '" + keyKeeper.getShowKey() + "' and " +
                    "con_detail.active=1 ");

            if (csv != null) {
                query.append("and con_detail.type = 407 " +
                        "and con_detail.inv_dtl_key in ( " + csv + " ) ");
            }
    
            else {
                query.append("and con_detail.type = 634 " +
                        "and con_detail.sub_type in (3,5,7,36,37) ");
            }

            query.append("where con_parent.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and con_parent.client_id = '" + keyKeeper.getClientKey() + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type in (605,657) " +
                    "and con_parent.sub_type in (3,5,7) ");
        
            if (requiresOptIn)
                query.append("and con_parent.flag_mobile = 1 ");
        
            else {
                query.append("and (" +
                        "con_parent.flag_mobile is null " +
                        "or con_parent.flag_mobile = 1" +
                        ") ");
            }

            query.append("and con_parent.last_name is not null " +
                    "and con_parent.first_name is not null " +
                    "and con_parent.status = 3 ");

            query.append("ORDER BY lower(con_parent.last_name), lower(con_parent.first_name), lower(con_parent.company_name) ");
        
        
            return query.toString();
        }

        /**
         * Applies the attendee eligibility rules to a fixed set of key_ids and then the same
         * optional prefix search as findAttendeeList, without paging. The con_detail join here has
         * no type condition, so any active detail row of the attendee satisfies it.
         */
        public String findAttendeesByKeyIds(HashSet<String> attendeeKeys, String filterType, String searchString, boolean requiresOptIn) {

            StringBuilder query = new StringBuilder();

            query.append("select distinct " +
                    "con_parent.last_name, " +
                    "con_parent.middle_name, " +
                    "con_parent.first_name, " +
                    "con_parent.key_id as _id, " +
                    "con_parent.parent_key, " +
                    "con_parent.company_name, " +
                    "con_parent.credentials, " +
                    "con_parent.order_number, " +
                    "con_parent.title " +
                    "from SHOW_DB.con_parent " +
                    "join SHOW_DB.con_detail on " +
                    "con_detail.parent_key=con_parent.key_id and " +
                    "con_detail.show_id= '" + showKey + "' and " +
                    "con_detail.active=1 ");

            query.append("where con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.client_id = '" + clientKey + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type in (605,657) " +
                    "and con_parent.sub_type in (3,5,7) ");

            if (requiresOptIn)
                query.append("and con_parent.flag_mobile = 1 ");
            else {
                query.append("and (" +
                        "con_parent.flag_mobile is null " +
                        "or con_parent.flag_mobile = 1" +
                        ") ");
            }

            query.append("and con_parent.last_name is not null " +
                    "and con_parent.first_name is not null " +
                    "and con_parent.status = 3 ");

            // Builds an OR group: keys {a, b} add and (con_parent.key_id = 'a' or
            // con_parent.key_id = 'b' ). HashSet iteration order is unspecified, but the order
            // inside the OR group does not change the result.
            boolean isFirstInLoop = true;
            for (String key : attendeeKeys) {
                if (isFirstInLoop) {
                    query.append("and (" +
                            "con_parent.key_id = '" + key + "' ");
                    isFirstInLoop = false;
                }
                else
                    query.append("or con_parent.key_id = '" + key + "' ");
            }

            // An empty set appends and 0, a constant false, so the statement returns no rows
            // instead of every attendee; otherwise the OR group is closed.
            query.append(isFirstInLoop ? "and 0 " : " )");

            searchString = escapeSqlLiteral(searchString);

            // Same switch as findAttendeeList: filterType must not be null, and an unknown label
            // adds no search clause and no ORDER BY.
            switch (filterType) {
                case "Last Name":

                    if (searchString != null && !searchString.equals( "" ))
                        query.append("and last_name LIKE '" + searchString + "%' ");

                    query.append("ORDER BY lower(con_parent.last_name), lower(con_parent.first_name), lower(con_parent.company_name) ");

                    break;

                case "Company":

                    if (searchString != null && !searchString.equals( "" ))
                        query.append("and company_name LIKE '" + searchString + "%' ");

                    query.append("ORDER BY lower(con_parent.company_name), lower(con_parent.last_name), lower(con_parent.first_name) ");

                    break;

                case "First Name":
                    if (searchString != null && !searchString.equals( "" ))
                        query.append("and first_name LIKE '" + searchString + "%' ");

                    query.append("ORDER BY lower(con_parent.first_name), lower(con_parent.last_name), lower(con_parent.company_name) ");

                    break;

            }

            return query.toString();
        }

        /**
         * Finds attendees whose order_number equals the escaped badge number, under the same
         * eligibility and opt-in rules as findAttendeeList, sorted by first then last name. A null
         * badgeId stays null through escapeSqlLiteral, and concatenation then writes the text null
         * between the quotes.
         */
        public String findAttendeeByBadgeId(String badgeId, boolean requiresOptIn) {
            String query = "select distinct " +
                    "con_parent.last_name, " +
                    "con_parent.middle_name, " +
                    "con_parent.first_name, " +
                    "con_parent.key_id as _id, " +
                    "con_parent.parent_key, " +
                    "con_parent.company_name, " +
                    "con_parent.credentials, " +
                    "con_parent.order_number, " +
                    "con_parent.title " +
                    "from SHOW_DB.con_parent " +
                    "where con_parent.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and con_parent.client_id = '" + keyKeeper.getClientKey() + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.order_number = '" + escapeSqlLiteral(badgeId) + "' " +
                    "and con_parent.type in (605,657) " +
                    "and con_parent.sub_type in (3,5,7) ";

            if (requiresOptIn)
                query += "and con_parent.flag_mobile = 1 ";

            else {
                query += "and (" +
                        "con_parent.flag_mobile is null " +
                        "or con_parent.flag_mobile = 1" +
                        ") ";
            }

            query += "and con_parent.last_name is not null " +
                    "and con_parent.first_name is not null " +
                    "and con_parent.status = 3 ";

            query += "ORDER by lower(con_parent.first_name), lower(con_parent.last_name)";

            return query;
        }
    
        /**
         * Lists active sponsor records (sup_mast type 991, sub_type 2) whose status is not 2,
         * left-joined to active type 681 inv_detail rows whose title equals the sponsor's
         * custom_text1 to supply sponsor_order and display_status. Sorting is by that joined
         * order, then user_editable as row_x, then display_order as column_Y; SQLite puts NULLs
         * first in ascending order, so sponsors with no matched row come first.
         */
        public String findAllSponsors(){
            return "select " +
                    "sup_mast.key_id, " +
                    "sup_mast.sub_type, " +
                    "sup_mast.create_date,  " +
                    "sup_mast.status, " +
                    "sup_mast.title, " +
                    "sup_mast.custom_text1, " +
                    "sup_mast.custom_text2, " +
                    "sup_mast.custom_text4, " +
                    "sup_mast.status, " +
                    "inv_detail.display_order as sponsor_order, " +
                    "inv_detail.status as display_status, " +
                    "sup_mast.user_editable as row_x, " +
                    "sup_mast.display_order as column_Y " +
                    "from SHOW_DB.sup_mast " +
                    "left join SHOW_DB.inv_detail on " +
                    "inv_detail.title = sup_mast.custom_text1 and " +
                    "inv_detail.show_id = '" + keyKeeper.getShowKey() + "' and " +
                    "inv_detail.type = 681 and " +
                    "inv_detail.sub_type is null and " +
                    "inv_detail.active = 1 " +
                    "where sup_mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and sup_mast.status != 2 " +
                    "and sup_mast.type = 991 " +
                    "and sup_mast.sub_type in (2) " +
                    "and sup_mast.active = 1 " +
                    "Order by " +
                    "inv_detail.display_order ASC, " +
                    "sup_mast.user_editable ASC, " +
                    "sup_mast.display_order ASC";
        }
    
        /**
         * Returns tag data for sessions: each inv_detail link row points at a detail row,
         * session_details, that must be active, not archived, not type 845 or 210, titled, not
         * admin_only and with a promotion_code, which becomes pill_color. The tag's inv_mast
         * parent gives pill_header and the sort order. A null or empty parentKey returns pills for
         * every session in the show, keyed by hash_key_sessions_key.
         */
        public String findPills(String parentKey){
            StringBuilder query = new StringBuilder();

            query.append("select " +
                    "inv_detail.parent_key as hash_key_sessions_key, " +
                    "session_details.key_id as pill_key, " +
                    "session_details.title as pill_text, " +
                    "inv_mast.title as pill_header, " +
                    "session_details.promotion_code as pill_color, " +
                    "inv_mast.display_order " +
                    "from SHOW_DB.inv_detail " +
                    "inner join SHOW_DB.inv_detail session_details on session_details.key_id = inv_detail.link_key " +
                    "and session_details.active = 1 " +
                    "and session_details.archive is null " +
                    "and session_details.type != 845 " +
                    "and session_details.type != 210 " +
                    "and session_details.title != '' " +
                    "inner join SHOW_DB.inv_mast on inv_mast.key_id = session_details.parent_key " +
                    "and inv_mast.active = 1 " +
                    "where inv_detail.show_id =  '" + keyKeeper.getShowKey() + "' " +
                    "and inv_detail.active = 1 " +
                    "and session_details.admin_only is null " +
                    "and session_details.promotion_code is not null " +
                    "and inv_detail.link_key is not null ");

            // With a key, only the link rows of that one session are kept.
            if (!TextUtils.isEmpty(parentKey)) {
                query.append("and inv_detail.parent_key = '");
                query.append(parentKey);
                query.append("' ");
            }

            query.append("order by inv_mast.display_order");
            
            return query.toString();
        }

        /**
         * Returns the type 623, status 3 con_parent row whose key is appointeeKey, with
         * company_name taken from a joined child con_parent when it has one (coalesce) and
         * group_key from an inv_mast with the same booth number. GROUP BY on the parent's columns
         * collapses the duplicates the child join would create, and the name sort ignores a
         * leading The.
         */
        public String findPlannerLoginRelationToBoothStaffPart2(String appointeeKey) {
            return "select " +
                    "con_parent.key_id, " +
                    "inv_mast.group_key as group_key, " +
                    "coalesce(exhibitor.company_name,con_parent.company_name) company_name, " +
                    "con_parent.booth_no " +
                    "from SHOW_DB.con_parent " +
                    "JOIN SHOW_DB.con_parent exhibitor on exhibitor.parent_key = con_parent.key_id " +
                    "LEFT JOIN  SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no and con_parent.type = 623) " +
                    "and exhibitor.show_id = '" + showKey + "' " +
                    "and exhibitor.active = 1 " +
                    "and exhibitor.type = 635 " +
                    "WHERE con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.key_id = '" + appointeeKey + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type = 623 " +
                    "and con_parent.status = 3 " +
                    "Group by " +
                    "con_parent.key_id, " +
                    "con_parent.parent_key, " +
                    "exhibitor.company_name, " +
                    "con_parent.company_name, " +
                    "con_parent.status, " +
                    "con_parent.booth_no, " +
                    "con_parent.alert_listed " +
                    "order by lower (replace(con_parent.company_name,'The ',''))";
        }
    
        /**
         * Lists answer options for exhibitor filters: each active type 670 / sub_type 93 form
         * row's link_key names an inv_mast whose title is returned, and every inv_detail under
         * that inv_mast is one answer row. Rows sort by form order, then answer order, and the
         * three updated stamps come back separately as updated, u2 and u3.
         */
        public String getExhibitorFilterOptionsAndItems(){
            return "select " +
                    "frm_detail.key_id, " +
                    "frm_detail.updated, " +
                    "inv_detail.updated u2, " +
                    "inv_mast.updated u3, " +

                    "inv_detail.title as answerTitle, " +
                    "inv_detail.key_id as answerKey, " +
                    "inv_mast.title " +

                    "from SHOW_DB.frm_detail as frm_detail " +

                    "join SHOW_DB.inv_detail on " +
                    "frm_detail.link_key = inv_detail.parent_key " +

                    "join SHOW_DB.inv_mast on " +
                    "inv_detail.parent_key = inv_mast.key_id " +

                    "Where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and frm_detail.client_id = '" + keyKeeper.getClientKey() + "' " +
                    "and frm_detail.type = 670 " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.sub_type = 93 " +
                    "order by " +
                    "frm_detail.display_order, " +
                    "inv_detail.display_order ";
        }
    
        /**
         * Maps a filter answer key to exhibitor keys through active sur_detail rows whose
         * inv_dtl_key is filterKey; one row is returned per matching record, so an exhibitor with
         * several such records appears several times.
         */
        public String findExhibitorKeyFromFilterKey(String filterKey) {
            return "select " +
                    "sur_detail.parent_key as exhibitorKey " +
                    "from SHOW_DB.sur_detail " +
                    "where client_id = '" + keyKeeper.getClientKey() + "' " +
                    "and show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and active = 1 " +
                    "and inv_dtl_key = '" + filterKey + "' ";
        }
        
        /**
         * Builds the exhibitor list: active type 623, status 3 records joined to child con_parent
         * rows, whose company name is preferred through coalesce, with group_key from a
         * booth-matched inv_mast. A non-empty exhibitorKey narrows to the child with that key_id.
         * GROUP BY keeps one row per record, and names sort case-insensitively.
         */
        public String findExhibitors(String exhibitorKey){
            
            StringBuilder query = new StringBuilder();
    
            query.append( "select " +
            "con_parent.key_id, " +
            "coalesce(exhibitor.company_name,con_parent.company_name) company_name, " +
            "inv_mast.group_key, " +
            "con_parent.status, " +
            "con_parent.booth_no, " +
            "con_parent.alert_listed, " +
            "exhibitor.parent_key," +
            "con_parent.parent_key push_key " +
            "from SHOW_DB.con_parent " +
            "join SHOW_DB.con_parent exhibitor on " +
            "exhibitor.parent_key = con_parent.key_id " +
            "left join SHOW_DB.inv_mast on (con_parent.booth_no = inv_mast.booth_no and con_parent.type = 623) " +
            "and exhibitor.show_id = '" + keyKeeper.getShowKey() + "' " +
            "and exhibitor.active = 1 " +
            "and exhibitor.type = 635 " +
            "where SHOW_DB.con_parent.show_id = '" + keyKeeper.getShowKey() + "' " +
            "and con_parent.active = 1 " +
            "and con_parent.type = 623 " +
            "and con_parent.status = 3 ");

            if (!TextUtils.isEmpty(exhibitorKey)) {
                query.append("and exhibitor.key_id = '");
                query.append(exhibitorKey);
                query.append("' ");
            }

            query.append("Group by " +
                    "con_parent.key_id, " +
                    "con_parent.parent_key, " +
                    "exhibitor.company_name, " +
                    "con_parent.company_name, " +
                    "con_parent.status, " +
                    "con_parent.booth_no, " +
                    "con_parent.alert_listed " +
                    "order by company_name COLLATE NOCASE");
            
            return query.toString();
        }

        /**
         * Like findExhibitors with no key filter, but ordered by display_order descending and with
         * optional hiding of sub-exhibitors.
         */
        public String findAllExhibitorsQuery(Activity activity){
            StringBuilder query = new StringBuilder();

            query.append("select " +
            "con_parent.key_id, " +
            "coalesce(exhibitor.company_name,con_parent.company_name) company_name, " +
            "inv_mast.group_key, " +
            "con_parent.status, " +
            "con_parent.booth_no, " +
            "con_parent.alert_listed, " +
            "exhibitor.parent_key," +
            "con_parent.parent_key push_key " +
            "from SHOW_DB.con_parent " +
            "join SHOW_DB.con_parent exhibitor on " +
            "exhibitor.parent_key = con_parent.key_id " +
            "and exhibitor.active = 1 " +
            "and exhibitor.type = 635 " +
            "left join SHOW_DB.inv_mast on " +
            "(" +
            "con_parent.booth_no = inv_mast.booth_no " +
            "and con_parent.type = 623" +
            ") " +
            "and exhibitor.show_id = '" + showKey + "' " +
            "where SHOW_DB.con_parent.show_id = '" + showKey + "' " +
            "and con_parent.active = 1 " +
            "and con_parent.type = 623 " +
            "and con_parent.status = 3 ");

            // A new setup object is built on every call from the activity's application context,
            // so the sub-exhibitor setting is read when the statement is built.
            ExhibitorDisplaySetup setup = new ExhibitorDisplaySetup(activity.getApplicationContext());

            // When sub-exhibitors are not shown, only records with display_order below 2 or NULL
            // stay: 1 stays, 3 is dropped. findSubExhibitorsQuery lists the display_order above 1
            // records under a group_key.
            if (!setup.isDisplaySubExhibitors()) {
                query.append("and (" +
                        "con_parent.display_order < 2 " +
                        "OR con_parent.display_order is null" +
                        ") ");
            }

            query.append("Group by " +
                "con_parent.key_id, " +
                "con_parent.parent_key, " +
                "exhibitor.company_name, " +
                "con_parent.company_name, " +
                "con_parent.status, " +
                "con_parent.booth_no, " +
                "con_parent.alert_listed " +
                "order by con_parent.display_order desc ");
        
            return query.toString();
        }

        /**
         * Returns the sub-exhibitors of one group: active, status 3 type 623 records whose
         * group_key is exhibitorKey and whose display_order is above 1, sorted by company name. A
         * record with display_order 2 or more appears here; a NULL display_order never matches
         * here and only shows in the main list.
         */
        public String findSubExhibitorsQuery(String exhibitorKey) {
            return "select " +
                    "con_parent.key_id, " +
                    "coalesce(exhibitor.company_name,con_parent.company_name) company_name, " +
                    "inv_mast.group_key, " +
                    "con_parent.booth_no " +
                    "from SHOW_DB.con_parent " +
                    "join SHOW_DB.con_parent exhibitor on " +
                    "exhibitor.parent_key = con_parent.key_id " +
                    "left join SHOW_DB.inv_mast on " +
                    "(" +
                        "con_parent.booth_no = inv_mast.booth_no " +
                        "and con_parent.type = 623" +
                    ") " +
                    "and exhibitor.show_id = '" + showKey + "' " +
                    "and exhibitor.active = 1 " +
                    "and exhibitor.type = 635 " +
                    "where con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.group_key = '" + exhibitorKey + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type = 623 " +
                    "and con_parent.status = 3 " +
                    "and con_parent.display_order > 1 " +
                    "Group by " +
                    "con_parent.key_id, " +
                    "con_parent.parent_key, " +
                    "exhibitor.company_name, " +
                    "con_parent.company_name, " +
                    "con_parent.status, " +
                    "con_parent.booth_no, " +
                    "con_parent.alert_listed " +
                    "order by con_parent.company_name";
        }
    
        /**
         * Returns active type 904 sup_mast rows for the stored show in display_order.
         */
        public String findExhibitorsCustomBoothLabel() {
            return "select " +
                    "sup_mast.key_id, " +
                    "sup_mast.title, " +
                    "sup_mast.display_order " +
                    "from SHOW_DB.sup_mast " +
                    "where sup_mast.show_id = '" + this.showKey + "' " +
                    "and sup_mast.type = 904 " +
                    "and sup_mast.active = 1 " +
                    "order by sup_mast.display_order";
        }
        /**
         * Returns at most one exhibitor for a booth number. The booth match is on an active type
         * 407 con_detail row; the record must be type 623, or type 653 with status 2, have status
         * 2, 3 or 4, and have an active child record in the show. LIMIT 1 after ascending
         * display_order picks the lowest; colorStatus comes from the con_detail row and link_key
         * from the child.
         */
        public String findExhibitorsByBoothNumberQuery(String boothNumber) {

            return "Select con_parent2.company_name, " +
                    "inv_mast.group_key, " +
                    "con_parent.key_id, " +
                    "con_detail.booth_no, " +
                    "con_parent2.key_id link_key, " +
                    "con_parent.type, " +
                    "con_parent.status, " +
                    "con_detail.status as colorStatus from SHOW_DB.con_parent " +
                    "join SHOW_DB.con_parent con_parent2 on " +
                    "con_parent.key_id = con_parent2.parent_key " +
                    "left join SHOW_DB.inv_mast on " +
                    "(" +
                        "con_parent.booth_no = inv_mast.booth_no " +
                        "and con_parent.type = 623" +
                    ") " +
                    "join SHOW_DB.con_detail on " +
                    "con_detail.parent_key = con_parent.key_id and " +
                    "con_detail.active = 1 and con_detail.type = 407 " +
                    "and con_detail.booth_no = '" + boothNumber + "'" +
                    "Where con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.active = 1 " +
                    "and (" +
                        "con_parent.type = 623 " +
                        "or (" +
                            "con_parent.type = 653 " +
                            "and con_parent.status = 2" +
                        ")" +
                    ") " +
                    "and con_parent2.active = 1 " +
                    "and con_parent2.show_id = '" + showKey + "' " +
                    "and con_parent.status in (2,3,4) " +
                    "order by con_parent.display_order asc " +
                    "LIMIT 1";
        }

        /**
         * Returns key_id and section_text1 of the show's active type 996 / sub_type 13 frm_detail
         * rows.
         */
        public String exhibitorBoothGroupAndEmailQuery(){
            return "select " +
                    "frm_detail.key_id, " +
                    "frm_detail.section_text1 " +
                    "From SHOW_DB.frm_detail " +
                    "Where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 996 " +
                    "and frm_detail.sub_type = '13'";

        }

        /**
         * Same speaker set and order as getAllSpeakersQuery(List) with no exclusion list and no
         * salutation column; the context argument is not read.
         */
        public String getAllSpeakersQuery(Context context){
            return "select distinct " +
            "con_parent.key_id as _id, " +
            "con_parent.last_name, " +
            "con_parent.first_name, " +
            "con_parent.middle_name, " +
            "con_parent.parent_key, " +
            "con_parent.suffix, " +
            "con_parent.credentials, " +
            "con_parent.title, " +
            "con_parent.company_name, " +
            "con_parent.custom_text1 " +
            "from SHOW_DB.con_parent " +
            "join SHOW_DB.con_detail  " +
            "on con_parent.key_id = con_detail.parent_key " +
            "and con_detail.active= 1 " +
            "and con_detail.show_id= '" + showKey + "' " +
            "and con_detail.type=634 " +
            "and con_detail.sub_type  in (30,31,32,34,35) " +
            "and con_detail.inv_dtl_key is not null " +
            "where con_parent.show_id = '" + showKey + "' " +
            "and con_parent.client_id = '" + clientKey +
            "' and con_parent.active = 1 " +
            "and con_parent.type = 605 " +
            "and con_parent.last_name is not null " +
            "and con_parent.first_name is not null " +
            "order by lower(con_parent.last_name) COLLATE LOCALIZED , " +
            "con_parent.first_name ";
        }

        /**
         * Lists the active type 671 sessions in which curSpeaker holds an active role row (type
         * 634, sub_types 30 to 35), excluding sessions whose custom_text4 contains 9 or
         * hide_on_mobile_app. Left joins keep a session without class detail or a matching type
         * 681 room, leaving times and room_name null; order is start, then title. curSpeaker must
         * not be null, since its key is read.
         */
        public String getSpeakerSessionQuery(Speaker curSpeaker, Context context){
            String query = "select " +
            "role.inv_dtl_key as key_id, " +
            "inv_mast.title, " +
            "inv_mast.parent_key, " +
            "inv_detail.custom_date1 as class_start, " +
            "inv_detail.custom_date2 as class_end, " +
            "cast(inv_mast.session_code as char(25)) session_code, " +
            "inv_mast.ce_credits session_credits,  " +

            "(select venue_table.title " +
            "from SHOW_DB.inv_detail as venue_table " +
            "where venue_table.show_id = '" + showKey + "' " +
            "and venue_table.key_id = inv_detail.custom_link2) " +
            "venue_name, " +
            "cast(inv_detail.custom_link1 as char(36)) room_key, " +
            "rooms.title as room_name, " +

            "(select room_table.custom_text6 " +
            "from SHOW_DB.inv_detail as room_table " +
            "where room_table.show_id = '" + showKey + "' " +
            "and room_table.key_id = inv_detail.custom_link1) " +
            "as room_level, " +

            "inv_mast.flag_cancelled " +
            "from SHOW_DB.con_detail as role " +
            "join SHOW_DB.inv_mast on " +
            "inv_mast.key_id = role.inv_dtl_key and " +
            "inv_mast.show_id = '" + showKey + "' and " +
            "inv_mast.active = 1 and " +
            "inv_mast.type = 671 " +
            "left join SHOW_DB.inv_detail on " +
            "inv_detail.parent_key = inv_mast.key_id and " +
            "inv_detail.show_id = '" + showKey + "' and " +
            "inv_detail.active = 1 and " +
            "inv_detail.type = 671 and " +
            "inv_detail.sub_type = 1 " +
            "left join SHOW_DB.inv_detail as rooms on rooms.key_id = inv_detail.custom_link1 and " +
            "rooms.show_id = '" + showKey + "' and " +
            "rooms.active = 1 and " +
            "rooms.type = 681 " +
            "Where role.show_id = '" + showKey + "' " +
            "and role.active = 1 and " +
            "role.type = 634 and " +
            "role.sub_type in (30,31,32,33,34,35) and " +
            "(inv_mast.custom_text4 not like '%9%' or inv_mast.custom_text4 is null) and " +
            "(inv_mast.custom_text4 not like '%%hide_on_mobile_app%%' or inv_mast.custom_text4 is null) and " +
            "role.parent_key = '" + curSpeaker.getKeyId() + "' " +
            "order by inv_detail.custom_date1, inv_mast.title";
    
            return query;
        }

        /**
         * Returns the newest active sur_detail description recorded on either the individual's key
         * or its parent key, limited to answers whose inv_detail sits under an active inv_mast
         * with net_code 1018 for the client. LIMIT 1 after the descending updated order keeps only
         * the latest.
         */
        public String getCrmDetail(IndividualObject individualObject){
            return "select " +
            "sur_detail.description, " +
            "sur_detail.updated " +
            "from SHOW_DB.sur_detail " +
            "where sur_detail.client_id = '" + clientKey + "' " +
            "and sur_detail.parent_key in ('" + individualObject.getKeyId() + "','" + individualObject.getParentKey() + "') " +
            "and sur_detail.active = 1 " +
            "and sur_detail.inv_dtl_key in " +
            "(" +
            "select " +
            "inv_detail.key_id " +
            "from SHOW_DB.inv_mast " +
            "join SHOW_DB.inv_detail on " +
            "SHOW_DB.inv_detail.parent_key = inv_mast.key_id and " +
            "inv_detail.client_id = '" + clientKey +
            "' and inv_detail.active = 1 " +
            "Where inv_mast.client_id = '" + clientKey +
            "' and inv_mast.active = 1 and " +
            "inv_mast.net_code = 1018" +
            ") " +
            "Order by sur_detail.updated DESC " +
            " Limit 1 ";
        }
    
        /**
         * Reads active net_code 1018 descriptions on key; the join compares sur_detail.show_id
         * with the key_id of the client's type 604 con_parent, the kind of row
         * findAssociationKeyQuery returns.
         */
        public String getCrmDetail2(String key){
            return "SELECT " +
                    "sur_detail.description " +
                    "FROM SHOW_DB.sur_detail " +
                    "LEFT JOIN SHOW_DB.con_parent ON SHOW_DB.con_parent.key_id = sur_detail.show_id " +
                    "WHERE con_parent.parent_key = '" + clientKey + "' " +
                    "and con_parent.type = 604 " +
                    "and sur_detail.active = 1 " +
                    "and sur_detail.net_code = 1018 " +
                    "and sur_detail.parent_key = '" + key + "'";
        }

    
        /**
         * Same lookup as getCrmDetail(IndividualObject) with extra in place of the parent key and
         * without LIMIT, so every matching description comes back, newest first.
         */
        public String getCrmDetail(IndividualObject individualObject, String extra){
            return "select " +
            "sur_detail.description, " +
            "sur_detail.updated " +
            "from SHOW_DB.sur_detail " +
            "where sur_detail.client_id = '" + clientKey + "' " +
            "and sur_detail.parent_key in ('" + individualObject.getKeyId() + "','" + extra +  "') " +
            "and sur_detail.active = 1 " +
            "and sur_detail.inv_dtl_key in " +
            "(" +
            "select " +
            "inv_detail.key_id " +
            "from SHOW_DB.inv_mast " +
            "join SHOW_DB.inv_detail on " +
            "SHOW_DB.inv_detail.parent_key = inv_mast.key_id and " +
            "inv_detail.client_id = '" + clientKey +
            "' and inv_detail.active = 1 " +
            "Where inv_mast.client_id = '" + clientKey +
            "' and inv_mast.active = 1 and " +
            "inv_mast.net_code = 1018" +
            ") " +
            "Order by sur_detail.updated DESC ";
        }

        /**
         * Returns questions attached to speaker forms: active type 670 / sub_type 18 frm_detail
         * rows linked to active inv_mast questions with no net_code, in form order; the context
         * argument is not read.
         */
        public String getSpeakerQuestion(Context context) {
            return "select " +
            "inv_mast.title as question_title, " +
            "inv_mast.question_type as QUESTION_TYPE, " +
            "inv_mast.net_code, " +
            "frm_detail.title, " +
            "frm_detail.sub_type, " +
            "frm_detail.link_key as key_id " +
            "FROM SHOW_DB.frm_detail " +
            "JOIN SHOW_DB.inv_mast on " +
            "inv_mast.key_id = frm_detail.link_key " +
            "and inv_mast.show_id = '" + showKey + "' " +
            "and inv_mast.active = 1 " +
            "WHERE frm_detail.show_id = '" + showKey + "' " +
            "and frm_detail.type = 670 " +
            "and frm_detail.sub_type in (18) " +
            "and frm_detail.active = 1  " +
            "and inv_mast.net_code is null " +
            "Order by frm_detail.display_order";
        }

        /**
         * Returns documents of one speaker: active inv_detail rows of type 671 and sub_type 5
         * under the speaker with custom_flag1 set, custom_flag3 not 1 (NULL allowed) and status
         * NULL or 3. The description column falls back to description when title is NULL, and keys
         * are cast to 36-character text.
         */
        public String getSpeakerDocumentQuery(Speaker curSpeaker, Context context){
            return "select " +
            "inv_detail.status, " +
            "inv_detail.custom_flag3, " +
            "IfNull(inv_detail.title,inv_detail.description) description, " +
            "cast(inv_detail.key_id as char(36)) as _id, " +
            "cast(inv_detail.parent_key as char(36)) parent_key, " +
            "inv_detail.custom_flag1 " +
            "FROM SHOW_DB.inv_detail " +
            "where show_id = '" + showKey + "' " +
            "and inv_detail.type = 671 " +
            "and inv_detail.active = 1 " +
            "and inv_detail.sub_type = 5 " +
            "and inv_detail.custom_flag1 not null " +
            "and inv_detail.parent_key = '" + curSpeaker.getKeyId() + "' " +
            "and (" +
            "inv_detail.custom_flag3 is null " +
            "or inv_detail.custom_flag3 !=1" +
            ") " +
            "and (" +
            "inv_detail.status is null " +
            "or inv_detail.status = 3" +
            ")";
        }

        /**
         * Returns custom_text2 of the active type 630 inv_mast row for this client and show.
         */
        public String shouldDisableSessionHandoutDownloadQuery(){
            return "select " +
            "custom_text2 " +
            "from SHOW_DB.inv_mast " +
            "where inv_mast.client_id = '" + keyKeeper.getClientKey() + "' " +
            "and inv_mast.show_id = '" + keyKeeper.getShowKey() + "' " +
            "and inv_mast.active = 1 " +
            "and inv_mast.type = 630";
        }

        /**
         * Reads key_id and section_text5 of the shared type 996 / sub_type 11 row described at
         * shouldHideChildSessions.
         */
        public String getNoDocumentDownloadMessageQuery(){
            return "select frm_detail.key_id, section_text5 " +
            "From SHOW_DB.frm_detail " +
            "Where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
            "and frm_detail.active = 1 " +
            "and frm_detail.type = 996 " +
            "and frm_detail.sub_type = '11' ";
        }

        /**
         * Reads section_text7 of that same type 996 / sub_type 11 row.
         */
        public String isLoginRequiredForDocumentDownloadQuery(){
            return "select " +
            "section_text7 " +
            "From SHOW_DB.frm_detail " +
            "Where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
            "and frm_detail.active = 1 " +
            "and frm_detail.type = 996 " +
            "and frm_detail.sub_type = '11' ";
        }

        /**
         * Returns the speaker's answers to question key: active sur_detail answers owned by the
         * speaker joined to their active answer label rows under key in the show.
         */
        public String getSpeakerAnswerQuery(String key, Speaker curSpeaker, Context context){
            return "SELECT " +
            "answer_label.key_id, " +
            "answers.key_id as handoutKey," +
            "answer_label.title, " +
            "answers.description, " +
            "answers.parent_key, " +
            "answer_label.parent_key, " +
            "answer_label.display_order " +
            "FROM SHOW_DB.sur_detail as answers " +
            "join SHOW_DB.inv_detail as answer_label on " +
            "answer_label.key_id = answers.inv_dtl_key and " +
            "answer_label.show_id = '" + showKey + "' " +
            "and answer_label.active = 1 " +
            "and answer_label.parent_key = '" + key + "'" +
            "WHERE answers.show_id = '" + showKey + "' " +
            "and answers.active = 1 " +
            "and answers.parent_key = '" + curSpeaker.getKeyId() + "' ";
        }

        /**
         * Returns the full attendee list with no paging or search: role rows (type 634, sub_types
         * 3, 5, 7, 36, 37) must have assign_type NULL or 3, and the usual active, type, sub_type,
         * name and status rules apply, sorted by first then last name. The context argument is not
         * read.
         */
        public String getAllAttendeesQuery(Context context, boolean requiresOptIn){
            String query = "select distinct " +
            "con_parent.last_name, " +
            "con_parent.middle_name, " +
            "con_parent.first_name, " +
            "con_parent.key_id, " +
            "con_parent.parent_key," +
            "con_parent.company_name, " +
            "con_parent.credentials, " +
            "con_parent.order_number, " +
            "con_parent.title " +
            "from SHOW_DB.con_parent " +
            "join SHOW_DB.con_detail on " +
            "con_detail.parent_key=con_parent.key_id and " +
            "con_detail.show_id= '" + showKey + "' and " +
            "con_detail.active=1 and " +
            "con_detail.type=634 and " +
            "con_detail.sub_type in (3,5,7,36,37) and " +
            "(con_detail.assign_type is null or con_detail.assign_type=3) " +
            "where con_parent.show_id = '" + showKey + "' and " +
            "con_parent.client_id = '" + clientKey + "' " +
            "and con_parent.active = 1 and " +
            "con_parent.type in (605,657) and " +
            "con_parent.sub_type in (3,5,7) " +
            "and con_parent.last_name is not null " +
            "and con_parent.first_name is not null " +
            "and con_parent.status = 3 ";

            // Same opt-in rule as findAttendeeList: strict means flag_mobile 1, lenient also
            // admits NULL.
            if (requiresOptIn)
                query += "and con_parent.flag_mobile = 1 ";

            else {
                query += "and (" +
                        "con_parent.flag_mobile is null " +
                        "or con_parent.flag_mobile = 1" +
                        ") ";
            }

            query += "ORDER by lower(con_parent.first_name), " +
            "lower(con_parent.last_name)";
    
            return query;
        }
    
        /**
         * Looks up attendees by escaped badge number without a con_detail join. skipFlagMobile
         * true leaves out both opt-in forms, so opted-out attendees are found too; otherwise
         * requiresOptIn picks the strict or the lenient form.
         */
        public String getAttendeeQuery(String badgeId, boolean skipFlagMobile, boolean requiresOptIn){
            String query = "select distinct " +
                    "con_parent.last_name, " +
                    "con_parent.first_name, " +
                    "con_parent.key_id as key_id, " +
                    "con_parent.parent_key, " +
                    "con_parent.company_name, " +
                    "con_parent.credentials, " +
                    "con_parent.order_number, " +
                    "con_parent.title " +
                    "from SHOW_DB.con_parent " +

                    "where con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.client_id = '" + clientKey + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type in (605,657) " +
                    "and con_parent.sub_type in (3,5,7) " +
                    "and con_parent.last_name is not null " +
                    "and con_parent.first_name is not null " +
                    "and con_parent.status = 3 " +
                    "and con_parent.order_number = '" + escapeSqlLiteral(badgeId) + "' ";

            if (!skipFlagMobile) {
                if (requiresOptIn)
                    query += "and con_parent.flag_mobile = 1 ";
                else {
                    query += "and (" +
                            "con_parent.flag_mobile is null " +
                            "or con_parent.flag_mobile = 1" +
                            ") ";
                }
            }

            query += "ORDER by lower(con_parent.first_name), " +
                    "lower(con_parent.last_name)";

            return query;
        }

        /**
         * Same flag handling as getAttendeeQuery, matching con_parent.parent_key with userKey and
         * with no client or name condition.
         */
        public String getAttendeeByUserKey(String userKey, boolean skipFlagMobile, boolean requiresOptIn) {

            String query = "SELECT " +
                    "con_parent.last_name, " +
                    "con_parent.middle_name, " +
                    "con_parent.first_name, " +
                    "con_parent.key_id as key_id, " +
                    "con_parent.parent_key, " +
                    "con_parent.company_name, " +
                    "con_parent.credentials, " +
                    "con_parent.order_number, " +
                    "con_parent.title " +
                    "from SHOW_DB.con_parent " +

                    "where con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.type in (605,657) " +
                    "and con_parent.sub_type in (3,5,7) " +
                    "and con_parent.active = 1 " +
                    "and con_parent.status = 3 " +
                    "and con_parent.parent_key = '" + userKey + "'";

            if (!skipFlagMobile) {
                if (requiresOptIn)
                    query += "and con_parent.flag_mobile = 1 ";
                else {
                    query += "and (" +
                            "con_parent.flag_mobile is null " +
                            "or con_parent.flag_mobile = 1" +
                            ") ";
                }
            }

            query += "ORDER by lower(con_parent.first_name), " +
                    "lower(con_parent.last_name)";

            return query;
        }
    
        /**
         * Returns the user's key_id only when they pass the attendee-list rules (role row with
         * assign_type NULL or 3, both names, status 3) and the opt-in rule; an empty result means
         * the user is not in the list.
         */
        public String getAttendeeUnlessPrivate(String userKey, boolean requiresOptIn){
            String query = "select " +
                    "con_parent.key_id " +
                    "from SHOW_DB.con_parent " +
                    "join SHOW_DB.con_detail on " +
                    "con_detail.parent_key=con_parent.key_id and " +
                    "con_detail.show_id= '" + showKey + "'" +
                    "and con_detail.active=1 and " +
                    "con_detail.type=634 and " +
                    "con_detail.sub_type in (3,5,7,36,37) and " +
                    "(con_detail.assign_type is null or con_detail.assign_type=3) " +
                    "where con_parent.show_id ='" + showKey + "'" +
                    "and con_parent.parent_key = '" + userKey + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type in (605,657) " +
                    "and con_parent.sub_type in (3,5,7) " +
                    "and con_parent.last_name is not null " +
                    "and con_parent.first_name is not null ";

            if (requiresOptIn)
                query += "and con_parent.flag_mobile = 1 ";
            else {
                query += "and (" +
                        "con_parent.flag_mobile is null " +
                        "or con_parent.flag_mobile = 1" +
                        ") ";
            }

            query += "and con_parent.status = 3";
    
            return query;
        }

        /**
         * badgeIds is placed between the parentheses as given, so the caller supplies a ready
         * quoted list such as '101','102'; each matching attendee comes back with parent_key as
         * keyId and order_number as badge.
         */
        public String getKeyIdByBadgeQuery(String badgeIds){
            return "select distinct " +
                    "con_parent.parent_key as keyId, " +
                    " con_parent.order_number as badge " +

                    "from SHOW_DB.con_parent " +

                    "where con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.client_id = '" + clientKey + "' " +
                    "and con_parent.active = 1 " +
                    "and con_parent.type in (605,657) " +
                    "and con_parent.sub_type in (3,5,7) " +
                    "and con_parent.last_name is not null " +
                    "and con_parent.first_name is not null " +
                    "and con_parent.status = 3 " +
                    "and con_parent.order_number in ( " +badgeIds+ " )";
        }
    
        /**
         * Returns the user's attendee record, whose order_number is the badge, with no opt-in or
         * name conditions.
         */
        public String getUserBadgeId(String userKey) {
            return "SELECT " +
                    "con_parent.last_name, " +
                    "con_parent.first_name, " +
                    "con_parent.key_id as key_id, " +
                    "con_parent.company_name, " +
                    "con_parent.credentials, " +
                    "con_parent.order_number, " +
                    "con_parent.title " +
                    "from SHOW_DB.con_parent " +
                    "where con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.type in (605,657) " +
                    "and con_parent.sub_type in (3,5,7) " +
                    "and con_parent.active = 1 " +
                    "and con_parent.status = 3 " +
                    "and con_parent.parent_key = '" + userKey + "' "+
                    "ORDER by lower(con_parent.first_name), " +
                    "lower(con_parent.last_name)";
        }

        /**
         * Returns the user's key_id only if they meet the attendee-list join and status rules;
         * there is no opt-in check, unlike getAttendeeUnlessPrivate.
         */
        public String findUserFromAttendeeList(String userKey) {
            return "select distinct " +
            "con_parent.key_id " +
            "from SHOW_DB.con_parent " +
            "join SHOW_DB.con_detail on " +
            "con_detail.parent_key=con_parent.key_id and " +
            "con_detail.show_id= '" + showKey + "' and " +
            "con_detail.active=1 and " +
            "con_detail.type=634 and " +
            "con_detail.sub_type in (3,5,7,36,37) and " +
            "(con_detail.assign_type is null or con_detail.assign_type=3) " +

            "where con_parent.show_id = '" + showKey + "' and " +
            "con_parent.client_id = '" + clientKey + "' and " +
            "con_parent.type in (605,657) and " +
            "con_parent.sub_type in (3,5,7) and " +
            "con_parent.active = 1 and " +
            "con_parent.status = 3 and " +
            "con_parent.parent_key = '" + userKey + "'"; 
    }
    
        /**
         * Returns the user's permission rows, active type 996 / sub_type 39 details with
         * parent_key userKey, newest update first.
         */
        public String getAttendeeListPermissionQuery(String userKey){
            return "select " +
            "frm_detail.key_id, " +
            "frm_detail.section_text1, " +
            "frm_detail.section_text2, " +
            "section_flag1 " +
            "from SHOW_DB.frm_detail " +
            "Where frm_detail.show_id = '" + showKey + "' " +
            "and frm_detail.active = 1 " +
            "and frm_detail.type = 996 " +
            "and frm_detail.sub_type='39' " +
            "and frm_detail.parent_key ='" + userKey + "' " +
            "Order by updated desc";
        }

        /**
         * Returns custom_text1 of active type 978 form masters in the show.
         */
        public String getSessionHangoutSettingQuery() {
            return "select " +
            "frm_mast.custom_text1 " +
            "from SHOW_DB.frm_mast " +
            "Where frm_mast.show_id = '" + showKey + "' " +
            "and frm_mast.active = 1 " +
            "and frm_mast.type = 978";
        }

        /**
         * Returns setup_info of active type 991 form masters in the show; getAllowBadgeIdQuery
         * reads the same column from the same rows.
         */
        public String getSetupInfoQuery(){
            return "SELECT " +
            "frm_mast.setup_info " +
            "FROM SHOW_DB.frm_mast " +
            "WHERE frm_mast.show_id = '" + showKey + "' " +
            "and frm_mast.active = 1 " +
            "and frm_mast.type = 991";
        }

        /**
         * Returns five section_text columns of the type 641 / sub_type 3 detail under the show's
         * active type 991 master.
         */
        public String themeColor(){
            return "SELECT " +
            "frm_detail.section_text1, " +
            "frm_detail.section_text2, " +
            "frm_detail.section_text3, " +
            "frm_detail.section_text7, " +
            "frm_detail.section_text8 " +
            "from SHOW_DB.frm_detail " +
            "join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key " +
            "and frm_mast.show_id = '" + showKey + "' " +
            "and frm_mast.type = 991 " +
            "and frm_mast.active = 1 " +
            "Where frm_detail.show_id = '" + showKey + "' " +
            "and frm_detail.active = 1 " +
            "and frm_detail.type = 641 " +
            "and frm_detail.sub_type = 3";
        }

        /**
         * Reads the user's name, company and title from USER_DB.con_mast, taking the user key from
         * a new KeyKeeper lookup on context rather than from the builder.
         */
        public String getUserInfo(Context context){
            return "select " +
            "first_name, " +
            "last_name, " +
            "company_name, " +
            "title " +
            " from USER_DB.con_mast where con_mast.key_id = '" + KeyKeeper.getInstance(context).getUserKey() + "'";
        }

        /**
         * Variant of findAttendeeQuestionsQuery taking formKey as a ready IN list of quoted keys
         * and guestShowKey as the second show; unlike that method it does not skip net_code 1018
         * questions.
         */
        public String getAttendeeQuestionsQuery(String formKey, String guestShowKey) {
            return "SELECT " +
            "inv_mast.key_id, " +
            "inv_mast.title, " +
            "inv_mast.question_type, " +
            "MAX(frm_detail.title) as CustomTitle, " +
            "MAX(frm_detail.display_order) as displayOrder " +
            "FROM SHOW_DB.inv_mast JOIN SHOW_DB.frm_detail on " +
            "frm_detail.link_key = inv_mast.key_id " +
            "and frm_detail.show_id = '" + showKey + "' " +
            "and frm_detail.parent_key in (" + formKey + ") " +
            "and frm_detail.type = 870 " +
            "and frm_detail.sub_type in (5, 60) " +
            "and frm_detail.active = 1 " +
            "WHERE inv_mast.show_id in('"+ showKey + "','" + guestShowKey + "') " +
            "and inv_mast.active = 1 " +
            "Group by " +
            "inv_mast.key_id, " +
            "inv_mast.title, " +
            "inv_mast.question_type " +
            "Order by " +
            "displayOrder, " +
            "inv_mast.title";
        }

        /**
         * Returns userKey's answers to question key; answer labels may belong to this show or to
         * formKey, which is compared with show_id.
         */
        public String getAttendeeAnswerQuery(String formKey, String key, String userKey){
            return "select " +
                    "answer_label.key_id, " +
                    "answers.key_id as handoutKey, " +
                    "answer_label.title as answer_title, " +
                    "answers.description as answer_description, " +
                    "answers.parent_key, " +
                    "answer_label.parent_key, " +
                    "answer_label.display_order " +
                    "from SHOW_DB.sur_detail as answers " +
                    "join SHOW_DB.inv_detail as answer_label on " +
                    "answer_label.key_id = answers.inv_dtl_key and " +
                    "answer_label.show_id in ('" + showKey + "', '" + formKey + "') " +
                    "and answer_label.active = 1 " +
                    "and answer_label.parent_key = '" + key + "' " +

                    "Where answers.show_id = '" + showKey + "' " +
                    "and answers.active = 1 " +
                    "and answers.parent_key = '" + userKey + "'";
        }

        /**
         * Static twin of findAssociationKeyQuery with the parent key passed in; package-private,
         * so only code in this package can call it.
         */
        static String getAssociationKeyQuery(String formKey) {

            return "SELECT " +
                    "con_parent.key_id " +
                    "FROM SHOW_DB.con_parent " +
                    "WHERE con_parent.parent_key = '" + formKey +
                    "' and con_parent.type = 604";
        }

        /**
         * Static twin of findAttendeesProfileFormSetup; the formKeys argument is compared with
         * frm_mast.show_id.
         */
        static String getFormKeysQuery(String formKeys) {

            return "SELECT " +
                    "frm_mast.key_id " +
                    "FROM SHOW_DB.frm_mast " +
                    "WHERE frm_mast.show_id = '" + formKeys +
                    "' and frm_mast.active = 1 and frm_mast.type = 870 " +
                    "and frm_mast.form_type in( 5 , 60) ORDER BY frm_mast.create_date";
        }

        /**
         * Returns key_id and status of active type 156 con_detail rows in the show whose
         * con_parent is owned by the current user key.
         */
        public String getAttendeeOptInStatusQuery(){
            return   "SELECT con_detail.key_id, con_detail.status " +
                    "FROM SHOW_DB.con_detail " +
                    "JOIN SHOW_DB.con_parent on " +
                    "con_parent.key_id = con_detail.parent_key " +
                    "AND con_parent.parent_key = '" + keyKeeper.getUserKey() + "' " +
                    "WHERE con_detail.show_id = '" + showKey + "' " +
                    "AND con_detail.type = 156 " +
                    "AND con_detail.active = 1";
        }

        /**
         * Reads flag_mobile of the user's active type 605 record as status;
         * updateAttendeeOptInStatus writes the same column on the same rows.
         */
        public String getAttendeeOptInStatusQuery2(){
            return   "SELECT con_parent.flag_mobile as status " +
                    "FROM SHOW_DB.con_parent " +
                    "WHERE con_parent.parent_key = '" + keyKeeper.getUserKey() + "' " +
                    "AND con_parent.show_id = '" + showKey + "' " +
                    "AND con_parent.type = 605 " +
                    "AND con_parent.active = 1";
        }

        /**
         * Sets flag_mobile to status and stamps updated with the time the string is built.
         * Example: status 1 passes both the strict and the lenient attendee filters; status 0
         * passes neither, since lenient admits only NULL or 1.
         */
        public String updateAttendeeOptInStatus(int status, String time){
            return   "UPDATE SHOW_DB.con_parent " +
                    "SET flag_mobile = " + status + ", " +
                    "updated = '" + new Timestamp(new Date().getTime()) + "' " +
                    "WHERE con_parent.parent_key = '" + keyKeeper.getUserKey() + "' " +
                    "AND con_parent.show_id = '" + showKey + "' " +
                    "AND con_parent.type = 605 " +
                    "AND con_parent.active = 1";
        }
    
        /**
         * Any con_parent row of type 669 under key counts; LIMIT 1 stops at the first one.
         */
        public String attendeeHasMobileAppQuery(String key) {
            return "select " +
            "key_id " +
            "from SHOW_DB.con_parent " +
            "where parent_key = '"+ key +"' " +
            "and type = 669 " +
            "LIMIT 1";
        }

        /**
         * Static, so it needs no ShowDb or stored keys; returns text3 as exclude_roles from the
         * active type 562 / sub_type 1 detail under an active type 562 master of the given show.
         */
        public static String sessionSpeakerRoleFilter(String showKey)
        {
            return "select frm_detail.text3 as exclude_roles " +
                    "From SHOW_DB.frm_detail " +
                    "join SHOW_DB.frm_mast on frm_mast.key_id = frm_detail.parent_key " +
                    "and frm_mast.show_id = '" + showKey + "' " +
                    "and frm_mast.type = 562 " +
                    "and frm_mast.active = 1 " +
                    "Where frm_detail.show_id = '" + showKey + "' " +
                    "and frm_detail.active = 1 " +
                    "and frm_detail.type = 562 " +
                    "and frm_detail.sub_type = 1";
        }

        /**
         * Returns the speakers of session key with role title and role display_order, via active
         * role rows of type 634 whose sub_type is 4 or 30 to 35, sorted by role order, then last
         * and first name. The coalesce names the same column twice, so company_name is just
         * con_parent.company_name.
         */
        public String findSessionSpeakers(String key) {
            return "SELECT " +
                    "con_parent.first_name, " +
                    "con_parent.middle_name, " +
                    "con_parent.last_name, " +
                    "con_parent.suffix, " +
                    "con_parent.credentials, " +
                    "coalesce(con_parent.company_name,con_parent.company_name) as company_name, " +
                    "con_parent.title, " +
                    "con_parent.key_id, " +
                    "con_parent.parent_key, " +
                    "con_parent.custom_text1, " +
                    "role.display_order, " +
                    "role.title as role, " +
                    "con_parent.salutation " +
                    "FROM SHOW_DB.con_parent " +

                    "JOIN SHOW_DB.con_detail as role on " +
                    "role.parent_key=con_parent.key_id and " +
                    "role.show_id='" + showKey + "' " +
                    "and role.active = 1 " +
                    "and role.type = 634 " +
                    "and role.sub_type in (4,30,31,32,33,34,35) " +
                    "and role.inv_dtl_key = '" + key + "' " +

                    "WHERE con_parent.show_id = '" + showKey + "' " +
                    "and con_parent.active=1 " +
                    "and con_parent.type = 605 " +
                    "ORDER BY role.display_order, " +
                    "con_parent.last_name, " +
                    "con_parent.first_name";

        }
    
        /**
         * Returns the current user's active, status 3 record of type 605, 657 or 669 with full
         * contact fields. The country subquery takes the sup_pick title whose value equals the
         * right-trimmed country, and phone falls back to con_parent.phone when work_phone has zero
         * length.
         */
        public String checkBoothStaffMember() {
            return "select " +
                   "con_parent.first_name || ' ' || substr(''||con_parent.last_name,  0), " +
                   "con_parent.key_id, " +
                   "con_parent.order_number, " +
                   "con_parent.parent_key, " +
                   "con_parent.suffix, " +
                   "con_parent.company_name, " +
                   "con_parent.address1, " +
                   "con_parent.address2, " +
                   "con_parent.city, " +
                   "con_parent.state, " +
                   "con_parent.zip_code, " +
                   "con_parent.country, " +
                   "con_parent.type, " +
                   "(select " +
                     "title " +
                     "from sup_pick " +
                     "where length(client_id) = 0 and value = rtrim(con_parent.country) " +
                     "limit 1" +
                   ") country," +
                   "con_parent.first_name, " +
                   "con_parent.last_name, " +
                   "con_parent.title, " +
                   "con_parent.credentials, " +
                   "con_parent.email, " +
                   "case when length(con_parent.work_phone) = 0 " +
                   "then con_parent.phone " +
                   "else con_parent.work_phone " +
                   "end as phone " +
                   "from SHOW_DB.con_parent " +
                   "where con_parent.show_id = '" + showKey + "' " +
                   "and con_parent.active=1 " +
                   "and con_parent.type in (605, 657, 669) " +
                   "and con_parent.sub_type in (3,5,7, 14) " +
                   "and con_parent.status = 3 " +
                   "and con_parent.parent_key = '" + keyKeeper.getUserKey() + "'";
        }
    
        /**
         * Returns active type 283 sup_mast rows of the given subType in the show with both custom
         * dates set; 'not null' is SQLite's postfix NOT NULL test.
         */
        public String getGamingTimeQuery(int subType) {
            return "select " +
                    "* " +
                    "from SHOW_DB.sup_mast " +
                    "where sup_mast.type = 283 " +
                    "and sup_mast.sub_type = " + subType + " " +
                    "and sup_mast.active = 1 " +
                    "and sup_mast.show_id = '" + showKey + "' " +
                    "and custom_date1 not null " +
                    "and custom_date2 not null ";
        }
    
        /**
         * Returns key_id and custom_text3 of active type 283 / sub_type 5 rows, most recently
         * updated first, then by display_order and title.
         */
        public String getGamingTypeQuery(){
            return "select " +
                    "sup_mast.key_id, " +
                    "sup_mast.custom_text3 " +
                    "from SHOW_DB.sup_mast " +
                    "where sup_mast.show_id = '" + showKey + "' " +
                    "and sup_mast.active = 1 " +
                    "and sup_mast.type = 283 " +
                    "and sup_mast.sub_type = '5' " +
                    "Order by sup_mast.updated " +
                    "DESC, sup_mast.display_order, sup_mast.title";
        }
    
        /**
         * Returns the show's active type 213 / sub_type 1 notification rows; a NULL flag1 is
         * reported as 1 and a NULL flag2 as 0, so readers always get a number.
         */
        public String getGpsNotificationInfoQuery(){
            return "SELECT " +
                    "frm_detail.key_id, " +
                    "frm_detail.title, " +
                    "frm_detail.description, " +
                    "frm_detail.format_codes, " +
                    "frm_detail.qty, " +
                    "frm_detail.custom_date1, " +
                    "frm_detail.custom_date2, " +
                    "frm_detail.status, " +
                    "COALESCE(frm_detail.flag1,  1) AS flag1, " +
                    "COALESCE(frm_detail.flag2,  0) AS flag2, " +
                    "frm_detail.section_text1, " +
                    "frm_detail.section_text2 " +
                    "FROM " +
                    "SHOW_DB.frm_detail " +
                    "WHERE " +
                    "frm_detail.client_id = '" + keyKeeper.getClientKey() + "' " +
                    "AND frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "AND frm_detail.active = 1 " +
                    "AND frm_detail.type = 213 " +
                    "AND frm_detail.sub_type = 1 ";
        }

        /**
         * Reads section_text1 of the shared type 996 / sub_type 11 row described at
         * shouldHideChildSessions.
         */
        public String getShareButtonQuery(){
            return "select " +
            "frm_detail.section_text1 " +
            "From SHOW_DB.frm_detail " +
            "Where frm_detail.show_id = '" + keyKeeper.getShowKey() +
            "'  and frm_detail.active = 1  " +
            "and frm_detail.type = 996  and frm_detail.sub_type = 11";
        }

        /**
         * FAQ entries are active inv_mast rows of type 670 with question_type '17' for the client
         * and show, in display_order.
         */
        public String findFAQ() {
            return "select " +
                   "title, " +
                   "description, " +
                   "display_order " +
                   "from SHOW_DB.inv_mast where inv_mast.client_id = '" + keyKeeper.getClientKey() + "' " +
                   "and inv_mast.show_id = '" + keyKeeper.getShowKey() + "' " +
                   "and inv_mast.active = 1 " +
                   "and type = 670 " +
                   "and inv_mast.question_type = '17' " +
                   "order by display_order";
        }
    
        /**
         * Reads section_text3 of the shared type 996 / sub_type 11 row.
         */
        public String getSessionAutoScrollQuery(){
            return "select " +
                    "frm_detail.section_text3 " +
                    "From SHOW_DB.frm_detail " +
                    "Where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and frm_detail.active = 1  " +
                    "and frm_detail.type = 996  " +
                    "and frm_detail.sub_type = '11' ";
        }

        /**
         * Returns the user's own attendee record only if it has an active type 407 con_detail link
         * whose inv_dtl_key is in the list and whose status is not 4, plus the opt-in and name
         * rules. The CSV starts as an empty string, so a null or empty list leaves the IN list
         * empty.
         */
        public String getDisplayNotificationQuery(List<String> invDtlConMastKeys, boolean requiresOptIn){

            String query;

            String csvInvDtlConMastKeys = "";

            if (invDtlConMastKeys != null) {
                if (invDtlConMastKeys.size() > 0)
                    csvInvDtlConMastKeys = StringUtilsKt.StringListToCsv(invDtlConMastKeys, ",", true);
                // Stays empty when the list is empty.
            }

            query = "select distinct " +
            "con_parent.last_name, " +
            "con_parent.first_name, " +
            "con_parent.key_id, " +
            "con_parent.parent_key, " +
            "con_parent.company_name, " +
            "con_parent.credentials, " +
            "con_parent.order_number, " +
            "con_parent.title " +

            "from SHOW_DB.con_parent " +
            "join SHOW_DB.con_detail on " +
            "con_detail.parent_key=con_parent.key_id and " +
            "con_detail.show_id='" + keyKeeper.getShowKey() + "' and " +
            "con_detail.active=1 and " +
            "con_detail.type = 407 " +
            "and con_detail.inv_dtl_key in (" + csvInvDtlConMastKeys + ") " +

            "where con_parent.show_id = '" + keyKeeper.getShowKey() + "' and " +
            "con_parent.client_id = '" + keyKeeper.getClientKey() + "' " +
            "and con_parent.parent_key = '" + keyKeeper.getUserKey() + "' " +
            "and con_parent.active = 1 " +
            "and con_detail.status != 4 " +
            "and con_parent.type in (605,657) " +
            "and con_parent.sub_type in (3,5,7) " +
            "and con_parent.last_name is not null ";

            if (requiresOptIn)
                query += "and con_parent.flag_mobile = 1 ";
            else {
                query += "and (" +
                        "con_parent.flag_mobile is null " +
                        "or con_parent.flag_mobile = 1" +
                        ") ";
            }

            query += "and con_parent.first_name is not null " +
            "and con_parent.status = 3 ";

            return query;
        }
    
        /**
         * Reads section_text8 of the shared type 996 / sub_type 11 row.
         */
        public String getSessionListRestrictedQuery(){
            return "select " +
            "frm_detail.section_text8 " +
            "From SHOW_DB.frm_detail " +
            "Where frm_detail.show_id = '" + keyKeeper.getShowKey() + "' " +
            "and frm_detail.active = 1  " +
            "and frm_detail.type = 996  " +
            "and frm_detail.sub_type = '11' ";
        }

        /**
         * Splits totalKeys on commas and wraps each piece in quotes: a,b becomes 'a','b'. Pieces
         * are not trimmed, so a, b yields 'a',' b'. The user matches when any active type 407 link
         * of theirs has product_key in that list.
         */
        public String getSessionListAccessQuery(String totalKeys) {
            List<String> finalResult = new ArrayList<>();

            String[] eachKey = totalKeys.split(",");

            for(String key : eachKey) {
                finalResult.add("'" + key + "'");

            }

            String csv = TextUtils.join(",", finalResult);


            return "select " +
            "con_parent.key_id " +
            "from SHOW_DB.con_parent " +
            "join con_detail on " +
            "con_detail.parent_key=con_parent.key_id and " +
            "con_detail.show_id='" + keyKeeper.getShowKey() + "' and " +
            "con_detail.active=1 and " +
            "con_detail.type = 407 and " +
            "con_detail.product_key in (" + csv + ") " +
            "where con_parent.show_id = '" + keyKeeper.getShowKey() + "' and " +
            "con_parent.client_id = '" + keyKeeper.getClientKey() + "' " +
            "and con_parent.active = 1 " +
            "and con_parent.last_name is not null " +
            "and con_parent.parent_key = '" + keyKeeper.getUserKey() + "' " +
            "and con_parent.first_name is not null " +

            "ORDER by con_parent.first_name, " +
            "con_parent.last_name ";
        }

        /**
         * Reads setup_info of active type 991 form masters, the same rows getSetupInfoQuery reads.
         */
        public String getAllowBadgeIdQuery(){
            return "select " +
            "setup_info " +
            "From SHOW_DB.frm_mast " +
            "Where frm_mast.show_id = '" + keyKeeper.getShowKey() + "' " +
            "and frm_mast.active = 1 " +
            "and frm_mast.type = 991 ";
        }
    
        /**
         * Returns the user's key_id and custom_link1 when they hold an active speaker role (type
         * 634, sub_types 30, 31, 32, 34, 35) in the show; LIMIT 1 keeps a single row even when
         * they hold several roles.
         */
        public String checkIfSpeaker() {
            return "select con_parent.key_id, " +
                    "con_parent.custom_link1 " +
                    "from SHOW_DB.con_parent " +
                    "join SHOW_DB.con_detail on " +
                    "con_parent.key_id = con_detail.parent_key " +
                    "and con_detail.active=1 " +
                    "and con_detail.show_id='" + keyKeeper.getShowKey() + "' " +
                    "and con_detail.type=634 " +
                    "and con_detail.sub_type  in (30,31,32,34,35) " +
                    "where con_parent.show_id = '" + keyKeeper.getShowKey() + "' " +
                    "and con_parent.type = 605 " +
                    "and con_parent.parent_key = '" + keyKeeper.getUserKey() + "' " +
                    "and con_parent.active = 1 " +
                    "limit 1";
        }
    }
}
