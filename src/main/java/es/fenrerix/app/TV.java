/*
 * Screen with two buttons that open the America and Europe TV stream URLs from string resources
 * through an ACTION_VIEW intent, logging each URL first.
 */
package es.fenrerix.app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.pelmerio.util.ZLog;

public class TV extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tv);

		Button bTVAmerica = (Button) findViewById(R.id.tvAmerica);
		bTVAmerica.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = getResources().getString(R.string.url_tv_america);
				ZLog.i("ZADIA", "Abriendo URL " + url);
				// The URL is handed to whatever installed app can view it; no scheme or content
				// check is done here.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

		Button bTVEuropa = (Button) findViewById(R.id.tvEuropa);
		bTVEuropa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = getResources().getString(R.string.url_tv_europa);
				ZLog.i("ZADIA", "Abriendo URL " + url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});

	}
}
