/*
 * One article row: its id, title, introduction, image, type and colour, each a string with only a
 * getter. The type and colour are kept as raw text; nothing here checks or parses them.
 */
package cn.zalvemex.model;

/**
 * One article row of the home, news and collected lists.
 */
public class HomeInforListModel {

    private String article_id;
    private String title;
    private String introduce;
    private String image;
    private String type;
    private String color;

    public String getArticle_id() {
        return article_id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getColor() {
        return color;
    }
}
