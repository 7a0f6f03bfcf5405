package com.zalnorex.tools.oauth;

import java.io.IOException;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;

import org.apache.http.client.methods.HttpPost;

/**
 * The Class Authentification.
 */
public class Authentification {

	/** The instance. */
	public static Authentification instance;

	/** The consumer key. */
	private String consumerKey;

	/** The consumer secret. */
	private String consumerSecret;

	/**
	 * Instantiates a new authentification.
	 */
	private Authentification() {
		setConsumerKey(null);
		setConsumerSecret(null);
	}

	/**
	 * Gets the single instance of Authentification.
	 * 
	 * @param ConsumerKey
	 *            the consumer key
	 * @param ConsumerSecret
	 *            the consumer secret
	 * @return single instance of Authentification
	 */
	public static synchronized Authentification getInstance(
			String ConsumerKey, String ConsumerSecret) {
		// One shared instance; every call with keys overwrites the keys seen by all earlier
		// holders of it.
		if (instance == null) {
			instance = new Authentification();
		}

		instance.setConsumerKey(ConsumerKey);
		instance.setConsumerSecret(ConsumerSecret);

		return instance;
	}

	/**
	 * Gets the single instance of Authentification.
	 * 
	 * @return single instance of Authentification
	 * @throws NoTokenException
	 *             the no token exception
	 */
	public static synchronized Authentification getInstance()
			throws NoTokenException {
		// The no-argument form only works after the keyed form has been called at least once.
		if (instance == null) {
			throw new NoTokenException();
		}

		return instance;
	}

	/**
	 * Gets the consumer key.
	 * 
	 * @return the consumer key
	 */
	public String getConsumerKey() {
		return consumerKey;
	}

	/**
	 * Sets the consumer key.
	 * 
	 * @param consumerKey
	 *            the new consumer key
	 */
	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	/**
	 * Gets the consumer secret.
	 * 
	 * @return the consumer secret
	 */
	public String getConsumerSecret() {
		return consumerSecret;
	}

	/**
	 * Sets the consumer secret.
	 * 
	 * @param consumerSecret
	 *            the new consumer secret
	 */
	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	/**
	 * Sign post.
	 * 
	 * @param request
	 *            the request
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws OAuthMessageSignerException
	 *             the o auth message signer exception
	 * @throws OAuthExpectationFailedException
	 *             the o auth expectation failed exception
	 * @throws OAuthCommunicationException
	 *             the o auth communication exception
	 */
	public void signPost(HttpPost request) throws IOException,
			OAuthMessageSignerException, OAuthExpectationFailedException,
			OAuthCommunicationException {
		// A fresh consumer per call, so nothing carries between requests.
		OAuthConsumer consumer = new CommonsHttpOAuthConsumer(consumerKey,
				consumerSecret);
		consumer.setSendEmptyTokens(true);
		// Signs with an empty token and secret (two-legged OAuth); setSendEmptyTokens keeps the
		// empty oauth_token in the signed parameters.
		consumer.setTokenWithSecret("", "");
		// Adds the signature to the request in place; the request is not sent here.
		consumer.sign(request);
	}
}
