/*
 * Plain Gson holder with public fields; media stays null when the JSON has no media object.
 */
package com.jalralor.showcase.feed.obj;

/** A post's content: Java-escaped message text and an optional image ("w,h" size in dp). */
public class Entity {

    public String message;
    public Media media;

    public static class Media {
        public String url;
        public String size;
    }
}
