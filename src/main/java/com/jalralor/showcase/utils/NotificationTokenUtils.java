/*
 * Fetches the device's Firebase Cloud Messaging token and reports it to the web services. GetToken
 * asks Firebase asynchronously. On a successful, non-null result it hands the token to an
 * AddTokenToColdFusion, which builds the token URL from the token and the current show key.
 * Nothing comes back to the caller, and failures are only logged.
 */
package com.jalralor.showcase.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.Server;
import com.jalralor.showcase.webservices.type.TextWebservices;

import java.io.IOException;

/**
 * Gets the device's push token and registers it with the show's web services.
 */
public class NotificationTokenUtils {

    public static class FireBase {
        public static class NotificationToken {
            public static void GetToken(Activity activity, ColdFusion.AddTokenToColdFusion addTokenToColdFusion) {
                try {
                    // The listener is scoped to the activity, so it is dropped if the activity
                    // stops before the token arrives. A failed or empty task sends nothing.
                    FirebaseMessaging.getInstance().getToken().addOnCompleteListener(activity, task -> {
                        if (task.isSuccessful() && task.getResult() != null) {
                            addTokenToColdFusion.send(task.getResult());
                        }
                    });
                } catch (IllegalStateException | NoClassDefFoundError e) {
                    Log.e("NotificationToken", "Push messaging is not set up on this device", e);
                }
            }
        }
    }

    public static class ColdFusion {
        public static class AddTokenToColdFusion {
            private final Context context;

            public AddTokenToColdFusion(Activity activity) {
                this.context = activity.getApplicationContext();
            }

            public void send(String token) {
                String url = TextWebservices.getInstance(context).getTokenUrl(token, KeyKeeper.getInstance(context).getShowKey());
                // Server.run blocks, so it runs on a new thread. Its response is ignored, and an
                // IOException is only printed.
                new Thread(() -> {
                    try {
                        new Server().run(url);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }).start();
            }
        }
    }
}
