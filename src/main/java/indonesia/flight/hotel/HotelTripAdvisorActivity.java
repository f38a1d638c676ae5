/*
 * Shows a hotel's TripAdvisor page in a WebView, with a progress bar, an error message and a retry
 * button. onCreate reads the hotel from the intent, fills the header from its name and
 * tittle_toolbar, configures the WebView, and calls loadPage. The WebView client shows progress
 * while a page loads, hides it when loading finishes, and calls showError on a load error.
 * loadPage resets the error views and loads the URL, and showError's retry button calls loadPage
 * again.
 */
package indonesia.flight.hotel;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import indonesia.flight.BaseActivity2;
import indonesia.flight.R;
import indonesia.flight.gson.hotel.gSonHotelItem;
import indonesia.flight.ui.HeaderView;

public class HotelTripAdvisorActivity extends BaseActivity2 {
	private Button retryButton;
	private HeaderView headerView;
	private TextView infoText;
	public TextView dateText, viewsText, titleText;
	private WebView webView;
	private gSonHotelItem hotel;
	private ProgressBar progressBar;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_tripadvisor);
		resetTitle();

		// get intent data
		hotel = getIntent().getExtras().getParcelable("DataHotel");

		// init views
		bindViews();

		headerView.setTitles(hotel.name, hotel.tittle_toolbar);

		webView.setVerticalScrollBarEnabled(false);
		webView.setVerticalFadingEdgeEnabled(false);
		webView.setHorizontalFadingEdgeEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setAllowContentAccess(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// Links open in this same WebView because shouldOverrideUrlLoading loads them itself and
		// returns true, so the app handles them instead of an outside browser.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// A load error shows the error text and the retry button.
				showError(R.string.err_connectionError);
			}
		});

		loadPage();

	}

	/**
	 * validate data and load page
	 */
	private void loadPage() {

		// hide button error
		infoText.setVisibility(View.GONE);
		retryButton.setVisibility(View.GONE);

		// show progress bar
		progressBar.setVisibility(View.VISIBLE);

		try {

			if (hotel != null) {

				// A hotel whose tripadvisor_avg_rating is null throws here; the catch below turns
				// that into the same connection-error view.
				webView.loadUrl(hotel.tripadvisor_avg_rating.url);

			} else {
				showError(R.string.err_connectionError);
			}

		} catch (Exception e) {
			e.printStackTrace();
			showError(R.string.err_connectionError);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Resolves the string resource and passes it to the String version.
	 */
	private void showError(int id) {
		showError(getString(id));
	}

	/**
	 * Each call installs a new retry listener, and loadPage hides these views again before
	 * reloading.
	 */
	private void showError(String err) {
		infoText.setText(err);
		infoText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		retryButton.setVisibility(View.VISIBLE);
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Adds "Share" with id 99; from Honeycomb on it shows in the action bar only if there is
		// room. The result comes from the base class.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			
			menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.banner_transparent).getItem();

		} else {

			MenuItem item = menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.banner_transparent).getItem();
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		return super.onCreateOptionsMenu(menu);
	}

	private void bindViews() {
		webView = (WebView) findViewById(R.id.webView);
		// The progress bar uses the platform id android.R.id.empty rather than an app id.
		progressBar = (ProgressBar) findViewById(android.R.id.empty);
		retryButton = (Button) findViewById(R.id.buttonError);
		infoText = (TextView) findViewById(R.id.textViewInformation);
		headerView = (HeaderView) findViewById(R.id.toolbar_header_view);
		titleText = (TextView) findViewById(R.id.textViewTitle);
		viewsText = (TextView) findViewById(R.id.textViewViews);
		dateText = (TextView) findViewById(R.id.textViewDate);
	}
	

}
