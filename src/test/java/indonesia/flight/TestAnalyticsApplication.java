package indonesia.flight;

import static org.robolectric.Shadows.shadowOf;

import indonesia.flight.analytics.AnalyticsApplication;
import indonesia.flight.db.TicketDatabaseHelper;

import java.lang.reflect.Field;

/**
 * The app under Robolectric (robolectric.properties names it): the Robolectric device has no Google Play services, so
 * binding to its advertising-id service fails, as on such a device (the Facebook SDK asks for it when a screen resumes).
 * Each test is a new process: the database that TicketDatabaseHelper keeps open for the process is not carried over
 * from the test before, nor are the file roots that FileProvider keeps (each test has its own folders). The test user
 * has already seen the new-feature tour (the tour's test clears "newFeature") and has chosen English in Settings →
 * Language, so the tests read the English labels of values/ (the app starts in Indonesian; the settings test and
 * StartApp clear "language").
 */
public class TestAnalyticsApplication extends AnalyticsApplication {
    @Override
    public void onCreate() {
        try {
            Field database = TicketDatabaseHelper.class.getDeclaredField("cachedDatabase");
            database.setAccessible(true);
            database.set(null, null);
            Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((java.util.Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        android.preference.PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("newFeature", NewFeatureInfoActivity.featureVersion).putString("language", "en").commit();
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // a device has an Android id; the token request sends it
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3c9a1b2d4e6f70");
        super.onCreate();
    }
}
