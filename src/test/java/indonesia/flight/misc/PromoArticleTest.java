/*
 * Robolectric tests drive the promo list, promo detail, article list and article detail screens
 * against StubServerRule's server. They reach each screen from the launcher's drawer, from a
 * deep-link intent, or by opening an intent that a screen started, using Ui.follow. The app's
 * AsyncTasks run on real threads, so each check on loaded data polls through Ui.waitFor, which
 * runs the main looper until the condition holds or 20 seconds pass. QrPromoTest also imports the
 * static helpers pull, rows and text, so a change to them affects both classes.
 */
package indonesia.flight.misc;

import static indonesia.flight.misc.Ui.follow;
import static indonesia.flight.misc.Ui.open;
import static indonesia.flight.misc.Ui.started;
import static indonesia.flight.misc.Ui.tap;
import static indonesia.flight.misc.Ui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import indonesia.flight.ArticleActivity;
import indonesia.flight.ArticleDetailActivity;
import indonesia.flight.PromoActivity;
import indonesia.flight.PromoDetailActivity;
import indonesia.flight.R;
import indonesia.flight.StubServerRule;
import indonesia.flight.TiketTabActivity;
import indonesia.flight.gson.gSonGetBanner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;

/** Promos, promo detail, articles, article detail. */
@RunWith(RobolectricTestRunner.class)
public class PromoArticleTest {
    @Rule
    public StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();


    @After
    public void tearDown() throws Exception {
        // Undoes StubServerRule.set calls such as misc_offline; without it, a test that failed
        // before its own reset would leave the server in that mode for later tests.
        StubServerRule.reset();
        // Ui.settle returns only after the AsyncTask pool has been idle with an empty queue for
        // more than ten polls in a row, so a late task cannot repoint the app's static database
        // connection under the next test.
        Ui.settle();
    }

