// Stand-in for the GreenDroid library's GDTabActivity: a TabActivity on the subclass's layout with text tabs.
package greendroid.app;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public abstract class GDTabActivity extends TabActivity {

	/** The layout id of the screen; it holds the TabHost @android:id/tabhost. */
	public abstract int createLayout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createLayout());
	}

	public void addTab(String tag, CharSequence label, Intent content) {
		TabHost host = getTabHost();
		host.addTab(host.newTabSpec(tag).setIndicator(label).setContent(content));
	}
}
