/*
 * Holds one adviser's name, description and image together with agent and group ids, all as
 * strings exposed only through getters.
 */
package cn.zalvemex.model;

/**
 * One adviser row (Udesk agent and group ids).
 */
public class AdviserModel {

    private String name;
    private String description;
    private String image;
    /**
     * agent_id and group_id stay plain strings; no conversion happens here.
     */
    private String agent_id;
    private String group_id;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getAgent_id() {
        return agent_id;
    }

    public String getGroup_id() {
        return group_id;
    }
}
