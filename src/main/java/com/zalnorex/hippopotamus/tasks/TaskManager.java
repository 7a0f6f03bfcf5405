/*
 * Runs a batch of Task objects in order on one AsyncTask background thread. Each task either posts
 * a SOAP envelope to the web service or sends an HTTP GET for discounts, then hands the reply to
 * XMLParser. After a task finishes, publishProgress passes it to the UI thread, where its
 * listener's notifyTaskCompleted runs. The first error string returned from doInBackground stops
 * the remaining tasks and goes through onPostExecute to the listener of the task being processed
 * at that moment. The singleton keeps the last Context given to getInstance, and every parser is
 * built with it.
 */
package com.zalnorex.hippopotamus.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalnorex.hippopotamus.http.HttpGetRequest;
import com.zalnorex.hippopotamus.parser.XMLParser;
import com.zalnorex.hippopotamus.utils.Constants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskManager {
	public static final String TASK_DONE = "task_all_done";
	public static final String TASK_ERROR = "task_error";
	
	/**
	 * Type strings matched against Task.type in doInBackground; a task with any other type is
	 * skipped without a callback.
	 */
	public static final String TASK_GET_IDENTIFICATION = "task_get_identification";
	public static final String TASK_GET_RESTAURANTS = "task_get_restaurants";
	public static final String TASK_PASSWORD_RECOVERY = "task_pwd_recovery";
	public static final String TASK_GET_DISCOUNTS = "task_get_discounts";
	
	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	static TaskManager _instance = null;
	
	private Context ctx;
	
	private TaskManager() {
		
	}
	
	/**
	 * Replaces the stored Context on every call, so parsers created afterwards use the newest
	 * caller's Context, including parsers in a batch that is already running.
	 */
	public static TaskManager getInstance(Context context) {
		if(_instance == null)
			_instance = new TaskManager();
		
		_instance.ctx = context;
		
		return _instance;
	}
	
	/**
	 * Each call starts a new MainTask, since an AsyncTask instance can be executed only once;
	 * tasks within one call run in the order given.
	 */
	public void execute(Task... tasks) {
		new MainTask().execute(tasks);
	}
	
	// Échappe les caractères spéciaux XML d'une valeur saisie par l'utilisateur
	private static String escapeXml(Object value) {
		// String.valueOf turns null into the text "null" before encoding; htmlEncode replaces <,
		// >, & and quotes with entities, so a password a"b is sent as a&quot;b and stays inside
		// its attribute.
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * The String result is an error message, or null when no task aborted; progress values are the
	 * finished Task objects.
	 */
	class MainTask extends AsyncTask<Task, Task, String> {
		
		/**
		 * The task being processed. onPostExecute reads it to pick the listener for an error, and
		 * that listener belongs to the failing task because the loop returns inside that task's
		 * iteration.
		 */
		Task mCurrentTask;
		
		@Override
		protected String doInBackground(Task... tasks) {
			// Holds the parser's message for identification and password recovery; null means
			// success.
			String error;
			
			for (int i = 0, l = tasks.length; i < l; i++) {
				mCurrentTask = tasks[i];
				
				// This check applies to every task type. An empty string in either argument ends
				// the whole batch with this message, while null arguments pass because only ""
				// matches. Example: for [identification("a@b", ""), restaurants] the batch stops
				// at the first task and the restaurants task never runs.
				if("".equals(tasks[i].arg1) || "".equals(tasks[i].arg2)) {
					// Un champs est vide pas la peine d'aller plus loin
					return "Login or password missing"; 
				}
				
				if(	TASK_GET_IDENTIFICATION.equals(tasks[i].type) ) {

					//Enveloppe SOAP de login
					String soapEnvelop = "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:flo:carte\"><SOAP-ENV:Header /><SOAP-ENV:Body><urn:identification><urn:sessiontoken>"
					+ Constants.CREDENTIALS
					+ "</urn:sessiontoken><urn:Account><account email=\""
					+ escapeXml(tasks[i].arg1)
					+ "\" password=\""
					+ escapeXml(tasks[i].arg2)
					+ "\" /></urn:Account></urn:identification></SOAP-ENV:Body></SOAP-ENV:Envelope>";
					
					// Logs only the email; the password is printed as asterisks.
					System.out.println("<urn:Account><account email=\"" + tasks[i].arg1
							+ "\" password=\"****"
							+ "\" /></urn:Account>");
					
					// Any exception, from building the URL through parsing, lands in the catch
					// below and ends the batch with the generic message.
					try {
						
						//Paramètre le type de la requete
						URL ws_url = new URL(Constants.URL_WS);
						// A new connection is opened for each task; nothing is shared between
						// iterations.
						HttpURLConnection hucon = (HttpURLConnection) ws_url.openConnection();
						hucon.setRequestMethod("POST");
						// Output must be enabled before getOutputStream, or that call throws and
						// the catch returns the web service error.
						hucon.setDoOutput(true);
						hucon.setDoInput(true);
						hucon.setUseCaches(false);
						hucon.setRequestProperty("Content-Type",
								"text/xml; charset=utf-8");
						// This SOAPAction value names the identification operation and matches the
						// urn:identification element in the body.
						hucon.setRequestProperty("Soapaction",
								"flo:carte#identification");
						// The length counts encoded bytes, not characters, so an accented letter
						// in the email adds more than one; it has to match the bytes written
						// below.
						hucon.setRequestProperty("Content-Length", "" + soapEnvelop.getBytes().length);
						OutputStream soap_os = hucon.getOutputStream();
						soap_os.write(soapEnvelop.getBytes());
						soap_os.flush();
						// Closing the stream completes the request body before getResponseCode
						// reads the reply.
						soap_os.close();

						// HTTP_BAD_REQUEST is 400, so any 4xx or 5xx status, such as 500, ends the
						// batch with this message; lower codes go on to parsing.
						if (hucon.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
							System.out.println("Error calling WS_Hippo");
							return "Erreur de WebServices";
						} else {
							InputStream soap_response_is = hucon.getInputStream();
							XMLParser parser = new XMLParser(ctx);

                            // parseIdentificationXML returns null on success; any other value is
                            // returned unchanged as the batch result.
                            error = parser.parseIdentificationXML(soap_response_is);
                            if(error != null) {
                                return error;
                            } else {
                                // The listener hears of completion only on success, and the loop
                                // then moves on to the next task.
                                publishProgress(mCurrentTask);
                            }
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e.toString());
						System.out.println("Error calling WS_Hippo");
						return "Erreur de WebServices";
					}
				} else if( TASK_GET_RESTAURANTS.equals(tasks[i].type) ) {
					// Only the session token is sent; arg1 and arg2 are not read here, though the
					// empty-argument check above still applies to them.
					String soapEnvelop = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:flo:carte\"><soapenv:Header/><soapenv:Body><urn:getRestaurants><urn:sessiontoken>"
					+ Constants.CREDENTIALS
					+ "</urn:sessiontoken></urn:getRestaurants></soapenv:Body></soapenv:Envelope>"; 
					
					System.out.println("<urn:getRestaurants></urn:getRestaurants>");
					
					try {
						
						URL ws_url = new URL(Constants.URL_WS);
						HttpURLConnection hucon = (HttpURLConnection) ws_url.openConnection();
						hucon.setRequestMethod("POST");
						hucon.setDoOutput(true);
						hucon.setDoInput(true);
						hucon.setUseCaches(false);
						hucon.setRequestProperty("Content-Type",
								"text/xml; charset=utf-8");
						hucon.setRequestProperty("Soapaction",
								"flo:carte#getRestaurants");
						hucon.setRequestProperty("Content-Length", "" + soapEnvelop.getBytes().length);
						OutputStream soap_os = hucon.getOutputStream();
						soap_os.write(soapEnvelop.getBytes());
						soap_os.flush();
						soap_os.close();
						
						if (hucon.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
							System.out.println("Error calling WS_Hippo");
						} else {
							InputStream soap_response_is = hucon.getInputStream();
							XMLParser parser = new XMLParser(ctx);

                            // The parser's return value is not checked in this branch.
                            parser.parseRestaurantsXML(soap_response_is);
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e.toString());
						System.out.println("Error calling WS_Hippo");
					}
					// This runs whether or not the request or the parsing failed, so
					// notifyTaskCompleted fires even after a 500 status or an exception, and the
					// batch continues.
					publishProgress(mCurrentTask);
				} else if( TASK_PASSWORD_RECOVERY.equals(tasks[i].type) ) {
					// The email is escaped like the login fields; arg2 is not sent, yet an empty
					// arg2 still aborts the batch through the check above.
					String soapEnvelop = "<?xml version=\"1.0\"?>\n" +
                            "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:urn=\"urn:flo:carte\">\n" +
                            "<soapenv:Header/>\n" +
                            "<soapenv:Body>\n" +
                            "<urn:forgottenPassword>\n" +
                            "<urn:sessiontoken>"+Constants.CREDENTIALS+"</urn:sessiontoken>\n" +
                            "<urn:email>"+escapeXml(tasks[i].arg1)+"</urn:email></urn:forgottenPassword>\n" +
                            "</soapenv:Body>\n" +
                            "</soapenv:Envelope>";

					
					System.out.println("<urn:forgottenPassword></urn:forgottenPassword>");
					
					try {
						
						URL ws_url = new URL(Constants.URL_WS);
						HttpURLConnection hucon = (HttpURLConnection) ws_url.openConnection();
						hucon.setRequestMethod("POST");
						hucon.setDoOutput(true);
						hucon.setDoInput(true);
						hucon.setUseCaches(false);
						hucon.setRequestProperty("Content-Type",
								"text/xml; charset=utf-8");
						hucon.setRequestProperty("Soapaction",
								"flo:carte#forgottenPassword");
						hucon.setRequestProperty("Content-Length", "" + soapEnvelop.getBytes().length);
						OutputStream soap_os = hucon.getOutputStream();
						soap_os.write(soapEnvelop.getBytes());
						soap_os.flush();
						soap_os.close();
						
						// Same failure rule as identification: a status of 400 or more, or any
						// exception below, aborts the remaining tasks.
						if (hucon.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
							System.out.println("Error calling WS_Hippo");
							return "Erreur de WebServices";
						} else {
							InputStream soap_response_is = hucon.getInputStream();
							XMLParser parser = new XMLParser(ctx);

                            // A non-null message from parseForgottenPasswordXML ends the batch and
                            // reaches this task's listener through onPostExecute.
                            error = parser.parseForgottenPasswordXML(soap_response_is);
                            if(error != null) {
                                return error;
                            } else {
                                publishProgress(mCurrentTask);
                            }
						}
					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e.toString());
						System.out.println("Error calling WS_Hippo");
						return "Erreur de WebServices";
					}
				} else if( TASK_GET_DISCOUNTS.equals(tasks[i].type) ) {
					try {
						// Discounts use a plain GET with c=fidpromo and a=mobile to a separate URL
						// instead of SOAP, and no session token is sent.
						HttpGetRequest request = new HttpGetRequest(Constants.CHEWINGCOM_URL);
						request.addParam("c", "fidpromo");
						request.addParam("a", "mobile");
						String response = request.sendRequest();
						// A null or empty body skips parsing, but the task is still reported
						// completed below.
						if(response != null && response.length() > 0) {
							XMLParser parser = new XMLParser(ctx);
		
							// Turns the response text back into bytes with the default charset so
							// the parser can read it as a stream.
							ByteArrayInputStream bais = new ByteArrayInputStream(response.getBytes());
							parser.parseDiscountsXML(bais);
						}

					} catch (Exception e) {
						e.printStackTrace();
						System.out.println(e.toString());
						System.out.println("Error calling discounts");
					}
					// As with restaurants, failures here never end the batch.
					publishProgress(mCurrentTask);
				}
			}
			
			// A null result means no task aborted, so onPostExecute calls no listener.
			return null;
		}
		
		/**
		 * Runs on the UI thread. Every publishProgress call passes one task, so only index 0 is
		 * read, and a task without a listener is skipped.
		 */
		protected void onProgressUpdate (Task... task) {
			if(task[0] != null && task[0].listener != null)
				task[0].listener.notifyTaskCompleted(task[0]);
		}
		
		/**
		 * Runs on the UI thread after doInBackground, and AsyncTask makes the last value written
		 * to mCurrentTask visible here; a null result or a missing listener means no call.
		 */
		protected void onPostExecute(String result) {
			if(result != null && mCurrentTask != null && mCurrentTask.listener != null) 
				mCurrentTask.listener.notifyTaskError(result);
		}
	}
}
