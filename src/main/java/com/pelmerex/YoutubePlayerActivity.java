/*
 * Plays a YouTube video in a full-screen activity, or opens a web link instead. onCreate reads the
 * gSourceVideo and gTarget extras. If there is no video but there is a target, it hands the target
 * to an ACTION_VIEW intent and closes. Otherwise ShowYoutubeVideo resolves the video link,
 * fetching it on a background thread when it comes from a resource URL. Back on the main thread,
 * it takes the link's last path segment as the video id and initializes the player view. The id is
 * stored in id_video before initialize is called, because onInitializationSuccess later reads it
 * to cue the video.
 */
package com.pelmerex;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import geoq.com.geoqsdk.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class YoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

	private String apikey;
	private String id_video;
	private Handler mHandler;

	boolean pausing = false;
	int finishTime = 5;
	
	MediaPlayer mediaPlayer;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	String urlTarget;
	
	private Intent myIntent = null;
	private YoutubePlayerActivity instance = null;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Stored so the nested task can pass this activity to initialize as its
		// OnInitializedListener.
		instance = this;
		
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_youtube);

		myIntent = getIntent();
		String gSourceVideo = myIntent.getStringExtra("gSourceVideo");
		urlTarget = myIntent.getStringExtra("gTarget");

		// A target containing /resource/ gets the advertising ID appended as a query, so
		// .../resource/7 becomes .../resource/7?isAdvertising=true&adId=<id>.
		if(null != urlTarget && urlTarget.indexOf("/resource/") != -1){
			String advertisingID = GeoQSDK.getInstance().getAdvertisingID();
			urlTarget += "?isAdvertising=true&adId=" + advertisingID;
		}

		if( (null == gSourceVideo || gSourceVideo.equals("")) && (null != urlTarget && !urlTarget.equals("") ) ){
			Uri webpage = Uri.parse(urlTarget);
			Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
			startActivity(intent);
			finish();
			return;
		}

		// With neither a video nor a target there is nothing to show, so the activity closes.
		if (null == gSourceVideo) {
			finish();
			return;
		}

		// Links containing 1.0/resource are fetched over the network to get the real link, and any
		// other link is used unchanged; params[1] tells doInBackground which mode applies.
		if (gSourceVideo.contains("1.0/resource")) {
			new ShowYoutubeVideo().execute(new String[] { gSourceVideo, "geoq-resource" });
		} else {
			new ShowYoutubeVideo().execute(new String[] { gSourceVideo, "direct" });
		}
		
	}

	public class ShowYoutubeVideo extends AsyncTask<String, Void, String> {

		private String urlfinal = null;

		@Override
		protected String doInBackground(String... params) {
			if (params[1].equals("geoq-resource")) {
				try {
					String actualURL = "";
					BufferedReader buffer = null;
					try {
						// The resource answers with the video link as plain text
						URL urlAux = new URL(params[0] + "?linkAsText=true");
						buffer = new BufferedReader(new InputStreamReader(urlAux.openStream()));
						String s = "";

						// Lines are joined with no separator, so a body split over lines a and b
						// gives ab.
						while ((s = buffer.readLine()) != null) {

							actualURL += s;
						}

					} catch (Exception ex) {
					} finally {
						try {
							if (buffer != null)
								buffer.close();
						} catch (IOException e) {
						}
					}
					// Read errors are swallowed above, so this can be partial text or an empty
					// string rather than null.
					urlfinal = actualURL;
				} catch (Exception ex) {
					return null;
				}
			} else {
				urlfinal = params[0];
			}

			return urlfinal;
		}

		@Override
		protected void onPostExecute(String videoUrl) {
			try {
				// The id is everything after the last slash, so .../watch/abc yields abc, and a
				// link with no slash is used whole. A null link throws here, and the catch leaves
				// the player uninitialized.
				id_video = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);
				apikey = myIntent.getStringExtra("youtube-apikey");			
				YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_player);
				// The result arrives through onInitializationSuccess or onInitializationFailure on
				// this activity.
				youTubeView.initialize(apikey, instance);
				
			    getWindow().setFormat(PixelFormat.UNKNOWN);  

			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult youTubeInitializationResult) {
		// The toast is shown and the activity stays open with no player.
		Toast.makeText(this, "Failured to Initialize!", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

		player.setPlayerStateChangeListener(playerStateChangeListener);
		player.setPlaybackEventListener(playbackEventListener);

		// cueVideo loads the video without starting playback; a restored player keeps its previous
		// state.
		if (!wasRestored) {
			player.cueVideo(id_video); 
		}

	}

	/**
	 * Both listeners are registered on success but react to no event.
	 */
	private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {

		@Override
		public void onBuffering(boolean isBuffering) {
		}

		@Override
		public void onPaused() {
		}

		@Override
		public void onPlaying() {
		}

		@Override
		public void onSeekTo(int newPositionMillis) {
		}

		@Override
		public void onStopped() {
		}
	};

	private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {

		@Override
		public void onAdStarted() {
		}

		@Override
		public void onError(YouTubePlayer.ErrorReason reason) {
		}

		@Override
		public void onLoaded(String videoId) {
		}

		@Override
		public void onLoading() {
		}

		@Override
		public void onVideoEnded() {
		}

		@Override
		public void onVideoStarted() {
		}
	};
	
	/**
	 * Its View parameter matches the signature of a layout onClick handler; it only closes the
	 * activity.
	 */
	public void cancelActivity(View view){		
		finish();
	}	
	
}
