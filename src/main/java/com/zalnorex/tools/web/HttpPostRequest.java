package com.zalnorex.tools.web;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts name/value pairs as a UTF-8 form to a web service and returns the response body.
 */
public class HttpPostRequest {

    private final String url;
    private final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public HttpPostRequest(String url) {
        this.url = url;
    }

    public void addParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    /**
     * Sends the params, with the application version, platform and device model as three more
     * form params.
     *
     * @return the response body
     * @throws WebServiceErrorException with the HTTP status when it isn't 200, or -1 when no answer came
     */
    public String sendRequest(String appVersion, String platform, String model) throws WebServiceErrorException {
        // Works on a copy so the three extra fields don't pile up in params when sendRequest is
        // called more than once on the same request.
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>(params);
        form.add(new BasicNameValuePair("appVersion", appVersion));
        form.add(new BasicNameValuePair("platform", platform));
        form.add(new BasicNameValuePair("model", model));
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
            // A new client on every call; the calling thread blocks until the answer or a failure.
            HttpResponse response = new DefaultHttpClient().execute(post);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpStatus.SC_OK) {
                throw new WebServiceErrorException(status);
            }
            // UTF-8 applies only when the response names no charset of its own.
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } catch (IOException e) {
            throw new WebServiceErrorException(-1);
        }
    }
}
