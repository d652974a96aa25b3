package com.peltevo.textemoji.sj.model;

import java.util.List;

/**
 * A phrase of the phrase square; likeUsers holds the device ids that liked it.
 */
public class Phrase {
    private String _id;
    private String content;
    private int likeCount;
    private List<String> likeUsers;

    public String get_id() {
        return _id;
    }

    public String getContent() {
        return content;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public List<String> getLikeUsers() {
        return likeUsers;
    }

    public void setLikeUsers(List<String> likeUsers) {
        this.likeUsers = likeUsers;
    }

    /**
     * Whether this user's device id is among the likes.
     */
    public boolean isContains(User user) {
        return likeUsers != null && likeUsers.contains(user.getDeviceId());
    }
}
