/*
 * Feeds a RecyclerView with a growing list of articles and asks for more pages as the user scrolls
 * near the end. Articles are appended one at a time, and a null entry in the same list stands for
 * a loading row, which getItemViewType maps to a progress-bar holder. A scroll listener added in
 * the constructor calls OnLoadMoreListener and sets the loading flag. That flag blocks further
 * requests until removeLoadingItem, resetLoading or clear lowers it. Tapping an article row opens
 * ArticleDetailActivity for that article's URI.
 */
package indonesia.flight.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import indonesia.flight.ArticleDetailActivity;
import indonesia.flight.R;
import indonesia.flight.gson.article.gSonArticle;
import indonesia.flight.util.AppUtils2;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; 1 marks
     * the null placeholder entry.
     */
    private final int viewTypeItem = 0;
    private final int viewTypeLoading = 1;
    private Activity activity;
    private List<gSonArticle.ArticleData> articles;
    OnItemClickListener listener;
    /**
     * True from the moment a load-more is requested until the loading row is removed or the list
     * is cleared; while true, no new request fires and addLoadingItem refuses to add.
     */
    private boolean loading = false;
    /**
     * How many rows before the end trigger a load-more: with 10 items, reaching last visible
     * position 8 gives 10 <= 8 + 2, so the next page is requested.
     */
    private int visibleThreshold = 2;
    /**
     * Refreshed from the layout manager on every scroll event.
     */
    private int lastVisiblePosition, firstVisiblePosition;
    private OnLoadMoreListener loadMoreListener;

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        loadMoreListener = onLoadMoreListener;
    }

    /**
     * Define the listener interface
     */
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * Holds one article row's views and passes row taps to the adapter's listener with the
     * holder's current adapter position.
     */
    public class ArticleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView thumbnail;
        public TextView title;
        public TextView views;
        public TextView date;

        public ArticleViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.imgView);
            title = (TextView) view.findViewById(R.id.textViewTitle);
            views = (TextView) view.findViewById(R.id.textViewViews);
            date = (TextView) view.findViewById(R.id.textViewDate);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            /**
             * Let any registered OnItemClickListeners know that this
             * view was clicked
             */
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }

    }

    /**
     * The RecyclerView must already have a LinearLayoutManager, since it is cast and kept once
     * here for the scroll checks. The default click handler looks up the tapped article by
     * position and starts the detail screen for a result with request code 101, so the result
     * comes back to the passed activity's onActivityResult.
     */
    public ArticleAdapter(Activity activityFragment, RecyclerView recyclerView) {
        this.activity = activityFragment;
        articles = new ArrayList<>();
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                gSonArticle.ArticleData article = articles.get(position);
                Intent intent = new Intent(ArticleAdapter.this.activity, ArticleDetailActivity.class);
                intent.putExtra("detail_article", article.article_uri);
                ArticleAdapter.this.activity.startActivityForResult(intent, 101);
            }
        });

        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
                firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                // request the next page once the end of the list comes near
                if (!loading && getItemCount() <= lastVisiblePosition + visibleThreshold) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set after the callback runs, so a listener that calls addLoadingItem
                    // synchronously still finds loading false and gets its placeholder row.
                    loading = true;
                }
            }
        });
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Notifies only the appended position, so existing rows are not rebound.
     */
    public void addArticle(gSonArticle.ArticleData doc) {
        articles.add(doc);
        notifyItemInserted(articles.size() - 1);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Appends a null entry as the loading row; returns false without adding when a request is
     * already marked in progress.
     */
    public boolean addLoadingItem() {
        if (!loading) {
            articles.add(null);
            notifyItemInserted(getItemCount() - 1);
            return true;
        } else
            return false;
    }

    /**
     * Acts only while loading is true and the last entry is the null placeholder, then lowers the
     * flag so the next scroll can request again. After removeItem, getItemCount equals the old
     * last index, so that is the position reported as removed: with 11 entries the placeholder at
     * 10 goes and notifyItemRemoved(10) follows.
     */
    public void removeLoadingItem() {
        try {
            if (loading && articles != null) {
                if (articles.get(articles.size() - 1) == null) {
                    removeItem(getItemCount() - 1);
                    notifyItemRemoved(getItemCount());
                    notifyDataSetChanged();
                    resetLoading();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clear() {
        if (articles != null && !articles.isEmpty()) {
            articles.clear();
            notifyDataSetChanged();
            // A refresh starts paging afresh, so a load-more left pending by the last page no
            // longer blocks the next one.
            resetLoading();
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh = null;
        // getItemViewType returns only these two codes; any other value would leave vh null.
        if (viewType == viewTypeItem) {
            // create a new view
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.row_article, parent, false);

            vh = new ArticleViewHolder(v);
        } else if (viewType == viewTypeLoading) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_item, parent, false);
            vh = new LoadingViewHolder(v);

        }

        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ArticleViewHolder) {

            gSonArticle.ArticleData data = articles.get(position);

            final ArticleViewHolder articleViewHolder = (ArticleViewHolder) holder;
            // Set item views based on your views and data model
            if (data.thumbnail_img.isEmpty()) {
                articleViewHolder.thumbnail.setVisibility(View.GONE);
            } else {
                articleViewHolder.thumbnail.setVisibility(View.VISIBLE);

                Picasso.with(activity)
                        .load(data.thumbnail_img)
                        .placeholder(R.drawable.banner_bg)

                        .into(articleViewHolder.thumbnail);
            }
            articleViewHolder.title.setText(data.article_title);
            articleViewHolder.date.setText(AppUtils2.reformatDateTimeFull(data.created_at));
            // views is turned into a String to fill the formatted resource's argument.
            articleViewHolder.views.setText(activity.getString(R.string.Tiket_Article_VIEWS, data.views + ""));
        } else if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            loadingViewHolder.progressBar.setIndeterminate(true);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return articles == null ? 0 : articles.size();
    }

    public gSonArticle.ArticleData getArticle(int pos) {
        return articles.get(pos);
    }

    public void resetLoading() {
        loading = false;
    }

    public void removeItem(int pos) {
        articles.remove(pos);
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is the loading placeholder added by addLoadingItem.
        return articles.get(position) == null ? viewTypeLoading : viewTypeItem;
    }

}
