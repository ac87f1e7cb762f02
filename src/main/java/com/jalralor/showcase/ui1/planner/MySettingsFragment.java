/*
 * Settings screen for the planner. Each switch shows a stored value when the view is created and
 * writes any change straight back. The values live in three stores: KeyKeeper for session
 * auto-scroll, UserPreferenceSetting for the time zone and alert timing, and PlannerSetting for
 * the gaming leaderboard. It also shows the app version and the stored database sync number. The
 * alert status line is refreshed in onResume, so it reflects changes made in the alert settings
 * screen opened from here.
 */
package com.jalralor.showcase.ui1.planner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.jalralor.showcase.R;
import com.jalralor.showcase.obj.HomeItem;
import com.jalralor.showcase.parent.BottomNavLinkedFragment;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.planner.authenricate.v6RegistrationFragment;
import com.google.android.material.card.MaterialCardView;

import org.jetbrains.annotations.NotNull;

public class MySettingsFragment extends BottomNavLinkedFragment {

    /**
     * Taken from onAttach when the context is an Activity, or from getActivity() in onCreate
     * otherwise.
     */
    private Activity activity;

    private MaterialCardView alertsCardView, privacyPolicyCardView;

    private TextView sessionAutoScrollTextView, alertStatusTV, appVersionTextView, syncNumberTextView;

    private Switch sessionAutoScrollSwitch, timeZoneSwitch, testGamingSwitch;

    /**
     * Created in onCreate, so it exists before onViewCreated and onResume read from it.
     */
    private UserPreferenceSetting userPreferenceSetting;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) this.activity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity == null) activity = getActivity();

        userPreferenceSetting = new UserPreferenceSetting(activity.getApplicationContext());
    }

    @Nullable
    @org.jetbrains.annotations.Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        View myFragmentView = inflater.inflate(R.layout.fragment_my_settings, container, false);

        this.alertsCardView = myFragmentView.findViewById(R.id.my_settings_alerts);

        this.sessionAutoScrollTextView = myFragmentView.findViewById(R.id.my_settings_session_auto_scroll_text);

        this.sessionAutoScrollSwitch = myFragmentView.findViewById(R.id.my_settings_session_auto_scroll_switch);

        this.timeZoneSwitch = myFragmentView.findViewById(R.id.my_settings_session_time_zone_switch);

        this.privacyPolicyCardView = myFragmentView.findViewById(R.id.my_settings_privacy_policy);

        alertStatusTV = myFragmentView.findViewById(R.id.my_settings_alert_status);

        testGamingSwitch = myFragmentView.findViewById(R.id.my_settings_test_gaming_switch);

        appVersionTextView = myFragmentView.findViewById(R.id.my_settings_app_version_text);

        syncNumberTextView = myFragmentView.findViewById(R.id.my_settings_sync_number_text);

        return myFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        KeyKeeper keyKeeper = KeyKeeper.getInstance(activity.getApplicationContext());

        this.alertsCardView.setOnClickListener(c -> {
            Intent bookmarkAlertIntent = new Intent(activity, BookmarkAlertSettingActivity.class);
            startActivity(bookmarkAlertIntent);
        });

        // The session home item's title is worked into the auto-scroll label. When no item with
        // net code 11 is in the database, the label keeps its layout text.
        HomeItem sessionHomeItem = HomeItem.getHomeItemByNetCodeFromDb(activity.getApplicationContext(), 11);
        if (sessionHomeItem != null){
            String title = "Have " + sessionHomeItem.getTitle() + " automatically scroll based on date and time";
            this.sessionAutoScrollTextView.setText(title);
        }


        // The stored state is applied before the listener is attached, so setting it here does not
        // trigger a write back to KeyKeeper.
        this.sessionAutoScrollSwitch.setChecked(keyKeeper.isSessionAutoScroll());

        this.sessionAutoScrollSwitch.setOnCheckedChangeListener((view1, state) -> {
           keyKeeper.setSessionAutoScroll(state);
        });

        // Same order as above: stored value first, then the listener that saves each toggle into
        // UserPreferenceSetting.
        this.timeZoneSwitch.setChecked(userPreferenceSetting.shouldDisplayPhoneTimeZone());

        this.timeZoneSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            userPreferenceSetting.setDisplayPhoneTimeZone(b);
        });


        // Opens a simple dialog with the privacy policy text from the registration fragment; "ok"
        // only dismisses it.
        this.privacyPolicyCardView.setOnClickListener(v -> {
            new AlertDialog.Builder(activity)
                    .setTitle("Terms and Conditions")
                    .setMessage(v6RegistrationFragment.getPrivacyPolicyString())
                    .setPositiveButton("ok", (dialogInterface, i) -> dialogInterface.dismiss())
                    .show();
        });

        // PlannerSetting is reached through the switch's own context, both for the initial state
        // and in the listener.
        this.testGamingSwitch.setChecked(PlannerSetting.getInstance(testGamingSwitch.getContext()).getDisplayGamingLeadingBoard());
        this.testGamingSwitch.setOnCheckedChangeListener((compoundButton, b) -> PlannerSetting.getInstance(compoundButton.getContext()).setDisplayGamingLeadingBoard(b));

        // get version number
        String versionNumber = "N/A";
        // versionName is read from the app's own package. If the lookup throws
        // NameNotFoundException, the label shows "N/A".
        try {
            PackageInfo pInfo = activity.getApplicationContext().getPackageManager().getPackageInfo(activity.getApplicationContext().getPackageName(), 0);
            versionNumber = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {}

        this.appVersionTextView.setText(versionNumber);

        // Reads db_sync_number from the "GLOBAL" shared preferences with mode 0. The label shows
        // -1 when no sync number has been stored.
        int databaseSync = activity.getApplicationContext().getSharedPreferences("GLOBAL", 0).getInt("db_sync_number", -1);
        this.syncNumberTextView.setText(String.valueOf(databaseSync));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A lead time of exactly 0 ms is shown as Disabled and any other value as Enabled. This
        // runs on every resume, so returning from BookmarkAlertSettingActivity updates the label.
        if (this.userPreferenceSetting.getMillisecondBeforeAlert() == 0L){
            alertStatusTV.setText("Disabled");
        }else {
            alertStatusTV.setText("Enabled");
        }
    }
}
