/*
 * Covers the Ver despois feature against the API server: adding an item from Informativo, the
 * saved lists under tab 3 of home, Informativo's favourite, play and remove buttons on a saved
 * item, and the lists' empty states. Users are created and items saved through JSONReader
 * directly; only the resulting authorisation code goes into the default preferences, which the app
 * reads as the logged-in state. Results are checked both on screen and by asking the server again
 * with the same reader.
 */
package es.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmerio.beans.ContenidoAPI;
import com.pelmerio.reader.JSONReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Ver despois: adding from Informativo, the saved lists, their items' buttons and the empty states. */
@RunWith(FenrerixTestRunner.class)
public class VerDespoisTest {
	/**
	 * Built anew for each test; Informativos is its tab 1, Ver despois tab 3 and Configuración tab
	 * 4.
	 */
	TabActivity home;
	SharedPreferences prefs;
	/**
	 * Talks to the server directly, to seed saved items and to read back what the app changed.
	 */
	JSONReader reader = new JSONReader();

	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		home = Robolectric.buildActivity(TabActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(home);
	}

	/** Registers a new user and logs in with it; returns the authorisation code. */
	String logIn() throws Exception {
		// A new name each time, since the server's users last for the whole test JVM.
		String nome = "verdespois" + System.nanoTime();
		String codigo = reader.altaUsuario(nome, "clave", nome + "@correo.example").getData().getAutorizacion_codigo();
		prefs.edit().putString("txtAutorizacion", codigo).commit();
		return codigo;
	}

	/** Tab Ver despois > list tab (0 all, 1 favourites), once it has loaded. */
	InformativosList lista(int tab) throws Exception {
		// The lists sit in a TabHost nested inside Ver despois, which is itself embedded in home.
		VerDespois verDespois = TestSupport.tab(VerDespois.class, home, home.getTabHost(), 3);
		InformativosList l = TestSupport.tab(InformativosList.class, verDespois, verDespois.getTabHost(), tab);
		// Loaded when rows beyond the header exist, or when the empty view shows instead.
		TestSupport.until(() -> l.getListView().getCount() > 1
				|| l.findViewById(R.id.vistaNoElementos).getVisibility() == View.VISIBLE);
		return l;
	}

	static List<Long> ids(List<ContenidoAPI> items) {
		List<Long> ids = new ArrayList<>();
		for (ContenidoAPI c : items)
			ids.add(c.id);
		return ids;
	}

	static List<ContenidoAPI> rows(InformativosList l) {
		List<ContenidoAPI> rows = new ArrayList<>();
		// Starts at 1 to skip the header at position 0.
		for (int i = 1; i < l.getListView().getCount(); i++)
			rows.add((ContenidoAPI) l.getListView().getItemAtPosition(i));
		return rows;
	}

	Informativo open(ListView rows, int position, boolean verDespues) {
		// Lists are embedded under home, so the started Informativo is recorded on home; the test
		// then builds it from that intent.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(Informativo.class.getName(), intent.getComponent().getClassName());
		// verdespues is true only when opened from a saved list; it decides which of Informativo's
		// buttons show.
		assertEquals(verDespues, intent.getBooleanExtra("verdespues", false));
		return Robolectric.buildActivity(Informativo.class, intent).setup().get();
	}

	@Test
	public void addFromInformativo() throws Exception {
		String codigo = logIn();
		Informativos informativos = TestSupport.tab(Informativos.class, home, home.getTabHost(), 1);
		ActualidadeInformativosList mundo = TestSupport.tab(ActualidadeInformativosList.class, informativos,
				informativos.getTabHost(), 0);
		TestSupport.until(() -> mundo.getListView().getCount() > 0);
		Informativo informativo = open(mundo.getListView(), 0, false);
		assertEquals(View.GONE, informativo.findViewById(R.id.btnEliminar).getVisibility());
		informativo.findViewById(R.id.btnVerDespues).performClick();
		assertEquals(home.getString(R.string.videoengadido), ShadowToast.getTextOfLatestToast());
		// The first Actualidade row, 5004, is now the user's only saved item.
		assertEquals(List.of(5004L), ids(reader.getVerDespois(codigo, false)));

		// logged out: refused, and the Configuración tab opens so that the user can log in
		prefs.edit().remove("txtAutorizacion").commit();
		informativo = open(mundo.getListView(), 0, false);
		informativo.findViewById(R.id.btnVerDespues).performClick();
		assertEquals(home.getString(R.string.videononengadido), ShadowToast.getTextOfLatestToast());
		// Tab 4 is Configuración; the Informativo screen closes itself.
		assertEquals(4, home.getTabHost().getCurrentTab());
		assertTrue(informativo.isFinishing());
	}

