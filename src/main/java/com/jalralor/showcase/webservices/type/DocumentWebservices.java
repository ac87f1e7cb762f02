/*
 * Builds get_document URLs by appending the method name and query parameters to the stored
 * web-services prefix. The URL carries the current show key from KeyKeeper and the given document
 * key and type. The prefix must be stored through WebServices before a URL is built, or
 * StringBuilder writes the text null in its place.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;
import android.net.Uri;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.WebServices;

/**
 * Document download URLs (get_document method).
 */
public class DocumentWebservices {

	private static DocumentWebservices instance;
	private static Context applicationContext;

	private DocumentWebservices(Context context) {
		applicationContext = context;
	}

	public synchronized static DocumentWebservices getInstance(Context context) {
		// applicationContext is static, so it belongs to the last instance built; a different
		// application context replaces both.
		if (instance == null || applicationContext != context.getApplicationContext()) {
			instance = new DocumentWebservices(context.getApplicationContext());
		}
		return instance;
	}

	private static String domain() {
		return WebServices.getInstance(applicationContext).getWebServicesDomainName();
	}

	private String document(String docKey, String docType) {
		StringBuilder url = new StringBuilder();
		url.append(domain());
		url.append("get_document");
		url.append("&show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
		url.append("&doc_key=").append(Uri.encode(docKey));
		url.append("&doc_type=").append(docType);
		url.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		return url.toString();
	}

	public String getDocumentUrl(String docKey) {
		return document(docKey, "document");
	}

	public String getSessionDocumentUrl(String docKey) {
		return document(docKey, "session");
	}

	public String getSessionAnswerDocumentUrl(String docKey) {
		return document(docKey, "session_answer");
	}
}
