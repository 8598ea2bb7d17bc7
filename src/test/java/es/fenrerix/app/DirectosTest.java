/*
 * Exercises the live tab Directos, the playback services servRepro and MusicPlayerService, and the
 * Radio and TV screens, using Robolectric's ShadowMediaPlayer. Stream URLs come from string
 * resources and are registered with the shadow player through stream() before a service sets them
 * as data source. The services record their state in the "perfil" preferences (playerOn,
 * idRadioPrefs), which play() polls and which Directos and TabActivity read to choose the selected
 * station. The buttons rGalega, rSonGalicia and rgMusica go with station ids 1, 2 and 3, and
 * selected() reports them in that order.
 */
package es.fenrerix.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** The live tab (Directos), the services that play a station, and the Radio and TV screens. */
@RunWith(FenrerixTestRunner.class)
public class DirectosTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Written by both services and read by Directos and TabActivity; mode 0 is MODE_PRIVATE.
	 */
	private final SharedPreferences perfil = app.getSharedPreferences("perfil", 0);

	/**
	 * ShadowMediaPlayer needs media info registered for a source before a player can use it; this
	 * one gives a duration of 1000 ms and no preparation delay, then returns the URL for
	 * assertions.
	 */
	private static String stream(int url) {
		String u = RuntimeEnvironment.getApplication().getString(url);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(u), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return u;
	}

	/**
	 * Selection of the three station buttons in id order; for example {false, true, false} means
	 * station 2, Son Galicia.
	 */
	private static boolean[] selected(Activity a) {
		return new boolean[] { a.findViewById(R.id.rGalega).isSelected(), a.findViewById(R.id.rSonGalicia).isSelected(),
				a.findViewById(R.id.rgMusica).isSelected() };
	}

	/**
	 * Starts servRepro with start id 1 and runs the main looper until the service has written
	 * playerOn true, since its playback starts asynchronously.
	 */
	private ServiceController<servRepro> play(Intent intent) throws Exception {
		ServiceController<servRepro> c = Robolectric.buildService(servRepro.class, intent).create().startCommand(0, 1);
		TestSupport.until(() -> perfil.getBoolean("playerOn", false));
		return c;
	}

	@Test
	public void playsStopsAndShowsTheStation() throws Exception {
		String url = stream(R.string.url_radio_songalicia);
		TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
		Directos directos = TestSupport.tab(Directos.class, home, home.getTabHost(), 0);
		directos.findViewById(R.id.rSonGalicia).performClick();
		// The click only records a start intent; play() feeds this same intent to a real service
		// below.
		Intent sent = shadowOf(directos).getNextStartedService();
		assertEquals(servRepro.class.getName(), sent.getComponent().getClassName());
		assertEquals(url, sent.getStringExtra("URL"));
		assertEquals("Son Galicia", sent.getStringExtra("tituloRadio"));
		assertEquals(2, sent.getIntExtra("idRadio", 0));
		assertTrue(sent.getBooleanExtra("state", false));
		assertArrayEquals(new boolean[] { false, true, false }, selected(directos));

		ServiceController<servRepro> c = play(sent);
		// The service exposes its MediaPlayer field, whose shadow gives state and data source.
		ShadowMediaPlayer player = shadowOf(c.get().player);
		assertEquals(State.STARTED, player.getState());
		assertEquals(DataSource.toDataSource(url), player.getDataSource());
		assertEquals(2, perfil.getInt("idRadioPrefs", 0));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// servRepro posts its notification under id 1034; its ticker is the station title.
		Notification shown = shadowOf(nm).getNotification(1034);
		assertEquals("Son Galicia", shown.tickerText.toString());
		// Tapping the notification reopens TabActivity with reproducion and the station id, which
		// is how the app restores the selection.
		Intent back = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(TabActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra("reproducion", false));
		assertEquals(2, back.getIntExtra("idRadio", 0));

		// Coming back to the tab (TabActivity.onTabChanged) shows the station playing now.
		Directos otra = Robolectric.buildActivity(Directos.class).setup().get();
		assertArrayEquals(new boolean[3], selected(otra));
		otra.obtenerDirectos();
		assertArrayEquals(new boolean[] { false, true, false }, selected(otra));
		otra.findViewById(R.id.rGalega).performClick(); // another station: stop, then play it
		assertEquals(servRepro.class.getName(), shadowOf(otra).getNextStoppedService().getComponent().getClassName());
		assertEquals(1, shadowOf(otra).getNextStartedService().getIntExtra("idRadio", 0));
		assertArrayEquals(new boolean[] { true, false, false }, selected(otra));

		// Tapping the already selected station only stops the service: nothing is started and
		// every button is deselected.
		directos.findViewById(R.id.rSonGalicia).performClick();
		assertEquals(servRepro.class.getName(), shadowOf(directos).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(directos).getNextStartedService());
		assertArrayEquals(new boolean[3], selected(directos));
		// Destroying the service resets perfil to playerOn false and idRadioPrefs 0, cancels its
		// notification and releases the player.
		c.destroy();
		assertFalse(perfil.getBoolean("playerOn", true));
		assertEquals(0, perfil.getInt("idRadioPrefs", -1));
		assertEquals(0, shadowOf(nm).size());
		assertEquals(State.END, player.getState());
		// With perfil naming no station, obtenerDirectos leaves all three buttons unselected.
		directos.obtenerDirectos();
		assertArrayEquals(new boolean[3], selected(directos));
	}

	@Test
	public void tabActivityTellsDirectosWhichStationPlays() {
		// Index id - 1 gives the extra that TabActivity puts in tab 0's intent for station id.
		String[] extras = { "radioGalegaRepo", "radioGalegaSonRepo", "radioGalegaMusicaRepo" };
		for (int id = 1; id <= 3; id++) {
			Intent start = new Intent(app, TabActivity.class).putExtra("idRadio", id).putExtra("reproducion", true);
			TabActivity home = Robolectric.buildActivity(TabActivity.class, start).setup().get();
			Directos directos = TestSupport.tab(Directos.class, home, home.getTabHost(), 0);
			// The extra's name is the assertion message, so a failure shows which station was
			// lost.
			assertTrue(extras[id - 1], directos.getIntent().getBooleanExtra(extras[id - 1], false));
			assertTrue(selected(directos)[id - 1]);
		}
		// The preferences that servRepro writes win over the intent's station.
		perfil.edit().putBoolean("playerOn", true).putInt("idRadioPrefs", 3).commit();
		// The intent names station 1 but perfil says 3 is playing, so tab 0 gets
		// radioGalegaMusicaRepo and not radioGalegaRepo.
		TabActivity home = Robolectric.buildActivity(TabActivity.class,
				new Intent(app, TabActivity.class).putExtra("idRadio", 1)).setup().get();
		TabHost tabs = home.getTabHost();
		tabs.setCurrentTab(0);
		// The tab's content intent is read straight from the TabHost without launching Directos.
		Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		assertTrue(tab.getBooleanExtra("radioGalegaMusicaRepo", false));
		assertFalse(tab.hasExtra("radioGalegaRepo"));
	}

	@Test
	public void servReproPausesByIntentAndStopsOnANullIntent() throws Exception {
		// Like a device's player, throw on a call that the player's state does not allow.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
		Intent intent = new Intent(app, servRepro.class).putExtra("URL", stream(R.string.url_radio_musica))
				.putExtra("tituloRadio", "Radio Galega Música").putExtra("idRadio", 3);
		// A state false command before any playback: with ASSERT, pausing an idle player would
		// throw, so an IDLE player here shows servRepro skipped the pause.
		ServiceController<servRepro> c = Robolectric.buildService(servRepro.class, new Intent(intent).putExtra("state", false))
				.create().startCommand(0, 1); // a pause before anything plays
		ShadowMediaPlayer player = shadowOf(c.get().player);
		assertEquals(State.IDLE, player.getState());
		// The same intent without the state extra starts playback; preparation finishes on the
		// looper, hence the wait.
		c.withIntent(intent).startCommand(0, 2);
		TestSupport.until(() -> player.getState() == State.STARTED);
		// Pausing keeps playerOn true and idRadioPrefs 3: a paused station still counts as
		// playing.
		c.withIntent(new Intent(intent).putExtra("state", false)).startCommand(0, 3);
		assertEquals(State.PAUSED, player.getState());
		assertTrue(perfil.getBoolean("playerOn", false));
		assertEquals(3, perfil.getInt("idRadioPrefs", 0));
		assertFalse(shadowOf(c.get()).isStoppedBySelf());
		// A null intent makes the service stop itself, and destroy then releases the player.
		c.get().onStartCommand(null, 0, 4);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		assertEquals(State.END, player.getState());
	}

	@Test
	public void musicPlayerServicePlaysItsUrlAndKeepsThePreferences() throws Exception {
		// MusicPlayerService's player is not read from a field, so the create listener captures
		// its shadow in this array.
		ShadowMediaPlayer[] made = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> made[0] = shadow);
		String url = stream(R.string.url_radio_galega);
		Intent intent = new Intent().putExtra("URL", url).putExtra("tituloRadio", "Radio Galega").putExtra("idRadio", 1);
		ServiceController<MusicPlayerService> c = Robolectric.buildService(MusicPlayerService.class, intent)
				.create().startCommand(0, 1);
		TestSupport.until(() -> made[0].getState() == State.STARTED);
		assertEquals(DataSource.toDataSource(url), made[0].getDataSource());
		// MusicPlayerService runs in the foreground, titling its notification with tituloRadio.
		Notification foreground = shadowOf(c.get()).getLastForegroundNotification();
		assertEquals("Radio Galega", foreground.extras.getString(Notification.EXTRA_TITLE));
		assertTrue(perfil.getBoolean("playerOn", false));
		assertEquals(1, perfil.getInt("idRadioPrefs", 0));
		// Unlike servRepro, state false here stops the player rather than pausing it and clears
		// playerOn at once.
		c.withIntent(new Intent(intent).putExtra("state", false)).startCommand(0, 2);
		assertEquals(State.STOPPED, made[0].getState());
		assertFalse(perfil.getBoolean("playerOn", true));
		c.get().onStartCommand(null, 0, 3); // the system's restart of a sticky service
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		assertEquals(State.END, made[0].getState());
		assertFalse(perfil.getBoolean("playerOn", true));
		assertEquals(0, perfil.getInt("idRadioPrefs", -1));
	}

	@Test
	public void radioAndTvOpenTheirStreams() {
		// Each row holds the activity class, its button ids and the URL resources in matching
		// order.
		Object[][] screens = { { Radio.class, new int[] { R.id.rGalega, R.id.rSonGalicia, R.id.rgMusica },
				new int[] { R.string.url_radio_galega, R.string.url_radio_songalicia, R.string.url_radio_musica } },
				{ TV.class, new int[] { R.id.tvAmerica, R.id.tvEuropa },
						new int[] { R.string.url_tv_america, R.string.url_tv_europa } } };
		for (Object[] s : screens) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) s[0], new Intent()).setup().get();
			int[] buttons = (int[]) s[1], urls = (int[]) s[2];
			for (int i = 0; i < buttons.length; i++) {
				// These screens start no service; each button opens its URL in another app through
				// ACTION_VIEW.
				a.findViewById(buttons[i]).performClick();
				Intent view = shadowOf(a).getNextStartedActivity();
				assertEquals(Intent.ACTION_VIEW, view.getAction());
				assertEquals(Uri.parse(a.getString(urls[i])), view.getData());
			}
		}
	}
}
