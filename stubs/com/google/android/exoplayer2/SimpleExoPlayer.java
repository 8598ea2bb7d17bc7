// Stand-in for ExoPlayer's SimpleExoPlayer: hands the playback on to android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

public class SimpleExoPlayer {

	private final MediaPlayer player = new MediaPlayer();
	private boolean prepared, playWhenReady;

	public static final class Builder {
		public Builder(Context context) {
		}

		public SimpleExoPlayer build() {
			return new SimpleExoPlayer();
		}
	}

	private SimpleExoPlayer() {
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				prepared = true;
				if (playWhenReady)
					mp.start();
			}
		});
	}

	public void setMediaItem(MediaItem item) {
		stop(true);
		try {
			player.setDataSource(item.uri);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot open " + item.uri, e);
		}
	}

	/** Prepares without blocking, as the stream may take a while to open; play() starts once it is ready. */
	public void prepare() {
		player.prepareAsync();
	}

	public void play() {
		playWhenReady = true;
		if (prepared)
			player.start();
	}

	public void stop(boolean reset) {
		if (prepared)
			player.stop();
		prepared = playWhenReady = false;
		if (reset)
			player.reset();
	}

	public void release() {
		player.release();
	}
}
