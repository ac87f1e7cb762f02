/*
 * Builds the request URL strings for a set of remote web service calls, but never sends them. Each
 * method starts from a base taken from WebServices (the domain name, or the server for the
 * render-engine and networking calls) or from a fixed host. It then appends an endpoint name and
 * query pairs whose values come from KeyKeeper, from the "GLOBAL" shared preferences, or from the
 * caller. One lazily created instance holds the context that every builder reads. Values are
 * appended as they are, except where Uri.encode wraps them, so a null key shows up in the query as
 * the text "null".
 */
package com.jalralor.showcase.webservices.type;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jalralor.showcase.persistent.KeyKeeper;
import com.jalralor.showcase.webservices.WebServices;

public class TextWebservices {
	
	/**
	 * Created on the first getInstance call and reused after that, so the context passed to any
	 * later call is ignored.
	 */
	private static TextWebservices instance;
	/**
	 * Static and set only in the constructor, so it holds the context from the first getInstance
	 * call; every URL builder passes it to WebServices and KeyKeeper.
	 */
	private static Context applicationContext;
	private final SharedPreferences sharedPreferences;
	
	private TextWebservices(Context context) {
        applicationContext = context; 
        // Mode 0 is Context.MODE_PRIVATE; the preferences handle is opened once here and read by
        // the device-field lookups in the methods below.
        sharedPreferences = context.getSharedPreferences("GLOBAL", 0);
    }
	
	/**
	 * Synchronized so that two threads calling this at the same time cannot each build an instance
	 * and overwrite the static context.
	 */
	public synchronized static TextWebservices getInstance(Context context) {	
		if (instance == null) {	
			instance = new TextWebservices(context);
		} 
		
		return instance;
	}
	
	/**
	 * Only DEVICE_TYPE has a fallback ("ANDROID"); if DEVICE_SIZE, DEVICE_REZ or DEVICE_ID were
	 * never stored, the query carries the literal text, for example "&SCREEN_SIZE=null".
	 */
	public String getDefaultUserKeyUrl() {
		String deviceType = sharedPreferences.getString("DEVICE_TYPE", "ANDROID");
		String deviceSize = sharedPreferences.getString("DEVICE_SIZE", null);
		String deviceRez = sharedPreferences.getString("DEVICE_REZ", null);
		String deviceKey = sharedPreferences.getString("DEVICE_ID", null);
		StringBuilder url = new StringBuilder();
		url.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		// The endpoint name goes straight after the domain string with no separator, so that
		// string must supply whatever precedes the endpoint name; every later pair starts with
		// "&".
		url.append("create_account");
		url.append("&CLIENT_KEY=").append(KeyKeeper.getInstance(applicationContext).getClientKey());
		url.append("&DEVICE_KEY=").append(deviceKey);
		url.append("&SCREEN_SIZE=").append(deviceSize);
		url.append("&SCREEN_REZ=").append(deviceRez);
		url.append("&DEVICE_TYPE=").append(deviceType);
		// Fixed version pair sent with most endpoints here; getTrendingExhibitorProduct sends
		// CODE_VERSION=1.1 instead, and several other builders omit the pair or keep only
		// CODE_VERSION.
		url.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		return url.toString();
	}
	
	/**
	 * Get our update db number URL
	 * @return url
	 */
	public String getUpdateDBNumberURL() {
		// Fetched once and reused for the show and user keys below.
		KeyKeeper keyKeeper = KeyKeeper.getInstance(applicationContext);
		String deviceType = sharedPreferences.getString("DEVICE_TYPE", "ANDROID");
		String deviceSize = sharedPreferences.getString("DEVICE_SIZE", null);
		String deviceRez = sharedPreferences.getString("DEVICE_REZ", null);
		String deviceKey = sharedPreferences.getString("DEVICE_ID", null);
		
		// Reads the same "GLOBAL" file as the field; if no sync number was ever stored, -1 is used
		// and the URL carries "SYNC_NUMBER=-1".
		SharedPreferences shared = applicationContext.getSharedPreferences("GLOBAL", 0);
		int dbSyncNumber = shared.getInt("db_sync_number", -1);
		
		// Stays "N/A" if the package lookup throws; otherwise it becomes this app's versionName,
		// which is sent as APP_VERSION.
		String versionCode = "N/A";
		
		try {
			PackageInfo pInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
			versionCode = pInfo.versionName;
			
		} catch (PackageManager.NameNotFoundException e) {}
		
		StringBuilder url = new StringBuilder();
		url.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		url.append("update_account");
		url.append("&SHOW_KEY=").append(keyKeeper.getShowKey());
		url.append("&USER_KEY=").append(keyKeeper.getUserKey());
		url.append("&DEVICE_ID=").append(deviceKey);
		url.append("&SCREEN_REZ=").append(deviceRez);
		url.append("&SCREEN_SIZE=").append(deviceSize);
		url.append("&DEVICE_TYPE=").append(deviceType);
		url.append("&SYNC_NUMBER=").append(dbSyncNumber);	
		url.append("&APP_VERSION=").append(versionCode);
		return url.toString();
	}
	
