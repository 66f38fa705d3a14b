/*
 * Carries the thread_id that the posts endpoint returns inside ResultModel once a post is created.
 */
package cn.zalvemex.model;

public class CreatPostsModel {

    private String thread_id;

    public String getThread_id() {
        return thread_id;
    }

    public void setThread_id(String thread_id) {
        this.thread_id = thread_id;
    }
}
