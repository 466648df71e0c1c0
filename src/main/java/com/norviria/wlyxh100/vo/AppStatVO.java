/*
 * Holds four independent flags for whether each guide has been read. All start false, so a new
 * instance means nothing has been read yet, and being Serializable it can be stored or passed
 * whole.
 */
package com.norviria.wlyxh100.vo;

import java.io.Serializable;

/**
 * 引导页是否已看过（保存在Setting中）
 */
public class AppStatVO implements Serializable {

    private boolean hasReadBindDevice;
    private boolean hasReadFamilyNumber;
    private boolean hasReadRegister;
    private boolean hasReadUse;

    /**
     * The getters keep the is-plus-field-name form, so bean-style access sees properties named
     * hasReadBindDevice and so on.
     */
    public boolean isHasReadBindDevice() {
        return hasReadBindDevice;
    }

    public void setHasReadBindDevice(boolean hasReadBindDevice) {
        this.hasReadBindDevice = hasReadBindDevice;
    }

    public boolean isHasReadFamilyNumber() {
        return hasReadFamilyNumber;
    }

    public void setHasReadFamilyNumber(boolean hasReadFamilyNumber) {
        this.hasReadFamilyNumber = hasReadFamilyNumber;
    }

    public boolean isHasReadRegister() {
        return hasReadRegister;
    }

    public void setHasReadRegister(boolean hasReadRegister) {
        this.hasReadRegister = hasReadRegister;
    }

    public boolean isHasReadUse() {
        return hasReadUse;
    }

    public void setHasReadUse(boolean hasReadUse) {
        this.hasReadUse = hasReadUse;
    }
}
