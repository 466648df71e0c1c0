/*
 * Holds a pushed device status as two strings, the device imei and a push type code, stored
 * without checks.
 */
package com.norviria.wlyxh100.vo;

/**
 * 推送的设备状态：pushtype为DEVICE_OFF_LINE/DEVICE_ON_LINE/WATCH_OFF_STATIC
 */
public class PushData {

    private String imei;
    private String pushtype;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPushtype() {
        return pushtype;
    }

    public void setPushtype(String pushtype) {
        this.pushtype = pushtype;
    }
}
