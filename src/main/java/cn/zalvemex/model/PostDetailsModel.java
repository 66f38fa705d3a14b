/*
 * Thread page: the author's avatar and nickname, creation time, title, the first post's content
 * nested in Post, the thread's image list and whether the thread is liked. All of it is read-only.
 */
package cn.zalvemex.model;

import java.util.List;

/**
 * Thread page: head, first post and its images.
 */
public class PostDetailsModel {

    private String avatar;
    private String nickname;
    private String created_at;
    private String title;
    private Post post;
    private List<GetPostImageListModel> threadImages;
    private boolean liked;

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

    /**
     * Returns null when no post was set, so code that calls getPost().getContent() needs a null
     * check.
     */
    public Post getPost() {
        return post;
    }

    /**
     * Returns the list itself, which stays null when no images were set.
     */
    public List<GetPostImageListModel> getThreadImages() {
        return threadImages;
    }

    public boolean getLiked() {
        return liked;
    }

    public static class Post {

        private String content;

        public String getContent() {
            return content;
        }
    }
}
