/*
 * Holds an article-count response: status fields plus new-article count, notification flag and
 * current date string.
 */
package indonesia.flight.gson.article;

public class gSonArticleCount {

    public double elapsed_time;
    public String status;
    public String message;
    public Result result;
    public String currency;

    public class Result{
        public int totalNewArticle;
        public int hasNotif;
        public String dateNow;
    }
}
