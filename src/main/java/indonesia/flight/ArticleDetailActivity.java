/*
 * Shows one travel article whose id comes from the "detail_article" intent extra. onCreate binds
 * the views, sets up the WebView and calls loadArticle, which starts an ArticleDetailTask. The
 * task downloads and parses the article JSON off the main thread, then renders the article's HTML
 * content in the WebView. Once the page finishes loading, the title, date, view count, share text
 * and an optional action button are filled in, and the article's public id and view count are
 * returned as the activity result. On failure a message appears with a retry button that calls
 * loadArticle again.
 */
package indonesia.flight;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;

import indonesia.flight.gson.article.gSonArticleDetail;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.AppUtils2;
import indonesia.flight.util.DebugLog;

import java.util.HashMap;

public class ArticleDetailActivity extends BaseActivity {
    public TextView titleView;
    public TextView viewsView;
    public TextView dateView;
    private Button actionButton;
    private Button shareButton;
    /**
     * Empty until a page finishes loading, and shareArticle does nothing while it is empty, so the
     * share button and menu item have no effect before then.
     */
    private String shareText = "";
    private ProgressBar progressBar;
    private WebView webView;
    private Button errorButton;
    private TextView infoText;
    private String articleId;
    /**
     * Filled from the loaded article, and setResult is only called once this is non-empty.
     */
    private String publicId = "";
    /**
     * Stays -1 until an article is loaded, then is sent back with publicId as the article page
     * extra.
     */
    private int views = -1;

    /**
     * Holds the current load so that a retry can cancel the previous task before starting another.
     */
    private ArticleDetailTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsHelper.trackScreen("/ArticleDetailActivity");

        setContentView(R.layout.activity_article_detail);
        resetTitle();


        // May be null if the extra is missing, in which case string concatenation appends the text
        // "null" to the endpoint URL.
        articleId = getIntent().getStringExtra("detail_article");
        bindViews();

