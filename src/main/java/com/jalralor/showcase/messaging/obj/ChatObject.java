package com.jalralor.showcase.messaging.obj;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat as stored in USER_DB.user_chats and synced with the messaging service. Field names match
 * the columns and the serialized keys.
 */
public class ChatObject {

    String key_id;
    String id;
    String client_id;
    String show_id;
    String session_key;
    String topic;
    String description;
    String active = "true";
    String type;
    String subtype;
    String go_live;
    String created_key_id;
    String modified_key_id;
    String meeting_id;
    long timestamp;
    List<String> allowed_users = new ArrayList<>();
    List<String> hideAlerts = new ArrayList<>();
    List<String> admin = new ArrayList<>();
    List<String> moderator = new ArrayList<>();
    List<String> participants = new ArrayList<>();
    List<String> participants_name = new ArrayList<>();
    JsonElement settings_audio, settings_video, participants_inroom, modules_profile, modules_participants, modules_webcast;
    String logo;
    long syncStamp;
    long startDate;
    long endDate;

    public ChatObject() {
    }

    public ChatObject(String clientId, String showId, String sessionKey, String topic, String description, String type,
                      String creatorKey, List<String> participants, List<String> participantsName, long timestamp) {
        this.key_id = sessionKey;
        this.id = sessionKey;
        this.client_id = clientId;
        this.show_id = showId;
        this.session_key = sessionKey;
        this.topic = topic;
        this.description = description;
        this.type = type;
        this.created_key_id = creatorKey;
        this.modified_key_id = creatorKey;
        this.participants = participants;
        this.participants_name = participantsName;
        this.timestamp = timestamp;
    }

    public String getTopic() {
        return topic;
    }

    public String getType() {
        return type;
    }

    public String getSession_key() {
        return session_key;
    }

    public String getLogo() {
        return logo;
    }

    public List<String> getParticipants() {
        return participants;
    }

    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }

    public List<String> getParticipants_name() {
        return participants_name;
    }

    public void setParticipants_name(List<String> participants_name) {
        this.participants_name = participants_name;
    }

    public List<String> getHideAlerts() {
        return hideAlerts;
    }

    public void setHideAlerts(List<String> hideAlerts) {
        this.hideAlerts = hideAlerts;
    }

    public void addToHideAlerts(String key) {
        hideAlerts.add(key);
    }

    public void removeFromHideAlerts(String key) {
        hideAlerts.remove(key);
    }

    /** Epoch milliseconds; 0 when the chat has no start. */
    public long getStartDate() {
        return startDate;
    }

    /** Epoch milliseconds; 0 when the chat has no end. */
    public long getEndDate() {
        return endDate;
    }
}
