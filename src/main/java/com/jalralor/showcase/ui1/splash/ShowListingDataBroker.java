/*
 * Opens a show's database for the user, first putting up an access-code or login dialog when the
 * show requires one and no local copy exists yet. Each public broker method creates a fresh
 * DownloadShowFunction, whose auth code and access right are only filled when
 * getAccessRight(event) is called, so that call must come before any check that reads them. Once
 * past the checks, downloadOrLoadShowDb runs the download task, makes the result the current show
 * folder and database, runs a multi-sync unless one is already running, and ends by starting
 * SplashShowLevelActivity and finishing the calling activity.
 */
package com.jalralor.showcase.ui1.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.dbdownload.DOSwitchService;
import com.jalralor.showcase.dbdownload.DbDownloadUtils;
import com.jalralor.showcase.dbdownload.DownloadShowDbAsyncTask;
import com.jalralor.showcase.dbdownload.MultiSync2AsyncTask;
import com.jalralor.showcase.dbdownload.MultiSyncResponse;
import com.jalralor.showcase.events.Event;
import com.jalralor.showcase.events.auth.AuthAccessCodeFragment;
import com.jalralor.showcase.persistent.Database;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.dialogs.CloseAppAlertDialog;
import com.jalralor.showcase.ui1.dialogs.DownloadingAlertDialog;
import com.jalralor.showcase.ui1.planner.authenricate.v6MyPlannerLoginFragment;
import com.jalralor.showcase.ui1.splash.activities.ContainerShowListingActivity;
import com.jalralor.showcase.ui1.splash.activities.ShowSelectionActivity;
import com.jalralor.showcase.ui1.splash.activities.SplashShowLevelActivity;
import com.jalralor.showcase.utils.NotificationTokenUtils;
import com.google.gson.Gson;

import java.io.File;

public class ShowListingDataBroker {
    private Context context;

    public ShowListingDataBroker(Context context) {
        // The application context is kept rather than the caller's context.
        this.context = context.getApplicationContext();
    }

    /**
     * Entry point from the show list: reads the event's access fields, then either loads the show
     * directly or shows the required dialog.
     */
    public void download(Event event, Activity activity) {
        DownloadShowFunction dsf = new DownloadShowFunction();
        dsf.getAccessRight(event);
        dsf.checkAccess(activity, event);
    }

    /**
     * Called once the access code has been handled; the fresh instance never reads the event's
     * access rights, so the login check inside downloadOrLoadShowDb sees the default "1" and is
     * false.
     */
    public void downloadShowAfterAccessCheck(Activity activity, Event event) {
        DownloadShowFunction dsf = new DownloadShowFunction();
        dsf.downloadOrLoadShowDb(activity, event);
    }

    /**
     * Returns true only when it has shown the login dialog, which the event's access right "2"
     * triggers; unlike checkAccess, it does not first ask KeyKeeper whether the user is already
     * logged in.
     */
    public boolean checkLoginAfterAccessCode(Activity activity, Event event) {
        DownloadShowFunction dsf = new DownloadShowFunction();
        dsf.getAccessRight(event);
        if (dsf.hasLoginRequired()) {
            dsf.checkLogin(activity);
            return true;
        }
        return false;
    }
    private static class DownloadShowFunction {
        /**
         * An empty code means no access code is asked for; see hasAccessCodeRequired.
         */
        private String authCode = "";
        private static final String LOGIN_REQUIRED = "2";
        /**
         * Defaults to "1", which is not LOGIN_REQUIRED, so login is off until getAccessRight reads
         * the event.
         */
        private String accessRight = "1";

        public DownloadShowFunction() {
        }

        public String getAuthCode() {
            return authCode;
        }

        public void setAuthCode(String authCode) {
            this.authCode = authCode;
        }

        public void setAccessRight(String access_right) {
            this.accessRight = access_right;
        }

        public boolean hasAccessCodeRequired() {
            return !TextUtils.isEmpty(authCode);
        }

        public boolean hasLoginRequired() {
            return !TextUtils.isEmpty(accessRight) && accessRight.equalsIgnoreCase(LOGIN_REQUIRED);
        }

        /**
         * A null auth code keeps the empty default, while the access right is copied even when
         * null; a null or empty value then makes hasLoginRequired return false.
         */
        public void getAccessRight(Event event) {
            String authCode = event.getAuthCode();
            String access_right = event.getAccessRights();
            if(authCode != null) {
                setAuthCode(authCode);
            }
            setAccessRight(access_right);
        }


        public void checkAccess(Activity activity, Event event) {
            final String localFileName = DbDownloadUtils.getThisShowDbPath(activity.getApplicationContext(),event.getShowKey());
            // The show key is stored before branching so later steps, such as the name lookup in
            // setFirstAndLastName, query the right show.
            KeyKeeper.getInstance(activity.getApplicationContext()).setShowKey(event.getShowKey());
            // An existing local database skips both the access-code and login checks.
            if(new File(localFileName).exists()) {
                downloadOrLoadShowDb(activity, event);
                Log.d("download app", " download " + event.getShowName());
            } else {
                // The access code is checked before login, and login is asked for only when the
                // user is not already logged in.
                if(hasAccessCodeRequired()) {
                    checkAccessCode(activity, event);
                    Log.d("download app", " hasAccessCodeRequired " + event.getShowName());
                } else if(hasLoginRequired() && !KeyKeeper.getInstance(activity).isUserLoggedIn()){
                    checkLogin(activity);
                    Log.d("download app", " hasLoginRequired " + event.getShowName());
                }else {
                    downloadOrLoadShowDb(activity, event);
                    Log.d("download app", " download " + event.getShowName());
                }
            }
        }

