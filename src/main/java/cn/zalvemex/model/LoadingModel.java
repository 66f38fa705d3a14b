/*
 * Launch image entry: the image and its updated_at time, both strings with only getters.
 */
package cn.zalvemex.model;

/**
 * Launch image entry.
 */
public class LoadingModel {

    private String image;
    private String updated_at;

    public String getImage() {
        return image;
    }

    public String getUpdated_at() {
        return updated_at;
    }
}
