/*
 * Builds a five-tab news screen on GDTabActivity, and logs a Firebase screen view on each onStart.
 * The tab order follows the order of the addTab calls in onCreate. Three of the tabs reuse
 * InformativosList, each with a type tag and its own API query URL. The other two open dedicated
 * list activities.
 */
package es.fenrerix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import greendroid.app.GDTabActivity;

public class Informativos extends GDTabActivity {
	/**
	 * The fixed name sent with every analytics event from this screen.
	 */
	private static String ACTIVITY_NAME = "Informativos";

	private FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// The first tab uses its own list activity and gets no type or URL extras.
		Intent intent_mundo = new Intent(this, ActualidadeInformativosList.class);
		addTab(getResources().getString(R.string.tab_mundo), getResources().getString(R.string.tab_mundo), intent_mundo);
		
		Intent intent_galicia = new Intent(this, InformativosList.class);
		intent_galicia.putExtra(InformativosList.PARAM_TIPO, "galicia");
		// The Galicia and sports queries differ only in the categoria value. Each asks for at most
		// 40 entries, newest publication date first.
		intent_galicia.putExtra(InformativosList.PARAM_URL, 
				"http://www.tvchannel.example/api?" +
				"key=YOUR_INFORMATIVOS_API_KEY&" + 
				"seccion=informativos&" + 
				"filtros=Metadatodata.programa_tvg:EQ:256187&" +
				"categoria=galicia&" + 
				"metadatos=true&" + 
				"orden=Entrada.fecha_publicacion&" + 
				"orden_direccion=DESC&" +
				"limite=40");
		
		addTab(getResources().getString(R.string.tab_galicia), getResources().getString(R.string.tab_galicia), intent_galicia);
		
		Intent intent_deportes = new Intent(this, InformativosList.class);
		intent_deportes.putExtra(InformativosList.PARAM_TIPO, "deportes");
		intent_deportes.putExtra(InformativosList.PARAM_URL, 
				"http://www.tvchannel.example/api?" +
						"key=YOUR_INFORMATIVOS_API_KEY&" + 
						"seccion=informativos&" + 
						"filtros=Metadatodata.programa_tvg:EQ:256187&" +
						"categoria=deportes&" + 
						"metadatos=true&" + 
						"orden=Entrada.fecha_publicacion&" + 
						"orden_direccion=DESC&" +
						"limite=40");		
		addTab(getResources().getString(R.string.tab_deportes), getResources().getString(R.string.tab_deportes), intent_deportes);

		Intent intent_tempo = new Intent(this, InformativosList.class);
		intent_tempo.putExtra(InformativosList.PARAM_TIPO, "tempo");
		// The weather tab uses the other endpoint form, with idseccion and idioma, and matches
		// entries whose programme is in a two-value list. It also asks for 40 entries, newest
		// first.
		intent_tempo.putExtra(InformativosList.PARAM_URL, 
				"https://www.tvchannel.example/api/?" +
						"key=YOUR_INFORMATIVOS_API_KEY&" +
						"idseccion=294&" +
						"idioma=glg&" +
						"metadatos=true&" +
						"limite=40&" +
						"filtros=Metadatodata.programa_tvg:IN:[205370,205248]&" +
						"orden=fecha_publicacion&" +
						"orden_direccion=DESC");
		addTab(getResources().getString(R.string.tab_tempo), getResources().getString(R.string.tab_tempo), intent_tempo);

		// The last tab also has no extras, and its activity picks its own content.
		Intent intent_todo = new Intent(this, UltimosInformativosList.class);
		addTab(getResources().getString(R.string.tab_todo), getResources().getString(R.string.tab_todo), intent_todo);
	}  
    
	@Override
	public int createLayout() {
        // GDTabActivity inflates this layout in place of a default one.
        return R.layout.informativos;
	}	
    
    /**
     * Opens the app_url resource in whatever app handles ACTION_VIEW. The View parameter matches
     * the handler signature Android needs for a layout onClick attribute.
     */
    public void onAppUrlClicked(View v) {
        Uri uri = Uri.parse(getString(R.string.app_url));
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(i);
    }

	public void analytics(String activityName){

		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activityName);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so returning to this screen logs another view.
		analytics(ACTIVITY_NAME);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