        public void checkAccessCode(Activity activity, Event event) {
            AuthAccessCodeFragment fragment = new AuthAccessCodeFragment(getAuthCode());
            Bundle bundle = new Bundle();
            // Gson serializes this object's instance fields (authCode, accessRight; the static
            // constant is left out) along with the event, so the dialog gets both as JSON strings
            // under "OBJ" and "EVENT".
            bundle.putString("OBJ", new Gson().toJson(this));
            bundle.putString("EVENT", new Gson().toJson(event));
            fragment.setArguments(bundle);
            // Only these two activity types get the dialog; for any other activity nothing is
            // shown.
            if(activity instanceof ShowSelectionActivity)
                fragment.show(((ShowSelectionActivity)activity).getSupportFragmentManager(),"AuthAccessCodeFragment");
            else if(activity instanceof ContainerShowListingActivity)
                fragment.show(((ContainerShowListingActivity)activity).getSupportFragmentManager(),"AuthAccessCodeFragment");
        }

        public void checkLogin(Activity activity) {
            v6MyPlannerLoginFragment fragment = new v6MyPlannerLoginFragment();
            // Same activity-type rule as checkAccessCode, and the same fragment tag is reused.
            if(activity instanceof ShowSelectionActivity)
                fragment.show(((ShowSelectionActivity)activity).getSupportFragmentManager(),"AuthAccessCodeFragment");
            else if(activity instanceof ContainerShowListingActivity)
                fragment.show(((ContainerShowListingActivity)activity).getSupportFragmentManager(),"AuthAccessCodeFragment");
        }

        public void downloadOrLoadShowDb(Activity activity, Event event) {
            if(hasLoginRequired() && !KeyKeeper.getInstance(activity).isUserLoggedIn()) {
                Log.d("download ","also download user db");
            }
            // The dialog is handed to the task as a callback (alertDialog::show) and dismissed
            // later in openSplashShowLevelActivity.
            AlertDialog alertDialog = new DownloadingAlertDialog(activity,"Downloading... This might take a few minutes").build();
            new DownloadShowDbAsyncTask(activity.getApplicationContext(), event, false, alertDialog::show, response -> {
                // The notification token request runs before the error check, so it happens
                // whether or not the download failed.
                NotificationTokenUtils.FireBase.NotificationToken.GetToken(activity, new NotificationTokenUtils.ColdFusion.AddTokenToColdFusion(activity));
                if (response.hasError()) {
                    AlertDialog noConnectionDialog = new CloseAppAlertDialog(activity, response.getErrorMessage(), "Close").build();
                    noConnectionDialog.show();
                } else {
                    // Folder, database path and attached schema are switched in this order before
                    // any sync or screen change, so the next steps use the new show.
                    Folder.getInstance(activity).setCurrentShowFolder(event.getShowKey());
                    Database.getInstance(activity).setCurrentShowDatabase(response.getShowDbPath());
                    DatabaseHelper.getInstance(activity).reAttachThisShowDB(response.getShowDbPath());
                    // Starts no second sync while one is running or the DOSwitchService is active;
                    // in that case the next screen opens at once.
                    if(!MultiSync2AsyncTask.isSyncRunning() && !DOSwitchService.isServiceRunning()) {
                        new MultiSync2AsyncTask(activity, () -> {
                        }, (MultiSyncResponse multiSyncResponse) ->
                                DownloadShowFunction.this.openSplashShowLevelActivity(activity, event, alertDialog)
                        ).execute();
                    } else {
                        DownloadShowFunction.this.openSplashShowLevelActivity(activity, event, alertDialog);
                    }
                }
            }).execute();
        }
        /**
         * The dialog is dismissed only if it is still showing, so a null or already-closed dialog
         * is handled.
         */
        private void openSplashShowLevelActivity(Activity activity, Event event, AlertDialog alertDialog) {
            if(alertDialog != null && alertDialog.isShowing()) alertDialog.dismiss();
            String access_rights = event.getAccessRights();
            if(!TextUtils.isEmpty(access_rights) && access_rights.equalsIgnoreCase("2")) {
                setFirstAndLastName(activity);

            }
            activity.startActivity(new Intent(activity, SplashShowLevelActivity.class));
            // Finishing the caller removes the list or selection screen from the back stack.
            activity.finish();
        }

        private void setFirstAndLastName(Activity activity) {
            KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());
            // Reads from the SHOW_DB schema, so it relies on reAttachThisShowDB having already
            // attached the show database.
            String query = "select first_name, last_name, credentials from SHOW_DB.con_parent where con_parent.show_id = ?"
                    + " and con_parent.parent_key = ?";
            // The show and user keys come from KeyKeeper, with the show key set earlier in
            // checkAccess.
            String[] args = new String[]{String.valueOf(keyKeeper.getShowKey()), String.valueOf(keyKeeper.getUserKey())};
            Cursor cursor = null;
            try {
                cursor = DatabaseHelper.getInstance(activity.getApplicationContext()).db.rawQuery(query, args);
                // With no matching row, the stored names stay unchanged.
                if(cursor.getCount() > 0 && cursor.moveToFirst()) {
                    String firstName = cursor.getString(cursor.getColumnIndex("first_name"));
                    String lastName = cursor.getString(cursor.getColumnIndex("last_name"));
                    keyKeeper.setUserFirstName(firstName);
                    keyKeeper.setUserLastName(lastName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null) cursor.close();
            }
        }

    }
}
