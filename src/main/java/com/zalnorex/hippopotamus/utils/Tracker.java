/*
 * Reports app usage to a tracking service over HTTP POST. sendTrackingSessionIdRequest calls
 * sendRequest directly on the calling thread with a timestamp and device id, and saves any
 * non-empty response as the session id in the appSettings preferences. sendTrackingRequestForView
 * posts the page, optional data, timestamp, device id and that session id on a background
 * TrackTask, and sends nothing until a session id is stored.
 */
package com.zalnorex.hippopotamus.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.zalnorex.hippopotamus.http.HttpPostRequest;

public class Tracker {

	
	public static void sendTrackingSessionIdRequest(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(Constants.APP_SETTINGS, Context.MODE_PRIVATE);
		final TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			
		//On s'identifie auprès du service de suivi
		HttpPostRequest request = new HttpPostRequest(Constants.MARVELLOUS_SESSION_URL);
		request.addParam(Constants.CONST_TS, "" + System.currentTimeMillis());
		// A device that reports no id sends the literal "fake", so all such devices share one id.
		request.addParam(Constants.CONST_IPHONE_ID, tManager.getDeviceId() != null ? tManager.getDeviceId() : "fake");
		
		String response = request.sendRequest();
		if(response != null && response.length() > 0) {
			//Si on a une session id valide, on l'enregistre dans les préférences
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(Constants.CONST_MID, response);
			// commit writes synchronously, so the id is stored before this method returns.
			editor.commit();
		}
	}
	
	public static void sendTrackingRequestForView(Context ctx, final String _view, final String _data) {
		SharedPreferences settings = ctx.getSharedPreferences(Constants.APP_SETTINGS, Context.MODE_PRIVATE);
		final TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		
		HttpPostRequest request = new HttpPostRequest(Constants.MARVELLOUS_SESSION_URL);
		
		if(_data != null) {
			request.addParam(Constants.CONST_DATA , _data);
		}
		
		request.addParam(Constants.CONST_PAGE , _view);
		request.addParam(Constants.CONST_TS, "" + System.currentTimeMillis());
		request.addParam(Constants.CONST_IPHONE_ID, tManager.getDeviceId() != null ? tManager.getDeviceId() : "fake");
		request.addParam(Constants.CONST_MID, settings.getString(Constants.CONST_MID, ""));
		
		//On ne tente un appel que si on a une "session id" du service de suivi
		if(!"".equals(settings.getString(Constants.CONST_MID, ""))) {
			new TrackTask().execute(request);
		}
	}
	
	/**
	 * Sends each request in turn on a background thread and ignores the responses.
	 */
	public static class TrackTask extends AsyncTask<HttpPostRequest, Void, Void> {
		@Override
		protected Void doInBackground(HttpPostRequest... requests) {
			for (HttpPostRequest request : requests) {
				request.sendRequest();
			}
			
			return null;
		}		
    }

}
