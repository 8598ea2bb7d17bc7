package es.fenrerix.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelmerio.util.ZLog;

/**
 * The live tab: the three radio stations of R.layout.radio (idRadio 1 Radio Galega, 2 Son Galicia,
 * 3 Radio Galega Música). Tapping a station plays it through servRepro, tapping the playing one
 * stops it; the playing station is shown selected.
 */
public class Directos extends Activity {

	private Button[] botones;
	private int idRadioActiva = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio);

		botones = new Button[] { (Button) findViewById(R.id.rGalega), (Button) findViewById(R.id.rSonGalicia),
				(Button) findViewById(R.id.rgMusica) };
		final int[] urls = { R.string.url_radio_galega, R.string.url_radio_songalicia, R.string.url_radio_musica };
		final int[] titulos = { R.string.radio_galega, R.string.radio_songalicia, R.string.radio_musica };
		for (int i = 0; i < botones.length; i++) {
			final int idRadio = i + 1;
			botones[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent servicio = new Intent(Directos.this, servRepro.class);
					stopService(servicio);
					if (idRadioActiva == idRadio) {
						ZLog.d("Parando radio " + idRadio);
						mostrar(0);
						return;
					}
					ZLog.d("Iniciando radio " + idRadio);
					servicio.putExtra("URL", getString(urls[idRadio - 1]));
					servicio.putExtra("tituloRadio", getString(titulos[idRadio - 1]));
					servicio.putExtra("idRadio", idRadio);
					servicio.putExtra("state", true);
					startService(servicio);
					mostrar(idRadio);
				}
			});
		}

		// TabActivity passes which station plays as one of these extras.
		Intent intent = getIntent();
		if (intent.getBooleanExtra("radioGalegaRepo", false))
			mostrar(1);
		else if (intent.getBooleanExtra("radioGalegaSonRepo", false))
			mostrar(2);
		else if (intent.getBooleanExtra("radioGalegaMusicaRepo", false))
			mostrar(3);
	}

	/**
	 * Shows the station that servRepro reports as playing in the "perfil" preferences.
	 */
	public void obtenerDirectos() {
		SharedPreferences settings = getSharedPreferences("perfil", MODE_PRIVATE);
		mostrar(settings.getBoolean("playerOn", false) ? settings.getInt("idRadioPrefs", 0) : 0);
	}

	private void mostrar(int idRadio) {
		idRadioActiva = idRadio;
		for (int i = 0; i < botones.length; i++)
			botones[i].setSelected(i + 1 == idRadio);
	}
}
