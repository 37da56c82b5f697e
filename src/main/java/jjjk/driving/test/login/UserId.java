/*
 * Plain holder for a logged-in user's id, name, end time string, VIP flag and session id. Each
 * field is read and written only through its matching getter and setter, with no checks or derived
 * values.
 */
package jjjk.driving.test.login;

public class UserId {

    private long userId;
    private String name;
    /**
     * Kept as text; nothing in this class parses it.
     */
    private String endTime;
    private boolean vip;
    private String sessionId;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