	/**
	 * Get our token verification url
	 * @param token
	 * @return url
	 */
	public String getTokenUrl(String token, String showKey) {
		// Unlike the account URLs above, the device id here comes from KeyKeeper rather than the
		// DEVICE_ID preference; only the token is encoded, and the show key is appended as given.
		String deviceType = sharedPreferences.getString("DEVICE_TYPE", "ANDROID");
		String deviceSize = sharedPreferences.getString("DEVICE_SIZE", null);
		String deviceRez = sharedPreferences.getString("DEVICE_REZ", null);
		StringBuilder url = new StringBuilder();
		url.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		url.append("token");
		url.append("&show_key=").append(showKey);
		url.append("&user_key=").append(KeyKeeper.getInstance(applicationContext).getUserKey());
		// The token is percent-encoded so that characters such as "&", "=" or "+" in it do not
		// split or alter the query.
		url.append("&token=").append(Uri.encode(token));
		url.append("&device_id=").append(KeyKeeper.getInstance(applicationContext).getDeviceID());
		url.append("&SCREEN_SIZE=").append(deviceSize);
		url.append("&SCREEN_REZ=").append(deviceRez);
		url.append("&DEVICE_TYPE=").append(deviceType);
		url.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		return url.toString();
	}
	
	/**
	 * Get our url to load up the app's key
	 * @param showKey
	 * @param userKey
	 * @return url
	 */
	public String getAppsKeyUrl(String showKey, String userKey) {
		// Uses the caller's show and user keys rather than the ones stored in KeyKeeper, with no
		// device fields.
		StringBuilder url = new StringBuilder();
		url.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		url.append("get_application_key");
		url.append("&show_key=").append(showKey);
		url.append("&user_key=").append(userKey);
		url.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		return url.toString();
	}
	
