package cn.zalvemex.model;

/**
 * One variety (code and name).
 */
public class ForumModel {

    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
