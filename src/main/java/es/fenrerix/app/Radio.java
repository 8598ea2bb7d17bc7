/*
 * Screen with three buttons, each opening a radio stream by handing a URL from string resources to
 * whatever app handles ACTION_VIEW. Each button chooses between two resources according to the
 * http flag: an http variant when it is true, a default variant otherwise.
 */
package es.fenrerix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelmerio.util.ZLog;

public class Radio extends Activity {

    /**
     * Selects the http-variant URLs when true; it starts false and this class never changes it, so
     * the default URLs are opened unless other code sets it.
     */
    boolean http = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.radio);

        Button bGalega = (Button)findViewById(R.id.rGalega);

        bGalega.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (http) {
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.url_radio_galega_http)));
                    // If no installed app can view the URI, startActivity throws
                    // ActivityNotFoundException.
                    startActivity(i);
                }
                else {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getResources().getString(R.string.url_radio_galega)));
                    startActivity(i);
                }
            }
        });

        // Same choice as the first button, using the music stream resources.
        Button bRadio = (Button)findViewById(R.id.rgMusica);
        bRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (http) {
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.url_radio_musica_http)));
                    startActivity(i);
                }
                else {
                    ZLog.i("ZADIA", "Abriendo URL " + getResources().getString(R.string.url_radio_galega));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getResources().getString(R.string.url_radio_musica)));
                    startActivity(i);
                }
            }
        });

        // Same choice again, using the Son Galicia stream resources.
        Button bSonGalicia = (Button)findViewById(R.id.rSonGalicia);
        bSonGalicia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (http) {
                    Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getResources().getString(R.string.url_radio_songalicia_http)));
                    startActivity(i);
                }
                else {
                    ZLog.i("ZADIA", "Abriendo URL " + getResources().getString(R.string.url_radio_songalicia));
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getResources().getString(R.string.url_radio_songalicia)));
                    startActivity(i);
                }
            }
        });
    }

}
