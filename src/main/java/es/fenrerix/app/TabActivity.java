package es.fenrerix.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TabHost;

import com.pelmerio.util.ZLog;

import java.lang.reflect.Method;

public class TabActivity extends android.app.TabActivity
implements TabHost.OnTabChangeListener
{
	private String DIRECTO_TAB = "directo";
	
	private static TabActivity instance;
	
	public static final String GEOQ_API = "soa.api.geoq";
	public static final	 String GEOQ_APIKEY = "YOUR_GEOQ_API_KEY";

	private static final int RC_LOCATION = 101;
	
	private static final String TAG = TabActivity.class.getSimpleName();
	private int idRadio = 1;
	private boolean repoRadio = false;
	private Activity mActivity = null;
	private SharedPreferences settings = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		setContentView(R.layout.main);
		mActivity = this;
		
		Resources res = getResources(); // resource handle

		TabHost tabHost = getTabHost();  // The activity TabHost
		TabHost.TabSpec spec;
		Intent intent;
		
		Intent parentIntent = getIntent();
		if(parentIntent != null) {
			repoRadio = parentIntent.getBooleanExtra("reproducion", false);
			idRadio = parentIntent.getIntExtra("idRadio", 0);
		}

		settings = getSharedPreferences("perfil", MODE_PRIVATE);

		if(settings.getBoolean("playerOn", false)){
			repoRadio = true;
			idRadio = settings.getInt("idRadioPrefs", 0);
		}

		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, Directos.class);
		if(idRadio==1){
			intent.putExtra("radioGalegaRepo", repoRadio);
		}else if(idRadio==2){
			intent.putExtra("radioGalegaSonRepo", repoRadio);
		}else if(idRadio==3){
			intent.putExtra("radioGalegaMusicaRepo", repoRadio);
		}

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec(DIRECTO_TAB).setIndicator("", res.getDrawable(R.drawable.ic_tab_directo)).setContent(intent);
		tabHost.addTab(spec);
		
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, Informativos.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("informativos").setIndicator("", res.getDrawable(R.drawable.ic_tab_informativos)).setContent(intent);
		tabHost.addTab(spec);
		
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, ACarta.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("acarta").setIndicator("", res.getDrawable(R.drawable.ic_tab_acarta)).setContent(intent);
		tabHost.addTab(spec);
		
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, VerDespois.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("verdespues").setIndicator("", res.getDrawable(R.drawable.ic_tab_verdespues)).setContent(intent);
		tabHost.addTab(spec);
		
		// Create an Intent to launch an Activity for the tab (to be reused)
		intent = new Intent().setClass(this, Preferencias.class);

		// Initialize a TabSpec for each tab and add it to the TabHost
		spec = tabHost.newTabSpec("config").setIndicator("", res.getDrawable(R.drawable.ic_tab_config)).setContent(intent);
		tabHost.addTab(spec);
		
		tabHost.setOnTabChangedListener(this);
		
	}

	@Override
	public void onTabChanged(String idPestana) {
		try {
			ZLog.d("OnTabChange: " + idPestana);
			if (idPestana.equalsIgnoreCase(DIRECTO_TAB))
			{
				Directos actividad = (Directos)getCurrentActivity(); 
				actividad.obtenerDirectos();
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public TabActivity() {
		super();
		instance = this;
	}
	
	public static Context getAppContext() {
		return TabActivity.instance;
	}
	
	public void changeTab(int tab) {
		try {
			ZLog.d("Cambiando a tab: " + tab);
			this.getTabHost().setCurrentTab(tab);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_cuenta, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        switch (item.getItemId()){
            case R.id.menuItemCuenta:
				ZLog.d("Abriendo Cuenta...");
                Intent in = new Intent(this,Preferencias.class);
                startActivity(in);
				break;
        }
        return super.onOptionsItemSelected(item);
    }

}
