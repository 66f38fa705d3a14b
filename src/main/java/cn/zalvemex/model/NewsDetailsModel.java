package cn.zalvemex.model;

/**
 * Article page; collected stays null when the reply leaves it out.
 */
public class NewsDetailsModel {

    private String title;
    private String url;
    private String related;
    private Boolean collected;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getRelated() {
        return related;
    }

    public Boolean getCollected() {
        return collected;
    }
}
