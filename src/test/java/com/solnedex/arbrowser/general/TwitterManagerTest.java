/*
 * Tests TwitterManager's authorise-then-post flow against Robolectric's activity shadows, and
 * checks that none of its network connections open on the main thread. The default ProxySelector
 * is swapped for one that records each URI looked up on the main looper thread, then restored in
 * finally whatever the outcome. postTwice() first hits the refusal for missing credentials. It
 * then goes through browser authorisation, the callback and a successful post. Last, a second
 * manager posts the same text again.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import es.fenrerix.app.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.*;
import java.util.*;

@RunWith(FenrerixTestRunner.class)
public class TwitterManagerTest {

	@Test
	public void authorisesThenPostsOnceAndRefusesTheSameTextAgain() throws Exception {
		TestSupport.server();
		// Android refuses network access on the main thread: note every connection opened there
		List<URI> onMainThread = new ArrayList<>();
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// java.net connections ask the default ProxySelector which proxy to use when they
				// connect, so a lookup on the main looper thread marks a connection opened there.
				if (Looper.getMainLooper().isCurrentThread())
					onMainThread.add(uri);
				return system.select(uri);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
				system.connectFailed(uri, address, e);
			}
		});
		try {
			postTwice();
		} finally {
			ProxySelector.setDefault(system);
		}
		assertEquals(List.of(), onMainThread);
	}

	private void postTwice() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterManager twitter = new TwitterManager(host);
		twitter.startTwitterPost("Ola dende o radar");
		assertEquals("Not valid twitter credentials !", ShadowToast.getTextOfLatestToast());

		twitter.setTwitterAppCredentials("ck", "cs", "arbrowser", "twitter");
		twitter.startTwitterPost("Ola dende o radar");
		TestSupport.until(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri authorize = browser.getData();
		assertEquals("https://api.twitter.com/oauth/authorize", authorize.buildUpon().clearQuery().toString());

		twitter.processAuthorizationCallback(new Intent(Intent.ACTION_VIEW, Uri.parse("arbrowser://twitter?oauth_token="
				+ authorize.getQueryParameter("oauth_token") + "&oauth_verifier=v1")));
		TestSupport.until(() -> "Succsesfully posted".equals(ShadowToast.getTextOfLatestToast()));
		// The access token is stored in shared preferences as digits, a dash and word characters.
		assertTrue(host.getSharedPreferences("twitter_prefck", 0).getString("accessTokenToken", "").matches("\\d+-\\w+"));

		// A fresh manager with the same credentials posts without starting a browser, so the
		// stored token is reused. The duplicate text gets its own toast.
		TwitterManager again = new TwitterManager(host);
		again.setTwitterAppCredentials("ck", "cs", "arbrowser", "twitter");
		again.startTwitterPost("Ola dende o radar");
		TestSupport.until(() -> "Failed to post, twitt already exist!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull("authorised again", shadowOf(host).getNextStartedActivity());
	}
}
