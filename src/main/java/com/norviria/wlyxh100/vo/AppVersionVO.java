/*
 * Carries a server version record as plain properties: an int number, a string code, a mandatory
 * flag, remark text and an update address.
 */
package com.norviria.wlyxh100.vo;

import java.io.Serializable;

/**
 * 服务器版本信息：versionNumber与本地versionCode比较，isMust是否强制更新
 */
public class AppVersionVO implements Serializable {

    /**
     * An int, so an unset number reads as 0.
     */
    private int versionNumber;
    private String versionCode;
    /**
     * A Boolean wrapper, so it can be null as well as true or false; unboxing a null value throws
     * NullPointerException.
     */
    private Boolean isMust;
    private String remark;
    private String updateUri;

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public Boolean getIsMust() {
        return isMust;
    }

    public void setIsMust(Boolean isMust) {
        this.isMust = isMust;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUpdateUri() {
        return updateUri;
    }

    public void setUpdateUri(String updateUri) {
        this.updateUri = updateUri;
    }
}
