/*
 * Holds four quiet-time slots, each an interval string paired by number with an on or off flag.
 * The strings are stored as given without parsing or format checks, so the HHmmHHmm form is kept
 * only by whoever sets them.
 */
package com.norviria.wlyxh100.vo;

/**
 * 免打扰时段：intervalN为HHmmHHmm，openIntervalN为开关
 */
public class MuteVO {

    /**
     * Slot n uses intervalN with openIntervalN; unlike SilenceTimeVO, both times share one string,
     * so 22:00 to 07:00 is written 22000700.
     */
    private String interval1;
    private String interval2;
    private String interval3;
    private String interval4;
    /**
     * Flags start false and strings start null, so an unset slot is closed.
     */
    private boolean openInterval1;
    private boolean openInterval2;
    private boolean openInterval3;
    private boolean openInterval4;

    public String getInterval1() {
        return interval1;
    }

    public void setInterval1(String interval1) {
        this.interval1 = interval1;
    }

    public String getInterval2() {
        return interval2;
    }

    public void setInterval2(String interval2) {
        this.interval2 = interval2;
    }

    public String getInterval3() {
        return interval3;
    }

    public void setInterval3(String interval3) {
        this.interval3 = interval3;
    }

    public String getInterval4() {
        return interval4;
    }

    public void setInterval4(String interval4) {
        this.interval4 = interval4;
    }

    public boolean isOpenInterval1() {
        return openInterval1;
    }

    public void setOpenInterval1(boolean openInterval1) {
        this.openInterval1 = openInterval1;
    }

    public boolean isOpenInterval2() {
        return openInterval2;
    }

    public void setOpenInterval2(boolean openInterval2) {
        this.openInterval2 = openInterval2;
    }

    public boolean isOpenInterval3() {
        return openInterval3;
    }

    public void setOpenInterval3(boolean openInterval3) {
        this.openInterval3 = openInterval3;
    }

    public boolean isOpenInterval4() {
        return openInterval4;
    }

    public void setOpenInterval4(boolean openInterval4) {
        this.openInterval4 = openInterval4;
    }
}
