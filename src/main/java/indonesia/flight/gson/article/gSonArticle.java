/*
 * Plain public-field holder for an article list response: status fields wrap a Result carrying the
 * main article list, a separate priority list and paging numbers.
 */
package indonesia.flight.gson.article;

import java.util.List;

public class gSonArticle {

    public double elapsed_time;
    public String status;
    public String message;
    public Result result;
    public String currency;

    /**
     * Non-static inner class, so each instance belongs to an enclosing gSonArticle.
     */
    public class Result{
        public List<ArticleData> articles;
        public Pagination pagination;
        public List<ArticleData> priorityArticles;
    }

    public class ArticleData {
        public String article_public_id;
        public String article_title;
        public String thumbnail_img;
        public String article_uri;
        public int views;
        public String created_at;
        public int priority;
    }

    public class Pagination {
        public int pageCount;
        public int page;
    }
}
