/*
 * Holds the live room data returned by living-room/view: room and live identifiers, a domain
 * string and the collected state. It implements Serializable so an instance can go through Java
 * serialization, and every field is a plain getter and setter pair with no checks.
 */
package cn.zalvemex.model;

import java.io.Serializable;

public class LivingRoomModel implements Serializable {

    private String living_room_id;
    private String living_id;
    private String living_domain;
    /**
     * collected (a String) and isCollected (a Boolean) are independent: nothing here derives one
     * from the other, so setting one leaves the other unchanged, and isCollected stays null until
     * it is set.
     */
    private String collected;
    private Boolean isCollected;

    public String getLiving_room_id() {
        return living_room_id;
    }

    public void setLiving_room_id(String living_room_id) {
        this.living_room_id = living_room_id;
    }

    public String getLiving_id() {
        return living_id;
    }

    public void setLiving_id(String living_id) {
        this.living_id = living_id;
    }

    public String getLiving_domain() {
        return living_domain;
    }

    public void setLiving_domain(String living_domain) {
        this.living_domain = living_domain;
    }

    public String getCollected() {
        return collected;
    }

    public void setIsCollected(Boolean isCollected) {
        this.isCollected = isCollected;
    }

    public Boolean getIsCollected(){
        return isCollected;
    }

    public void setCollected(String collected) {
        this.collected = collected;
    }
}
