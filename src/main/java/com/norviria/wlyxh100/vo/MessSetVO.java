/*
 * Holds four alert switches, one for each alarm code, all false until set; the codes are the same
 * alarm type codes WarnningDialog works with.
 */
package com.norviria.wlyxh100.vo;

/**
 * 提醒开关：dlbz低电量，lkzl离开围栏，pzbj碰撞，tlbj脱落
 */
public class MessSetVO {

    private boolean dlbz;
    private boolean lkzl;
    private boolean pzbj;
    private boolean tlbj;

    public boolean isDlbz() {
        return dlbz;
    }

    public void setDlbz(boolean dlbz) {
        this.dlbz = dlbz;
    }

    public boolean isLkzl() {
        return lkzl;
    }

    public void setLkzl(boolean lkzl) {
        this.lkzl = lkzl;
    }

    public boolean isPzbj() {
        return pzbj;
    }

    public void setPzbj(boolean pzbj) {
        this.pzbj = pzbj;
    }

    public boolean isTlbj() {
        return tlbj;
    }

    public void setTlbj(boolean tlbj) {
        this.tlbj = tlbj;
    }
}
