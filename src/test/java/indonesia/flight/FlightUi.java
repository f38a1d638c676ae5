package indonesia.flight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import indonesia.flight.db.TicketDatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the flight tests share: the launcher with its flight tab loaded, waiting, finding views, following intents. */
final class FlightUi {
    private FlightUi() { }

    /** Runs the main looper until done holds (background tasks and the stand-in answer meanwhile). */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    /** Moves the app's clock on (timers and delayed posts run), a second at a time. */
    static void advance(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            idle(100);
        }
    }

    static void idle(long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idle();
    }

    static String prefs(String key) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.pref_key), 0)
                .getAll().get(key) + "";
    }

    /** The launcher once its flight tab has its token and the server's airport table. */
    static TiketTabActivity launch(Intent intent) throws Exception {
        final TiketTabActivity tab = Robolectric.buildActivity(TiketTabActivity.class, intent).setup().get();
        idleUntil(() -> form(tab) != null && (intent.hasExtra("cart")
                || !prefs("Token").equals("null") && new TicketDatabaseHelper(tab).getAirportCount() == 11));
        idle(300);
        shadowOf(tab).clearNextStartedActivities(); // the new-feature tour the launcher may open
        return tab;
    }

    /** The dialog on top (a progress dialog is an AlertDialog too, so it is skipped). */
    static android.app.AlertDialog dialog() {
        android.app.AlertDialog top = null;
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
            if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) top = (android.app.AlertDialog) d;
        return top;
    }

    static FlightSearchFragment form(TiketTabActivity tab) {
        for (android.support.v4.app.Fragment f : tab.getSupportFragmentManager().getFragments())
            if (f instanceof FlightSearchFragment && f.getView() != null) return (FlightSearchFragment) f;
        return null;
    }

    static <T extends View> T view(Activity a, int id) {
        // on the launcher, the flight tab's own view (the hotel tab reuses some ids)
        if (a instanceof TiketTabActivity && form((TiketTabActivity) a) != null)
            return (T) form((TiketTabActivity) a).getView().findViewById(id);
        return (T) a.findViewById(id);
    }

    static String text(Activity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    static void click(Activity a, int id) throws Exception {
        view(a, id).performClick();
        idle(50);
    }

    /** The intent that from started last for the given screen (other screens' starts, such as a permission request, are passed over). */
    static Intent started(Activity from, Class<? extends Activity> type) {
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        throw new AssertionError("no " + type.getSimpleName() + " started");
    }

    /** The screen that from started last, built and shown. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        T next = Robolectric.buildActivity(type, started(from, type)).setup().get();
        idle(100);
        return next;
    }

    /** Sends what a screen started for a result returns back to the one that started it. */
    static void answer(Activity from, Activity to) throws Exception {
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        idle(50);
    }

    /** Searches from the launcher's form, one way or round trip, leaving from today plus the given days. */
    static Intent search(boolean roundTrip, int inDays) throws Exception {
        TiketTabActivity tab = launch(new Intent());
        click(tab, roundTrip ? R.id.radioButtonPulangPergi : R.id.radioButtonSekaliJalan);
        java.util.Calendar depart = java.util.Calendar.getInstance();
        depart.add(java.util.Calendar.DATE, inDays);
        form(tab).onActivityResult(3, -1, new Intent().putExtra(DatePickerActivity.selectedDepartExtra, depart.getTimeInMillis())
                .putExtra(DatePickerActivity.selectedReturnExtra, depart.getTimeInMillis() + 2 * 86400000L));
        click(tab, R.id.buttonCari);
        return shadowOf(tab).getNextStartedActivity();
    }

    /** The results page on show. */
    static android.support.v4.app.Fragment page(Activity list) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) list.findViewById(R.id.pager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    static android.support.v7.widget.RecyclerView rows(Activity list) {
        return (android.support.v7.widget.RecyclerView) page(list).getView().findViewById(R.id.listViewDepaturer);
    }

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return out;
    }
}
