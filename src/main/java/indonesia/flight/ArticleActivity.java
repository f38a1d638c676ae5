/*
 * Shows a paged list of travel articles fetched from a web API, with pull-to-refresh and
 * load-more. onCreate wires the views and adapter, then loadFirstPage calls refresh, which starts
 * an ArticleListTask for page 1. The load-more listener asks for currentPage + 1 while pages
 * remain. Each task downloads and parses one page in the background. Back on the UI thread it
 * updates currentPage and pageCount, optionally clears the adapter, and adds the page's priority
 * and regular articles without duplicates. loadPage cancels any earlier task before starting
 * another. A VIEW intent whose path ends in an article label opens ArticleDetailActivity, and a
 * child screen's result can update one article's view count.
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

import com.google.android.gms.appinvite.AppInvite;
import com.google.android.gms.appinvite.AppInviteInvitationResult;
import com.google.android.gms.appinvite.AppInviteReferral;
import com.google.android.gms.common.api.ResultCallback;
import com.google.gson.Gson;

import indonesia.flight.adapter.ArticleAdapter;
import indonesia.flight.gson.article.gSonArticle;
import indonesia.flight.network.WebFetcher;
import indonesia.flight.util.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleActivity extends BaseActivity2 {

	/**
	 * Key for an article's public id in a child screen's result; the key below carries its new
	 * view count.
	 */
	public static String extraArticleUri = "article_uri";
	public static String extraArticlePage = "article_page";
	private TextView infoText;
	private RecyclerView articleList;
	private Button errorButton;
	private ProgressBar progressBar;
	private ArticleAdapter articleAdapter;
	private ArticleActivity.ArticleListTask loadTask;
	private SharedPreferences prefs;
	private SwipeRefreshLayout swipeRefresh;

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analyticsHelper.trackScreen("/ArticleActivity");
		setContentView(R.layout.activity_article);
		resetTitle();
		findViews();
		// The launching intent gets the same handling as later ones, so a deep link that started
		// this screen also opens the article detail.
		onNewIntent(getIntent());

		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override public void onRefresh() {
				// Reloads page 1 and clears the old articles only once the response arrives, so
				// the old list stays visible until then.
				refresh(true);
			}
		});
		swipeRefresh.setColorSchemeColors(
				ContextCompat.getColor(getApplicationContext(), R.color.primary),
				ContextCompat.getColor(getApplicationContext(), R.color.primary_gray_light),
				ContextCompat.getColor(getApplicationContext(), R.color.primary_dark),
				ContextCompat.getColor(getApplicationContext(), R.color.primary_gray_dark)
		);
		LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		articleList.setLayoutManager(llm);

		prefs = getSharedPreferences(getString(R.string.pref_key), Context.MODE_PRIVATE);

		articleAdapter = new ArticleAdapter(this, articleList);
		articleList.setAdapter(articleAdapter);

		// The first load passes false, so page 1 is appended to the empty adapter rather than
		// clearing it.
		loadFirstPage();

		setupAppIndexing();

		articleAdapter.setOnLoadMoreListener(new ArticleAdapter.OnLoadMoreListener() {
			@Override public void onLoadMore() {
				DebugLog.logDebug("zz", "Load More");
				// currentPage and pageCount come from the last response's pagination, so with page
				// 3 of 3 loaded no request is made; before any response both are 0.
				if (currentPage < pageCount) {
					if (articleAdapter.addLoadingItem()) { loadPage(currentPage + 1, false); }
				}
			}
		});

		// Passing true asks the App Invite API to launch the invitation's deep link itself when
		// one is found.
		AppInvite.AppInviteApi.getInvitation(apiClient, this, true).setResultCallback(
				new ResultCallback<AppInviteInvitationResult>() {
					@Override public void onResult(AppInviteInvitationResult result) {
						if (result.getStatus().isSuccess()) {
							Intent intent = result.getInvitationIntent();
							AppInviteReferral.getDeepLink(intent);
						} else {
							DebugLog.logInfo("zz", "getInvitation: no deep link found.");
						}
					}
				});
	}

	@Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results with request code 101 and RESULT_OK are handled; a missing view count reads
		// as -1 and changes nothing.
		if (requestCode == 101 && resultCode == RESULT_OK) {
			String articlePublicId = data.getStringExtra(extraArticleUri);
			int views = data.getIntExtra(extraArticlePage, -1);
			if (views != -1) {
				updateArticleViews(articlePublicId, views);
			}
		}
	}

	/**
	 * Linear scan for the first article with the same public id; its count is set in place and
	 * only that row is redrawn, and exceptions are printed and ignored.
	 */
	private void updateArticleViews(String articlePublicId, int views) {
		try {
			if (articleAdapter != null && articleAdapter.getItemCount() > 0) {
				for (int i = 0; i < articleAdapter.getItemCount(); i++) {
					gSonArticle.ArticleData article = articleAdapter.getArticle(i);
					if (article.article_public_id.equals(articlePublicId)) {
						article.views = views;
						articleAdapter.notifyItemChanged(i);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the last path segment of a VIEW URL, ignoring query and fragment:
	 * .../travelupdate/some-article?x=1 gives some-article, while a path ending in travelupdate or
	 * in a slash opens nothing.
	 */
	@Override protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		String data = intent.getDataString();
		if (Intent.ACTION_VIEW.equals(action) && data != null) {
			String base = data.split("[?#]", 2)[0];
			String artLabel = base.substring(base.lastIndexOf("/") + 1);
			if (!artLabel.equalsIgnoreCase("/travelupdate")
					&& !artLabel.equalsIgnoreCase("travelupdate") && !artLabel.isEmpty()) {
				Intent detail = new Intent(getApplicationContext(), ArticleDetailActivity.class);
				detail.putExtra("detail_article", artLabel.replace("/", ""));
				detail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(detail);
			}
		}
	}

	/**
	 * The page number travels to the task as a string, for example 2 as "2".
	 */
	private void loadPage(int index, boolean deleteAllBeforeAdd) {
		if (loadTask != null) { loadTask.cancelTask(); }
		loadTask = new ArticleActivity.ArticleListTask(deleteAllBeforeAdd);
		loadTask.execute(index + "");
	}

	/**
	 * Hides the error views and asks for page 1; delete decides whether the current articles are
	 * cleared when it arrives.
	 */
	private void refresh(boolean delete) {
		infoText.setVisibility(View.GONE);
		errorButton.setVisibility(View.GONE);

		if (articleAdapter != null && articleAdapter.getItemCount() < 0) {
			articleAdapter.clear();
			progressBar.setVisibility(View.VISIBLE);
		}
		loadPage(1, delete);
	}

	private void loadFirstPage() {
		refresh(false);
	}

	private void setupAppIndexing() {
		Uri webUrl = Uri.parse("https://www.travelapp.example/travelupdate");
		Uri appUri = Uri.parse("android-app://indonesia.flight/indonesiaflight/travelupdate");
		String artTitle = getString(R.string.page_article);
		startAppIndexing(artTitle, appUri, webUrl);
	}

	private void findViews() {
		progressBar = (ProgressBar) findViewById(android.R.id.empty);
		articleList = (RecyclerView) findViewById(R.id.recyclerView);
		errorButton = (Button) findViewById(R.id.buttonError);
		infoText = (TextView) findViewById(R.id.textViewInformation);
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
	}

	private void showErrorMessage(int errorMessage) {
		showError(getString(errorMessage));
	}

	/**
	 * Shows the message and retry button, hides the spinner and drops any loading row; retry goes
	 * through loadFirstPage, so page 1 is appended without clearing.
	 */
	private void showError(String message) {
		infoText.setText(message);
		infoText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		errorButton.setVisibility(View.VISIBLE);
		errorButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				loadFirstPage();
			}
		});
		articleAdapter.removeLoadingItem();
	}

	/**
	 * Page number and page total from the last successful response; both are 0 until one arrives.
	 */
	int currentPage = 0;
	int pageCount = 0;

	/**
	 * One instance loads one page; deleteAllBeforeAdd chooses between replacing the list and
	 * appending to it.
	 */
	class ArticleListTask extends AsyncTask<String, Void, String> {
		String response;
		/**
		 * A failed fetch or parse leaves this empty or null, and onPostExecute treats a missing
		 * result as a failed load.
		 */
		gSonArticle articleResult = new gSonArticle();
		int count = 0;
		boolean loaded = false;
		boolean deleteAllBeforeAdd = false;
		String pagePath = "";

		public ArticleListTask(boolean deleteAllBeforeAdd) { this.deleteAllBeforeAdd = deleteAllBeforeAdd; }

		@Override protected String doInBackground(String... params) {
			try {
				String page = params[0];
				// Page 1 uses the bare list URL, while other pages append their number, so page 3
				// gives .../article/list/3.
				pagePath = page.equals("1") ? "" : "/" + page;
				String url = "https://api.travelapp.example/v2/general/article/list" + pagePath;
				WebFetcher fetcher = new WebFetcher(url, getApplicationContext());
				response = fetcher.get("", new HashMap<>());

				articleResult = new Gson().fromJson(response, gSonArticle.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		public void cancelTask() { cancel(true); }

		@Override protected void onPreExecute() {
			super.onPreExecute();
			// The spinner shows only when the list is empty, so load-more and refresh on a filled
			// list do not cover it.
			if (articleAdapter != null && articleAdapter.getItemCount() <= 0) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				if (articleResult != null && articleResult.result != null) {
					// Pagination is read first; if it is missing, the exception goes to the catch
					// below, which removes the loading row and adds nothing.
					currentPage = articleResult.result.pagination.page;
					pageCount = articleResult.result.pagination.pageCount;

					// Clearing happens only after a usable response, so a failed refresh keeps the
					// old list.
					if (deleteAllBeforeAdd) {
						DebugLog.logInfo("zz", "masuk clear");
						articleAdapter.clear();
						articleAdapter.notifyDataSetChanged();

					}
					// Priority articles go first, then regular ones, skipping any public id
					// already taken from this response.
					List<gSonArticle.ArticleData> uniqueArticles = new ArrayList<>();
					if (articleResult.result.priorityArticles != null && articleResult.result.priorityArticles.size() > 0) {
						addUniqueArticles(articleResult.result.priorityArticles, uniqueArticles);
					}
					if (articleResult.result.articles != null && articleResult.result.articles.size() > 0) {
						addUniqueArticles(articleResult.result.articles, uniqueArticles);
					}
					articleAdapter.removeLoadingItem();
					if (uniqueArticles.size() > 0) {
						for (gSonArticle.ArticleData article : uniqueArticles) {
							articleAdapter.addArticle(article);
						}
					}
				} else {
					// A failed load shows the error screen only when nothing is listed; otherwise
					// just the loading row is removed and the loaded articles stay.
					if (articleAdapter != null && articleAdapter.getItemCount() <= 0) {
						showErrorMessage(R.string.err_connectionError);
					} else {
						articleAdapter.removeLoadingItem();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				articleAdapter.removeLoadingItem();
			}
			// Runs on every outcome, ending both the first-load spinner and the pull-to-refresh
			// animation.
			progressBar.setVisibility(View.GONE);
			swipeRefresh.setRefreshing(false);
		}
	}

	private void addUniqueArticles(List<gSonArticle.ArticleData> sources,
			List<gSonArticle.ArticleData> destinations) {
		for (gSonArticle.ArticleData article : sources) {
			if (isNewArticle(article, destinations)) {
				destinations.add(article);
			}
		}
	}

	/**
	 * Returns false when any listed article has the same public id ignoring case, so ab12 and AB12
	 * count as one.
	 */
	private boolean isNewArticle(gSonArticle.ArticleData gSonArticle,
			List<gSonArticle.ArticleData> articles) {
		boolean isNewArt = true;
		for (gSonArticle.ArticleData article : articles) {
			if (article.article_public_id.equalsIgnoreCase(gSonArticle.article_public_id)) {
				isNewArt = false;
				break;
			}
		}
		return isNewArt;
	}
}
