/*
 * Lists QR-code promos fetched from a remote endpoint. When opened with a promo id, from an extra
 * or a view intent, it opens that promo's detail screen once the list arrives. onCreate reads the
 * id, wires swipe-to-refresh and the recycler view, then calls reloadPromos, which resets the UI
 * and starts a fresh PromoFetchTask. The task parses JSON into gSonRQCodePromo in the background;
 * back on the main thread it either shows a connection error with a retry button or fills the
 * adapter, opens the match, drops a stale saved QR promo code and registers app indexing.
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
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.adapter.QRCodePromoAdapter;
import indonesia.flight.gson.gSonRQCodePromo;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.DebugLog;

import java.util.HashMap;

public class QRCodePromoActivity extends BaseActivity2 {

    private String token;
    private RecyclerView recyclerView;
    private QRCodePromoAdapter promoAdapter;
    private Button errorButton;
    private TextView infoText;
    private ProgressBar progressBar;
    private SharedPreferences prefs;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Public id of the promo to open automatically; the "promo_uri" extra wins, and onNewIntent
     * fills it from a view URL only when the extra left it null.
     */
    private String promoUri = "";
    private PromoFetchTask fetchTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);
        token = prefs.getString("TokenIF", "");
        analyticsHelper.trackScreen("/PromoQRCodeActivity");

        setContentView(R.layout.activity_promo);
        setToolbarTitle(getResources().getString(R.string.page_scan_qr_detail));

        bindViews();

        // The extra must be read before onNewIntent runs, because onNewIntent only takes the URL's
        // id while promoUri is null. Calling it here applies the launching intent's data, which
        // the system does not route to onNewIntent on first creation.
        promoUri = getIntent().getStringExtra("promo_uri");
        onNewIntent(getIntent());

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadPromos();
            }
        });

        // Setup refresh colours
        swipeRefresh.setColorSchemeColors(
                ContextCompat.getColor(getApplicationContext(), R.color.primary),
                ContextCompat.getColor(getApplicationContext(), R.color.primary_gray_light),
                ContextCompat.getColor(getApplicationContext(), R.color.primary_dark),
                ContextCompat.getColor(getApplicationContext(), R.color.primary_gray_dark)
        );

        // Setup layout manager for items with orientation
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llm);

        prefs = getSharedPreferences(getString(R.string.pref_key), MODE_PRIVATE);

        promoAdapter = new QRCodePromoAdapter(this);
        recyclerView.setAdapter(promoAdapter);

        // Must come after the adapter is set, since reloadPromos empties the adapter first.
        reloadPromos();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        DebugLog.logInfo("zz", "data promo : " + data);

        if (Intent.ACTION_VIEW.equals(action) && data != null) {
            String dataHead = data.split("[?#]", 2)[0];
            String promoId = dataHead.substring(dataHead.lastIndexOf("/") + 1);

            if (!promoId.equalsIgnoreCase("/promo") && !promoId.equalsIgnoreCase("promo") && !promoId.isEmpty() && promoUri == null)
                promoUri = promoId;
        }
    }

    /**
     * Unlike PromoDetailActivity, the app link here carries no promo id; it is paired with the
     * given web URL for startAppIndexing.
     */
    private void openPromoDeeplink(String title, String promoUrl) {
        Uri promoUri = Uri.parse(promoUrl);
        Uri mDeepLink = Uri.parse("android-app://indonesia.flight/indonesiaflight/promo");
        DebugLog.logInfo("zz", "Deeplink promo : " + mDeepLink.toString() + " Promo url : " + promoUri.toString());
        startAppIndexing(title, mDeepLink, promoUri);
    }

    /**
     * Any running task is cancelled before a new one starts, so a refresh replaces an earlier
     * fetch instead of racing it. A cancelled AsyncTask calls onCancelled instead of
     * onPostExecute, so only the latest task updates the list.
     */
    private void fetchPromos() {
        if (fetchTask != null)
            fetchTask.cancelFetch();
        fetchTask = new PromoFetchTask();
        fetchTask.execute(new String[]{""});
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(android.R.id.empty);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        errorButton = (Button) findViewById(R.id.buttonError);
        infoText = (TextView) findViewById(R.id.textViewInformation);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
    }

    private void showErrorFromRes(int strRes) {
        String errorMsg = getString(strRes);
        showError(errorMsg);
    }

    private void showError(String errorMsg) {
        infoText.setText(errorMsg);
        infoText.setVisibility(View.VISIBLE);

        progressBar.setVisibility(View.GONE);
        errorButton.setVisibility(View.VISIBLE);
        // The retry listener is reattached on every error; replacing it changes nothing, because
        // reloadPromos hides the button again before fetching.
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadPromos();
            }
        });
    }

    /**
     * Resets to a loading state by emptying the list, showing the progress bar and hiding the
     * error text and button, then fetches. It is called from onCreate, swipe refresh and the retry
     * button.
     */
    private void reloadPromos() {
        promoAdapter.clearPromos();
        progressBar.setVisibility(View.VISIBLE);
        infoText.setVisibility(View.GONE);
        errorButton.setVisibility(View.GONE);
        fetchPromos();
    }

    class PromoFetchTask extends AsyncTask {
        String jsonResponse;
        /**
         * Starts as an empty object, so if the request throws before parsing, handleResult finds a
         * null result and shows the connection error instead of failing.
         */
        gSonRQCodePromo response = new gSonRQCodePromo();
        int attempts = 0;
        boolean hasResult = false;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchJson((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        /**
         * Runs on the worker thread. The fetch and Gson parse store into response, any exception
         * is only logged, and null is returned, so the outcome travels through the field.
         */
        protected String fetchJson(String... params) {
            try{
                WebFetcher wf = new WebFetcher("https://api.travelapp.example/v2/qr_promo", getApplicationContext());
                jsonResponse = wf.get("", new HashMap<String, String>());
                response = new Gson().fromJson(jsonResponse, gSonRQCodePromo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public void cancelFetch () {
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * The swipe spinner is stopped whatever the outcome. A list with no entries still goes to
         * showPromos, which hides the progress bar.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            swipeRefresh.setRefreshing(false);
            try{
                if (response == null || response.result == null || response.result.data == null) {
                    showErrorFromRes(R.string.err_connectionError);
                } else {
                    showPromos(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds every promo to the adapter while comparing each page_public_id
         * case-insensitively with two ids. One is the saved "PromoCodeQRCode" value,

         * kept only if some promo still matches. The other is promoUri, whose match becomes the
         * detail extra, with the last match winning. Indexing is registered on every successful
         * load.
         */
        protected void showPromos(final gSonRQCodePromo responseData) {
            SharedPreferences settings = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

            Intent intent = new Intent(QRCodePromoActivity.this, QRCodePromoDetailActivity.class);

            if (responseData == null || responseData.result == null || responseData.result.data == null) {
                showErrorFromRes(R.string.err_connectionError);
                return;
            }

            progressBar.setVisibility(View.GONE);

            boolean hasdeeplink = false;
            boolean promoExist=false;
            for (gSonRQCodePromo.Datum datum : responseData.result.data) {
                promoAdapter.addPromo(datum);
                if (settings.getString("PromoCodeQRCode", "").equalsIgnoreCase(datum.page_public_id)) {
                    promoExist = true;
                }
                if (promoUri != null && !promoUri.isEmpty() && promoUri.equalsIgnoreCase(datum.page_public_id)) {
                    intent.putExtra("data", datum);
                    hasdeeplink = true;
                }
            }

            DebugLog.logInfo("zz", "hasdeeplink" + hasdeeplink);

            // The detail screen reads this datum from "data". promoUri is cleared once the screen
            // is opened, so a later refresh does not open it again.

            if (promoUri != null && !promoUri.isEmpty() && hasdeeplink) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                promoUri = null;
            }

            if (!promoExist)
            {
                // Removing the key when no listed promo matches drops a saved code for a promo no
                // longer offered; commit writes synchronously on the main thread.
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("PromoCodeQRCode");
                editor.commit();
            }

            openPromoDeeplink(getString(R.string.deeplink_promo), "https://www.travelapp.example/promo");
        }

    }
}
