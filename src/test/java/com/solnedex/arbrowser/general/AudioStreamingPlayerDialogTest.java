package com.solnedex.arbrowser.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.fenrerix.app.FenrerixTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(FenrerixTestRunner.class)
public class AudioStreamingPlayerDialogTest {
	private static final String URL = "http://www.tvchannel.example/radio/directo.mp3";

	/** The dialog's views in tree order. */
	private static void views(View view, List<View> out) {
		out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				views(((ViewGroup) view).getChildAt(i), out);
	}

	@Test
	public void loadsPlaysPausesStopsReplaysAndCloses() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		List<Integer> told = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper(), message -> told.add(message.what));
		// portrait, landscape left, landscape right, tablet (portrait layout whatever the orientation)
		int[][] cases = { { 0, 0 }, { 1, 0 }, { 2, 0 }, { 2, 1 } };
		for (int[] c : cases) {
			String where = "orientation " + c[0] + (c[1] == 1 ? " tablet" : "");
			AudioStreamingPlayerDialog dialog = new AudioStreamingPlayerDialog(host, URL, c[0], handler, c[1] == 1);
			dialog.show();
			List<View> all = new ArrayList<>();
			views(dialog.getWindow().getDecorView(), all);
			List<Button> buttons = new ArrayList<>();
			TextView label = null;
			ProgressBar spinner = null;
			for (View v : all)
				if (v instanceof Button)
					buttons.add((Button) v);
				else if (v instanceof TextView)
					label = (TextView) v;
				else if (v instanceof ProgressBar)
					spinner = (ProgressBar) v;
			boolean right = c[0] == 2 && c[1] == 0; // stop above play
			Button play = buttons.get(right ? 1 : 0), stop = buttons.get(right ? 0 : 1), close = buttons.get(2);
			ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
			assertEquals(where, "Loading...", label.getText().toString());
			assertEquals(View.VISIBLE, spinner.getVisibility());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(where, State.STARTED, player.getState());
			assertEquals("Playing...", label.getText().toString());
			assertEquals(View.GONE, spinner.getVisibility());
			play.performClick();
			assertEquals(where, State.PAUSED, player.getState());
			assertEquals("Paused!", label.getText().toString());
			play.performClick();
			assertEquals(State.STARTED, player.getState());
			stop.performClick();
			assertEquals(State.STOPPED, player.getState());
			assertEquals(View.INVISIBLE, label.getVisibility());
			play.performClick();
			assertEquals(where, State.PREPARING, player.getState());
			assertEquals("Loading..", label.getText().toString());
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(State.STARTED, player.getState());
			assertEquals("Playing...", label.getText().toString());
			close.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(State.END, player.getState());
			assertEquals(where, List.of(0), told);
			assertFalse(dialog.isShowing());
			told.clear();
		}
		assertEquals(cases.length, players.size());
	}
}
