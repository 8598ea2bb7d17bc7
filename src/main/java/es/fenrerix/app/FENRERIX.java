package es.fenrerix.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmerio.beans.ContenidoAPI;
import com.pelmerio.util.ZLog;

import greendroid.app.GDApplication;

public class FENRERIX extends GDApplication {
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	SharedPreferences preferences;
	/**
	 * Static, so a single value is shared across the whole process.
	 */
	public static String tituloAnalytics="";
	private static ContenidoAPI elementoActual;

	// Id de la propiedad de Analytics
	private static final String PROPERTY_ID="UA-XXXXXXX-X";

	private static Context context;

	@Override
	public Class<?> getHomeActivityClass() {
		return TabActivity.class;
	}

	@Override
	public Intent getMainApplicationIntent() {
		return new Intent(Intent.ACTION_VIEW, Uri
				.parse(getString(R.string.app_url)));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept statically so that code without a Context can reach the application context.
		FENRERIX.context = getApplicationContext();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static Context getAppContext() {
		return FENRERIX.context;
	}
	
	/**
	 * Método para obtener el nombre del programa a partir de su id.
	 * @param idPrograma Id que aparece en la app de android.
	 * @return Nombre del programa, o cadena vacía si el id no es conocido.
	 */
	public static String getStrIDPrograma(String idPrograma)
	{
		// Matching ignores case. idPrograma must not be null.
		String strIDPrograma="";
		if (idPrograma.equalsIgnoreCase("33624"))
			strIDPrograma="Bos días";
		else if (idPrograma.equalsIgnoreCase("33742"))
			strIDPrograma="Telexornal mediodía";
		else if (idPrograma.equalsIgnoreCase("34240"))
			strIDPrograma="Telexornal serán";
		else if (idPrograma.equalsIgnoreCase("34252"))
			strIDPrograma="Telexornal noite";
		else if (idPrograma.equalsIgnoreCase("35128"))
			strIDPrograma="Telexornal mediodía FDS";
		else if (idPrograma.equalsIgnoreCase("48051"))
			strIDPrograma="Telexornal serán FDS";
		return strIDPrograma;
	}
	
	public static ContenidoAPI getElementoActual() {
		return elementoActual;
	}
	
	public static void setEventoAgenda(ContenidoAPI actual) {

		// actual must not be null, because its id is read for the log line.
		ZLog.d("ZADIA", "Estableciendo elemento activo: " + actual.id);
		FENRERIX.elementoActual = actual;
		
	}
	
}
