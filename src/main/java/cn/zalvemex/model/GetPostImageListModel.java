package cn.zalvemex.model;

/**
 * One image of a thread.
 */
public class GetPostImageListModel {

    private String image;

    public String getImage() {
        return image;
    }
}
