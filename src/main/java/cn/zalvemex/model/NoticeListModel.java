package cn.zalvemex.model;

/**
 * One notice row; viewed stays null when the reply leaves it out.
 */
public class NoticeListModel {

    private String notice_id;
    private String title;
    private String introduce;
    private String created_at;
    private Boolean viewed;

    public String getNotice_id() {
        return notice_id;
    }

    public String getTitle() {
        return title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getCreated_at() {
        return created_at;
    }

    public Boolean getViewed() {
        return viewed;
    }
}
