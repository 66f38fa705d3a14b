/*
 * One forum thread row: author avatar, nickname and grade, creation time, title, reply and like
 * counts, and flags for whether it is liked and has pictures. The counts are strings, not numbers.
 */
package cn.zalvemex.model;

/**
 * One forum thread row.
 */
public class GetPostListModel {

    private String thread_id;
    private String avatar;
    private String nickname;
    private String created_at;
    private String title;
    private String reply_qty;
    private String liked_qty;
    private String grade;
    private boolean liked;
    private boolean pic;

    public String getThread_id() {
        return thread_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getTitle() {
        return title;
    }

    public String getReply_qty() {
        return reply_qty;
    }

    public String getLiked_qty() {
        return liked_qty;
    }

    /**
     * Only the like count and the liked flag have setters, so a row can show a new like state
     * without being rebuilt; every other field keeps the value it was built with.
     */
    public void setLiked_qty(String liked_qty) {
        this.liked_qty = liked_qty;
    }

    public String getGrade() {
        return grade;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * The picture flag uses the is- prefix while the liked flag uses get-, so look for both
     * spellings when searching.
     */
    public boolean isPic() {
        return pic;
    }
}
