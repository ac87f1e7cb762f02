/*
 * Builds a show's get_splash_images URL from the stored web-services prefix. It rebuilds the
 * instance when the application context changes and reads the prefix on every call.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;

import com.jalralor.showcase.webservices.WebServices;

/**
 * URLs of the web-service methods that answer in JSON.
 */
public class JsonFormattedWebservices {

	private static JsonFormattedWebservices instance;
	private static Context applicationContext;

	private JsonFormattedWebservices(Context context) {
		applicationContext = context;
	}

	public synchronized static JsonFormattedWebservices getInstance(Context context) {
		if (instance == null || applicationContext != context.getApplicationContext()) {
			instance = new JsonFormattedWebservices(context.getApplicationContext());
		}
		return instance;
	}

	private static String domain() {
		return WebServices.getInstance(applicationContext).getWebServicesDomainName();
	}

	public String getShowLevelSplashImageList(String showKey) {
		StringBuilder url = new StringBuilder();
		url.append(domain());
		url.append("get_splash_images");
		url.append("&show_key=").append(showKey);
		url.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		return url.toString();
	}
}
