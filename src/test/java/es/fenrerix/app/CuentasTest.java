/*
 * Drives account handling through the Configuración tab against the API server that
 * TestSupport.server() starts. registerFromConfigurationTab follows the new-user button to
 * RegistroUsuarioActivity and submits its form through send. It checks what the preferences then
 * hold, and that a second sign-up with the same name in upper case is refused. logInAndOut seeds
 * credentials into the default preferences, presses the save and log-out buttons, and reads back
 * what the preferences keep.
 */
package es.fenrerix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Accounts: sign-up from the Configuración tab, log-in and log-out there. */
@RunWith(FenrerixTestRunner.class)
public class CuentasTest {
	/**
	 * Built anew for each test in setUp; the Configuración tab is index 4 of its TabHost.
	 */
	TabActivity home;
	/**
	 * The app keeps txtUsuario, txtPassword and txtAutorizacion here; tests both seed and read
	 * these keys.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		// The server must run before the activities are built, since their calls go to it.
		TestSupport.server();
		home = Robolectric.buildActivity(TabActivity.class).setup().get();
		prefs = PreferenceManager.getDefaultSharedPreferences(home);
	}

	/**
	 * Each call builds a new Configuración activity embedded in home, so it reads the current
	 * preferences; logInAndOut calls it again after logging in to see the log-out button's new
	 * visibility.
	 */
	Preferencias config() {
		return TestSupport.tab(Preferencias.class, home, home.getTabHost(), 4);
	}

	@Test
	public void registerFromConfigurationTab() throws Exception {
		Preferencias config = config();
		config.findViewById(R.id.btnNuevoUsuario).performClick();
		// The button starts the sign-up screen for a result; its recorded intent is reused below
		// to build that screen twice.
		Intent intent = shadowOf(config).getNextStartedActivityForResult().intent;
		assertEquals(RegistroUsuarioActivity.class.getName(), intent.getComponent().getClassName());

		// The server lives for the whole test JVM, so the nanoTime suffix keeps the name unused by
		// earlier tests.
		String nome = "rexistro" + System.nanoTime();
		RegistroUsuarioActivity alta = Robolectric.buildActivity(RegistroUsuarioActivity.class, intent).setup().get();
		send(alta, nome, "segredo");
		assertEquals("Benvido, " + nome, ShadowToast.getTextOfLatestToast());
		assertTrue(alta.isFinishing());
		assertEquals(2, shadowOf(alta).getResultCode());
		assertEquals(nome, prefs.getString("txtUsuario", null));
		assertEquals("segredo", prefs.getString("txtPassword", null));
		// Kept so the refused second sign-up can be shown to leave the stored code unchanged.
		String codigo = prefs.getString("txtAutorizacion", null);
		assertTrue(codigo != null && !codigo.isEmpty());

		// the same name again (other case): the server's message, nothing stored
		alta = Robolectric.buildActivity(RegistroUsuarioActivity.class, intent).setup().get();
		// The upper-case name is refused as a duplicate, so the server compares names without
		// case; the screen then stays open.
		send(alta, nome.toUpperCase(), "outra");
		assertEquals("O usuario " + nome.toUpperCase() + " xa existe", ShadowToast.getTextOfLatestToast());
		assertTrue(!alta.isFinishing());
		assertEquals(codigo, prefs.getString("txtAutorizacion", null));
	}

	/** Sends the form; the registration runs off the UI thread, so its answer shows only later. */
	private static void send(RegistroUsuarioActivity alta, String nome, String clave) throws Exception {
		((EditText) alta.findViewById(R.id.usuario)).setText(nome);
		((EditText) alta.findViewById(R.id.clave)).setText(clave);
		((EditText) alta.findViewById(R.id.correoelectronico)).setText(nome + "@correo.example");
		// The submit control has no id here; it is taken as the last child of the form holding the
		// name field.
		ViewGroup form = (ViewGroup) alta.findViewById(R.id.usuario).getParent();
		// Counted before the click: an unchanged count right after it shows the answer is not
		// synchronous, and until then runs the main looper until a new toast appears.
		int toasts = ShadowToast.shownToastCount();
		form.getChildAt(form.getChildCount() - 1).performClick();
		assertEquals(toasts, ShadowToast.shownToastCount());
		TestSupport.until(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void logInAndOut() {
		// With a wrong password the save must show the error dialog and store no authorisation
		// code.
		prefs.edit().putString("txtUsuario", "proba").putString("txtPassword", "mal").commit();
		Preferencias config = config();
		assertEquals(View.GONE, config.findViewById(R.id.btnSalirUsuario).getVisibility());
		config.findViewById(R.id.btnGuardarUsuario).performClick();
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Usuario ou contrasinal incorrectos", shadowOf(error).getMessage().toString());
		assertNull(prefs.getString("txtAutorizacion", null));

		// With this password the server accepts proba and answers with the code c0d1g0-proba.
		prefs.edit().putString("txtPassword", "proba123").commit();
		config.findViewById(R.id.btnGuardarUsuario).performClick();
		assertEquals("c0d1g0-proba", prefs.getString("txtAutorizacion", null));
		assertEquals("Benvido, proba", ShadowToast.getTextOfLatestToast());

		config = config();
		assertEquals(View.VISIBLE, config.findViewById(R.id.btnSalirUsuario).getVisibility());
		// Log-out clears all three keys and switches home back to tab 0.
		config.findViewById(R.id.btnSalirUsuario).performClick();
		assertNull(prefs.getString("txtAutorizacion", null));
		assertNull(prefs.getString("txtUsuario", null));
		assertNull(prefs.getString("txtPassword", null));
		assertEquals(0, home.getTabHost().getCurrentTab());
	}
}
