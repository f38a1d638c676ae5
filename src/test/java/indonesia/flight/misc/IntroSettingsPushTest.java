/*
 * Robolectric tests of the intro pager, the one-time feature tour, the settings screen, deep-link
 * routing, push notifications and push token registration, each run with a StubServerRule. Screens
 * are opened through the Ui helpers and what they start is read back with started. Pushes go
 * through the private push helper, which fills an intent from key/value pairs and calls the
 * messaging service on a thread of its own; notification and opened then read what the shadow
 * NotificationManager holds. The currency is static app state, so tearDown settles pending work
 * and resets it after every test.
 */
package indonesia.flight.misc;

import static indonesia.flight.misc.Ui.open;
import static indonesia.flight.misc.Ui.started;
import static indonesia.flight.misc.Ui.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import indonesia.flight.AirportPickerActivity;
import indonesia.flight.ArticleDetailActivity;
import indonesia.flight.DeepLinkActivity;
import indonesia.flight.IntroActivity;
import indonesia.flight.NewFeatureInfoActivity;
import indonesia.flight.PromoActivity;
import indonesia.flight.R;
import indonesia.flight.SettingPreferences;
import indonesia.flight.StubServerRule;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.gcm.MyFcmListenerService;
import indonesia.flight.gcm.MyInstanceIDListenerService;
import indonesia.flight.gcm.RegistrationIntentService;
import indonesia.flight.util.AppConstants;
import indonesia.flight.util.AppUtils2;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Intro, new-feature tour, settings, push messages and registration. */
@RunWith(RobolectricTestRunner.class)
public class IntroSettingsPushTest {
    /**
     * All preference reads and writes in these tests go through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();


    /**
     * Rule applied around each test; its appUrl builds the addresses the picture push points at.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void tearDown() throws Exception {
        // Settles first, so work left running by the test happens before the reset rather than
        // after it.
        Ui.settle();
        // the currency is the app's static state, which outlives this test's application
        AppConstants.currencyCode = AppConstants.currencyCodes[0];
    }

    @Test
    public void introHasOnePageAndDoneClosesItWithAFade() {
        // Reaches the intro through the launcher's drawer entry labelled "Intro".
        IntroActivity intro = Ui.fromDrawer("Intro", IntroActivity.class);
        assertEquals(1, ((ViewPager) intro.findViewById(R.id.pager)).getAdapter().getCount());
        tap(intro.findViewById(R.id.btnDone));
        assertTrue(intro.isFinishing());
        // Done finishes the activity with a fade-in as its enter transition, read back from the
        // shadow's pending transition.
        assertEquals(R.anim.abc_fade_in, shadowOf(intro).getPendingTransitionEnterAnimationResourceId());
    }

    @Test
    public void theAppShowsTheTourOnceWithThreePagesMovedByTheArrows() throws Exception {
        // With the stored flag removed, the launcher treats this as a first run and starts the
        // tour.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("newFeature").commit();
        open(TiketTabActivity.class, new Intent(app, TiketTabActivity.class));
        // The tour start is not queued by setup itself, so the test polls without consuming until
        // a start is queued.
        Ui.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        NewFeatureInfoActivity tour = Ui.follow(NewFeatureInfoActivity.class);
        // Showing the tour stores featureVersion under newFeature, the record that keeps it from
        // showing again.
        assertEquals(NewFeatureInfoActivity.featureVersion, PreferenceManager.getDefaultSharedPreferences(app).getInt("newFeature", 0));
        ViewPager pager = (ViewPager) tour.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.new_feature_title_first), pageText(pager, R.id.textViewNewFeatureTitle));
        // On the first page the previous arrow is hidden.
        assertEquals(View.INVISIBLE, pageView(pager, R.id.imageViewPrev).getVisibility());

        // Two taps move from page 0 to page 2, the last of three, where the next arrow is hidden.
        tap(pageView(pager, R.id.imageViewNext));
        tap(pageView(pager, R.id.imageViewNext));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(app.getString(R.string.new_feature_title_third), pageText(pager, R.id.textViewNewFeatureTitle));
        assertEquals(View.INVISIBLE, pageView(pager, R.id.imageViewNext).getVisibility());
        // Going back to page 1 makes the next arrow visible again.
        tap(pageView(pager, R.id.imageViewPrev));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pageView(pager, R.id.imageViewNext).getVisibility());
    }

    /**
     * Relies on the adapter's getItem returning the fragment already attached at that position,
     * since a new instance would have no view yet and getView would be null.
     */
    private static View pageView(ViewPager pager, int id) {
        android.support.v4.app.FragmentPagerAdapter adapter = (android.support.v4.app.FragmentPagerAdapter) pager.getAdapter();
        return adapter.getItem(pager.getCurrentItem()).getView().findViewById(id);
    }

