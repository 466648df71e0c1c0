/*
 * Holds a device being bound as three strings: imei, display name and SIM number. Being
 * Serializable, it can travel whole as one object, for example in an Intent extra.
 */
package com.norviria.wlyxh100.vo;

import java.io.Serializable;

/**
 * 绑定中的设备：imei、名称、sim号码
 */
public class RegisterVO implements Serializable {

    private String deviceImei;
    private String deviceName;
    private String sim;

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }
}
