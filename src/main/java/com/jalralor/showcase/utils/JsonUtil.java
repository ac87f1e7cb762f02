/*
 * Saves and reads show listings as one JSON file per listing in the app's private files directory.
 * saveShowJson writes the JSON text unchanged, replacing the file. getShows parses the file with
 * Gson into Event objects, and getShowById scans that list for a show key, re-reading the file on
 * every call.
 */
package com.jalralor.showcase.utils;

import android.content.Context;

import com.jalralor.showcase.events.Event;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import okio.BufferedSource;
import okio.Okio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Show listings saved as the server's JSON array of shows in the app's files directory.
 */
public class JsonUtil {

    public static void saveShowJson(Context context, String json, String fileName) {
        try (FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static List<Event> getShows(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        List<Event> events = null;
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            String json = source.readUtf8();
            // Any read or parse failure is printed and yields an empty list; a JSON literal null
            // or an empty file also ends as an empty list.
            events = new Gson().fromJson(json, new TypeToken<List<Event>>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return events == null ? new ArrayList<>() : events;
    }

    public static Event getShowById(Context context, String fileName, String showKey) {
        for (Event event : getShows(context, fileName)) {
            // Shows with a null key are skipped, so a null or unknown showKey gives null.
            if (event.getShowKey() != null && event.getShowKey().equals(showKey)) {
                return event;
            }
        }
        return null;
    }
}
