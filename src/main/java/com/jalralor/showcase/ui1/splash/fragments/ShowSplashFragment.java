/*
 * Shows the current show's splash screen: a looping, cross-faded slideshow built from the splash
 * images in the show folder, a start button that slides in and bounces, and the location and
 * notification permission prompts. onAttach and onCreate capture the host activity, read the
 * tablet flag, reattach the show database and ask for permissions before any view exists.
 * onCreateView then builds the view, starts the bounce timer and loads the background. The bounce
 * timer is the one piece of state kept across views, and onDestroyView cancels it. Tapping start
 * opens HomeActivity and finishes the host, so Back cannot return to the splash.
 */
package com.jalralor.showcase.ui1.splash.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalralor.showcase.R;
import com.jalralor.showcase.db.DatabaseHelper;
import com.jalralor.showcase.persistent.Folder;
import com.jalralor.showcase.pushnotifications.GeofenceSetUp;
import com.jalralor.showcase.querylibrary.QueryLibrary;
import com.jalralor.showcase.ui1.home.HomeActivity;
import com.jalralor.showcase.utils.AnimationUtils;
import com.google.android.material.button.MaterialButton;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShowSplashFragment extends Fragment {
	/**
	 * Argument key for the flag that picks landscape splash images (SPLASH_L_) over portrait ones
	 * (SPLASH_P_); when the flag is missing, portrait is used.
	 */
	public static final String ARG_IS_TABLET = "ARG_IS_TABLET";

	/**
	 * Request code used when opening the app's system settings page; onActivityResult only calls
	 * super with it.
	 */
	private final static int LAUNCH_APPLICATION_DETAILS_SETTINGS = 1;
	/**
	 * Key in the GLOBAL preferences for whether a location dialog may still be shown; it reads as
	 * true until one of the first two dialog paths stores false.
	 */
	private static final String LOCATION_PERMISSION = "LOCATION_PERMISSION";
	/**
	 * Host activity, set in onAttach or else in onCreate; later steps use it for context, window,
	 * resources and preferences.
	 */
	private Activity activity;
	private boolean isTablet = false;
	private RxPermissions rxPermissions;
	private ImageView showSplashImage;
	private GeofenceSetUp geofenceSetUp;
	/**
	 * Repeating bounce timer, held so that a recreated view can cancel the old one and
	 * onDestroyView can stop it.
	 */
	private CountDownTimer bounceTimer;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof Activity) {
			activity = (Activity) context;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Covers the case where onAttach was given a context that is not an Activity.
		if (activity == null) {
			activity = getActivity();
		}

		Bundle arguments = getArguments();
		if(arguments != null){
			isTablet = arguments.getBoolean(ARG_IS_TABLET);
		}

		// RxPermissions is bound to this fragment in onCreate, so it exists before the third
		// location dialog's OK button uses it.
		rxPermissions = new RxPermissions(this);

		// Created before the permission check below, which asks it whether location notifications
		// are enabled.
		geofenceSetUp = new GeofenceSetUp(activity);

		// Get the instance of the singleton
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
		// Reattached before anything else here runs queries against the show database.
		databaseHelper.reAttachShowDB();

		// Ask for the location that the show's geofences need, with the permission the sync checks.
		// The permission is checked first, so the geofence query only runs when the dialog may show.
		boolean androidQAndUp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
		// From Android 10 the test is for background location, and below that for fine location;
		// each case passes its own message, which selects the dialog in
		// displayGpsPermissionDialog.
		if (ContextCompat.checkSelfPermission(activity, androidQAndUp ? Manifest.permission.ACCESS_BACKGROUND_LOCATION
				: Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& geofenceSetUp.isGpsNotificationEnabled()) {
			displayGpsPermissionDialog(androidQAndUp ? GeofenceSetUp.ANDROID_10_AND_UP_MESSAGE : GeofenceSetUp.PERMISSION_EXPLANATION_MESSAGE);
		}

		// Ask for the notification permission if the version of the device is Tiramisu or above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				&& ContextCompat.checkSelfPermission(activity.getApplicationContext(), Manifest.permission.POST_NOTIFICATIONS)
				!= PackageManager.PERMISSION_GRANTED) {
			// You can directly ask for the permission.
			ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.POST_NOTIFICATIONS }, 101);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_v6_show_splash, container, false);
		showSplashImage = view.findViewById(R.id.iv_show_splash);
		MaterialButton startButton = (MaterialButton) view.findViewById(R.id.start_mb);

		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(activity, HomeActivity.class);
				startActivity(i);
				// Finishing the host right after starting HomeActivity keeps the splash out of the
				// back stack.
				activity.finish();
			}


		});

		// This actually enters the start button from the right
		AnimationUtils.enterFromRight(startButton, activity.getApplicationContext());

		//Bounces the start button every 5 seconds
		if (bounceTimer != null) {
			// Without this, a view recreated while the fragment lives would leave the old timer
			// bouncing a detached button.
			bounceTimer.cancel();
		}
		// The tick interval equals the total, so onTick has nothing to do and all the work happens
		// in onFinish.
		bounceTimer = new CountDownTimer(5000, 5000) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				AnimationUtils.bounce(startButton, activity);
				// Restarting the timer on every finish makes the bounce repeat for as long as the
				// timer lives. It is cancelled when the view is destroyed.
				start();
			}
		}.start();

		// Called after showSplashImage is found, because updateBackground does nothing while it is
		// null.
		updateBackground();

		return view;
	}


	/**
	 * Any failure while building the slideshow is printed and leaves the image view as it was, so
	 * the start button still works.
	 */
	private void updateBackground() {
		if(showSplashImage != null) {
			try {
				Drawable drawable = getBackgroundDrawable();
				showSplashImage.setImageDrawable(drawable);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds a looping AnimationDrawable with one frame per matching file in the current show
	 * folder, each shown for 2750 ms with 1000 ms fades. It also sets the image view's content
	 * description from database titles. If no file matches, the animation has no frames.
	 */
	private Drawable getBackgroundDrawable() {

		//Set up array for images
		AnimationDrawable animation = new AnimationDrawable();
		//Get all files in the DB_Show folder
		File file = new File(Folder.getInstance(activity.getApplicationContext()).getCurrentShowFolder());
		// listFiles gives null when the folder is missing or unreadable; the null check below then
		// yields an empty slideshow.
		File[] fileList = file.listFiles();

		String splashImageType = isTablet ? "SPLASH_L_" : "SPLASH_P_";

		BitmapFactory.Options options;

		//Cycle through each file
		if (fileList != null) {
			for (File f : fileList) {
				String fileName = f.getName();
				// The match ignores case and can fall anywhere in the name, so show_splash_p_1.jpg
				// upper-cases to SHOW_SPLASH_P_1.JPG and counts as portrait.
				if (fileName.toUpperCase().contains(splashImageType)) {
					options = new BitmapFactory.Options();
					Bitmap bm = BitmapFactory.decodeFile(file + File.separator + fileName, options);
					Point screenSize = new Point();
					activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
					int sizeFactor=1;
					try {
						// Integer downscale from image height over screen height. A 2400 px image
						// on a 1080 px screen gives 2400 / 1080 = 2 and is halved. A 900 px image
						// gives 0, which is skipped, so the factor stays 1. A bitmap that failed
						// to decode throws here, and the exception is printed.
						if (bm.getHeight() / screenSize.y != 0) {
							sizeFactor = (bm.getHeight() / screenSize.y);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}

					try {

						// A bitmap that failed to decode throws here too; the exception is printed
						// and that file adds no frame.
						Bitmap bitmap2 = Bitmap.createScaledBitmap(bm, (bm.getWidth() / sizeFactor), (bm.getHeight() / sizeFactor), true);

						// Frames play in the order listFiles returned the files, and with one-shot
						// off the last frame wraps back to the first.
						animation.addFrame(new BitmapDrawable(activity.getResources(), bitmap2), 2750);

						animation.setEnterFadeDuration(1000);
						animation.setExitFadeDuration(1000);

						animation.setOneShot(false);

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
		}
		animation.start();

		List<String> bannerTitles;
		bannerTitles = getBannerTitles(activity);

		StringBuilder contentDescriptionText = new StringBuilder();
		int imageNumber = 0;
		// Each title adds "Image : ", a zero-based index and the title, e.g. "Image : 0Main
		// HallImage : 1Foyer".
		for (String bannerTitle : bannerTitles) {
			String c_desText = "Image : " + (imageNumber) + bannerTitle;
			contentDescriptionText.append(c_desText);
			imageNumber++;
		}
		showSplashImage.setContentDescription(contentDescriptionText.toString());

		return animation;
	}

	/**
	 * Returns the title column of each row from the splash description query, in cursor order. On
	 * any failure it returns the titles read so far, possibly none. A null title becomes the
	 * string "null" through String.valueOf.
	 */
	private List<String> getBannerTitles(Context context) {

		List<String> bannerTitles = new ArrayList<>();

		// The show database is attached before the query that reads it; try-with-resources closes
		// the cursor on every path.
		DatabaseHelper.getInstance(context.getApplicationContext()).attach();
		String query = QueryLibrary.ShowDb.with(context.getApplicationContext()).findSplashImagesDescription();
		try (Cursor cursor = DatabaseHelper.getInstance(context.getApplicationContext()).db.rawQuery(query, null)) {
			if (cursor.getCount() != 0) {
				if (cursor.moveToFirst()) {
					do {
						bannerTitles.add(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("title"))));
					} while (cursor.moveToNext());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bannerTitles;
	}


	/**
	 * Shows one of three location dialogs, chosen by the message passed in, and only while the
	 * LOCATION_PERMISSION flag is still true; any other message shows nothing.
	 */
	private void displayGpsPermissionDialog(String dialogMessage) {
		// Get Shared prefs
		SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("GLOBAL", Context.MODE_PRIVATE);
		//This is set to true by default so it will show up on first usage
		boolean showPermissionDialog = prefs.getBoolean(LOCATION_PERMISSION, true);

		// The dialog shown is chosen by an exact match on the message text, which GeofenceSetUp's
		// messages give.
		if (dialogMessage.equals("Location-based notifications will not be shown. To enable notifications, click on Settings -> Permissions -> Location and select 'Allow all the time'")) {
			// Settings-only dialog: it is shown once, because the flag is cleared right after
			// show() whichever button is pressed.
			if(showPermissionDialog) {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setTitle("Location Permission")
						.setMessage(dialogMessage)
						.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent settingsPermission = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
								settingsPermission.setData(uri);
								// Opens this app's system details page so location access can be
								// changed there; the result comes back to onActivityResult.
								startActivityForResult(settingsPermission, LAUNCH_APPLICATION_DETAILS_SETTINGS);
							}
						})
						.setNegativeButton("Cancel", null)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.show();

				//Always set this to false after showing so the message isn't shown again on each app launch
				prefs.edit().putBoolean(LOCATION_PERMISSION, false).apply();
			}
		}else if(dialogMessage.equals("This app collects location data to enable location-based notifications, even when the app is closed or not in use. To receive notifications click on Settings -> Permissions -> Location and select 'Allow all the time' \n\n " +
				"Privacy policy: https://www.eventapp.example/privacy_policy.cfm")) {

			// Explanation dialog offering Settings, Deny or Don't Show Again. Only Don't Show
			// Again clears the flag, so after Settings or Deny it can appear on the next launch if
			// the permission is still missing.
			if(showPermissionDialog) {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setTitle("Location Permission")
						.setMessage(dialogMessage)
						.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent settingsPermission = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
								settingsPermission.setData(uri);
								startActivityForResult(settingsPermission, LAUNCH_APPLICATION_DETAILS_SETTINGS);
							}
						})
						.setNeutralButton("Deny", null)
						.setNegativeButton("Don't Show Again", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								//Always set this to false after showing so the message isn't shown again
								prefs.edit().putBoolean(LOCATION_PERMISSION, false).apply();
							}
						})
						.setIcon(android.R.drawable.ic_menu_mylocation)
						.show();

				// The message view exists only after show(), so its links are made clickable here
				// rather than through the builder.
				View messageText = alertDialog.findViewById(android.R.id.message);
				android.text.util.Linkify.addLinks((TextView) messageText, Linkify.ALL);
			}
		}else if(dialogMessage.equals("This app collects location data to enable location-based notifications, even when the app is closed or not in use. \n\n " +
				"Privacy policy: https://www.eventapp.example/privacy_policy.cfm")) {
			// Explanation dialog whose OK requests fine location at runtime; this path never
			// clears the flag.
			if(showPermissionDialog) {
				AlertDialog alertDialog = new AlertDialog.Builder(activity)
						.setTitle("Location Permission")
						.setMessage(dialogMessage)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//if no permission request it
								rxPermissions
										.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
										.subscribe(permission -> {
											// On a grant, GeofenceSetUp.addRemoveGeofenceClient
											// runs. A denial that may still be asked again does
											// nothing more until the next launch.
											if (permission.granted) {
												geofenceSetUp.addRemoveGeofenceClient();
											} else if (!permission.shouldShowRequestPermissionRationale) {
												// Denied permission with ask never again, point to the settings
												String dialogMessage = "Location-based notifications will not be shown. To enable notifications, click on Settings -> Permissions -> Location and select 'Allow all the time'";
												// A denial with "never ask again" recurses into the
												// Settings-only dialog, which still shows only while
												// the flag is true.
												displayGpsPermissionDialog(dialogMessage);
											}
										});
							}
						})
						.setIcon(android.R.drawable.ic_menu_mylocation)
						.show();

				View messageText = alertDialog.findViewById(android.R.id.message);
				android.text.util.Linkify.addLinks((TextView) messageText, Linkify.ALL);
			}


		}
	}

	@Override
	public void onDestroyView() {
		// Cancelled before super so that no pending onFinish bounces a button whose view is gone;
		// setting it to null lets onCreateView start fresh.
		if (bounceTimer != null) {
			bounceTimer.cancel();
			bounceTimer = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

}
