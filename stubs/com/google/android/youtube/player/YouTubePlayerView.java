// Stand-in for the YouTube Android Player API's YouTubePlayerView: a plain view whose player only reports what is cued; the player service is not rebuilt.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

	public YouTubePlayerView(Context context) {
		super(context);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YouTubePlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Answers at once and accepts any non-empty key, unlike the YouTube API, which checks the key
	 * through the YouTube service.
	 */
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		if (developerKey == null || developerKey.isEmpty())
			listener.onInitializationFailure(this, YouTubeInitializationResult.INVALID_API_KEY);
		else
			listener.onInitializationSuccess(this, new Player(), false);
	}

	private static final class Player implements YouTubePlayer {
		private PlayerStateChangeListener stateListener;

		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		public void setPlaybackEventListener(PlaybackEventListener listener) {
		}

		public void cueVideo(String videoId) {
			if (stateListener != null) {
				stateListener.onLoading();
				stateListener.onLoaded(videoId);
			}
		}
	}
}
