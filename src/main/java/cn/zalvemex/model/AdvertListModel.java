/*
 * Holds one advert's id, title, image and creation time as strings, read through getters only,
 * with no setters or other logic.
 */
package cn.zalvemex.model;

/**
 * One advert row.
 */
public class AdvertListModel {

    private String advert_id;
    private String title;
    private String image;
    private String created_at;

    public String getAdvert_id() {
        return advert_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getCreated_at() {
        return created_at;
    }
}
