/*
 * Holds one quiet-time row as separate start and end strings plus an on flag that starts false;
 * the times are not parsed or validated here.
 */
package com.norviria.wlyxh100.vo;

/**
 * 免打扰时段一行：开始、结束（HH:mm）、开关
 */
public class SilenceTimeVO {

    private String stime;
    private String etime;
    private boolean on;

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
