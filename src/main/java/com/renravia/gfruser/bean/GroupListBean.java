package com.renravia.gfruser.bean;

/**
 * A member of the user's team; del marks one chosen for removal.
 */
public class GroupListBean {
    private String nickname;
    private String avatar;
    private boolean del;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isDel() {
        return del;
    }

    /**
     * setDel flips only this member, and the rest of the list keeps its marks.
     */
    public void setDel(boolean del) {
        this.del = del;
    }
}
