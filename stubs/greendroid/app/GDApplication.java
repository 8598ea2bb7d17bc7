// Stand-in for the GreenDroid library's GDApplication: an Application that names the home activity and the main intent.
package greendroid.app;

import android.app.Application;
import android.content.Intent;

public abstract class GDApplication extends Application {

	public abstract Class<?> getHomeActivityClass();

	public abstract Intent getMainApplicationIntent();
}