	/**
	 * Get the url required to process commits
	 * @param commitType
	 * @return url
	 */
	public String commit(String commitType) {
		// The commit type is appended unencoded after the four stored keys, so callers must pass a
		// value that is already safe for a query.
		StringBuilder url = new StringBuilder();
		url.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		url.append("db_commit");
		url.append("&show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
		url.append("&user_key=").append(KeyKeeper.getInstance(applicationContext).getUserKey());
		url.append("&device_key=").append(KeyKeeper.getInstance(applicationContext).getDeviceID());
		url.append("&application_key=").append(KeyKeeper.getInstance(applicationContext).getApplicationKey());
		url.append("&commit_type=").append(commitType);
		url.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		return url.toString();
	}
	
	public String getSendMail() {
    	StringBuilder subUrl = new StringBuilder();
    	subUrl.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
    	// Here the "&" is appended on its own after the endpoint name rather than starting each
    	// pair, giving "email_user&show_key=…&user_key=…"; no version pair is added.
    	subUrl.append("email_user&");
    	subUrl.append("show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
    	subUrl.append("&");
    	subUrl.append("user_key=").append(KeyKeeper.getInstance(applicationContext).getUserKey());
    	return subUrl.toString(); 
    }
	
	public String getMyPlannerForgetPassword(String myPlannerEmail) {
    	StringBuilder subUrl = new StringBuilder();
    	subUrl.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
    	subUrl.append("forgot_password_link");    	
    	subUrl.append("&");
    	subUrl.append("show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
    	// Only the email is encoded; the show key and device id come from KeyKeeper as stored.
    	subUrl.append("&email=").append(Uri.encode(myPlannerEmail));
    	subUrl.append("&DEVICE_ID=").append(KeyKeeper.getInstance(applicationContext).getDeviceID());
    	subUrl.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
    	return subUrl.toString(); 
    }
	
	/**
	 * The show key comes from the caller and the user key from KeyKeeper; the device id goes out
	 * under the parameter name "Device_id", spelled as written, with a JSON return format
	 * requested.
	 */
	public String getMyPlannerLoginUrl(String email, String showKey) {
		KeyKeeper keyKeeper = KeyKeeper.getInstance(applicationContext);
		StringBuilder subUrl = new StringBuilder();
		subUrl.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		subUrl.append("user_login");
		subUrl.append("&");
		subUrl.append("show_key=").append(showKey);
		subUrl.append("&");
		subUrl.append("user_key=").append(keyKeeper.getUserKey());
		subUrl.append("&");
		subUrl.append("email=").append(Uri.encode(email));
		subUrl.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		subUrl.append("&Device_id=").append(keyKeeper.getDeviceID());
		subUrl.append("&returnFormat=JSON");
		return subUrl.toString(); 
	}
	
	/**
	 * Sends the encoded access token as cCode together with ws_login=1; the email and password
	 * pairs are present but left empty.
	 */
	public String getMyPlannerAuth0Url(String access_token){
		StringBuilder url = new StringBuilder();
		KeyKeeper keyKeeper = KeyKeeper.getInstance(applicationContext);
		url.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		url.append("user_login");
		url.append("&cCode=").append(Uri.encode(access_token));
		url.append("&user_key=").append(keyKeeper.getUserKey());
		url.append("&ws_login=1&");
		url.append("show_key=").append(keyKeeper.getShowKey());
		url.append("&email=");
		url.append("&password=");
		url.append("&returnFormat=JSON");
		return url.toString();
	}
	
	public String getTrendingSessionResult(){
		StringBuilder url = new StringBuilder();
		url.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		// Both client_key and show_key carry the value from KeyKeeper.getShowKey().
		url.append("trending_sessions");
		url.append("&client_key=");
		url.append(KeyKeeper.getInstance(applicationContext).getShowKey());
		url.append("&show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
		url.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		return url.toString();
	}
	
	public String getTrendingExhibitorProduct(){
		StringBuilder url = new StringBuilder();
		url.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		url.append("trending_exhibitor_product");
		url.append("&client_key=");
		url.append(KeyKeeper.getInstance(applicationContext).getShowKey());
		url.append("&show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
		url.append("&CODE_VERSION=1.1&DB_VERSION=1.1");
		return url.toString();
	}
	
	public String getShowListing(){
		StringBuilder url = new StringBuilder();
		
		// Fixed host and path that do not depend on WebServices; the only query pair is
		// method=showListing.
		url.append("https://s2.eventhost.example/webservices/eshow/show_mgt_app_services.cfc?");		
		url.append("method=").append("showListing");
		
		return url.toString();
	}
	
	public String getClientShows(){
		StringBuilder url = new StringBuilder();
		
		// Fixed host like getShowListing, but it also adds the stored client key.
		url.append("https://s2.eventhost.example/webservices/eshow/mobile_services_ios7.cfc?");		
		url.append("method=").append("mongouserDB");
		url.append("&");
		url.append("client_key=").append(KeyKeeper.getInstance(applicationContext).getClientKey());
				
		return url.toString();
	}
	
	public String getMyPlannerSignUpUrl(String email, String firstName, String lastName ) {
		StringBuilder subUrl = new StringBuilder();
		subUrl.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		subUrl.append("signUp");
		subUrl.append("&");
		subUrl.append("show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
		subUrl.append("&");
		subUrl.append("user_key=").append(KeyKeeper.getInstance(applicationContext).getUserKey());
		subUrl.append("&");
		// All user-entered fields are encoded so spaces, "&" or "+" in names or emails do not split
		// the query.
		subUrl.append("first_name=").append(Uri.encode(firstName));
		subUrl.append("&last_name=").append(Uri.encode(lastName));
		subUrl.append("&email=").append(Uri.encode(email));
		subUrl.append("&CODE_VERSION=1.0&DB_VERSION=1.1");
		return subUrl.toString(); 
	}
	
	/**
	 * Sends the five stored keys plus the caller's master and appointment keys unencoded; only
	 * CODE_VERSION is added, with no DB_VERSION.
	 */
	public String getNetworkingAppointment(String masterKey, String appointKey) {
		StringBuilder subUrl = new StringBuilder();
		subUrl.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		subUrl.append("networking_appointment_status");
		
		subUrl.append("&show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
		subUrl.append("&client_key=").append(KeyKeeper.getInstance(applicationContext).getClientKey());
		subUrl.append("&user_key=").append(KeyKeeper.getInstance(applicationContext).getUserKey());
		subUrl.append("&device_key=").append(KeyKeeper.getInstance(applicationContext).getDeviceID());
		subUrl.append("&application_key=").append(KeyKeeper.getInstance(applicationContext).getApplicationKey());
		
		subUrl.append("&master_key=").append(masterKey);
		subUrl.append("&appoint_key=").append(appointKey);
		subUrl.append("&CODE_VERSION=1.0");
		return subUrl.toString(); 
   }
	
	public String getRenderEngine(String dkey, String masterKey, String appointKey, String plannerKey) {
		String page = "/modules/networking/networking_planner_appointment.cfm";
		// Uri.encode also escapes slashes, so the page path is sent as
		// "%2Fmodules%2Fnetworking%2Fnetworking_planner_appointment.cfm" inside a single page
		// parameter.
		String encodedPage = Uri.encode(page);
		
		StringBuilder subUrl = new StringBuilder();
		subUrl.append(WebServices.getInstance(applicationContext).getServer());
		// The path ends in "?" and every pair, method included, is prefixed with "&", so the query
		// reads "?&method=get_page&user_key=…".
		subUrl.append("/webservices/eshow/mobile_render_engine.cfc?");		
		subUrl.append("&").append("method=").append("get_page");			
		subUrl.append("&").append("user_key=").append(KeyKeeper.getInstance(applicationContext).getUserKey());
		subUrl.append("&").append("show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
		subUrl.append("&").append("dkey=").append(dkey);	
		
		subUrl.append("&").append("master_Key=").append(masterKey);
		subUrl.append("&").append("appoint_Key=").append(appointKey);
		subUrl.append("&").append("page=").append(encodedPage);
		
		// The planner_key pair is left out entirely when no planner key is given, rather than sent
		// as "null".
		if (plannerKey != null) {
			subUrl.append("&").append("planner_key=").append(plannerKey);
		}
		
		return subUrl.toString(); 
   }
	
	public String getRenderEngineSend(String dkey, String masterKey, String appointKey, String plannerKey) {
		String page = "/modules/networking/networking_planner_appointment.cfm";
		String encodedPage = Uri.encode(page);
		
		StringBuilder subUrl = new StringBuilder();
		subUrl.append(WebServices.getInstance(applicationContext).getServer());
		subUrl.append("/webservices/eshow/mobile_render_engine.cfc?");		
		// Identical to getRenderEngine except that the method is post_page; the two must be kept
		// in step if parameters change.
		subUrl.append("&").append("method=").append("post_page");			
		subUrl.append("&").append("user_key=").append(KeyKeeper.getInstance(applicationContext).getUserKey());
		subUrl.append("&").append("show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
		subUrl.append("&").append("dkey=").append(dkey);	
		
		subUrl.append("&").append("master_Key=").append(masterKey);
		subUrl.append("&").append("appoint_Key=").append(appointKey);
		subUrl.append("&").append("page=").append(encodedPage);
		
		if (plannerKey != null) {
			subUrl.append("&").append("planner_key=").append(plannerKey);
		}
		
		return subUrl.toString(); 
   }

	/**
	 * Builds the sql_execute endpoint with only the client and user keys; any statement has to be
	 * supplied by the caller outside this URL.
	 */
	public String cloudCommunication(){
		StringBuilder subUrl = new StringBuilder();
		subUrl.append(WebServices.getInstance(applicationContext).getWebServicesDomainName());
		subUrl.append("sql_execute");
		subUrl.append("&client_key=").append(KeyKeeper.getInstance(applicationContext).getClientKey());
		subUrl.append("&user_key=").append(KeyKeeper.getInstance(applicationContext).getUserKey());
		return subUrl.toString();
	}
	
	/**
	 * Uses the server base and the networking_services path; the exhibitor key from the caller is
	 * appended unencoded after the stored show key.
	 */
	public String getAppointmentForBoothStaff(String exhibitorKey){
		StringBuilder subUrl = new StringBuilder();
		subUrl.append(WebServices.getInstance(applicationContext).getServer());
		subUrl.append("/webservices/eshow/networking_services.cfc?");
		subUrl.append("method=");
		subUrl.append("get_exhibitor_appointments");
		subUrl.append("&show_key=").append(KeyKeeper.getInstance(applicationContext).getShowKey());
		subUrl.append("&exhibitor_key=").append(exhibitorKey);
		return subUrl.toString();
	}
		
}
