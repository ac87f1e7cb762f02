/*
 * Holds one chat message as mutable data: text, an optional encoded image, sender, timestamps,
 * likes, and two separate records of who has read it. Lists start empty and scalars start at
 * defaults, so a new object has non-null lists until a setter replaces them. ChatThreadViewHolder
 * checks readers_array for the current user, and MessageViewHolder treats timestamp as seconds.
 */
package com.jalralor.showcase.messaging.obj;

import java.util.ArrayList;
import java.util.List;

public class MessageObject {

    boolean videoCall = false;
    /**
     * MessageViewHolder multiplies this by 1000 as seconds. As an int, it can reach at most
     * 2,147,483,647.
     */
    int timestamp = 0;
    /**
     * Reader details are stored as objects, separately from readers_array. Each add method updates
     * only its own list, so callers update both when both are needed.
     */
    List<MessageReader> readers = new ArrayList<>();
    boolean active = true;
    /**
     * Plain list of reader keys, which ChatThreadViewHolder searches for the current user's key.
     */
    List<String> readers_array = new ArrayList<>();

    String session_key;
    String show_id;
    String keyId;
    String client_id;
    String message;
    MessageSender sender;
    String _id;
    String image;
    int syncStamp = 0;
    List<String> likes = new ArrayList<>();
    String sticky;

    int serverStatus;

    public String getKeyId() {
        return keyId;
    }
    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public String getSessionKey() {
        return session_key;
    }
    public void setSessionKey(String session_key) {
        this.session_key = session_key;
    }

    public String getClientId() {
        return client_id;
    }
    public void setClientId(String client_id) {
        this.client_id = client_id;
    }

    public String getShowId() {
        return show_id;
    }
    public void setShowId(String show_id) {
        this.show_id = show_id;
    }

    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isVideoCall() {
        return videoCall;
    }
    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
    }

    public int getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public MessageSender getSender() {
        return sender;
    }
    public void setSender(MessageSender sender) {
        this.sender = sender;
    }

    /**
     * The list getters return the stored lists themselves, so caller changes alter this object.
     */
    public List<MessageReader> getReaders() {
        return readers;
    }
    public void setReaders(List<MessageReader> readers) {
        this.readers = readers;
    }

    public boolean getActive() {
        return active;
    }
    public void setActive(boolean active) {
        this.active = active;
    }

    public List<String> getReadersArray() {
        return readers_array;
    }
    /**
     * Replacing the list with null makes addToReaderArray throw NullPointerException.
     */
    public void setReadersArray(List<String> readers_array) {
        this.readers_array = readers_array;
    }
    public void addToReaderArray(String key){
        this.readers_array.add(key);
    }
    public void addToReader(MessageReader messageReader){
        this.readers.add(messageReader);
    }

    public int getServerStatus() {
        return serverStatus;
    }
    public void setServerStatus(int serverStatus) {
        this.serverStatus = serverStatus;
    }

    public String getId() { return _id;     }
    public void setId(String _id) { this._id = _id;   }

    public String getImage() {
        return image;
    }
    public void setImage(String image) {
        this.image = image;
    }

    public int getSyncStamp() {
        return syncStamp;
    }
    public void setSyncStamp(int syncStamp) {
        this.syncStamp = syncStamp;
    }

    public List<String> getLikes() {
        return likes;
    }
    public void setLikes(List<String> likes) {
        this.likes = likes;
    }

    public String getSticky() {
        return sticky;
    }
    public void setSticky(String sticky) {
        this.sticky = sticky;
    }

    /**
     * One read record: reader key, note and timestamp, held in public fields with matching
     * getters.
     */
    public static class MessageReader {

        public MessageReader(String key_id, String note, int timestamp) {
            this.key_id = key_id;
            this.note = note;
            this.timestamp = timestamp;
        }

        public String key_id;
        public String note;
        public int timestamp;

        public String getKeyId() {
            return key_id;
        }
        public String getNote() {
            return note;
        }
        public int getTimestamp() {
            return timestamp;
        }
    }
    /**
     * Author of a message. active and read are kept as strings, and MessageViewHolder compares
     * key_id with the current user's key.
     */
    public static class MessageSender {

        public MessageSender(String active, String key_id, String name, String read) {
            this.active = active;
            this.key_id = key_id;
            this.name = name;
            this.read = read;
        }

        public String active;
        public String key_id;
        public String name;
        public String read;

        public String getActive() {
            return active;
        }
        public String getKeyId() {
            return key_id;
        }
        public String getName() {
            return name;
        }
        public String getRead() {
            return read;
        }
    }
}