        webView.setVerticalScrollBarEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);

        loadArticle();

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                analyticsHelper.trackEvent("Click", "Button", "ArticleActionShare");
                shareArticle();
            }
        });

    }


    private void openDeeplink(String title, String webUrl, String articleId2){
        Uri webPage = Uri.parse(webUrl);
        //AppIndexing
        Uri appURI = Uri.parse("android-app://indonesia.flight/travelapp/travelupdate/" + articleId2);
        DebugLog.logInfo("zz", "Deeplink article detail : "+appURI.toString() + " web : "+ webPage.toString());
        startAppIndexing(title, appURI, webPage);
    }

    /**
     * Puts the screen back into the loading state and starts a fresh ArticleDetailTask. Any
     * earlier task is cancelled first, so its onPostExecute never runs over the new result. An
     * AsyncTask can only be executed once, which is why every retry creates a new instance.
     */
    private void loadArticle() {
        infoText.setVisibility(View.GONE);
        errorButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        if (loadTask != null) {
            loadTask.cancelLoad();
        }
        loadTask = new ArticleDetailTask();
        loadTask.execute(new String[0]);
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            loadTask.cancelLoad();
        }
        super.onDestroy();
    }


    /**
     * Raw AsyncTask whose background result is always null, so the parsed article reaches the UI
     * step through the article field and not through the return value.
     */
    class ArticleDetailTask extends AsyncTask {
        /**
         * Replaced by the parsed response. Gson returns null for a null body, and that sends
         * showArticle into the error branch.
         */
        gSonArticleDetail article = new gSonArticleDetail();
        int attempts = 0;
        boolean finished = false;
        String message = "";
        String json;

        @Override
        protected Object doInBackground(Object[] params) {
            // The empty String array passed in by loadArticle is cast back here.
            return fetchArticle((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showArticle((String) o);
        }

        /**
         * Runs off the main thread. Any network or parse exception is caught and only logged,
         * leaving article as it was, so errors only show up later in showArticle.
         */
        protected String fetchArticle(String... xy) {
            try {
                // The article id is appended as the last path segment, so id 42 gives
                // .../article/det/42.
                String endPoint = "https://api.travelapp.example/v2/general/article/det/" + articleId;
                WebFetcher vf = new WebFetcher(endPoint, getApplicationContext());

                HashMap<String, String> headers = new HashMap<>();
                json = vf.get("", headers);
                Gson gson = new Gson();
                article = gson.fromJson(json, gSonArticleDetail.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void cancelLoad() {
            // Passing true lets the running fetch be interrupted, and a cancelled AsyncTask calls
            // onCancelled instead of onPostExecute.
            this.cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        /**
         * Runs on the main thread after the fetch. When a result exists it loads the HTML and
         * installs the WebView client whose page-finished callback fills in the header and
         * buttons. When there is no result, or any exception occurs, it shows the connection
         * error.
         */
        protected void showArticle(String xy) {
            super.onPostExecute(xy);
            try {
                if (article != null && article.result != null) {

                    // Literal backslash-r-backslash-n sequences in the content become line breaks,
                    // so text like a\r\nb renders as a<br/>b. The result is then wrapped in a
                    // minimal html and body.
                    String newValue = "<html>" +
                            "<body >" +
                            article.result.content.replace("\\r\\n", "<br/>")
                            + "</body></html>";
                    webView.loadDataWithBaseURL(null, newValue.replace("\\r\\n", "<br/>"), "text/html", "utf-8", null);
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
                            super.onPageStarted(view, url, favicon);
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // All text fields are set only here, after the page has rendered.
                            // shareText becomes the title and the share link on two lines.
                            shareText = article.result.article_title + "\n" + article.result.share_link;
                            titleView.setText(article.result.article_title);
                            dateView.setText(AppUtils2.reformatDateTimeFull(article.result.created_at));
                            viewsView.setText(getString(R.string.Tiket_Article_VIEWS, "" + article.result.views));

                            shareButton.setVisibility(View.VISIBLE);
                            // If link_type or link_word is null, the action button keeps whatever
                            // visibility the layout gave it.
                            if (article.result.link_type != null && article.result.link_word != null) {
                                // An empty link_word keeps the button's existing label.
                                if (!article.result.link_word.isEmpty()) {
                                    actionButton.setText(article.result.link_word);
                                }
                                if (article.result.link_type.equals("promo")){
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            analyticsHelper.trackEvent("Click", "Button", "ArticleActionPromo");
                                            Intent intent = new Intent(ArticleDetailActivity.this, PromoActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                } else if (article.result.link_type.equals("flight")){
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            analyticsHelper.trackEvent("Click", "Button", "ArticleActionSearchFlight");
                                            Intent intent = new Intent(ArticleDetailActivity.this, TiketTabActivity.class);
                                            // CLEAR_TOP brings back an existing TiketTabActivity
                                            // and removes the activities above it, so a new copy
                                            // is not stacked.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    });
                                } else if (article.result.link_type.equals("hotel")){
                                    actionButton.setVisibility(View.VISIBLE);
                                    actionButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                                            Intent intent = new Intent(ArticleDetailActivity.this, TiketTabActivity.class);
                                            // Opens the same screen as the flight case, with the
                                            // hotel extra set to true as the only difference.
                                            intent.putExtra("hotel", true);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                        }
                                    });
                                } else {
                                    actionButton.setVisibility(View.GONE);
                                }
                            }
                            // Reports the article's public id and view count to the caller, and is
                            // skipped while publicId is still empty.
                            if (!publicId.isEmpty()) {
                                Intent intent = new Intent();
                                intent.putExtra(ArticleActivity.extraArticleUri, publicId);
                                intent.putExtra(ArticleActivity.extraArticlePage, views);
                                setResult(RESULT_OK, intent);
                            }
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    // These values are stored right after the page load is requested. The finish
                    // callback runs later and reads them for setResult.
                    publicId = article.result.article_public_id;
                    views = article.result.views;
                    openDeeplink(article.result.article_title, article.result.share_link, articleId);
                } else {
                    showErrorResource(R.string.err_connectionError);
                }
            } catch (Exception e) {
                e.printStackTrace();
                showErrorResource(R.string.err_connectionError);
            }
            // Hides the spinner on both branches. onPageStarted shows it again, and onPageFinished
            // hides it once the page is drawn.
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showErrorResource(int message) {
        showError(getString(message));
    }

    /**
     * Shows the message with a retry button. Each retry runs loadArticle from scratch, which hides
     * this message again.
     */
    private void showError(String message) {
        infoText.setText(message);
        infoText.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorButton.setVisibility(View.VISIBLE);
        errorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadArticle();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // setShowAsAction only exists from API 11, so older versions add the Share item without
        // it.
        if (Build.VERSION.SDK_INT < 11) {
            menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_share).getItem();
        } else {
            menu.addSubMenu(0, 99, 0, "Share").setIcon(R.drawable.ic_share).getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean ret = true;
        // Item id 99 is the Share item added in onCreateOptionsMenu, and every other item goes to
        // the base class.
        switch (item.getItemId()) {
            case 99:
                analyticsHelper.trackEvent("Click", "Button", "ArticleActionShareByMenu");
                shareArticle();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    public void shareArticle() {
        // Returns silently until the article page has finished loading and filled in shareText.
        if (shareText == null || shareText.isEmpty()) return;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        sendIntent.setType("text/plain");
        // Always shows the system chooser titled "Share With" instead of sending straight to one
        // app.
        startActivity(Intent.createChooser(sendIntent, "Share With"));
    }


    private void bindViews() {
        webView = (WebView) findViewById(R.id.webView);
        // The progress bar is looked up by android.R.id.empty, not by an app id.
        progressBar = (ProgressBar) findViewById(android.R.id.empty);
        errorButton = (Button) findViewById(R.id.buttonError);
        infoText = (TextView) findViewById(R.id.textViewInformation);
        titleView = (TextView) findViewById(R.id.textViewTitle);
        viewsView = (TextView) findViewById(R.id.textViewViews);
        dateView = (TextView) findViewById(R.id.textViewDate);
        actionButton = (Button) findViewById(R.id.buttonAction);
        shareButton = (Button) findViewById(R.id.buttonActionShare);
    }
}
