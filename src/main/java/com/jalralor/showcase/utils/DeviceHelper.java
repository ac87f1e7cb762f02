/*
 * Collects screen size, a unique device key and build details into the "GLOBAL" shared
 * preferences, and reads a stored registration token from DEVICE_TOKEN. A token counts as valid
 * only while the stored APP_VERSION equals the constant 69954. When it does not, getDeviceInfo
 * starts registerInBackground, which writes that constant back. The helper holds an application
 * context and caches display metrics after their first use.
 */
package com.jalralor.showcase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class DeviceHelper {

    private static final String UNKNOWN = "UNKNOWN";
    /**
     * Filled on the first getDeviceInfo call and reused after that.
     */
    private DisplayMetrics displayMetrics ;
    private SharedPreferences sharedPreferences;
    private GoogleCloudMessaging googleCloudMessaging;
    private Context applicationContext;
    

    public DeviceHelper(Context applicationContext) {
        this.applicationContext = applicationContext;
        googleCloudMessaging = GoogleCloudMessaging.getInstance(applicationContext);
        sharedPreferences = this.applicationContext.getSharedPreferences("GLOBAL",0);
    }


    /**
     * Returns true once every value has been queued with apply, which persists asynchronously. Any
     * exception is printed and yields false, and in that case nothing from this call is written.
     */
    public boolean getDeviceInfo(){

        try {
            if(displayMetrics == null){
                displayMetrics = applicationContext.getResources().getDisplayMetrics();

            }
            int DEVICE_WIDTH = displayMetrics.widthPixels;
            int DEVICE_HEIGHT = displayMetrics.heightPixels;
            // An empty result covers both a missing token and a version mismatch.
            if (getRegistrationId().isEmpty()) {

                // Launch background task to record the current app version
                new registerInBackground().execute();
            }
            String DEVICE_ID = UniqueKeyGenerator.getUniqueKey();


            // For example, 1080 by 1920 pixels gives "1080X1920". DEVICE_TYPE joins the
            // upper-cased device name with the Android release.
            String resolution = DEVICE_WIDTH+"X"+DEVICE_HEIGHT;
            String devicetype = Build.DEVICE.toUpperCase()+",ANDROID-"+ Build.VERSION.RELEASE;
            // DEVICE_REZ is always stored as UNKNOWN.
            String deviceRes = UNKNOWN;

            sharedPreferences.edit().putString("DEVICE_ID",DEVICE_ID)
                    .putInt("DEVICE_WIDTH",DEVICE_WIDTH)
                    .putInt("DEVICE_HEIGHT",DEVICE_HEIGHT)
                    .putString("DEVICE_SIZE", resolution)
                    .putString("DEVICE_TYPE", devicetype)
                    .putString("DEVICE_REZ", deviceRes)
                    .apply();

        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /*
        *Returns the stored registration ID,
        *or empty if none is stored or the app version has changed.
    */
    public String getRegistrationId() {
        if(sharedPreferences == null){
            sharedPreferences = applicationContext.getSharedPreferences("GLOBAL",0);
        }

        String registrationId = sharedPreferences.getString("DEVICE_TOKEN", null);

        // The Integer.MIN_VALUE default makes a missing version never equal the constant below.
        int registeredVersion = sharedPreferences.getInt("APP_VERSION", Integer.MIN_VALUE);

        if (registrationId == null) {
            return "";
        }
        // Any stored version other than this constant makes the token count as absent.
        int currentVersion = 69954;
        if (registeredVersion != currentVersion) {
            Log.i("Warning", "App version changed.");
            return "";
        }
        return registrationId;
    }

    private void storeRegistrationId(Context context, String regId) {
        Log.d("did","storeRegistrationId: storeing registration id");
        if(sharedPreferences == null){
            sharedPreferences = applicationContext.getSharedPreferences("GLOBAL",0);
        }

        sharedPreferences.edit()
                .putString("DEVICE_TOKEN", regId)
                .putInt("APP_VERSION", 69954)
                .apply();

    }

    /**
     * An inner class, so it can read the outer applicationContext. It writes only APP_VERSION, off
     * the main thread, and leaves DEVICE_TOKEN unchanged.
     */
    public class registerInBackground extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences settings = applicationContext.getSharedPreferences("GLOBAL", 0);
            settings.edit()
                    .putInt("APP_VERSION", 69954)
                    .apply();

            return "";
        }
    }

}
