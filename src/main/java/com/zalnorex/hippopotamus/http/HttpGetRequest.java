/*
 * Sends an HTTP GET to a fixed base URL, with a query string built from name/value pairs, and
 * returns the response body as UTF-8 text. Callers add pairs with addParam and then call
 * sendRequest. Each call makes its own client and shuts down that client's connection manager when
 * the call ends. Errors are logged and give null. The pair list stays on the instance, so later
 * sends reuse every pair added so far.
 */
package com.zalnorex.hippopotamus.http;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class HttpGetRequest 
{
	private final String url;
	/**
	 * Pairs are kept in the order they were added, each as a two-slot array of name and value.
	 * Duplicate names are all sent.
	 */
	private final ArrayList<String[]> 			params = new ArrayList<String[]>();
	private InputStream 						content;
	private ArrayList<BasicNameValuePair> 		pairs;
	private DefaultHttpClient 					httpClient;
	private HttpGet 				    		httpGet;
	private String 								contentString;

	
	
	/******************************** METHODES ************************************************/
	/******************************************************************************************/
	public HttpGetRequest(final String url)
	{
		this.url = url;
	}
		
	public String getUrl() 
	{
		return this.url;
	}
	
	public void addParam(final String paramName, final String paramValue)
	{
		String param[] = new String[2];
		param[0] = paramName;
		param[1] = paramValue;
		params.add(param);
	}
	
	/**
	 * Each line read gets "\n" appended, so "a\r\nb" becomes "a\nb\n". An empty stream gives "".
	 */
	private String convertStreamToString(InputStream is) 
	{
	    final StringBuilder sb = new StringBuilder();

	    try 
	    {
	        final BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));    
	        String line = null;
	        
	        while((line = reader.readLine()) != null)
	        {
	        	sb.append(line + "\n");
	        }
	    } 
	    catch (IOException e) 
	    {
			Log.e("DEBUG", "convertStreamToString", e);
			// A body cut off while reading is no answer.
			return null;
		}
	    finally 
	    {
	        try 
	        {
	        	// Closes the stream even when reading failed.
	        	is.close();
	        } 
	        catch (IOException e) 
	        {        
	        	Log.e("DEBUG", "convertStreamToString2", e);
			}
	    }
	    
	    
	    return sb.toString();
	}
	
	
	public String sendRequest()
	{		
		httpClient = new DefaultHttpClient();
		// Cleared first so that a failed call returns null rather than the result of an earlier
		// call.
		contentString = null;
		
		String tmpURL = this.url + "?";
		final Iterator<String[]> i = params.iterator();
		
		while(i.hasNext())
		{
			final String param[] = i.next();
			// Names and values are URL-encoded (UTF-8), so '&', '=' or a space stay in the value.
			tmpURL += Uri.encode(param[0]) + "=" + Uri.encode(param[1]) + "&";
		}
		// drop the trailing '&' (or the '?' when there are no params)
		tmpURL = tmpURL.substring(0, tmpURL.length()-1);
		
		httpGet = new HttpGet(tmpURL);

		try 
		{		    
			final HttpResponse response = httpClient.execute(httpGet);
			final HttpEntity entity = response.getEntity();
			content = entity.getContent();

			// The body is read inside the try, before the finally block shuts the connection down.
			contentString = convertStreamToString(content);
		
		} 
		catch (UnsupportedEncodingException uee) 
		{
			Log.e("DEBUG", "sendRequest UnsupportedEncodingException", uee);
		} 
		catch (IOException ioe) 
		{
			Log.e("DEBUG", "sendRequest IOException", ioe);
		} 
		catch (IllegalStateException ise) 
		{
			Log.e("DEBUG", "sendRequest IllegalStateException", ise);
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		
		// Null after a failure.
		return contentString;
	}
	
	
}
