package com.solnedex.arbrowser.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import es.fenrerix.app.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(FenrerixTestRunner.class)
public class TwitterManagerTest {

	@Test
	public void authorisesThenPostsOnceAndRefusesTheSameTextAgain() throws Exception {
		TestSupport.server();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		TwitterManager twitter = new TwitterManager(host);
		twitter.startTwitterPost("Ola dende o radar");
		assertEquals("Not valid twitter credentials !", ShadowToast.getTextOfLatestToast());

		twitter.setTwitterAppCredentials("ck", "cs", "arbrowser", "twitter");
		twitter.startTwitterPost("Ola dende o radar");
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		Uri authorize = browser.getData();
		assertEquals("https://api.twitter.com/oauth/authorize", authorize.buildUpon().clearQuery().toString());

		twitter.processAuthorizationCallback(new Intent(Intent.ACTION_VIEW, Uri.parse("arbrowser://twitter?oauth_token="
				+ authorize.getQueryParameter("oauth_token") + "&oauth_verifier=v1")));
		TestSupport.until(() -> "Succsesfully posted".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(host.getSharedPreferences("twitter_prefck", 0).getString("accessTokenToken", "").matches("\\d+-\\w+"));

		TwitterManager again = new TwitterManager(host);
		again.setTwitterAppCredentials("ck", "cs", "arbrowser", "twitter");
		again.startTwitterPost("Ola dende o radar");
		TestSupport.until(() -> "Failed to post, twitt already exist!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull("authorised again", shadowOf(host).getNextStartedActivity());
	}
}
