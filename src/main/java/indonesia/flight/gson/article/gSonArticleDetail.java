/*
 * Plain public-field holder for one article's detail response, wrapping a Result with link fields,
 * the body content, counters and a list of image strings.
 */
package indonesia.flight.gson.article;

import java.util.List;

public class gSonArticleDetail {
    public double elapsed_time;
    public String status;
    public String message;
    public Result result;
    public String currency;

    public class Result {
        public String article_public_id;
        public String share_link;
        public String link_type;
        public String link_word;
        public String thumbnail_img;
        public String article_title;
        public int views;
        public String created_at;
        public String content;
        public int priority;
        /**
         * Extra images as plain strings, separate from the single thumbnail_img.
         */
        public List<String> content_images;
    }
}
