/*
 * Shows a screen with two tabs that both open InformativosList in the programme-list load mode,
 * each with its own type string and JSON address. It also has a handler that opens the app's web
 * address.
 */
package es.fenrerix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.pelmerio.reader.JSONReader;

import greendroid.app.GDTabActivity;

public class ACartaVideos extends GDTabActivity {
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
 		
		// Both tabs pass the same MODO_ACARTA_PROGRAMA_LISTA load mode and differ only in their
		// type string and URL extras.
		Intent intent_videos  = new Intent(this, InformativosList.class);
		intent_videos.putExtra(InformativosList.PARAM_TIPO,"videos");
		intent_videos.putExtra(InformativosList.PARAM_URL,"http://www.fenrerix.es/api/?key=YOUR_API_KEY&idseccion=297&limite=2&idioma=glg&metadatos=true&filtros=Metadatodata.disponible_na_app:EQ:1&orden=Entrada.titulo&orden_direccion=DESC");
		intent_videos.putExtra(InformativosList.PARAM_TIPOCARGA, JSONReader.MODO_ACARTA_PROGRAMA_LISTA);
		addTab(getResources().getString(R.string.tab_videos), getResources().getString(R.string.tab_videos), intent_videos);
		
		Intent intent_favoritos = new Intent(this, InformativosList.class);
		intent_favoritos.putExtra(InformativosList.PARAM_TIPO,"favoritos");
		intent_favoritos.putExtra(InformativosList.PARAM_URL,"http://files.example/prueba.json");
		intent_favoritos.putExtra(InformativosList.PARAM_TIPOCARGA, JSONReader.MODO_ACARTA_PROGRAMA_LISTA);
		addTab(getResources().getString(R.string.tab_favoritos), getResources().getString(R.string.tab_favoritos), intent_favoritos);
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
    	// Builds an ACTION_VIEW intent on the app_url string resource, so whatever app handles web
    	// links opens it. The view argument is not used.
    	Uri webpage = Uri.parse(getString(R.string.app_url));
        startActivity(new Intent(Intent.ACTION_VIEW, webpage));
    }

}
