/*
 * Shows the promo banner list and can open one promo's detail directly from a deep link. The promo
 * key comes from the "promo_uri" extra, or when that is absent, from the last path segment of a
 * VIEW intent. refreshBanners clears the list and starts a BannerLoadTask, which fetches and
 * parses JSON off the main thread and then hands the result to showBanners. showBanners fills the
 * adapter, opens PromoDetailActivity once for the banner whose uri matches the key, drops the
 * stored promo code if no banner carries it, and registers the page for app indexing.
 * Pull-to-refresh and the error button both rerun refreshBanners.
 */
package indonesia.flight;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.adapter.BannerAdapter;
import indonesia.flight.gson.gSonGetBanner;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.DebugLog;

import java.util.HashMap;

public class PromoActivity extends BaseActivity
{
  private RecyclerView recyclerView;
  private ProgressBar progressBar;
  private Button errorButton;
  private TextView infoText;
  private BannerLoadTask loadTask;
  private BannerAdapter promoAdapter;
  private SharedPreferences prefs;
  /**
   * Null means no pending deep link; it is set to null after the detail screen opens, so later
   * refreshes do not open it again.
   */
  private String deeplinkUri = "";
  private Toolbar toolbar9;
  private SwipeRefreshLayout swipeRefresh;

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    analyticsHelper.trackScreen("/PromoActivity");

    setContentView(R.layout.activity_promo);

    findViews();

    deeplinkUri = getIntent().getStringExtra("promo_uri");

    // onCreate passes the launch intent through onNewIntent itself; because that runs after the
    // extra is read, a "promo_uri" extra takes precedence over the link path.
    onNewIntent(getIntent());

    swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {
      @Override
      public void onRefresh()
      {
        refreshBanners();
      }
    });

    swipeRefresh.setColorSchemeColors(
        ContextCompat.getColor(getApplicationContext(), R.color.primary), ContextCompat.getColor(getApplicationContext(), R.color.primary_gray_light),
        ContextCompat.getColor(getApplicationContext(), R.color.primary_dark), ContextCompat.getColor(getApplicationContext(), R.color.primary_gray_dark)
    );

    setSupportActionBar(toolbar9);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    toolbar9.setNavigationIcon(R.drawable.ic_arrow_back);
    toolbar9.setNavigationOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        onBackPressed();
      }
    });

    LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);

    prefs = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
    promoAdapter = new BannerAdapter(this);
    recyclerView.setAdapter(promoAdapter);
    refreshBanners();
  }

  @Override
  public void onBackPressed()
  {
    // When this is the only screen in its task, as after opening from a link, the tab activity is
    // started before back finishes this one.
    if (isTaskRoot())
      goHome();

    super.onBackPressed();
  }

  @Override protected void onNewIntent(Intent intent)
  {
    String action = intent.getAction();
    String data = intent.getDataString();

    DebugLog.logInfo("zz", "data promo : "+data);
    if (Intent.ACTION_VIEW.equals(action) && data != null)
    {
      // Query and fragment are cut off before taking the last segment. Example:
      // "x/promo/summer-sale?ref=a" gives base "x/promo/summer-sale" and pathUri "summer-sale".
      String base = data.split("[?#]", 2)[0];
      String pathUri = base.substring(base.lastIndexOf("/")+1);
      // Only a non-empty segment other than "promo" counts, and only when no extra supplied a key
      // already.
      if ((!pathUri.equalsIgnoreCase("/promo")) &&
          (!pathUri.equalsIgnoreCase("promo")) && !pathUri.isEmpty() && deeplinkUri == null)
        deeplinkUri = pathUri;
    }
  }

  /**
   * Open deeplink Promo
   *
   */
  private void openDeeplink(String deeplinkTitle, String promoUrl)
  {
    Uri promoUri = Uri.parse(promoUrl);
    // This local name shadows the field, so the pending deep-link key is left untouched here.
    Uri deeplinkUri = Uri.parse("android-app://com.travelapp.example/travelapp/promo");

    DebugLog.logInfo("zz", "Deeplink promo : "+deeplinkUri.toString() +" Promo url : "+ promoUri.toString());

    startAppIndexing(deeplinkTitle, deeplinkUri, promoUri);
  }

  private void loadBanners()
  {
    // The previous task is cancelled first; a cancelled AsyncTask does not reach onPostExecute, so
    // a stale load cannot overwrite a newer one.
    if (loadTask != null)
    {
      loadTask.cancelLoad();
    }
    loadTask = new BannerLoadTask();
    loadTask.execute(new String[]{""});
  }

  private void findViews() {
    progressBar = (ProgressBar) findViewById(android.R.id.empty);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    errorButton = (Button) findViewById(R.id.buttonError);
    infoText = (TextView) findViewById(R.id.textViewInformation);
    swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
    toolbar9 = (Toolbar) findViewById(R.id.toolbar);
  }

  private void showErrorResource(int title) {
    showError(getString(title));
  }

  private void goHome()
  {
    if (isTaskRoot())
    {
      Intent i = new Intent(getApplicationContext(), TiketTabActivity.class);
      i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(i);
    }
    else
    {
      finish();
    }
  }

  private void showError(String message) {
    infoText.setText(message);
    infoText.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.GONE);
    errorButton.setVisibility(View.VISIBLE);
    // The retry button reruns the full refresh, which hides the button and message again.
    errorButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        refreshBanners();
      }
    });
  }

  private void refreshBanners()
  {
    // Old banners are cleared first so a refresh does not append duplicates to the list.
    promoAdapter.clearBanners();
    progressBar.setVisibility(View.VISIBLE);
    infoText.setVisibility(View.GONE);
    errorButton.setVisibility(View.GONE);

    loadBanners();
  }

  private void showBanners(gSonGetBanner response)
  {
    SharedPreferences prefs = this.getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

    Intent intent = new Intent(this, PromoDetailActivity.class);

    if (response != null && response.result != null && response.result.data != null)
    {
      progressBar.setVisibility(View.GONE);

      boolean hasDeeplink = false;
      boolean foundPromoCode = false;
      for (gSonGetBanner.Datum item : response.result.data)
      {
        promoAdapter.addBanner(item);

        // Case-insensitive match against the saved code; one matching banner is enough to keep it.
        if (prefs.getString("PromoCode", "").equalsIgnoreCase(item.promo_code))
        {
          foundPromoCode = true;
        }

        // putExtra overwrites, so if several banners match the key, the last one in the response
        // is opened.
        if (deeplinkUri != null && !deeplinkUri.isEmpty() && deeplinkUri.equalsIgnoreCase(item.uri))
        {
          intent.putExtra("detail_promo", item);
          hasDeeplink = true;
        }
      }

      DebugLog.logInfo("zz", "hasdeeplink"+hasDeeplink);
      if (deeplinkUri != null && !deeplinkUri.isEmpty() && hasDeeplink)
      {
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        deeplinkUri = null;
      }

      // the stored promo code is no longer offered
      if (!foundPromoCode)
      {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("PromoCode");
        editor.commit();
      }

      // App indexing is started on every successful load, not only for deep links.
      openDeeplink(getString(R.string.deeplink_promo), "https://www.travelapp.example/promo");
    }
    else
    {
      showErrorResource(R.string.err_connectionError);
    }
  }

  /**
   * doInBackground runs fetchBanners on a worker thread, which stores the parsed response in the
   * banner field and returns null. onPostExecute then reads that field on the main thread.
   */
  class BannerLoadTask extends AsyncTask {
    int retryCount = 0;
    boolean loaded = false;

    String jsonResponse;
    /**
     * If the fetch or parse throws, banner keeps this initial object; onBannersReceived checks its
     * result and data for null before using it.
     */
    gSonGetBanner banner = new gSonGetBanner();

    protected String fetchBanners(String... params) {
      try {
        String url = "https://api.travelapp.example/v2/getbanner/flight_hotel/android";

        WebFetcher communicator = new WebFetcher(url, getApplicationContext());

        HashMap<String, String> postParams = new HashMap<String, String>();

        jsonResponse = communicator.get("", postParams);

        Gson gson = new Gson();

        banner = gson.fromJson(jsonResponse, gSonGetBanner.class);
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    public void cancelLoad() {
      cancel(true);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Object doInBackground(Object[] params) {
      return fetchBanners((String[]) params);
    }


    protected void onPostExecute(Object result) {
      onBannersReceived((String) result);
    }

    protected void onBannersReceived(String response) {
      super.onPostExecute(response);

      // The swipe spinner is stopped before branching, so it ends on both the success and the
      // error path.
      swipeRefresh.setRefreshing(false);

      try {
        // The banner field is checked rather than the response argument, which fetchBanners always
        // leaves null.
        if (banner == null || banner.result == null || banner.result.data == null) {
          showErrorResource(R.string.err_connectionError);
        } else {
          PromoActivity.this.showBanners(banner);

        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }



}
