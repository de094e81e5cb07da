/*
 * Holds a list of team ordering records, each with a creation time and a message. ctime is kept as
 * raw text and is not parsed here.
 */
package com.renravia.gfruser.bean;

import java.util.List;

/**
 * Team ordering home (user_group/group_index).
 */
public class GroupIndexBean {
    private List<UserOrderPickListBean> userOrderPickList;

    /**
     * One team ordering record.
     */
    public static class UserOrderPickListBean {
        private String ctime;
        private String message;

        public String getCtime() {
            return ctime;
        }

        public String getMessage() {
            return message;
        }
    }
}
