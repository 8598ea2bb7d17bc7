/*
 * Checks the five sub-tabs of Informativos, each loading newscasts from the API server: which ids
 * each lists and in what order, the texts of one row, and that tapping a row opens Informativo
 * with the item and its stream address. tab() embeds the sub-tab in its parent and waits for rows,
 * while first() skips the header that InformativosList puts at position 0. A second test builds
 * two lists outside a tab and draws a row whose metadata is gone, and the last drives the
 * long-press menu's share and open actions.
 */
package es.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmerio.beans.ContenidoAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Informativos' five sub-tabs: rows, a tap opening Informativo, and the long-press menu. */
@RunWith(FenrerixTestRunner.class)
public class InformativosTest {
	/**
	 * Activity class for each sub-tab index; indices 1 to 3 share InformativosList and differ only
	 * by their tab intents.
	 */
	static final Class<?>[] TABS = { ActualidadeInformativosList.class, InformativosList.class,
			InformativosList.class, InformativosList.class, UltimosInformativosList.class };

	/** Starts tab i of Informativos and waits for its rows; InformativosList has a header at position 0. */
	static ListActivity tab(int i) throws Exception {
		TestSupport.server();
		Informativos inf = Robolectric.buildActivity(Informativos.class).setup().get();
		@SuppressWarnings("unchecked")
		ListActivity list = TestSupport.tab((Class<ListActivity>) TABS[i], inf, inf.getTabHost(), i);
		// Loaded once the adapter holds at least one item beyond any header.
		TestSupport.until(() -> list.getListView().getAdapter().getCount() > first(list));
		return list;
	}

	static int first(ListActivity list) {
		// Adapter position of the first item row: 1 behind InformativosList's header, else 0.
		return list instanceof InformativosList ? 1 : 0;
	}

	/** Checks the ids in order, then row k's texts, then taps it. */
	static void check(int i, String ids, int k, String titulo, String fecha, String programa) throws Exception {
		ListActivity list = tab(i);
		ListView rows = list.getListView();
		ListAdapter a = rows.getAdapter();
		StringBuilder found = new StringBuilder();
		// Joins ids with commas in adapter order, e.g. "5004,5002,5003" for sub-tab 0.
		for (int p = first(list); p < a.getCount(); p++)
			found.append(found.length() > 0 ? "," : "").append(((ContenidoAPI) a.getItem(p)).id);
		assertEquals(ids, found.toString());
		// k counts item rows, so in sub-tab 1 k = 0 is adapter position 1.
		int p = first(list) + k;
		View row = a.getView(p, null, rows);
		assertEquals(titulo, ((TextView) row.findViewById(R.id.toptext)).getText().toString());
		assertEquals(fecha, ((TextView) row.findViewById(R.id.elementoFecha)).getText().toString());
		assertEquals(programa, ((TextView) row.findViewById(R.id.elementoCategoria)).getText().toString());
		// The tap stores the item in FENRERIX and passes a url extra built from the vod address
		// and the item's ruta_ios.
		rows.performItemClick(row, p, p);
		Intent started = shadowOf(list).getNextStartedActivity();
		assertEquals(Informativo.class.getName(), started.getComponent().getClassName());
		ContenidoAPI item = FENRERIX.getElementoActual();
		assertEquals(titulo, item.titulo);
		assertEquals("http://www.tvchannel.example/vod/" + item.Metadatodata.ruta_ios, started.getStringExtra("url"));
	}

	@Test
	public void subTabsListNewscastsAndOpenInformativo() throws Exception {
		check(0, "5004,5002,5003", 1, "Telexornal mediodía: cume europeo en Bruxelas", "11/03/2024", "Telexornal mediodía");
		// Sub-tabs 1 to 3 show date with time and an empty programme field; 0 and 4 show the date
		// only and the programme name.
		check(1, "5102,5104,5101", 0, "Galicia: vendima na Ribeira Sacra", "11/03/2024 - 13:00", "");
		check(2, "5103,5104", 1, "Deportes: regata de traíñas en Baiona", "10/03/2024 - 13:20", "");
		check(3, "5201,5202", 0, "O tempo: choiva forte no norte", "11/03/2024 - 14:45", "");
		check(4, "5004,5002,5001,5003,5006,5005", 2, "Bos días: o tráfico na AP-9", "11/03/2024", "Bos días");
	}

	/** Outside a tab the progress dialog has no parent to show on; an item may come without metadata. */
	@Test
	public void listsWithoutDialogShowRowsAndRowsWithoutMetadataDraw() throws Exception {
		TestSupport.server();
		// Built directly, without a parent tab, so the progress dialog has nowhere to show while
		// rows still load.
		for (Class<? extends ListActivity> type : List.of(ActualidadeInformativosList.class, UltimosInformativosList.class)) {
			ListActivity list = Robolectric.buildActivity(type).setup().get();
			ListView rows = list.getListView();
			TestSupport.until(() -> rows.getAdapter().getCount() > 0);
			ContenidoAPI item = (ContenidoAPI) rows.getAdapter().getItem(0);
			// Metadata is cleared after loading, so getView must draw the row with an empty
			// category instead of failing.
			item.Metadatodata = null;
			View row = rows.getAdapter().getView(0, null, rows);
			assertEquals(item.titulo, ((TextView) row.findViewById(R.id.toptext)).getText().toString());
			assertEquals("", ((TextView) row.findViewById(R.id.elementoCategoria)).getText().toString());
		}
	}

	@Test
	public void longPressSharesOrOpensTheLink() throws Exception {
		// Row first + 1 is the second item row of each list checked.
		for (int i : new int[] { 0, 1, 4 }) {
			ListActivity list = tab(i);
			ListView rows = list.getListView();
			ContenidoAPI item = (ContenidoAPI) rows.getAdapter().getItem(first(list) + 1);
			String link = "http://www.tvchannel.example/videos/" + item.seo_url;
			for (int action = 0; action < 2; action++) {
				// The long-press menu is an AlertDialog titled with the item; item 0 shares and
				// item 1 opens the link built from seo_url.
				rows.showContextMenuForChild(rows.getChildAt(first(list) + 1));
				AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(item.titulo, shadowOf(menu).getTitle().toString());
				shadowOf(menu).clickOnItem(action);
				Intent started = shadowOf(list).getNextStartedActivity();
				if (action == 0) {
					assertEquals(Intent.ACTION_CHOOSER, started.getAction());
					started = started.getParcelableExtra(Intent.EXTRA_INTENT);
					assertEquals(Intent.ACTION_SEND, started.getAction());
					assertEquals(link, started.getStringExtra(Intent.EXTRA_TEXT));
					assertEquals(list.getString(R.string.compartirtitulo), started.getStringExtra(Intent.EXTRA_SUBJECT));
				} else {
					assertEquals(Intent.ACTION_VIEW, started.getAction());
					assertEquals(link, started.getDataString());
				}
			}
		}
	}
}
