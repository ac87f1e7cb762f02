/*
 * A detail-page button whose label follows the exhibitor's appointment status. setStatus,
 * setMasterKey and setPlannerKey should run before a click. onButtonClick builds the render-engine
 * URL from the device ID, masterKey, the exhibitor key and plannerKey, and opens it in the in-app
 * browser titled with the current label.
 */
package com.jalralor.showcase.detailbuttongroup.buttons;

import android.app.Activity;

import com.jalralor.showcase.R;
import com.jalralor.showcase.detailbuttongroup.CustomButton;
import com.jalralor.showcase.obj.Exhibitor;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.ui1.webbrowser.InAppWebBrowserActivity;
import com.jalralor.showcase.webservices.type.TextWebservices;

/**
 * Networking appointment with an exhibitor: status 30 = none yet (request one), 20 = one exists
 * (plannerKey); opens the appointment page of the render engine in the in-app browser.
 */
public class AppointmentButton extends CustomButton {
    private final Activity activity;
    private final Exhibitor exhibitor;
    /**
     * -1 until setStatus runs; only status 30 changes the label.
     */
    private int status = -1;
    private String masterKey;
    private String plannerKey;

    public AppointmentButton(Activity activity, Exhibitor exhibitor) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.exhibitor = exhibitor;
        defaltImage = R.drawable.appointment;
        label = "Appointment";
    }

    public void setStatus(int status) {
        this.status = status;
        // Any status other than 30, including 20 and -1, shows "Appointment".
        label = status == 30 ? "Request Appointment" : "Appointment";
    }

    public int getStatus() {
        return status;
    }

    public void setMasterKey(String masterKey) {
        this.masterKey = masterKey;
    }

    public void setPlannerKey(String plannerKey) {
        this.plannerKey = plannerKey;
    }

    public void onButtonClick() {
        String url = TextWebservices.getInstance(activity.getApplicationContext()).getRenderEngine(
                KeyKeeper.getInstance(activity.getApplicationContext()).getDeviceID(), masterKey, exhibitor.getKeyId(), plannerKey);
        InAppWebBrowserActivity.openWithBrowser(activity, label, url);
    }
}
