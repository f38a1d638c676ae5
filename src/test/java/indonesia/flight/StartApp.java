package indonesia.flight;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: the README's start command (mvn -q test -Dtest=StartApp) runs it. It starts the app's launcher under
 * Robolectric with the server stand-in up, as at the first start (in Indonesian), lets it load, and prints what the screen
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void start() throws Exception {
        // the real first start, in Indonesian: no language chosen yet (the test application presets English for the tests)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("language").commit();
        TiketTabActivity activity = Robolectric.buildActivity(TiketTabActivity.class).setup().get();
        for (int i = 0; i < 20; i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
        StringBuilder out = new StringBuilder("\n=== " + activity.getTitle() + " ===\nTabs:");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++)
            out.append(i == tabs.getSelectedTabPosition() ? " [" + tabs.getTabAt(i).getText() + "]" : " " + tabs.getTabAt(i).getText());
        out.append("\nScreen:\n");
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                print(pager.getChildAt(i), out);
        System.out.println(out);
    }

    /** The texts of the shown views, one a line, in layout order. */
    private static void print(View view, StringBuilder out) {
        if (view == null || !view.isShown())
            return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0)
                text = ((TextView) view).getHint();
            if (text != null && text.length() > 0)
                out.append("  ").append(text.toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), out);
    }
}
