/*
 * Drives AudioStreamingPlayerDialog through its buttons and checks three things: the shadow
 * MediaPlayer state, the status label, and the message sent to the caller's handler.
 * ShadowMediaPlayer's create listener collects every player the dialogs build. The main looper is
 * idled after each step whose effect is posted, such as preparation finishing or the dialog
 * closing. find() walks each dialog's view tree to pick out its three buttons and its status
 * label. The first test repeats one scenario per orientation and tablet pair; the second covers a
 * play click during preparation, the back key and a playback error.
 */
package com.solnedex.arbrowser.general;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.*;
import android.view.*;
import android.widget.*;

import es.fenrerix.app.FenrerixTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.*;

@RunWith(FenrerixTestRunner.class)
public class AudioStreamingPlayerDialogTest {
	private static final String URL = "http://www.tvchannel.example/radio/directo.mp3";
	/**
	 * Filled by find() in tree order and cleared before each dialog is searched. Index 2 is the
	 * close button in every layout tested.
	 */
	private final List<Button> buttons = new ArrayList<>();
	private TextView label;

	private void find(View view) {
		// Button is tested before TextView because Button extends TextView; the reverse order
		// would file every button as the label. label keeps the last plain TextView met.
		if (view instanceof Button)
			buttons.add((Button) view);
		else if (view instanceof TextView)
			label = (TextView) view;
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				find(((ViewGroup) view).getChildAt(i));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void loadsPlaysPausesStopsReplaysAndCloses() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The duration is 600000 ms with no preparation delay. Preparing finishes on the next
		// looper idle, so the label still shows the loading text until idle.run().
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
		List<MediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		List<Integer> told = new ArrayList<>();
		// Collects message.what of every message the dialog sends. Each dialog is expected to send
		// exactly one, with what 0, when it closes.
		Handler handler = new Handler(Looper.getMainLooper(), message -> told.add(message.what));
		Runnable idle = () -> shadowOf(Looper.getMainLooper()).idle();
		// portrait, landscape left, landscape right, tablet (portrait layout whatever the orientation)
		for (int[] c : new int[][] { { 0, 0 }, { 1, 0 }, { 2, 0 }, { 2, 1 } }) {
			String where = "orientation " + c[0] + (c[1] == 1 ? " tablet" : "");
			// c[0] is the orientation code and c[1] the tablet flag.
			AudioStreamingPlayerDialog dialog = new AudioStreamingPlayerDialog(host, URL, c[0], handler, c[1] == 1);
			dialog.show();
			buttons.clear();
			find(dialog.getWindow().getDecorView());
			// Only the right-landscape phone layout puts stop before play in tree order; the
			// others list play, stop, close.
			boolean right = c[0] == 2 && c[1] == 0; // stop above play
			Button play = buttons.get(right ? 1 : 0), stop = buttons.get(right ? 0 : 1), close = buttons.get(2);
			// The dialog's own player is the last one created so far.
			ShadowMediaPlayer player = shadowOf(players.get(players.size() - 1));
			assertEquals(where, "Loading...", label.getText().toString());
			assertEquals(where, c[1] == 1 ? 46 : 24, label.getTextSize(), 0); // 23 or 12 sp at density 2
			idle.run();
			assertEquals(where, State.STARTED, player.getState());
			assertEquals("Playing...", label.getText().toString());
			// The play button toggles: the first click pauses a started stream and the second
			// resumes it.
			play.performClick();
			assertEquals(State.PAUSED, player.getState());
			assertEquals("Paused!", label.getText().toString());
			play.performClick();
			assertEquals(State.STARTED, player.getState());
			stop.performClick();
			assertEquals(State.STOPPED, player.getState());
			assertEquals(View.INVISIBLE, label.getVisibility());
			// After stop, play prepares the stream again instead of resuming it, and the label
			// returns to a loading text.
			play.performClick();
			assertEquals(State.PREPARING, player.getState());
			assertEquals("Loading..", label.getText().toString());
			idle.run();
			assertEquals(State.STARTED, player.getState());
			close.performClick();
			// The player is released only after the looper runs, so END is checked after idling.
			idle.run();
			assertEquals(State.END, player.getState());
			assertEquals(where, List.of(0), told);
			assertFalse(dialog.isShowing());
			// Cleared so that each dialog's single message is counted on its own.
			told.clear();
		}
	}

	@Test
	public void playWhilePreparingBackAndPlaybackErrors() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(600000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		List<Integer> told = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper(), message -> told.add(message.what));
		AudioStreamingPlayerDialog dialog = new AudioStreamingPlayerDialog(host, URL, 0, handler, false);
		dialog.show();
		ShadowMediaPlayer player = players.get(0);
		// as a device does, a call the player's state does not allow turns into a playback error
		player.setInvalidStateBehavior(InvalidStateBehavior.EMULATE);
		buttons.clear();
		find(dialog.getWindow().getDecorView());
		buttons.get(0).performClick(); // play/pause while the stream still prepares
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the stream has started and no toast appeared, so the early click caused no
		// error under EMULATE.
		assertEquals(State.STARTED, player.getState());
		assertNull(ShadowToast.getTextOfLatestToast());
		// back closes the dialog as its close button does
		dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling runs the posted close work before the player's END state and the handler message
		// are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(State.END, player.getState());
		assertEquals(List.of(0), told);
		assertFalse(dialog.isShowing());

		// a stream that fails while playing: the player is released, calling only what its error state allows
		new AudioStreamingPlayerDialog(host, URL, 0, handler, false).show();
		player = players.get(1);
		player.setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
		// Idling first means the stream is playing when the error arrives.
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's error listener gets MEDIA_ERROR_UNKNOWN with extra 0. It releases the
		// player and shows the toast checked next.
		player.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(State.END, player.getState());
		assertEquals("Unable to play file !", ShadowToast.getTextOfLatestToast());
	}
}
