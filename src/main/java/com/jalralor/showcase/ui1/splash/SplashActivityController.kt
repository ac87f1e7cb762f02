/*
 * Drives the splash flow: it picks the launch image for tablet or phone, routes to the
 * client-level or show-level splash depending on whether a show database is loaded, and downloads
 * the show lists needed to start. Client apps first run the setup-info task and then fetch client
 * shows on a worker thread, while other apps fetch the container show listing directly. Each
 * fetched list is saved to a text file through saveShowListOrShowError. A failure ends in the
 * close-app dialog from loadFinishUiNegative, and a success starts the next activity and finishes
 * this one.
 */
package com.jalralor.showcase.ui1.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.text.TextUtils
import android.widget.ImageView

import com.jalralor.showcase.R
import com.jalralor.showcase.constant.Defines
import com.jalralor.showcase.dbdownload.SetupInfoAsyncTask
import com.jalralor.showcase.persistent.Database
import com.jalralor.showcase.ui1.dialogs.CloseAppAlertDialog
import com.jalralor.showcase.ui1.splash.activities.ContainerShowListingActivity
import com.jalralor.showcase.ui1.splash.activities.ShowSelectionActivity
import com.jalralor.showcase.ui1.splash.activities.SplashClientLevelActivity
import com.jalralor.showcase.ui1.splash.activities.SplashShowLevelActivity
import com.jalralor.showcase.utils.ActivityUtils
import com.jalralor.showcase.utils.JsonUtil
import com.jalralor.showcase.webservices.Server
import com.jalralor.showcase.webservices.type.TextWebservices

import java.io.IOException

class SplashActivityController {
    companion object {
        @JvmStatic
        fun Activity.loadSplashImage(imageView: ImageView) {
            if (ActivityUtils.isTablet(this)) {
                imageView.setImageResource(R.drawable.launch_al)
            } else {
                imageView.setImageResource(R.drawable.launch_ap)
            }

            // CENTER_CROP fills the whole view and crops the overflow, so the launch image is
            // never letterboxed.
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        }

        @JvmStatic
        fun Activity.startSplashActivity() {
            // Both branches finish this activity after starting the next one, so pressing back
            // does not return to the splash screen.
            var intent: Intent? = null
            val database = Database.getInstance(applicationContext)
            val showName = database.currentShowDatabase
            if (showName == null) {        //user has not loaded any shows... so go to the client level
                intent = Intent(this, SplashClientLevelActivity::class.java)
                startActivity(intent)
                finish()
            } else {
                intent = Intent(this, SplashShowLevelActivity::class.java)
                startActivity(intent)
                finish()
            }
        }

        @JvmStatic
        fun Activity.downloadDataToStart() {

            // Non-client apps fetch the show listing on a plain thread; a thrown network error
            // there shows the error dialog.
            if (!Defines.isClientApps()) {
                val thread = Thread(Runnable {
                    // Calling containerShows
                    val webservices = TextWebservices.getInstance(this.applicationContext)
                    val url = webservices.getShowListing()
                    if (!saveShowListOrShowError(url, "containerShowsJSON.txt")) return@Runnable

                    loadFinishUiPositive()

                })
                thread.start()
            } else {

                // The last lambda receives the finished setup info. The client show download
                // starts only when that info has no error. Otherwise its error message goes
                // straight to the dialog, where an empty message falls back to the default text.
                val setupInfo = SetupInfoAsyncTask(this, {
                }, { setupInfo ->

                    if ( setupInfo.hasError()) {
                        //show error
                        loadFinishUiNegative(this, setupInfo.errorMessage)
                    } else {
                        // Server().run makes a blocking network call, so the download runs on its
                        // own thread. The activity switch happens from that thread once the file
                        // is saved.
                        val downloadThread = Thread({

                            //get client shows
                            val webservices = TextWebservices.getInstance(this)
                            val url2 = webservices.getClientShows()
                            if (!saveShowListOrShowError(url2, "clientShowsJSON.txt")) return@Thread
                        
                            val intent = Intent(this, ShowSelectionActivity::class.java)
                            startActivity(intent)
                            finish()
                        })

                        downloadThread.start()
                    }
                })

                // execute is skipped while the task reports RUNNING.
                if (setupInfo.status == AsyncTask.Status.RUNNING) {
                } else {
                    setupInfo.execute()
                }
            }
        }


        @JvmStatic
        fun Activity.loadFinishUiPositive() {
            val intent = Intent(this, ContainerShowListingActivity::class.java)
            startActivity(intent)
            finish()
        }

        /**
         * Fetches a show list and saves it under fileName; a network error shows the error dialog
         * on the UI thread and gives false.
         */
        private fun Activity.saveShowListOrShowError(url: String, fileName: String): Boolean {
            // Only IOException is caught here, so other failures from the fetch or the save
            // propagate to the calling thread.
            try {
                JsonUtil.saveShowJson(this, Server().run(url), fileName)
            } catch (ex: IOException) {
                ex.printStackTrace()
                // The dialog is posted to the UI thread because this method is called from worker
                // threads.
                runOnUiThread { loadFinishUiNegative(this,"Unable to retrieve shows. Please make sure your network connection is stable") }
                return false
            }
            return true
        }

        private fun loadFinishUiNegative(activity: Activity, knownError: String) {
            // A dialog shown on a destroyed or finishing activity cannot attach its window, so
            // nothing is shown in those states.
            if (!activity.isDestroyed && !activity.isFinishing) {
                // TextUtils.isEmpty treats both null and "" as empty, so either one gives the
                // generic "No available shows" message.
                if (TextUtils.isEmpty(knownError)) {
                    CloseAppAlertDialog(activity, "No available shows\nplease try again later", "Close App")
                        .build()
                        .show()
                } else {
                    CloseAppAlertDialog(activity, knownError, "Close App")
                        .build()
                        .show()
                }
            }
        }
    }
}
