/*
 * Stand-in for the Easemob 2.x chat SDK's EMGroupManager. The chat service cannot be had, so there are no groups.
 */
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    public void loadAllGroups() {
    }
}
