/*
 * Hosts two tabs that both run InformativosList with the same alphabetical URL. They differ only
 * in type tag and load mode: one shows all items, the other favourites. Each time the activity
 * starts, onStart logs a screen-view event to Firebase Analytics. createLayout supplies the
 * informativos layout for the tab host.
 */
package es.fenrerix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelmerio.reader.JSONReader;

import greendroid.app.GDTabActivity;

public class VerDespois extends GDTabActivity {

	private FirebaseAnalytics mFirebaseAnalytics;
	private static String ACTIVITY_NAME = "Ver despois";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Obtained in onCreate so that analytics, which onStart calls, always has an instance to
		// log through.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Intent intent_todo = new Intent(this, InformativosList.class);
		intent_todo.putExtra(InformativosList.PARAM_TIPO, "verdespois");
		intent_todo.putExtra(InformativosList.PARAM_URL, JSONReader.urlACartaAlfabetico);
		intent_todo.putExtra(InformativosList.PARAM_TIPOCARGA, JSONReader.MODO_VERDESPUES);

		// The same string serves as both the tab's tag and its visible label.
		this.addTab(getResources().getString(R.string.tab_verdespois_todo),
				getResources().getString(R.string.tab_verdespois_todo), intent_todo);


		Intent intent_favoritos = new Intent(this, InformativosList.class);
		intent_favoritos.putExtra(InformativosList.PARAM_TIPO, "verdespois-favoritos");
		intent_favoritos.putExtra(InformativosList.PARAM_URL, JSONReader.urlACartaAlfabetico);
		intent_favoritos.putExtra(InformativosList.PARAM_TIPOCARGA, JSONReader.MODO_VERDESPUES_FAVORITOS);

		this.addTab(getResources().getString(R.string.tab_verdespois_favoritos),
				getResources().getString(R.string.tab_verdespois_favoritos), intent_favoritos);

	}

	@Override
	public int createLayout() {
		return R.layout.informativos;
	}

	/**
	 * Its public signature taking a View fits an android:onClick handler. It opens app_url in
	 * whatever app handles ACTION_VIEW.
	 */
	public void onAppUrlClicked(View v) {
		Uri uri = Uri.parse(getString(R.string.app_url));
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Logs a VIEW_ITEM event whose category is "screen" and whose item name is the given screen
	 * name.
	 */
	public void analytics(String name){
		Bundle params = new Bundle();
		
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "screen");
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);

		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);
	}

	@Override
	public void onStart() {
		super.onStart();

		analytics(ACTIVITY_NAME);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
