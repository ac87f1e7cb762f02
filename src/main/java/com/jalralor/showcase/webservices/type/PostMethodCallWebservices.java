/*
 * Builds the upload_profile_pic URL for POST calls, putting the show and user keys into its query
 * string after the stored web-services prefix.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.webservices.WebServices;

/**
 * URLs of the web-service methods called with POST.
 */
public class PostMethodCallWebservices {

	private static PostMethodCallWebservices instance;
	private static Context applicationContext;

	private PostMethodCallWebservices(Context context) {
		applicationContext = context;
	}

	/**
	 * The instance is rebuilt when the application context changes; that static context is what
	 * domain() passes to WebServices.
	 */
	public synchronized static PostMethodCallWebservices getInstance(Context context) {
		if (instance == null || applicationContext != context.getApplicationContext()) {
			instance = new PostMethodCallWebservices(context.getApplicationContext());
		}
		return instance;
	}

	private static String domain() {
		return WebServices.getInstance(applicationContext).getWebServicesDomainName();
	}

	public String getUploadProfilePic(String showKey, String userKey) {
		StringBuilder url = new StringBuilder();
		url.append(domain());
		url.append("upload_profile_pic");
		url.append("&show_key=").append(showKey);
		url.append("&user_key=").append(userKey);
		url.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		// Both keys are appended as given, with no encoding.
		return url.toString();
	}
}
