package cn.zalvemex.model;

/**
 * Notice page, also the reply of the unread count (number).
 */
public class NoticeDetailsModel {

    private String title;
    private String created_at;
    private String content;
    private String number;

    public String getTitle() {
        return title;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getContent() {
        return content;
    }

    public String getNumber() {
        return number;
    }
}
