/*
 * One reply of a thread, with its author nested in User: the reply, thread and parent ids,
 * content, time, like count and flag, child count and grade. Both classes are Serializable so a
 * reply can be passed in an Intent extra. Seven of the ten fields have setters, so a reply can be
 * changed in place after it is received.
 */
package cn.zalvemex.model;

import java.io.Serializable;

/**
 * One reply of a thread; passed to FloorInfoActivity in an Intent.
 */
public class ReplyPostModel implements Serializable {

    /**
     * The explicit version ties the serialized form to this number rather than to a hash computed
     * from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * User must also be Serializable; otherwise writing the reply throws NotSerializableException.
     */
    private User user;
    private String reply_id;
    private String thread_id;
    private String parent_id;
    private String content;
    private String created_at;
    private String liked_qty;
    private boolean liked;
    private String children_count;
    private String grade;

    public User getUser() {
        return user;
    }

    public String getReply_id() {
        return reply_id;
    }

    public void setReply_id(String reply_id) {
        this.reply_id = reply_id;
    }

    public String getThread_id() {
        return thread_id;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getLiked_qty() {
        return liked_qty;
    }

    /**
     * The like count is text, so a caller that changes it has to parse it and format it again.
     */
    public void setLiked_qty(String liked_qty) {
        this.liked_qty = liked_qty;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Like user and grade, the child count has no setter, so it keeps the value it was built with.
     */
    public String getChildren_count() {
        return children_count;
    }

    public String getGrade() {
        return grade;
    }

    /**
     * Static nested, so it holds no reference to an enclosing reply and serializes on its own,
     * with its own version field.
     */
    public static class User implements Serializable {

        private static final long serialVersionUID = 1L;

        private String avatar;
        private String nickname;

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
