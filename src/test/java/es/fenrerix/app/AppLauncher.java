package es.fenrerix.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The README's start command (not part of the test run): starts the app's launcher TabActivity
 * through the FENRERIX application against the stand-in API server, and prints what the home screen
 * shows: the five tabs and the rows of the first list that loads (Informativos, Mundo).
 */
@RunWith(FenrerixTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TestSupport.server();
		TabActivity home = Robolectric.buildActivity(TabActivity.class).setup().get();
		PackageManager pm = home.getPackageManager();
		System.out.println("== " + home.getApplication().getClass().getSimpleName() + ": "
				+ home.getString(R.string.app_name));
		TabHost tabs = home.getTabHost();
		for (String tag : new String[] { "directo", "informativos", "acarta", "verdespues", "config" }) {
			ShadowTabHost.ShadowTabSpec tab = shadowOf(shadowOf(tabs).getSpecByTag(tag));
			Intent content = tab.getContentAsIntent();
			System.out.println("Tab " + tag + ": " + pm.getActivityInfo(content.getComponent(), 0).loadLabel(pm)
					+ " (" + content.getComponent().getShortClassName() + ")");
		}
		Informativos informativos = TestSupport.tab(Informativos.class, home, tabs, 1);
		ActualidadeInformativosList lista = TestSupport.tab(ActualidadeInformativosList.class, informativos,
				informativos.getTabHost(), 0);
		ShadowTabHost.ShadowTabSpec first = shadowOf(shadowOf(informativos.getTabHost()).getCurrentTabSpec());
		ListView rows = lista.getListView();
		TestSupport.until(() -> rows.getAdapter().getCount() > 0);
		System.out.println("Informativos > " + first.getIndicatorLabel() + ":");
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			android.view.View row = rows.getAdapter().getView(i, null, rows);
			System.out.println("  " + ((TextView) row.findViewById(R.id.toptext)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.elementoFecha)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.elementoCategoria)).getText());
		}
	}
}