    private static String pageText(ViewPager pager, int id) {
        return ((TextView) pageView(pager, id)).getText().toString();
    }

    @Test
    public void settingsChangeLanguageCurrencyAndPushTopics() {
        // the first start: no language chosen yet, so the app speaks Indonesian
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("language").commit();
        // labels gives each tab title plus a space, then "| " and the search button text, so four
        // Indonesian tabs produce this string.
        assertEquals("Penerbangan Hotel Keranjang Cek Pesanan | Cari penerbangan", labels(open(TiketTabActivity.class, new Intent(app, TiketTabActivity.class))));
        SettingPreferences settings = Ui.fromDrawer("Pengaturan", SettingPreferences.class);
        assertEquals("Flight v 1.0", ((TextView) settings.findViewById(R.id.tvversion)).getText().toString());

        // Choosing English stores "en" and restarts the launcher with CLEAR_TOP; opening that
        // intent shows the same labels in English.
        tap(settings.findViewById(R.id.radioButtonEnglish));
        assertEquals("en", PreferenceManager.getDefaultSharedPreferences(app).getString("language", null));
        Intent restart = started();
        assertEquals(TiketTabActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals("Flight Hotel Cart Check Order | Search flights", labels(open(TiketTabActivity.class, restart)));

        ((Spinner) settings.findViewById(R.id.spinnerCurrency)).setSelection(1);
        Ui.idle();
        assertEquals("USD", PreferenceManager.getDefaultSharedPreferences(app).getString("currency", null));
        assertTrue(AppUtils2.formatPrice(1500.0).startsWith("USD "));

        // Two taps on the article box subscribe to the article topic, then unsubscribe from it.
        tap(settings.findViewById(R.id.checkboxpushnotifarticle));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(AppConstants.articleTag));
        tap(settings.findViewById(R.id.checkboxpushnotifarticle));
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains(AppConstants.articleTag));

