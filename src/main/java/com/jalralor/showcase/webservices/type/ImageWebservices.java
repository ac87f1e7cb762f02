/*
 * Builds get_image URLs from the stored prefix, a show key, an image type and an encoded key_id.
 * Most getters read the show key from KeyKeeper at call time, so they follow a change of show. The
 * splash and hot-spot getters take the show key from the caller instead.
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;
import android.net.Uri;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.WebServices;

/**
 * Image URLs: every image comes from the get_image method, told apart by image_type and key_id.
 */
public class ImageWebservices {

	private static ImageWebservices instance;
	private static Context applicationContext;

	private ImageWebservices(Context context) {
		applicationContext = context;
	}

	public synchronized static ImageWebservices getInstance(Context context) {
		if (instance == null || applicationContext != context.getApplicationContext()) {
			instance = new ImageWebservices(context.getApplicationContext());
		}
		return instance;
	}

	private static String domain() {
		return WebServices.getInstance(applicationContext).getWebServicesDomainName();
	}

	private String image(String showKey, String imageType, String keyId) {
		StringBuilder url = new StringBuilder();
		url.append(domain());
		url.append("get_image");
		url.append("&show_key=").append(showKey);
		url.append("&image_type=").append(imageType);
		// Uri.encode escapes reserved characters in key_id, so key A/B becomes A%2FB. The show key
		// and image type are appended as given.
		url.append("&key_id=").append(Uri.encode(keyId));
		url.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		return url.toString();
	}

	private String currentShowKey() {
		return KeyKeeper.getInstance(applicationContext).getShowKey();
	}

	/**
	 * Parameters arrive as (docId, showKey), but image takes (showKey, type, keyId), so docId
	 * becomes key_id.
	 */
	public String getShowSplashImage(String docId, String showKey) {
		return image(showKey, "splash", docId);
	}

	public String getHomeMenuIconImageUrl(String keyId) {
		return image(currentShowKey(), "menu_icon", keyId);
	}

	public String getFloorPlanBase(String linkKey) {
		return image(currentShowKey(), "floor_plan", linkKey);
	}

	public String getHotSpotImage(String showKey, String boothKey) {
		return image(showKey, "hot_spot", boothKey);
	}

	public String getHotSpotImageDetail(String showKey, String hotSpotKey) {
		return image(showKey, "hot_spot_detail", hotSpotKey);
	}

	public String getPlannerBarcode() {
		// The barcode is keyed by the signed-in user's key from KeyKeeper, so it changes when that
		// key does.
		return image(currentShowKey(), "barcode", KeyKeeper.getInstance(applicationContext).getUserKey());
	}

	public String getSessionSponsorLogo(String keyId) {
		return image(currentShowKey(), "session_sponsor_logo", keyId);
	}

	public String getSponsorLogo(String keyId) {
		return image(currentShowKey(), "sponsor_logo", keyId);
	}

	public String getUserPhoto(String userKey) {
		return image(currentShowKey(), "user_photo", userKey);
	}
}
