/*
 * Plain holder for the order reply. It has no logic: the setters accept any value, null included,
 * and nothing here checks or converts a field. The six request fields are handed on to start the
 * payment. message is read afterwards to look up how it ended.
 */
package jjjk.driving.test.pay;

/**
 * The order that pay/unifiedorder returns: the WeChat pay request fields, and message, the order
 * number that the pay result is queried with.
 */
public class PayOrder {

    private String appId;
    private String partnerId;
    private String prepayId;
    private String nonceStr;
    /**
     * Kept as text; nothing here parses it as a number.
     */
    private String timeStamp;
    /**
     * Signature over the other request fields, passed on as received and never verified here.
     */
    private String sign;
    /**
     * Read after payment to query the result, not shown to the user as text.
     */
    private String message;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
