/*
 * Robolectric tests for YoutubePlayerActivity, which is driven by the extras "youtube-apikey",
 * "gSourceVideo" and "gTarget". start injects a Cued listener into the activity's
 * playerStateChangeListener field before the lifecycle runs, so the tests can see which video id
 * the player loads. Cueing happens asynchronously, so the tests wait with TestSupport.until. The
 * cases cover a direct video link, a resource fetched from the local test server, a target-only
 * link opened in a viewer, and a missing API key.
 */
package com.pelmerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.android.youtube.player.YouTubePlayer;

import es.fenrerix.app.FenrerixTestRunner;
import es.fenrerix.app.TestSupport;
import geoq.com.geoqsdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(FenrerixTestRunner.class)
public class YoutubePlayerActivityTest {

	/** Takes the activity's place as the player's state listener and keeps the id the player loads. */
	static final class Cued implements YouTubePlayer.PlayerStateChangeListener {
		/**
		 * This stays null until the player reports onLoaded, and the tests wait on that change.
		 */
		String loaded;

		public void onLoaded(String videoId) { loaded = videoId; }
		public void onLoading() {}
		public void onAdStarted() {}
		public void onError(YouTubePlayer.ErrorReason reason) {}
		public void onVideoEnded() {}
		public void onVideoStarted() {}
	}

	/**
	 * JUnit creates a new test instance for each test method, so every test starts with loaded set
	 * to null.
	 */
	private final Cued cued = new Cued();

	private YoutubePlayerActivity start(Intent intent) {
		ActivityController<YoutubePlayerActivity> c = Robolectric.buildActivity(YoutubePlayerActivity.class, intent);
		// The field is replaced before setup(), so the activity's lifecycle already uses the
		// injected listener.
		ReflectionHelpers.setField(c.get(), "playerStateChangeListener", cued);
		return c.setup().get();
	}

	@Test
	public void directLinkCuesTheIdAfterTheLastSlashAndLeavesTheTarget() throws Exception {
		YoutubePlayerActivity a = start(new Intent().putExtra("youtube-apikey", "key")
				.putExtra("gSourceVideo", "https://www.youtube.example/watch/abc123")
				.putExtra("gTarget", "https://www.tvchannel.example/"));
		TestSupport.until(() -> cued.loaded != null);
		// The expected id is the text after the last slash of the watch link.
		assertEquals("abc123", cued.loaded);
		// When there is a video, gTarget is not opened and the activity stays open.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}

	@Test
	public void geoqResourceIsFetchedAsTextAndItsIdCued() throws Exception {
		// After TestSupport.server() starts, the localhost resource URL is fetched and its reply
		// supplies the id "def456".
		TestSupport.server();
		start(new Intent().putExtra("youtube-apikey", "key").putExtra("gSourceVideo", "http://localhost/1.0/resource/102"));
		TestSupport.until(() -> cued.loaded != null);
		assertEquals("def456", cued.loaded);
	}

	@Test
	public void targetAloneOpensWithActionViewAndFinishes() {
		YoutubePlayerActivity a = start(new Intent().putExtra("gTarget", "http://localhost/1.0/resource/101"));
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The opened URL carries isAdvertising=true and GeoQSDK's advertising id appended to the
		// target.
		assertEquals("http://localhost/1.0/resource/101?isAdvertising=true&adId=" + GeoQSDK.getInstance().getAdvertisingID(),
				view.getDataString());
		assertTrue(a.isFinishing());
		// An empty gSourceVideo counts as no video, so only the target is opened.
		a = start(new Intent().putExtra("gSourceVideo", "").putExtra("gTarget", "https://www.tvchannel.example/v/1"));
		assertEquals("https://www.tvchannel.example/v/1", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());
		a = start(new Intent()); // neither a video nor a target: nothing to show
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}

	@Test
	public void noKeyShowsTheFailureToastAndCloseFinishes() throws Exception {
		YoutubePlayerActivity a = start(new Intent().putExtra("gSourceVideo", "https://www.youtube.example/watch/abc123"));
		TestSupport.until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The asserted text must match the activity's toast exactly, character for character.
		assertEquals("Failured to Initialize!", ShadowToast.getTextOfLatestToast());
		assertNull(cued.loaded);
		assertFalse(a.isFinishing());
		a.findViewById(R.id.buttonClose).performClick();
		assertTrue(a.isFinishing());
	}
}
