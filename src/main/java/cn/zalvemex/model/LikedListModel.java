/*
 * One liker of a thread, whose avatar and nickname are nested in the User class; both classes are
 * read-only.
 */
package cn.zalvemex.model;

/**
 * One liker of a thread.
 */
public class LikedListModel {

    private User user;

    public User getUser() {
        return user;
    }

    public static class User {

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
