/*
 * Mutable holder for the signed-in user's identity and game profile. The uid is set on its own,
 * through the constructor or setUid. update replaces all game fields together and leaves the uid
 * alone, while reset clears everything, the uid included.
 */
package com.obterex.sdk.internal;

public class UserInfo {

    private String gameServerId;
    private String gameUserId;
    private String gameUserName;
    /**
     * Level and VIP level are kept as strings, exactly as they were passed to update.
     */
    private String level;
    private boolean isPaidUser;
    private String uid;
    private String vipLevel;

    public UserInfo() {
    }

    public UserInfo(String uid) {
        this.uid = uid;
    }

    public String getGameServerId() {
        return gameServerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getGameUserName() {
        return gameUserName;
    }

    public String getLevel() {
        return level;
    }

    public String getUid() {
        return uid;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public boolean isPaidUser() {
        return this.isPaidUser;
    }

    public void reset() {
        this.uid = null;
        this.gameServerId = null;
        this.gameUserId = null;
        this.gameUserName = null;
        this.level = null;
        this.vipLevel = null;
        this.isPaidUser = false;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Every game field is overwritten, so passing null for one clears it rather than keeping the
     * old value.
     */
    public void update(String gameServerId,
                       String gameUserId,
                       String gameUserName,
                       String level,
                       String vipLevel,
                       boolean isPaidUser) {
        this.gameServerId = gameServerId;
        this.gameUserId = gameUserId;
        this.gameUserName = gameUserName;
        this.level = level;
        this.vipLevel = vipLevel;
        this.isPaidUser = isPaidUser;
    }
}
