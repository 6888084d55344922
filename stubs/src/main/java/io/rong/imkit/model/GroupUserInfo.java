/** Stand-in for RongCloud IMKit's GroupUserInfo: a member's nickname within one group. */
package io.rong.imkit.model;

/**
 * This stub has no getters, unlike IMKit's GroupUserInfo, whose group id, user id and nickname can
 * be read.
 */
public class GroupUserInfo {

    private final String groupId;
    private final String userId;
    private final String nickname;

    public GroupUserInfo(String groupId, String userId, String nickname) {
        this.groupId = groupId;
        this.userId = userId;
        this.nickname = nickname;
    }
}
