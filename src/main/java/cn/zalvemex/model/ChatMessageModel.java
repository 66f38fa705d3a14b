/*
 * Holds one chat message's text and update time together with a nested User that carries the
 * sender's nickname, room id and grade, all strings read through getters.
 */
package cn.zalvemex.model;

/**
 * One live-room chat message.
 */
public class ChatMessageModel {

    private String updated_at;
    private String message;
    private User user;

    public String getUpdated_at() {
        return updated_at;
    }

    public String getMessage() {
        return message;
    }

    public User getUser() {
        return user;
    }

    /**
     * Static nested, so a User can exist without an enclosing ChatMessageModel instance.
     */
    public static class User {

        private String nickname;
        private String living_room_id;
        private String grade;

        public String getNickname() {
            return nickname;
        }

        public String getLiving_room_id() {
            return living_room_id;
        }

        public String getGrade() {
            return grade;
        }
    }
}
