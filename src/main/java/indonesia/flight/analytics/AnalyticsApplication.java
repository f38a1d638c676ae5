/*
 * Keeps app-wide objects: records itself as a static instance when the process starts and creates
 * one SessionManager, so other code can reach both through getInstance and getSession. The
 * analytics Tracker is built from the global_tracker configuration on first request and reused
 * afterwards.
 */
package indonesia.flight.analytics;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import indonesia.flight.R;
import indonesia.flight.util.SessionManager;

public class AnalyticsApplication extends Application {

	/**
	 * Null until onCreate has run.
	 */
	private static AnalyticsApplication instance = null;
	private Tracker tracker;
	private SessionManager session;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		session = new SessionManager(getApplicationContext());
	}

	/**
	 * Gets the default {@link Tracker} for this {@link Application}.
	 * 
	 * @return tracker
	 */
	synchronized public Tracker getTracker() {
		if (tracker == null) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			tracker = analytics
					.newTracker(R.xml.global_tracker);
		}

		return tracker;
	}

	public static synchronized AnalyticsApplication getInstance() {
		return instance;
	}

	public SessionManager getSession() {
		return session;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
