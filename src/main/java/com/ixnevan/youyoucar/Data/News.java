package com.ixnevan.youyoucar.Data;

/**
 * One news article of the card page list; it opens at the news host by article_id.
 */
public class News extends UUPayBean {
    private String article_id;
    private String article_title;
    private String article_img;
    private String time_add;

    public String getArticle_id() {
        return article_id;
    }

    public String getArticle_img() {
        return article_img;
    }
}
