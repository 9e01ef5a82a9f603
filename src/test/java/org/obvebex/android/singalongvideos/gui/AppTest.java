package org.obvebex.android.singalongvideos.gui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as Android would: from the manifest's launcher activity, each next screen built
 * from the intent that the one before started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void clearSharedState() {
		SharedState.favoriteVideos = null;
		SharedState.lastPlayedVideos = null;
		SharedState.results = null;
		SharedState.resultsTitle = null;
		SharedState.videoInfo = null;
		SharedState.refreshView = false;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences(BaseActivity.PREFS_NAME, Context.MODE_PRIVATE);
	}

	static Activity launch() throws Exception {
		return start(context().getPackageManager().getLaunchIntentForPackage(context().getPackageName()));
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * The next screen that activity opens, once its worker thread has asked for it.
	 */
	static Activity next(Activity activity) throws Exception {
		return start(started(activity));
	}

	static Intent started(Activity activity) throws Exception {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper until the app's background work has done what is asked, for ten seconds at most.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (done.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static boolean shown(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
