package com.zalnorex.tools.web;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe de gestion des requêtes HTTP
 */
public class WebService {
    public static enum WebServicesUrl{
        /**
         * Utilise l'URL de production
         */
        PROD,
        /**
         * Utilise l'URL de pré-production
         */
        PREPROD,
        /**
         * Utilise l'URL de test
         */
        TEST
    }

	private String mUrl_Prod = "http://";
	private String mUrl_PreProd = "http://";
	private String mUrl_Test = "http://";
	
	

    /**
     * The key of the parameter containing the request json array.
     */
    private static final String JSON_KEY = "jsonStream";

    /**
     * The key to uniquely identify the request in the JSON array.
     */
    private static final String KEY_REQUEST = "request";

    /**
     * The listener to call when a request has been completed.
     */
    private RequestListener listener = null;

    /**
     * The main web service component, handling http requests.
     */
    private static WebService instance = null;

    private String mUrl;

    /**
     * Retrieves the main web service component, handling http requests.
     */
    public static WebService getInstance(Context c) {
        // The context is not used; one shared instance serves every caller.
        if (instance == null) {
        	instance = new WebService();
        }
        return instance;
    }

    public void setUrls(String url_prod, String url_preprod, String url_test){
        mUrl_Prod = url_prod;
        mUrl_PreProd = url_preprod;
        mUrl_Test = url_test;
        // Setting the URLs always switches back to pre-production; call setMode after this to use
        // another target.
        setMode(WebServicesUrl.PREPROD);
    }


    public void setMode(WebServicesUrl mode){
        switch(mode){
            case PROD:
                mUrl = mUrl_Prod;
                break;
            case TEST:
                mUrl = mUrl_Test;
                break;
            case  PREPROD:
            default:
                mUrl = mUrl_PreProd;
                break;
        }
    }

    /**
     * The current task for retrieving data from the server. Can be null if there is no current task.
     */
    private AsyncTask<?, ?, ?> currentTask;

	/* Callback interface */
    public static interface RequestListener {

        public final static int REQUEST_JSON = 0;
        public final static int REQUEST_ERROR = -99;

        /**
         * Called when the http request has been executed and the result has been transfered in the given object.
         *
         * @param requestCode the type of request that has been completed.
         * @param result      the result of the request. Can be a String or a WebServiceErrorException if there was an error.
         */
        void onRequestcompleted(int requestCode, Object result);
    }

    /**
     * Executes an http request. The listener will be notified only if the listener is not null.
     */
    public void postJSONRequest(String request, String appVersion, String platform, String model, RequestListener listener) {
        try {
            // Replaces any earlier listener, so only the most recent caller receives the result.
            this.listener = listener;
            JSONObject jsonRequest = new JSONObject();
            jsonRequest.put(KEY_REQUEST, request);
            postJSON(jsonRequest, appVersion, platform, model);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Executes an http request. The listener will be notified only if the listener is not null.
     */
    public void postJSONRequest(String request, JSONObject data, String appVersion, String platform, String model, RequestListener listener) {
        try {
            this.listener = listener;
            // Changes the caller's object by adding the request key to it.
            data.put(KEY_REQUEST, request);
            postJSON(data, appVersion, platform, model);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Executes an http request. The listener will be notified only if the listener is not null.
     *
     * @param jsonRequest The request to send, wrapped in a json array.
     */
    private void postJSON(JSONObject jsonRequest, final String appVersion, final String platform, final String model) {
        // The request object is wrapped in a one-element JSON array and sent as the single form
        // parameter JSON_KEY.
        JSONArray requests = new JSONArray();
        requests.put(jsonRequest);
        // Cancels the previous request but keeps the listener that was just set.
        cancelTask(false);
        // The URL is read now, so a mode change later does not affect a request already started.
        this.currentTask = new QueryTask(appVersion,platform,model).execute(requests.toString(), mUrl);
    }

    /**
     * Cancels the possibly running task trying to get data from the server and removes the listener.
     */
    public void cancelTask() {
        cancelTask(true);
    }

	/* Helpers */

    /**
     * Cancels the previous web service call.
     *
     * @param removeListener true if the listener has to be removed, false if the previous calbalck must be preserved.
     */
    private void cancelTask(boolean removeListener) {
        if (removeListener) {
            listener = null;
        }

        // Only a running task is cancelled; a pending or finished one is left alone.
        if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING) {
            currentTask.cancel(true);
        }

    }

    /**
     * Removes the listener from this instance (use this method to remove the callback once your task, using the web service, has been cancelled).
     */
    public void removeListener() {
        listener = null;
    }

    /**
     * Task executing the query to the server.
     */
    private class QueryTask extends AsyncTask<String, Void, String> {

        /**
         * Indexes into execute's arguments: the JSON text first, then the URL.
         */
        private final static int PARAM_JSON = 0;
        private final static int PARAM_URL = 1;

        private WebServiceErrorException exception;
        
        String appVersion;
        String platform;
        String model;

        public QueryTask(String appVersion, String platform, String model) {
            this.appVersion = appVersion;
            this.platform = platform;
            this.model = model;
        }


        @Override
        protected String doInBackground(String... params) {
            HttpPostRequest req = new HttpPostRequest(params[PARAM_URL]);
            req.addParam(JSON_KEY, params[PARAM_JSON]);
            String s = null;
            try {
                s = req.sendRequest(appVersion,platform, model);
            } catch (WebServiceErrorException e) {
                // On error the result is null and onPostExecute reports this exception instead.
                this.exception = e;
            }
            return s;
        }


        @Override
        protected void onPostExecute(String result) {
            // A cancelled task never reaches onPostExecute, and a removed listener means the
            // result is dropped.
            if (WebService.this.listener != null) {
                if(exception == null){
                    WebService.this.listener.onRequestcompleted(RequestListener.REQUEST_JSON, result);
                }
                else{
                    WebService.this.listener.onRequestcompleted(RequestListener.REQUEST_ERROR, exception);
                }
            }
        }
    }


}
