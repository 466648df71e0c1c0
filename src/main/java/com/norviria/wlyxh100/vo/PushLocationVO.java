/*
 * Holds a pushed location: latitude and longitude as doubles, plus address, locate time and locate
 * type as unparsed strings.
 */
package com.norviria.wlyxh100.vo;

/**
 * 推送的定位（协议3）
 */
public class PushLocationVO {

    /**
     * Coordinates default to 0.0 when unset, which cannot be told apart from a real position at
     * latitude 0 and longitude 0.
     */
    private double bd_lat;
    private double bd_lng;
    private String address;
    private String locate_date;
    private String locate_type;

    public double getBd_lat() {
        return bd_lat;
    }

    public void setBd_lat(double bd_lat) {
        this.bd_lat = bd_lat;
    }

    public double getBd_lng() {
        return bd_lng;
    }

    public void setBd_lng(double bd_lng) {
        this.bd_lng = bd_lng;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocate_date() {
        return locate_date;
    }

    public void setLocate_date(String locate_date) {
        this.locate_date = locate_date;
    }

    public String getLocate_type() {
        return locate_type;
    }

    public void setLocate_type(String locate_type) {
        this.locate_type = locate_type;
    }
}
