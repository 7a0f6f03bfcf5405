/*
 * Checks that Authentification refuses getInstance until it has a key and secret. It then signs an
 * HttpPost with an OAuth Authorization header that carries the consumer key and an HMAC-SHA1
 * signature. That signature must match one recomputed with Signpost under the same secret.
 */
package com.zalnorex.tools.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import oauth.signpost.OAuth;
import oauth.signpost.commonshttp.HttpRequestAdapter;
import oauth.signpost.http.HttpParameters;
import oauth.signpost.signature.HmacSha1MessageSigner;

import org.apache.http.client.methods.HttpPost;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthentificationTest {

	/**
	 * Recomputes the signature with an empty token secret, so only the consumer secret keys the
	 * HMAC. params must already hold every signed parameter.
	 */
	private static String sign(HttpPost post, HttpParameters params, String secret) throws Exception {
		HmacSha1MessageSigner signer = new HmacSha1MessageSigner();
		signer.setConsumerSecret(secret);
		signer.setTokenSecret("");
		return signer.sign(new HttpRequestAdapter(post), params);
	}

	@Test
	public void signsWithTheKeyAndSecretOnceTheyAreGiven() throws Exception {
		// Clears the shared instance, so the no-argument getInstance throws NoTokenException until
		// the two-argument call supplies key and secret.
		Authentification.instance = null;
		assertThrows(NoTokenException.class, Authentification::getInstance);
		Authentification.getInstance("hippo-key", "hippo-secret");
		HttpPost post = new HttpPost("http://127.0.0.1/api?x=1");
		Authentification.getInstance().signPost(post);
		HttpParameters params = OAuth.oauthHeaderToParamsMap(post.getFirstHeader("Authorization").getValue());
		assertEquals("hippo-key", params.getFirst("oauth_consumer_key"));
		// The signature is read percent-decoded and then removed, since it is computed over the
		// other parameters. The query param x=1 is added back because the signer includes it.
		String signature = params.getFirst("oauth_signature", true);
		params.remove("oauth_signature");
		params.put("x", "1");
		assertEquals(sign(post, params, "hippo-secret"), signature);
		// A different secret gives a different signature.
		assertNotEquals(sign(post, params, "other-secret"), signature);
	}
}
