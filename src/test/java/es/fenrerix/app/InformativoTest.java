/*
 * Checks Informativo on items read through JSONReader from the API server: its title, date and
 * HTML body, the image it loads, the stream address its play button offers and the link its share
 * button sends. Informativo takes its item from FENRERIX rather than from its intent, so open()
 * stores the item there before building the screen. Both buttons start a chooser, and chosen()
 * unwraps the intent inside it.
 */
package es.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmerio.beans.ContenidoAPI;
import com.pelmerio.reader.JSONReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Informativo shows the current item, plays it through the address the API gives, and shares it. */
@RunWith(FenrerixTestRunner.class)
public class InformativoTest {

	/** Episodes of "Terra de viño", newest first: 8003, 8002, 8001. */
	static ContenidoAPI episode(int i) throws Exception {
		TestSupport.server();
		// Program 7001's episode list; index 2 is episode 8001 and index 0 is 8003.
		return new JSONReader().getElementos(JSONReader.urlACartaPrograma + "7001", JSONReader.MODO_ACARTA_PROGRAMA_LISTA).get(i);
	}

	static Informativo open(ContenidoAPI item) {
		// The item is shared static state, so each open replaces the item every later Informativo
		// shows.
		FENRERIX.setEventoAgenda(item);
		return Robolectric.buildActivity(Informativo.class).setup().get();
	}

	/** Taps a button and returns the intent offered in the chooser it starts. */
	static Intent chosen(Informativo screen, int button) {
		screen.findViewById(button).performClick();
		Intent chooser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The offered intent sits in the chooser's EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void showsPlaysAndSharesTheItem() throws Exception {
		Informativo screen = open(episode(2));
		assertEquals("Terra de viño: O Ribeiro", ((TextView) screen.findViewById(R.id.txtTitulo)).getText().toString());
		assertEquals("T1 · 05/09/2023 - 22:00", ((TextView) screen.findViewById(R.id.txtFecha)).getText().toString());
		String html = shadowOf((WebView) screen.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<body style='background-color:#e8e7e8'><p>Capítulo 1.</p></body>"));
		ImageView image = screen.findViewById(R.id.btnAbrir);
		// The image loads asynchronously; a width of 480 tells the downloaded bitmap apart from
		// any placeholder drawable.
		TestSupport.until(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 480);

		Intent play = chosen(screen, R.id.imageButtonPlay);
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		// The play address is built from the episode's id, 8001, under the vod/acarta path.
		assertEquals("http://www.tvchannel.example/vod/acarta/8001.mp4/playlist.m3u8", play.getDataString());

		Intent share = chosen(screen, R.id.btnCompartir);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("http://www.tvchannel.example/videos/terra-de-vino-8001", share.getStringExtra(Intent.EXTRA_TEXT));
		// 8002 has no Extra.url: its link is the page address the API gives as url.
		share = chosen(open(episode(1)), R.id.btnCompartir);
		assertEquals("http://www.tvchannel.example/videos/terra-de-vino-8002", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(screen.getString(R.string.compartirtitulo), share.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void playFindsAnItemWithoutIdByItsLinkElseUsesItsOwnAddress() throws Exception {
		ContenidoAPI item = episode(0);
		// Id 0 makes Informativo look the item up by its link: terra-de-vino-8002 resolves to
		// episode 8002's stream although the item is 8003.
		item.id = 0;
		item.setUrl("http://www.tvchannel.example/videos/terra-de-vino-8002");
		Informativo screen = open(item);
		assertEquals("http://www.tvchannel.example/vod/acarta/8002.mp4/playlist.m3u8",
				chosen(screen, R.id.imageButtonPlay).getDataString());
		// the lookup finds nothing: the item's own stream address plays
		item.setUrl("http://www.tvchannel.example/videos/sen-video-9999");
		assertEquals("http://www.tvchannel.example/vod/acarta/8003.mp4/playlist.m3u8", chosen(screen, R.id.imageButtonPlay).getDataString());
	}
}