	@Test
	public void savedVideos() throws Exception {
		String codigo = logIn();
		reader.verDespuesAdd(codigo, 8011);
		reader.verDespuesAdd(codigo, 5002);
		// Marks only 8011 as favourite, so list tab 1 holds 8011 alone while tab 0 holds both.
		reader.verDespuesFavorito(codigo, 8011, true);
		assertEquals(List.of(8011L), ids(rows(lista(1))));
		InformativosList todos = lista(0);
		assertEquals(List.of(5002L, 8011L), ids(rows(todos)));

		Informativo informativo = open(todos.getListView(), 1, true);
		ContenidoAPI item = rows(todos).get(0);
		assertEquals(View.GONE, informativo.findViewById(R.id.btnVerDespues).getVisibility());
		assertEquals(View.VISIBLE, informativo.findViewById(R.id.btnEliminar).getVisibility());
		ImageButton favorito = (ImageButton) informativo.findViewById(R.id.btnFavorito);
		assertEquals(View.VISIBLE, favorito.getVisibility());
		// The resource id the drawable was created from tells which favourite icon shows.
		assertEquals(R.drawable.ico_favorito_off, shadowOf(favorito.getDrawable()).getCreatedFromResId());
		favorito.performClick();
		assertEquals(R.drawable.ico_favorito_on, shadowOf(favorito.getDrawable()).getCreatedFromResId());
		// The click updates the item object and the server: the favourites now hold 5002 and 8011.
		assertEquals(1, item.getFavorito());
		assertEquals(List.of(5002L, 8011L), ids(reader.getVerDespois(codigo, true)));
		favorito.performClick();
		assertEquals(R.drawable.ico_favorito_off, shadowOf(favorito.getDrawable()).getCreatedFromResId());
		assertEquals(0, item.getFavorito());
		assertEquals(List.of(8011L), ids(reader.getVerDespois(codigo, true)));

		informativo.findViewById(R.id.imageButtonPlay).performClick();
		// Playing marks the item as seen on the server; 5002 is first in the saved list.
		assertEquals(1, reader.getVerDespois(codigo, false).get(0).getVisto());

		informativo.findViewById(R.id.btnEliminar).performClick();
		assertEquals(home.getString(R.string.videoeliminado), ShadowToast.getTextOfLatestToast());
		// Removal leaves only 8011 in the reloaded all-items list.
		assertEquals(List.of(8011L), ids(rows(lista(0))));

		// no longer saved: the server refuses, and nothing changes on screen
		favorito.performClick();
		assertEquals(home.getString(R.string.videononengadido), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.ico_favorito_off, shadowOf(favorito.getDrawable()).getCreatedFromResId());
		assertEquals(0, item.getFavorito());
		informativo.findViewById(R.id.btnEliminar).performClick();
		assertEquals(home.getString(R.string.videonoeliminado), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void emptyStates() throws Exception {
		// Logged out, the empty list shows the first set of texts with sign-up and log-in buttons.
		InformativosList l = lista(0);
		assertEquals(home.getString(R.string.verdespues_vacio1), text(l, R.id.textView1));
		assertEquals(home.getString(R.string.verdespues_vacio1a), text(l, R.id.textView2));
		assertEquals(home.getString(R.string.verdespues_vacio1b), text(l, R.id.textView3));
		assertEquals(View.VISIBLE, l.findViewById(R.id.btnNuevoUsuario).getVisibility());
		assertEquals(View.VISIBLE, l.findViewById(R.id.btnGuardarUsuario).getVisibility());

		// Logged in with nothing saved, the texts change and sign-up hides; the favourites tab has
		// its own empty text.
		logIn();
		l = lista(0);
		assertEquals(home.getString(R.string.verdespues_vacio2), text(l, R.id.textView1));
		assertEquals(View.GONE, l.findViewById(R.id.btnNuevoUsuario).getVisibility());
		assertEquals(home.getString(R.string.verdespues_vacio3), text(lista(1), R.id.textView1));
	}

	static String text(InformativosList l, int id) {
		return ((TextView) l.findViewById(id)).getText().toString();
	}
}
