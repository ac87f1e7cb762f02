/*
 * Keeps the device's registered geofences in step with location-notification rows read from the
 * app database. isGpsNotificationEnabled must run first: it loads the rows into geofenceObjectList
 * and sets geofenceActive. addRemoveGeofenceClient then compares those rows with the snapshot
 * saved in shared preferences under GEOFENCE_LIST. It removes geofences for rows that are not
 * ready or no longer exist, registers new or changed ready rows with a broadcast PendingIntent
 * carrying the notification text, and saves the loaded rows as the next snapshot.
 * removeAllGeofences clears every geofence named in the snapshot and empties it.
 */
package com.jalralor.showcase.pushnotifications;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class GeofenceSetUp {
    private static final String GEOFENCE_LIST = "GEOFENCE_LIST";
    /**
     * Status value marking a row whose geofence should be registered; a loaded row with any other
     * status is queued for removal.
     */
    private static final int READY = 3;
    /**
     * Set by isGpsNotificationEnabled: true once the query returns at least one row, false when it
     * returns none.
     */
    private boolean geofenceActive = false;
    /**
     * Appended to by each isGpsNotificationEnabled call and read by addRemoveGeofenceClient, both
     * for the diff and as the snapshot it saves.
     */
    private final List<GeofenceObject> geofenceObjectList = new ArrayList<>();
    private final GeofencingClient geofencingClient;
    private final Activity activity;
    private final SharedPreferences sharedPreferences;

    public static final String PERMISSION_EXPLANATION_MESSAGE = "This app collects location data to enable location-based notifications, even when the app is closed or not in use. \n\n Privacy policy: https://www.eventapp.example/privacy_policy.cfm";
    /**
     * Explanations for the location permission prompts; this one tells the user how to allow
     * location all the time, which registration checks for from Android 10 on.
     */
    public static final String ANDROID_10_AND_UP_MESSAGE = "This app collects location data to enable location-based notifications, even when the app is closed or not in use. To receive notifications click on Settings -> Permissions -> Location and select 'Allow all the time' \n\n Privacy policy: https://www.eventapp.example/privacy_policy.cfm";
    public static final String PERMISSION_DO_NOT_SHOW_AGAIN_MESSAGE = "Location-based notifications will not be shown. To enable notifications, click on Settings -> Permissions -> Location and select 'Allow all the time'";

    /**
     * One notification row. Gson stores lists of these in shared preferences with the field names
     * as JSON keys, so renaming a field makes snapshots saved earlier read back with that field
     * null.
     */
    public static class GeofenceObject {
        private String geofenceKeyId;
        private String title;
        private String description;
        private String coordinates;
        private String geofenceRadius;
        private int status;
        private int navigationType;
        private int enteringOrLeaving;
        private String url;
        private String typeKey;

        public GeofenceObject() {
        }

        public String getGeofenceKeyId() {
            return geofenceKeyId;
        }

        public void setGeofenceKeyId(String geofenceKeyId) {
            this.geofenceKeyId = geofenceKeyId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCoordinates() {
            return coordinates;
        }

        public void setCoordinates(String coordinates) {
            this.coordinates = coordinates;
        }

        public String getGeofenceRadius() {
            return geofenceRadius;
        }

        public void setGeofenceRadius(String geofenceRadius) {
            this.geofenceRadius = geofenceRadius;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getNavigationType() {
            return navigationType;
        }

        public void setNavigationType(int navigationType) {
            this.navigationType = navigationType;
        }

        public int getEnteringOrLeaving() {
            return enteringOrLeaving;
        }

        public void setEnteringOrLeaving(int enteringOrLeaving) {
            this.enteringOrLeaving = enteringOrLeaving;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTypeKey() {
            return typeKey;
        }

        public void setTypeKey(String typeKey) {
            this.typeKey = typeKey;
        }
    }

    public GeofenceSetUp(Activity activity) {
        this.activity = activity;
        this.geofencingClient = LocationServices.getGeofencingClient(activity);
        // The snapshot lives in the application's "GLOBAL" preferences file, so it persists
        // between runs.
        sharedPreferences = activity.getApplicationContext().getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
    }

    public boolean isGpsNotificationEnabled() {
        Cursor gpsEnabledCursor = null;
        try {
            // Each row of this query becomes one GeofenceObject, with its columns mapped below.
            String gpsNotificationInfoQuery = QueryLibrary.ShowDb.with(activity.getApplicationContext()).getGpsNotificationInfoQuery();
            gpsEnabledCursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(gpsNotificationInfoQuery, null);
            // No rows sets geofenceActive to false and returns false without touching the list.
            if (gpsEnabledCursor.getCount() > 0 && gpsEnabledCursor.moveToFirst()) {
                geofenceActive = true;
                do {
                    String geofenceKeyId = gpsEnabledCursor.getString(gpsEnabledCursor.getColumnIndex("key_id"));
                    String title = gpsEnabledCursor.getString(gpsEnabledCursor.getColumnIndex("title"));
                    String description = gpsEnabledCursor.getString(gpsEnabledCursor.getColumnIndex("description"));
                    // Coordinates are a text pair such as "40.7,-73.9" read from format_codes; the
                    // radius is text from qty that is later parsed as whole metres.
                    String coordinates = gpsEnabledCursor.getString(gpsEnabledCursor.getColumnIndex("format_codes"));
                    String geofenceRadius = gpsEnabledCursor.getString(gpsEnabledCursor.getColumnIndex("qty"));
                    int status = gpsEnabledCursor.getInt(gpsEnabledCursor.getColumnIndex("status"));
                    int navigationType = gpsEnabledCursor.getInt(gpsEnabledCursor.getColumnIndex("flag1"));
                    // flag2 selects the transition: 0 for entering, 1 for leaving, as mapped in
                    // addRemoveGeofenceClient.
                    int enteringOrLeaving = gpsEnabledCursor.getInt(gpsEnabledCursor.getColumnIndex("flag2"));
                    String url = gpsEnabledCursor.getString(gpsEnabledCursor.getColumnIndex("section_text1"));
                    String typeKey = gpsEnabledCursor.getString(gpsEnabledCursor.getColumnIndex("section_text2"));

                    GeofenceObject geofenceObject = new GeofenceObject();
                    geofenceObject.setGeofenceKeyId(geofenceKeyId);
                    geofenceObject.setTitle(title);
                    geofenceObject.setDescription(description);
                    geofenceObject.setCoordinates(coordinates);
                    geofenceObject.setGeofenceRadius(geofenceRadius);
                    geofenceObject.setStatus(status);
                    geofenceObject.setNavigationType(navigationType);
                    geofenceObject.setEnteringOrLeaving(enteringOrLeaving);
                    geofenceObject.setUrl(url);
                    geofenceObject.setTypeKey(typeKey);

                    geofenceObjectList.add(geofenceObject);
                } while (gpsEnabledCursor.moveToNext());
                return true;
            } else {
                geofenceActive = false;
                return false;
            }

        } catch (Exception ex) {
            // Any failure, such as a query error, returns false; rows added before the failure
            // stay in the list.
            ex.printStackTrace();
            return false;
        } finally {
            // Runs on every path, including the returns inside the try.
            if (gpsEnabledCursor != null) {
                gpsEnabledCursor.close();
            }
        }
    }

    public void addRemoveGeofenceClient() {
        // A missing snapshot reads as "[]", so on the first run every ready row counts as new.
        String geofenceListString = sharedPreferences.getString(GEOFENCE_LIST, "[]");
        List<String> removeIdsList = new ArrayList<>();
        List<GeofenceObject> addToSPList = new ArrayList<>();
        Type type_list_geofence_object = new TypeToken<List<GeofenceObject>>() {}.getType();
        List<GeofenceObject> localStoredGeofenceObjectsList = new Gson().fromJson(geofenceListString, type_list_geofence_object);
        // First pass over loaded rows: ready rows that are new, or whose coordinates, radius or
        // status differ from the snapshot, go to the add list, while rows with any other status
        // are queued for removal. Example: stored status 1 and loaded status 3 at the same place
        // give statusEqual false, so the row is registered.
        for (GeofenceObject geofenceObjectFromDBQuery : geofenceObjectList) {
            if (geofenceObjectFromDBQuery.getStatus() == READY) {
                boolean doesNotExistOnStoredValues = true;
                for (GeofenceObject localGeofenceObject : localStoredGeofenceObjectsList) {
                    if (geofenceObjectFromDBQuery.getGeofenceKeyId().equals(localGeofenceObject.getGeofenceKeyId())) {
                        //check for updated details of the object
                        doesNotExistOnStoredValues = false;
                        // The loaded row's coordinates and radius must be non-null, since equals
                        // is called on them.
                        boolean coordinatesEqual = geofenceObjectFromDBQuery.getCoordinates().equals(localGeofenceObject.getCoordinates());
                        boolean radiusEqual = geofenceObjectFromDBQuery.getGeofenceRadius().equals(localGeofenceObject.getGeofenceRadius());
                        boolean statusEqual = geofenceObjectFromDBQuery.getStatus() == localGeofenceObject.getStatus();
                        if (!(coordinatesEqual && radiusEqual && statusEqual)) {
                            addToSPList.add(geofenceObjectFromDBQuery);
                        }
                        break;
                    }
                }
                if (doesNotExistOnStoredValues) {
                    addToSPList.add(geofenceObjectFromDBQuery);
                }
            } else {
                String geofenceKeyId = geofenceObjectFromDBQuery.getGeofenceKeyId();
                removeIdsList.add(geofenceKeyId);
            }
        }
        // Second pass: any snapshot entry whose key no longer appears among the loaded rows has
        // its geofence removed.
        for (GeofenceObject dbDoesNotContain : localStoredGeofenceObjectsList) {
            boolean dbContains = false;
            for (GeofenceObject geofenceObjectFromDBQuery : geofenceObjectList) {
                if (dbDoesNotContain.getGeofenceKeyId().equals(geofenceObjectFromDBQuery.getGeofenceKeyId())) {
                    dbContains = true;
                    break;
                }
            }
            if (!dbContains) {
                removeIdsList.add(dbDoesNotContain.getGeofenceKeyId());
            }
        }
        // Removals are requested before any registration below.
        removeGeofences(removeIdsList);

        for (GeofenceObject geofenceObject : addToSPList) {
            // Null type key and URL are replaced with defaults so the broadcast extras carry
            // strings.
            if (geofenceObject.getTypeKey() == null) {
                geofenceObject.setTypeKey("");
            }
            if (geofenceObject.getUrl() == null) {
                geofenceObject.setUrl("https://www.google.com/");
            }
            // A flag2 value other than 0 or 1 leaves the transition as -1.
            int transitionType = -1;
            if (geofenceObject.getEnteringOrLeaving() == 0) {
                transitionType = Geofence.GEOFENCE_TRANSITION_ENTER;
            } else if (geofenceObject.getEnteringOrLeaving() == 1) {
                transitionType = Geofence.GEOFENCE_TRANSITION_EXIT;
            }

            // Only rows with status READY reach the add list; when geofenceActive is false the
            // geofence with this key is removed instead.
            if (geofenceObject.getStatus() == READY && geofenceActive) {
                String[] latLong = geofenceObject.getCoordinates().split(",");
                // Each half is stripped to digits, minus signs and dots before parsing, so "(40.7"
                // becomes 40.7 and " -73.9)" becomes -73.9; a value without a comma fails on
                // latLong[1].
                double latitude = Double.parseDouble(latLong[0].replaceAll("[^-.0-9]", ""));
                double longitude = Double.parseDouble(latLong[1].replaceAll("[^-.0-9]", ""));

                // Circular region with the parsed radius in metres around the point, using the key
                // id as request id so later removals by id find it; it never expires.
                Geofence geofence = new Geofence.Builder()
                        .setCircularRegion(
                                latitude,
                                longitude,
                                Integer.parseInt(geofenceObject.getGeofenceRadius())
                        )
                        .setRequestId(geofenceObject.getGeofenceKeyId())
                        .setTransitionTypes(transitionType)
                        .setLoiteringDelay(5000)
                        .setExpirationDuration(Geofence.NEVER_EXPIRE)
                        .build();

                GeofencingRequest geofencingRequest = new GeofencingRequest.Builder()
                        .addGeofence(geofence)
                        .build();

                // Notification text and navigation details ride on the broadcast intent for
                // GeofenceBroadcastReceiver to read when the transition fires.
                Intent intent = new Intent(activity, GeofenceBroadcastReceiver.class);
                intent.putExtra("title", geofenceObject.getTitle());
                intent.putExtra("description", geofenceObject.getDescription());
                intent.putExtra("NAVIGATION_TYPE", geofenceObject.getNavigationType());
                intent.putExtra("TYPE_KEY", geofenceObject.getTypeKey());
                intent.putExtra("URL", geofenceObject.getUrl());

                // Each geofence uses a request code taken from its key id, so every one keeps its
                // own PendingIntent, and its extras are replaced when it is registered again.
                int requestCode = geofenceObject.getGeofenceKeyId().hashCode();
                // From Android 12 the PendingIntent is mutable so location services can add the
                // transition details when they deliver the broadcast.
                PendingIntent geofencePendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ?
                        PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT)
                        :
                        PendingIntent.getBroadcast(activity, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // From Android 10 background location is checked, earlier versions check fine
                // location. A missing permission returns from the whole method, so later rows are
                // not registered and the snapshot below is not saved.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                } else {
                    if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
                geofencingClient
                        .addGeofences(geofencingRequest, geofencePendingIntent);
            } else {
                List<String> removeGeofences = new ArrayList<>();
                removeGeofences.add(geofenceObject.getGeofenceKeyId());
                removeGeofences(removeGeofences);
            }
        }
        // The saved snapshot holds every loaded row, ready or not, so the next call compares
        // against what the database held now, not only what was registered.
        Gson gson = new Gson();
        String jsonList = gson.toJson(geofenceObjectList);
        sharedPreferences.edit().putString(GEOFENCE_LIST, jsonList).apply();
    }

    /**
     * Geofences are matched by request id, which addRemoveGeofenceClient sets to each row's key
     * id.
     */
    public void removeGeofences(List<String> idList) {
        geofencingClient
                .removeGeofences(idList);
    }

    /**
     * Removes only geofences listed in the saved snapshot, then resets it to "[]" so the next sync
     * treats every ready row as new.
     */
    public void removeAllGeofences() {
        List<String> idList = new ArrayList<>();
        String geofenceListString = sharedPreferences.getString(GEOFENCE_LIST, "[]");
        Type type_list_geofence_object = new TypeToken<List<GeofenceObject>>() {
        }.getType();
        List<GeofenceObject> geofenceObjects = new Gson().fromJson(geofenceListString, type_list_geofence_object);
        for (GeofenceObject geofenceObject : geofenceObjects) {
            idList.add(geofenceObject.getGeofenceKeyId());
        }

        removeGeofences(idList);
        sharedPreferences.edit().putString(GEOFENCE_LIST, "[]").apply();
    }
}
