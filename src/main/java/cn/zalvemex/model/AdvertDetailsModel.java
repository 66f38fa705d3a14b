package cn.zalvemex.model;

/**
 * Advert page: related wins over url when not empty.
 */
public class AdvertDetailsModel {

    private String title;
    private String url;
    private String related;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getRelated() {
        return related;
    }
}
