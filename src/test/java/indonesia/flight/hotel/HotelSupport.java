/*
 * Static helpers for Robolectric hotel tests. launch builds the tab activity, then polls through
 * waitFor until the session token, the stored "Token" preference and the config result are all
 * present; hotelTab then switches tabs and locates the hotel fragment with find. Screens a screen
 * starts are reached through started, which drains the shadow's queue of started intents, and
 * follow hands the match to open, which records each controller so controller can later drive that
 * screen's lifecycle. The rest read text, click and idle, lay out a RecyclerView to reach a row,
 * shift dates, toggle location providers and check visibility.
 */
package indonesia.flight.hotel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import indonesia.flight.R;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.hotel.home.HotelHomeFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

/** What the hotel tests share: the launcher and its hotel tab, waiting for the app's background work, screens it starts. */
final class HotelSupport {
    private HotelSupport() { }

    static Context app() { return RuntimeEnvironment.getApplication(); }

    /**
     * Reads the app's own preference file, whose name comes from the pref_key string resource;
     * launch polls its "Token" entry.
     */
    static SharedPreferences prefs() { return app().getSharedPreferences(app().getString(R.string.pref_key), Context.MODE_PRIVATE); }

    /** The launcher, once it has its config and both tokens (the search tab's and the hotel cart's). */
    static TiketTabActivity launch(Intent intent) throws Exception {
        // Makes a bind to this action fail at once in the shadow application, so setup does not
        // depend on that service being reachable.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // setup() runs create, start and resume and makes the window visible before get() returns
        // the activity.
        final TiketTabActivity tab = Robolectric.buildActivity(TiketTabActivity.class, intent).setup().get();
        // All three must hold together, and an empty token counts as not yet set; since these are
        // filled by background work, a single idle would not be enough, hence the polling.
        waitFor(() -> !AnalyticsApplication.getInstance().getSession().getToken().isEmpty() && !prefs().getString("Token", "").isEmpty()
                && AnalyticsApplication.getInstance().getSession().getConfigResult() != null);
        return tab;
    }

    static HotelHomeFragment hotelTab(TiketTabActivity tab) throws Exception {
        tab.selectTab(TiketTabActivity.TAB_HOTEL);
        // Runs the posted tab switch on the main looper so the hotel fragment is attached before
        // find looks for it.
        idle();
        return find(tab.getSupportFragmentManager(), HotelHomeFragment.class);
    }

    /**
     * Depth-first pre-order search: each fragment is tested, then its child fragments, before the
     * next sibling, so a match nested in an earlier fragment wins over a later top-level one; null
     * when nothing matches.
     */
    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // The support library's getFragments() can return null when nothing was ever added; that
        // is treated as no match.
        if (fm.getFragments() == null) return null;
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            // Null slots in the fragment list are passed over without recursing.
            T inner = f == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /**
     * Runs the tasks already due on the main looper.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** Runs the main looper (its clock too) until the condition holds; the app's AsyncTasks run on real threads. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // The deadline is 20 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Advances the looper clock 20 ms per pass so delayed posts eventually fire, and
            // results that background threads post back are handled before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.call()) return;
            // The condition is checked before the deadline, so one that turns true on the last
            // pass still succeeds.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            // Real sleep gives the background threads time to progress between passes.
            Thread.sleep(20);
        }
    }

    /** The intent that {@code from} last started for {@code screen}, passing over other screens (the launcher's tour). */
    static Intent started(Activity from, Class<?> screen) {
        // Each call removes one queued entry, oldest first; entries without a component or for
        // another class are dropped, and the first match is returned, so the queue no longer holds
        // anything up to it.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(from).getNextStartedActivityForResult()) != null)
            if (next.intent.getComponent() != null && next.intent.getComponent().getClassName().equals(screen.getName())) return next.intent;
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /**
     * Filled only by open; controller returns null for a screen built any other way, such as the
     * one launch builds.
     */
    private static final java.util.Map<Activity, ActivityController<?>> CONTROLLERS = new java.util.HashMap<>();

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        CONTROLLERS.put(c.get(), c);
        return c.get();
    }

    /** The controller of a screen this class opened, to pause, resume or destroy it. */
    static ActivityController<?> controller(Activity screen) { return CONTROLLERS.get(screen); }

    /**
     * The matched intent, extras included, is used to build a real instance of the target screen.
     */
    static <T extends Activity> T follow(Activity from, Class<T> screen) { return open(screen, started(from, screen)); }

    /**
     * Throws ClassCastException if the view is not a TextView and NullPointerException if the id
     * is not found.
     */
    static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    /**
     * Searches the whole window, so views inside any of the activity's fragments are found.
     */
    static String text(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    static void tap(View v) {
        v.performClick();
        // Runs whatever the click posted to the main looper before returning.
        idle();
    }

    static View row(RecyclerView list, int position) {
        // Measures and lays out at a fixed 480 by 4000 pixels; without a layout pass the list
        // binds no view holders at all.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // A position beyond the rows that fit in 4000 pixels has no holder, so this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Keeps the time of day in the default time zone, so inDays(1) at 10:00 gives 10:00 tomorrow;
     * negative values go back.
     */
    static Date inDays(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    /** Location on or off, the way the device's settings would have it (both providers). */
    static void location(boolean on) {
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers are set to the same state, so code checking either one sees it.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    /**
     * Only VISIBLE and GONE are compared, so an INVISIBLE view fails both forms of the assertion.
     */
    static void assertVisible(boolean visible, View v) { assertEquals(visible ? View.VISIBLE : View.GONE, v.getVisibility()); }
}
