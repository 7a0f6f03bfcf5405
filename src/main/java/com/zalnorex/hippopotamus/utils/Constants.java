/*
 * Shared settings: service URLs that JVM system properties can override, with built-in defaults;
 * the session token placed in every SOAP request; and keys for tracking parameters and preference
 * files.
 */
package com.zalnorex.hippopotamus.utils;

public class Constants {
	public static String VALID_CODES = "";
	
	public static final String URL_WS = System.getProperty("hippo.url.ws", "http://soap.example/nl/jsp/soaprouter.jsp");
	public static final String MARVELLOUS_SESSION_URL = System.getProperty("hippo.url.session", "https://tracking.example/app/visite.php");
	public static final String CHEWINGCOM_URL = System.getProperty("hippo.url.discounts", "http://discounts.example/index.php");
	
	public static final String CREDENTIALS = "YOUR_SESSION_TOKEN";

    /**
     * Parameter names for tracking requests; CONST_MID is also the SharedPreferences key where
     * Tracker stores the session id.
     */
    public static final String CONST_TS = "ts";
    public static final String CONST_IPHONE_ID = "iphoneid";
    public static final String CONST_MID = "mid";
    public static final String CONST_DATA = "datas";
    public static final String CONST_PAGE = "page";
    
    public static final String APP_SETTINGS = "appSettings";
    public static final String APP_LOGIN = "appLogin";
}
