package es.fenrerix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Shared test helpers: the stand-in API server and waiting for work that the app runs on its own
 * threads and hands back to the main looper.
 */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the stand-in API server once per test JVM. */
	public static void server() throws Exception {
		apiserver.ApiServer.start();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("condition not met in 10 s");
			Thread.sleep(20);
		}
	}

	/**
	 * Starts the activity of a TabHost's tab as the host does: embedded in its parent activity.
	 * Robolectric's TabHost records tabs but launches none of them.
	 */
	public static <T extends Activity> T tab(Class<T> type, Activity parent, TabHost tabs, int index) {
		tabs.setCurrentTab(index);
		Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		shadowOf(controller.get()).setParent(parent);
		return controller.setup().get();
	}
}