        // After one tap on the main box ActivePushNotification must read false; the default true
        // means a missing key fails the check too.
        tap(settings.findViewById(R.id.checkboxpushnotif));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("ActivePushNotification", true));
        // The skip box is stored inverted: checked goes with directHotelNotShowing false.
        tap(settings.findViewById(R.id.skip));
        assertTrue(((CheckBox) settings.findViewById(R.id.skip)).isChecked());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("directHotelNotShowing", true));

        // The social icon and the customer-service text each start a view intent: a fixed profile
        // URL and a tel: number.
        tap(settings.findViewById(R.id.imageViewInstagram));
        assertEquals("https://www.instagram.com/sampletravel/", started().getDataString());
        tap(settings.findViewById(R.id.textViewCS));
        assertTrue(started().getDataString().startsWith("tel:"));
    }

    /** The launcher's tabs and the flight search button. */
    private static String labels(TiketTabActivity main) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        StringBuilder out = new StringBuilder();
        // Every title is followed by a space, so the string has a space before the separator.
        for (int i = 0; i < tabs.getTabCount(); i++)
            out.append(tabs.getTabAt(i).getText()).append(' ');
        return out + "| " + ((TextView) main.findViewById(R.id.buttonCari)).getText();
    }

    @Test
    public void deepLinksReachTheRouterWhichOpensTheScreenForTheirPath() {
        // A search link with departure, arrival, date and adult count, handed to the router below.
        Intent search = view("travelbooking://flight/flightSearch?d=CGK&a=DPS&date=2017-05-01&adult=2");
        // The manifest resolves both schemes to DeepLinkActivity for every path here, unknown ones
        // included; the link itself serves as the assertion message.
        for (String link : new String[] {"travelbooking://flight/promo", "indonesiaflight://flight/flightSearch?d=CGK&a=DPS", "indonesiaflight://general/airport?airport=DPS", "indonesiaflight://general/somewhere"})
            assertEquals(link, DeepLinkActivity.class.getName(), app.getPackageManager().resolveActivity(view(link), 0).activityInfo.name);
        // The router finishes itself once it has started the target screen.
        assertTrue(open(DeepLinkActivity.class, search).isFinishing());
        Intent tabs = started();
        assertEquals(TiketTabActivity.class.getName(), tabs.getComponent().getClassName());
        assertTrue(tabs.getBooleanExtra(TiketTabActivity.searchDeeplinkExtra, false));
        assertEquals("CGK", tabs.getStringExtra(TiketTabActivity.searchDeeplinkDepart));
        // The arrival code from parameter a travels under the searchDeeplinkReturn key.
        assertEquals("DPS", tabs.getStringExtra(TiketTabActivity.searchDeeplinkReturn));
        assertEquals("2", tabs.getStringExtra(TiketTabActivity.searchDeeplinkAdult));

        // The airport path forwards its code and return flag under AirportPickerActivity's extra
        // keys.
        open(DeepLinkActivity.class, view("travelbooking://flight/airport?airport=DPS&return=1"));
        tabs = started();
        assertTrue(tabs.getBooleanExtra(AirportPickerActivity.extraDeeplinkReturn, false));
        assertEquals("DPS", tabs.getStringExtra(AirportPickerActivity.extraDeeplinkCode));

        open(DeepLinkActivity.class, view("travelbooking://flight/promo"));
        assertEquals(PromoActivity.class.getName(), started().getComponent().getClassName());

        // An unknown path falls back to the tab launcher.
        open(DeepLinkActivity.class, view("travelbooking://flight/somewhere"));
        assertEquals(TiketTabActivity.class.getName(), started().getComponent().getClassName());
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    @Test
    public void eachPushTypePostsItsNotificationOpeningItsScreen() throws Exception {
        // Arguments after the type are key/value pairs; a message push posts under id 997 with two
        // actions, and the enmessage value is the text shown and passed on.
        push("send_message", "title", "Halo", "message", "Pesan", "enmessage", "Message");
        Notification message = notification(997);
        assertEquals(TiketTabActivity.class.getName(), opened(message).getComponent().getClassName());
        assertEquals("Message", opened(message).getStringExtra("message"));
        assertEquals(2, message.actions.length);
        assertEquals("Message", message.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());


        // Builds a picture URL on the stub server by taking appUrl's address and swapping its
        // path.
        String image = StubServerRule.appUrl("/v2/qr_promo").replace("/v2/qr_promo", "/img/push.png");
        push("send_message", "message", "Gambar", "enmessage", "Picture", "image_url", image);
        // With image_url the notification gets a big picture and replaces the earlier one under
        // the same id 997.
        assertNotNull(notification(997).extras.getParcelable(Notification.EXTRA_PICTURE));
        // the share action attaches the picture as a link another app can open
        Intent shared = shadowOf(notification(997).actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // Article pushes open ArticleDetailActivity, passing the uri value as detail_article.
        push("send_article", "message", "Artikel", "enmessage", "Article", "uri", "artikel-3");
        assertEquals(ArticleDetailActivity.class.getName(), opened(notification(997)).getComponent().getClassName());
        assertEquals("artikel-3", opened(notification(997)).getStringExtra("detail_article"));

        push("send_promo_page", "message", "Promo", "enmessage", "Promo", "uri", "promo-hemat50");
        assertEquals(PromoActivity.class.getName(), opened(notification(997)).getComponent().getClassName());
        assertEquals("promo-hemat50", opened(notification(997)).getStringExtra("promo_uri"));

        push("send_applink", "message", "Lihat", "enmessage", "See", "linkurl", "www.travelapp.example/promo");
        assertEquals("http://www.travelapp.example/promo", opened(notification(996)).getDataString());

        // version_code 1 posts nothing and 2 posts under id 1, opening the app's store listing, so
        // only the higher code counts as an update here.
        push("send_appupdate", "message", "Perbarui", "enmessage", "Update", "version_code", "1");
        assertNull(notification(1));
        push("send_appupdate", "message", "Perbarui", "enmessage", "Update", "version_code", "2");
        assertEquals("market://details?id=indonesia.flight", opened(notification(1)).getDataString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewTokenIsSentToTheServerAndTheGeneralTopicSubscribed() throws Exception {
        // Fixes ANDROID_ID so the stub server's record of received tokens can be looked up by it
        // at the end.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-push");
        // A token-refresh event makes the listener service start RegistrationIntentService, which
        // is taken from the app's started-service queue.
        Robolectric.buildService(MyInstanceIDListenerService.class, new Intent(FirebaseInstanceIdService.INSTANCE_ID_EVENT)).create().startCommand(0, 1);
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        final List<Intent> done = new ArrayList<Intent>();
        // Collects local broadcasts named registrationComplete; exactly one is expected once
        // registration has run.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                done.add(intent);
            }
        }, new IntentFilter("registrationComplete"));

        // handleIntent runs the registration on the test thread, and idle then delivers the local
        // broadcast it posted to the main looper.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).handleIntent();
        Ui.idle();
        assertEquals(1, done.size());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceManager.getDefaultSharedPreferences(app).getString("GCMKey", null));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains(AppConstants.generalTag));
        // The stub server's static PUSH map, keyed by device id with the token first in its array,
        // is read by reflection through the system class loader.
        Field received = ClassLoader.getSystemClassLoader().loadClass("stubserver.MiscApi").getDeclaredField("PUSH");
        received.setAccessible(true);
        assertEquals(token, ((Map<String, String[]>) received.get(null)).get("device-push")[0]);
    }

    @Test
    public void noPushIsShownWhenPushesAreSwitchedOff() {
        // With pushes switched off in preferences, a message push posts nothing under 997.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ActivePushNotification", false).commit();
        push("send_message", "message", "Pesan", "enmessage", "Message");
        assertNull(notification(997));
    }

    /** Delivers a data message as the messaging library does, on a thread of its own. */
    private void push(String type, String... data) {
        // Extras are taken in pairs, so an odd number of data arguments throws
        // ArrayIndexOutOfBoundsException.
        final Intent intent = new Intent(FirebaseMessagingService.ACTION_RECEIVE).putExtra("type", type);
        for (int i = 0; i < data.length; i += 2)
            intent.putExtra(data[i], data[i + 1]);
        // A freshly created service handles each push.
        final MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        Thread delivery = new Thread(new Runnable() {
            @Override
            public void run() {
                service.onStartCommand(intent, 0, 1);
            }
        });
        delivery.start();
        try {
            // Waits at most 20 seconds; if delivery is still running then, the test goes on and
            // checks whatever has been posted.
            delivery.join(20000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private Notification notification(int id) {
        // Null when nothing was posted under that id, which is how the suppressed cases are
        // checked.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static Intent opened(Notification notification) {
        // The intent inside the notification's content PendingIntent, naming the screen a tap
        // would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
