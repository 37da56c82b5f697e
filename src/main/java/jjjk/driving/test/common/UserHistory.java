/*
 * Realm record of the account on this device. The login flow fills it, and logout sets the token
 * back to null. On each start, while a token is set, the name, the VIP flag and the end time are
 * refreshed from the server. This overwrites any local values.
 */
package jjjk.driving.test.common;

import io.realm.RealmObject;

/**
 * The signed-in user; a null token means nobody is signed in.
 */
public class UserHistory extends RealmObject {

    private String token;
    private String name;
    private String mobileNo;
    /**
     * A primitive long, so it reads 0 until it is set.
     */
    private long userId;
    /**
     * End of the VIP period as text. The refresh at start sets it to "" for a user the server
     * reports as not VIP.
     */
    private String timeEnd;
    /**
     * A primitive, so it is false for a record that was never refreshed.
     */
    private boolean vip;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
