/*
 * Each list is read only after its loading dialog closes, through ids(); open() follows a row tap
 * by building the activity that tap asked for. Tabs are reached with TestSupport.tab. acarta()
 * builds ACarta right after TestSupport.server(), and the ACartaVideos test calls the same first.
 * The tests cover list ordering per tab, a row's date text, the extra and the current element set
 * on opening an episode, and the toast shown when nothing loads.
 */
package es.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmerio.beans.ContenidoAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A Carta's programme lists, a programme's episodes, ACartaVideos, and empty or failed loads. */
@RunWith(FenrerixTestRunner.class)
public class ACartaTest {

	/** Waits for the list's load (dialog gone) and returns its ids; position 0 is the header. */
	static String ids(InformativosList list) throws Exception {
		// Waits on the most recent dialog, which is taken to be this list's loading dialog.
		TestSupport.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListAdapter a = list.getListView().getAdapter();
		StringBuilder s = new StringBuilder();
		// Position 0 is skipped, so a list holding only its header gives an empty string.
		for (int p = 1; p < a.getCount(); p++)
			s.append(s.length() > 0 ? "," : "").append(((ContenidoAPI) a.getItem(p)).id);
		return s.toString();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps list position p and starts the InformativosList it asks for (outside any tab, as the app does). */
	static InformativosList open(InformativosList list, int p) {
		// No view is passed; the position and the id are both p.
		list.getListView().performItemClick(null, p, p);
		Intent next = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(InformativosList.class, next).setup().get();
	}

	static ACarta acarta() throws Exception {
		TestSupport.server();
		return Robolectric.buildActivity(ACarta.class).setup().get();
	}

	@Test
	public void programmesOpenEpisodesThatOpenInformativo() throws Exception {
		ACarta acarta = acarta();
		InformativosList byName = TestSupport.tab(InformativosList.class, acarta, acarta.getTabHost(), 0);
		// The same four programmes come in a different order on each tab.
		assertEquals("7002,7004,7003,7001", ids(byName));
		InformativosList byCategory = TestSupport.tab(InformativosList.class, acarta, acarta.getTabHost(), 1);
		assertEquals("7001,7003,7004,7002", ids(byCategory));

		// Position 1 is the first programme after the header, which is 7001 on the category tab.
		InformativosList episodes = open(byCategory, 1);
		assertEquals("8003,8002,8001", ids(episodes));
		assertEquals("A Carta · Terra de viño", text(episodes, R.id.txtCabecera));
		ListView rows = episodes.getListView();
		// getView(1) builds the first episode row, 8003.
		TextView fecha = rows.getAdapter().getView(1, null, rows).findViewById(R.id.elementoFecha);
		assertEquals("T2 · 09/01/2024 - 22:00", fecha.getText().toString());

		// Position 2 is the second episode, 8002. The tap also makes it the app's current element.
		rows.performItemClick(null, 2, 2);
		Intent started = shadowOf(episodes).getNextStartedActivity();
		assertEquals(Informativo.class.getName(), started.getComponent().getClassName());
		assertEquals("http://www.tvchannel.example/vod/acarta/8002.mp4", started.getStringExtra("url"));
		assertEquals(8002, FENRERIX.getElementoActual().id);
	}

	@Test
	public void aCartaVideosTabsLoadTheirLists() throws Exception {
		TestSupport.server();
		ACartaVideos videos = Robolectric.buildActivity(ACartaVideos.class,
				new Intent(Intent.ACTION_VIEW).setClassName("es.fenrerix.app", ACartaVideos.class.getName())).setup().get();
		assertEquals("7001,7004", ids(TestSupport.tab(InformativosList.class, videos, videos.getTabHost(), 0)));
		// Checked after each tab switch, so the label belongs to the tab just opened.
		assertEquals("Vídeos", shadowOf(shadowOf(videos.getTabHost()).getCurrentTabSpec()).getIndicatorLabel());
		assertEquals("8041,8012,8011", ids(TestSupport.tab(InformativosList.class, videos, videos.getTabHost(), 1)));
		assertEquals("Favoritos", shadowOf(shadowOf(videos.getTabHost()).getCurrentTabSpec()).getIndicatorLabel());
	}

	@Test
	public void emptyOrFailedLoadsSayThereIsNothing() throws Exception {
		ACarta acarta = acarta();
		InformativosList byName = TestSupport.tab(InformativosList.class, acarta, acarta.getTabHost(), 0);
		ids(byName);
		// Position 3 on the name tab is 7003.
		InformativosList mareas = open(byName, 3); // a programme without episodes
		assertEquals("", ids(mareas));
		assertEquals("Non hai elementos", ShadowToast.getTextOfLatestToast());

		// A page that is not there, and an answer that is not JSON (an image)
		for (String url : new String[] { "http://www.tvchannel.example/no/such/page",
				"http://www.tvchannel.example/imagenes/tdv_8001.jpg" }) {
			// Reset so that the toast checked below comes from this load, not from the previous
			// step.
			ShadowToast.reset();
			// PARAM_URL points the list straight at a given address, without a programme tap.
			Intent broken = new Intent(acarta, InformativosList.class).putExtra(InformativosList.PARAM_URL, url);
			assertEquals("", ids(Robolectric.buildActivity(InformativosList.class, broken).setup().get()));
			assertEquals("Non hai elementos", ShadowToast.getTextOfLatestToast());
		}
	}
}
