package indonesia.flight.misc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** What the misc tests share: the main looper run until the app's background work is done, taps, started screens. */
final class Ui {
    private Ui() {
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the last started intent asks for, checking that it is that screen. */
    static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = started();
        if (intent == null || !screen.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + screen.getSimpleName() + " to be started, got " + intent);
        return open(screen, intent);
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
