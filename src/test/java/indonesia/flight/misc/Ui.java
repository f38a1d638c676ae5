package indonesia.flight.misc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import indonesia.flight.R;
import indonesia.flight.TiketTabActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/** What the misc tests share: the main looper run until the app's background work is done, taps, started screens. */
final class Ui {
    private Ui() {
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that a started intent asks for; the intents started before it are passed over. */
    static <T extends Activity> T follow(Class<T> screen) {
        for (Intent intent = started(); intent != null; intent = started()) {
            if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName()))
                return open(screen, intent);
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Starts the app at its launcher and picks a screen in its drawer. */
    static <T extends Activity> T fromDrawer(String title, Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        TiketTabActivity main = open(TiketTabActivity.class, new Intent(app, TiketTabActivity.class));
        idle();
        ListView drawer = (ListView) main.findViewById(R.id.drawer_list);
        int item = Arrays.asList(app.getResources().getStringArray(R.array.drawer_items)).indexOf(title);
        drawer.performItemClick(drawer.getAdapter().getView(item, null, drawer), item, item);
        T opened = follow(screen);
        shadowOf(app).clearNextStartedActivities();
        return opened;
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void tap(View view) {
        view.performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the app's background tasks are done: a task left running would put the database connection that the
     * app keeps in a static field back to this test's database, under the next test.
     */
    static void settle() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        final int[] quiet = {0};
        waitFor(() -> (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? ++quiet[0] : (quiet[0] = 0)) > 10);
    }

    /** Runs the main looper until the condition holds; the app's AsyncTasks run on real threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.call())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }
}
