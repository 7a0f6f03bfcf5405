/*
 * Sends HTTP POSTs to a fixed URL and returns the response body as UTF-8 text, or null on failure.
 * It can send either a URL-encoded form built from pairs added with addParam, or a multipart
 * upload of one file. Each sendRequest variant creates its own client, clears the stored result
 * and shuts down the connection manager in finally. Only the no-argument variant sends the added
 * pairs. Both variants read the body through convertStreamToString.
 */
package com.zalnorex.hippopotamus.http;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpPostRequest 
{
	private final String url;
	/**
	 * Pairs are kept in the order added, each as a [name, value] array. The list persists across
	 * sends.
	 */
	private final ArrayList<String[]> params = new ArrayList<String[]>();
	
	private InputStream 							content;
	private HttpPost 				    		    httpPost;
	private DefaultHttpClient 						httpClient;
	private ArrayList<NameValuePair>		 		pairs;
	
	private String 									contentString;

	
	
	/******************************** METHODES ************************************************/
	/******************************************************************************************/
	
	public HttpPostRequest(String url)
	{
		this.url = url;
	}
		
	public String getUrl() 
	{
		return this.url;
	}
	
	public void addParam(String paramName, String paramValue)
	{
		String[] param = new String[2];
		param[0] = paramName;
		param[1] = paramValue;
		params.add(param);
	}
	
	/**
	 * Each line read gets "\n" appended, whatever line ending the server used. An empty body gives
	 * "".
	 */
	private String convertStreamToString(InputStream is) 
	{
	    StringBuilder sb = new StringBuilder();

	    try 
	    {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));    
	        String line = null;
	        
	        while((line = reader.readLine()) != null)
	        {
	        	sb.append(line + "\n");
	        }
	    } 
	    catch (IOException e) 
	    {
			Log.e("CONVERT STREAM TO STRING", "convertStreamToString", e);
			// A body cut off while reading is no answer.
			return null;
		}
	    finally 
	    {
	        try 
	        {
	        	is.close();
	        } 
	        catch (IOException e) 
	        {        
	        	Log.e("CONVERT STREAM TO STRING", "convertStreamToString2", e);
			}
	    }
	    
	    
	    return sb.toString();
	}
	
	
	public String sendRequest()
	{
		// No timeouts are set on these empty params, whereas the multipart variant sets a read
		// timeout.
		HttpParams myParams = new BasicHttpParams();
		httpClient = new DefaultHttpClient(myParams);
		contentString = null;
		
		httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		
		
		// A new list on every call, so pairs from an earlier send are not carried over twice.
		pairs = new ArrayList<NameValuePair>();
		Iterator<String[]> i = params.iterator();
		
		while(i.hasNext())
		{
			final String[] param = i.next();
			
			try 
			{
				// If building a pair throws UnsupportedEncodingException, that pair is left out
				// and the others are still sent.
				pairs.add(new BasicNameValuePair(param[0], new String(param[1].getBytes("UTF-8"), "UTF-8")));
			} 
			catch (UnsupportedEncodingException e1) 
			{
				e1.printStackTrace();
			}			
		}

		
		try 
		{
			// UrlEncodedFormEntity percent-encodes with UTF-8. For example, the pairs (n, "a b")
			// and (x, "&") become the body "n=a+b&x=%26".
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
			content = entity.getContent();
			contentString = convertStreamToString(content);
		
		} 
		catch (UnsupportedEncodingException uee) 
		{
			Log.e("SERVER REQUEST", "sendRequest1", uee);
		} 
		catch (IOException ioe) 
		{
			Log.e("SERVER REQUEST", "sendRequest2", ioe);
		} 
		catch (IllegalStateException ise) 
		{
			Log.e("SERVER REQUEST", "sendRequest3", ise);
		}		
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		// Null after a failure.
		return contentString;
	}
	
	
	
	/**
	 * paramName is the multipart field name and imgPath is the file to upload. The part is
	 * labelled image/jpeg whatever the file holds. Pairs added with addParam are not sent here.
	 */
	public String sendRequest(final String paramName, final String imgPath)
	{
		this.httpClient = new DefaultHttpClient();
		this.contentString = null;

		final HttpParams myParams = this.httpClient.getParams();
		this.httpPost = new HttpPost(this.url);
		// myParams is the client's own parameter object, so setting it after the client is created
		// still applies. The value 60000 ms lets a read wait 60 seconds for data before timing
		// out.
		HttpConnectionParams.setSoTimeout(myParams, 60000);		
		// The header names the boundary that the entity writes, "---boundary---".
		this.httpPost.setHeader("Content-Type", "multipart/form-data; boundary=---boundary---");

		final File file = new File(imgPath);
		// The boundary passed here matches the one in the header set above. UTF-8 is used for the
		// part headers, such as the field name and file name.
		MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, "---boundary---", Charset.forName("UTF-8"));
		// The file is read when the request is sent, so a missing path surfaces as an IOException
		// that is logged, not thrown, and the answer is null.
		reqEntity.addPart(paramName, new FileBody(file, "image/jpeg"));

		try 
		{
			this.httpPost.setEntity(reqEntity);

			final HttpResponse response = this.httpClient.execute(this.httpPost);
			final HttpEntity resEntity = response.getEntity();
			// A response with no entity leaves contentString null, the same as a failure.
			if (resEntity != null)
			{
				this.content = resEntity.getContent();
				this.contentString = this.convertStreamToString(this.content);
			}
		} 
		catch (ClientProtocolException e)
		{
			e.printStackTrace();
		} 
		catch (IllegalStateException e) 
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			this.httpClient.getConnectionManager().shutdown();
		}
		return this.contentString;		
	}
	

	
}
