/*
 * Shows a screen with two tabs, each opening InformativosList with its own title, type string, URL
 * and load mode passed as intent extras. On every start it logs a view_item analytics event
 * carrying the screen name. A button handler opens the app's web address in a browser.
 */
package es.fenrerix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmerio.reader.JSONReader;

import greendroid.app.GDTabActivity;

public class ACarta extends GDTabActivity {
	
	private FirebaseAnalytics mFirebaseAnalytics;
	private static String ACTIVITY_NAME="A Carta";

	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
 		// The instance is created in onCreate, which runs before onStart, so analytics() called
 		// from onStart always finds it set.
 		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
 		
		// Each tab gets its own Intent, and InformativosList reads the extras under its PARAM_
		// keys.
		Intent intent_alfabetico  = new Intent(this, InformativosList.class);
		intent_alfabetico.putExtra(InformativosList.PARAM_TIPO,"alfabetico");
		intent_alfabetico.putExtra(InformativosList.PARAM_URL,JSONReader.urlACartaAlfabetico);
		intent_alfabetico.putExtra(InformativosList.PARAM_TIPOCARGA, JSONReader.MODO_ACARTA_ALFABETICO);
		addTab(getResources().getString(R.string.tab_alfabetico), getResources().getString(R.string.tab_alfabetico), intent_alfabetico);
		
		Intent intent_categorias = new Intent(this, InformativosList.class);
		intent_categorias.putExtra(InformativosList.PARAM_TIPO,"categorias");
		intent_categorias.putExtra(InformativosList.PARAM_URL,JSONReader.urlACartaAlfabetico);
		intent_categorias.putExtra(InformativosList.PARAM_TIPOCARGA, JSONReader.MODO_ACARTA_CATEGORIAS);
		addTab(getResources().getString(R.string.tab_categorias), getResources().getString(R.string.tab_categorias), intent_categorias);
	}
	
	
	@Override
	public int createLayout() {
		return R.layout.informativos;
	}
	
	/**
	 * Ir a la url de la web
	 * @param view
	 */
	public void onAppUrlClicked(View view) {
    	Uri webpage = Uri.parse(getString(R.string.app_url));
        startActivity(new Intent(Intent.ACTION_VIEW, webpage));
    }
	
	/**
	 * Logs one FirebaseAnalytics VIEW_ITEM event whose item category is "screen" and whose item
	 * name is the given description.
	 */
	public void analytics(String desc) {
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, desc);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

}


@Override
public void onStart() {
    super.onStart();
    // Because this runs on every onStart, returning to the screen logs another event.
    analytics(ACTIVITY_NAME);
}


@Override
protected void onStop() {
        super.onStop();
}
	
}
