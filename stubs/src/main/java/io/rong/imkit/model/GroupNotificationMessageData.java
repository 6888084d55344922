/** Stand-in for RongCloud IMKit's GroupNotificationMessageData: the parsed data of a group notice. */
package io.rong.imkit.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the two lists can be read back in this stub, while the other fields have setters and no
 * getters; IMKit's GroupNotificationMessageData has getters for them as well.
 */
public class GroupNotificationMessageData {

    private String operatorNickname;
    private String targetGroupName;
    private long timestamp;
    private final List<String> targetUserIds = new ArrayList<>();
    private final List<String> targetUserDisplayNames = new ArrayList<>();
    private String oldCreatorId;
    private String oldCreatorName;
    private String newCreatorId;
    private String newCreatorName;

    public void setOperatorNickname(String operatorNickname) {
        this.operatorNickname = operatorNickname;
    }

    public void setTargetGroupName(String targetGroupName) {
        this.targetGroupName = targetGroupName;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /** The live list; callers add to it. */
    public List<String> getTargetUserIds() {
        return targetUserIds;
    }

    /** The live list; callers add to it. */
    public List<String> getTargetUserDisplayNames() {
        return targetUserDisplayNames;
    }

    public void setOldCreatorId(String oldCreatorId) {
        this.oldCreatorId = oldCreatorId;
    }

    public void setOldCreatorName(String oldCreatorName) {
        this.oldCreatorName = oldCreatorName;
    }

    public void setNewCreatorId(String newCreatorId) {
        this.newCreatorId = newCreatorId;
    }

    public void setNewCreatorName(String newCreatorName) {
        this.newCreatorName = newCreatorName;
    }
}