    @Test
    public void promoListOpensADetailWhoseCodeIsKeptForCheckout() throws Exception {
        PromoActivity promos = Ui.fromDrawer("Promos", PromoActivity.class);
        // rows blocks until the adapter reports exactly 3 items and at least one row is laid out;
        // without the second condition getChildAt(0) could be null.
        RecyclerView list = rows(promos, 3);
        assertEquals("Pakai kode HEMAT50", text(list.getChildAt(0), R.id.textViewTeaser));
        tap(list.getChildAt(0));

        PromoDetailActivity detail = follow(PromoDetailActivity.class);
        assertEquals("PROMO HEMAT50", text(detail.getWindow().getDecorView(), R.id.textViewTitle));
        // One tap must save the code under "PromoCode" in the app's preference file and also put
        // it on the clipboard.
        tap(detail.findViewById(R.id.linearLayoutPromoCode));
        assertEquals("HEMAT50", app.getSharedPreferences(app.getString(R.string.pref_key), Context.MODE_PRIVATE).getString("PromoCode", null));
        assertEquals("HEMAT50", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        detail.onOptionsItemSelected(new RoboMenuItem(99));
        // The share is only read once an intent is queued on the detail.
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // The started intent is a chooser, and the share itself travels inside it under
        // EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        // The text opens with the title, a blank line, then the teaser shown in the list row.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("PROMO HEMAT50\n\nPakai kode HEMAT50"));

        tap(detail.findViewById(R.id.buttonCari));
        assertEquals(TiketTabActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void aPromoLinkOpensItsDetailAndAHotelPromoSearchesHotels() throws Exception {
        open(PromoActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("indonesiaflight://promo/promo-hotelasik")));
        // The list resolves the slug and starts the detail itself, so the test waits on the
        // application's started queue.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        PromoDetailActivity detail = follow(PromoDetailActivity.class);
        assertEquals("HOTELASIK", ((gSonGetBanner.Datum) detail.getIntent().getParcelableExtra("detail_promo")).promo_code);
        // For this hotel promo the flight button is hidden, and the hotel button starts a search
        // with the extra "hotel" set to true.
        assertEquals(View.GONE, detail.findViewById(R.id.buttonCari).getVisibility());
        tap(detail.findViewById(R.id.buttonCariHotel));
        assertTrue(started().getBooleanExtra("hotel", false));
    }

    @Test
    public void aBannerOnTheFlightSearchTabOpensItsPromoOverThePromoList() throws Exception {
        TiketTabActivity main = open(TiketTabActivity.class, new Intent(app, TiketTabActivity.class));
        final ViewPager banners = (ViewPager) main.findViewById(R.id.pagerBanner);
        // Also waits for a page view to exist, because findViewById on the pager returns null
        // until a page is attached.
        waitFor(() -> banners.getAdapter() != null && banners.getAdapter().getCount() == 2 && banners.findViewById(R.id.imgView) != null);
        // Drops intents queued while the main screen loaded, so the two started() calls read only
        // what the tap started.
        shadowOf(app).clearNextStartedActivities();
        tap(banners.findViewById(R.id.imgView));
        Intent[] both = {started(), started()};
        // The order of the two intents is not relied on: the detail is the one carrying
        // "detail_promo", and the other must be the promo list.
        Intent detail = both[both[0].hasExtra("detail_promo") ? 0 : 1];
        assertEquals(PromoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(PromoActivity.class.getName(), both[detail == both[0] ? 1 : 0].getComponent().getClassName());
        assertEquals("HEMAT50", ((gSonGetBanner.Datum) detail.getParcelableExtra("detail_promo")).promo_code);
    }

    @Test
    public void aFailedPromoLoadOffersRetry() throws Exception {
        StubServerRule.set("misc_offline", "1");
        PromoActivity promos = open(PromoActivity.class, null);
        waitFor(() -> promos.findViewById(R.id.buttonError).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.err_connectionError), text(promos.getWindow().getDecorView(), R.id.textViewInformation));
        // Normal settings come back before the retry, so the tap on buttonError loads the 3 rows.
        StubServerRule.reset();
        tap(promos.findViewById(R.id.buttonError));
        rows(promos, 3);
        assertEquals(View.GONE, promos.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void articlesPageAsTheyScrollAndTheDetailReportsItsViews() throws Exception {
        ArticleActivity articles = Ui.fromDrawer("Travel Update", ArticleActivity.class);
        RecyclerView list = rows(articles, 7);
        // the two priority articles come first
        assertTrue(text(list.getChildAt(0), R.id.textViewTitle).startsWith("Pantai terbaik"));
        // Showing the last loaded row, index 6, loads the next page and brings the list to 12
        // rows.
        list.scrollToPosition(6);
        rows(articles, 12);
        // at the last page nothing more loads; a pull to refresh starts from page 1 again and pages on
        list.scrollToPosition(11);
        Ui.idle();
        pull(articles);
        // rows wants exactly 7, so a refresh that appended to the old 12 rows would time out here.
        rows(articles, 7);
        list.scrollToPosition(6);
        rows(articles, 12);
        list.scrollToPosition(0);
        Ui.idle();

        tap(list.getChildAt(0));
        // The detail is started for a result, and this request is kept so that its result can be
        // handed back to the list later.
        ShadowActivity.IntentForResult opened = shadowOf(articles).getNextStartedActivityForResult();
        assertEquals("artikel-0", opened.intent.getStringExtra("detail_article"));
        ArticleDetailActivity detail = open(ArticleDetailActivity.class, opened.intent);
        WebView page = (WebView) detail.findViewById(R.id.webView);
        // Robolectric's WebView loads no page, so once the detail has installed its client the
        // test fires onPageFinished itself.
        waitFor(() -> shadowOf(page).getWebViewClient() != null);
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        assertTrue(text(detail.getWindow().getDecorView(), R.id.textViewTitle).startsWith("Pantai terbaik"));
        assertEquals("Lihat promo", ((TextView) detail.findViewById(R.id.buttonAction)).getText().toString());
        tap(detail.findViewById(R.id.buttonAction));
        assertEquals(PromoActivity.class.getName(), started().getComponent().getClassName());

        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        Intent result = shadowOf(detail).getResultIntent();
        // Delivers the detail's result to the list, as the system would on return.
        shadowOf(articles).receiveResult(opened.intent, Activity.RESULT_OK, result);
        // Row 0 must show the int that the result carries under extraArticlePage, formatted
        // through Tiket_Article_VIEWS.
        String views = app.getString(R.string.Tiket_Article_VIEWS, "" + result.getIntExtra(ArticleActivity.extraArticlePage, -1));
        waitFor(() -> views.equals(text(list.getChildAt(0), R.id.textViewViews)));

    }

    @Test
    public void anArticleLinkOpensThatArticle() {
        // The list starts the detail during setup, so started() can read it without waiting.
        open(ArticleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("travelapp://travelupdate/artikel-4")));
        Intent detail = started();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("artikel-4", detail.getStringExtra("detail_article"));
        // a shared link carries tracking parameters
        open(ArticleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("travelapp://travelupdate/artikel-4?utm_source=share")));
        // The query string must not become part of the slug.
        assertEquals("artikel-4", started().getStringExtra("detail_article"));
    }

    /** What the layout does when the user pulls the list down. */
    static void pull(Activity screen) throws Exception {
        // Relies on the support library's private field name; if that name changes,
        // getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(screen.findViewById(R.id.swipe_container))).onRefresh();
    }

    /** The list, once it holds the given number of rows and has laid them out. */
    static RecyclerView rows(Activity screen, final int count) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerView);
        // The item count must match exactly, so a list that overshoots the count fails after the
        // 20-second timeout.
        waitFor(() -> list.getAdapter().getItemCount() == count && list.getChildCount() > 0);
        return list;
    }

    static String text(View parent, int id) {
        // A missing id throws NullPointerException, and a view that is not a TextView throws
        // ClassCastException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
