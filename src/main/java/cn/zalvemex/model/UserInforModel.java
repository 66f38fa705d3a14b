package cn.zalvemex.model;

/**
 * Reply body of the user calls. The logged-in user is kept in the static holder: getInstance()
 * gives null while nobody is logged in, setUser(null) logs out.
 */
public class UserInforModel {

    private static UserInforModel instance;

    private String avatar;
    private String nickname;
    private String mobile;
    private String qq;
    private String wechat;
    private String weibo;
    private String grade;
    private String living_room_id;
    private String refresh_frequency;

    public static UserInforModel getInstance() {
        return instance;
    }

    public static void setUser(UserInforModel user) {
        instance = user;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getQq() {
        return qq;
    }

    public String getWechat() {
        return wechat;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getGrade() {
        return grade;
    }

    public String getLiving_room_id() {
        return living_room_id;
    }

    public String getRefresh_frequency() {
        return refresh_frequency;
    }
}
