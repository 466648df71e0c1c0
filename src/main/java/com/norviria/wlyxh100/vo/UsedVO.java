/*
 * A serializable bean holding one device record: identifiers, contact details, firmware versions,
 * battery, two coordinate pairs, last-location details and several flags. Every method is a plain
 * getter or setter with no validation, conversion or cross-field logic. Each field keeps its Java
 * default (0, 0.0, false or null) until its setter is called, so no call order is required.
 */
package com.norviria.wlyxh100.vo;

import java.io.Serializable;

/**
 * Default Java serialization writes every field, including the wrapper isOnline, because no field
 * is marked transient.
 */
public class UsedVO implements Serializable {

    private int id;
    private String imei;
    private String name;
    private String mobile;
    private String agreementVersion;
    private int battery;
    /**
     * The two coordinate pairs, bdLat/bdLng and orgLat/orgLng, are stored independently. Nothing
     * here converts one pair into the other or keeps them in step. Both read as 0.0 until set.
     */
    private double bdLat;
    private double bdLng;

    private String bluetoothVersion;
    /**
     * Dates are stored as plain strings with no parsing or format check. Any comparison or
     * ordering is left to callers.
     */
    private String firstUseDate;
    private int foots;
    private int jxcTerminalId;
    private String kernelVersion;

    private String lastLocateAddress;
    private String lastLocateDate;
    private String locateType;
    private double orgLat;
    private double orgLng;
    private String softwareVersion;

    private String topImg;

    /**
     * Primitive flags default to false, so an unset flag cannot be told apart from an explicit
     * false.
     */
    private boolean foot;
    private boolean full;
    private boolean bluetooth;

    public String getBindcode() {
        return bindcode;
    }

    public void setBindcode(String bindcode) {
        this.bindcode = bindcode;
    }

    /**
     * This field is declared after its accessors, but declaration order has no effect on behaviour
     * or on serialization.
     */
    private String bindcode;



    public String getAgreementVersion() {
        return agreementVersion;
    }

    /**
     * This is a Boolean wrapper rather than a primitive, so it stays null until set. Callers must
     * handle three states: null, true and false.
     */
    public Boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(Boolean online) {
        isOnline = online;
    }

    private Boolean isOnline;

    /**
     * The argument is stored unchanged. The parameter name differs from the field name, but both
     * hold the same value.
     */
    public void setAgreementVersion(String xieYiVersion) {
        this.agreementVersion = xieYiVersion;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public double getBdLat() {
        return bdLat;
    }

    public void setBdLat(double bdLat) {
        this.bdLat = bdLat;
    }

    public double getBdLng() {
        return bdLng;
    }

    public void setBdLng(double bdLng) {
        this.bdLng = bdLng;
    }

    public String getBluetoothVersion() {
        return bluetoothVersion;
    }

    public void setBluetoothVersion(String bluetoothVersion) {
        this.bluetoothVersion = bluetoothVersion;
    }

    public String getFirstUseDate() {
        return firstUseDate;
    }

    public void setFirstUseDate(String firstUseDate) {
        this.firstUseDate = firstUseDate;
    }

    public int getFoots() {
        return foots;
    }

    public void setFoots(int foots) {
        this.foots = foots;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public int getJxcTerminalId() {
        return jxcTerminalId;
    }

    public void setJxcTerminalId(int jxcTerminalId) {
        this.jxcTerminalId = jxcTerminalId;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
    }

    public String getLastLocateAddress() {
        return lastLocateAddress;
    }

    public void setLastLocateAddress(String lastLocateAddress) {
        this.lastLocateAddress = lastLocateAddress;
    }

    public String getLastLocateDate() {
        return lastLocateDate;
    }

    public void setLastLocateDate(String lastLocateDate) {
        this.lastLocateDate = lastLocateDate;
    }

    public String getLocateType() {
        return locateType;
    }

    public void setLocateType(String locateType) {
        this.locateType = locateType;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getOrgLat() {
        return orgLat;
    }

    public void setOrgLat(double orgLat) {
        this.orgLat = orgLat;
    }

    public double getOrgLng() {
        return orgLng;
    }

    public void setOrgLng(double orgLng) {
        this.orgLng = orgLng;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getTopImg() {
        return topImg;
    }

    public void setTopImg(String topImg) {
        this.topImg = topImg;
    }

    public boolean isFoot() {
        return foot;
    }

    public void setFoot(boolean foot) {
        this.foot = foot;
    }

    public boolean isFull() {
        return full;
    }

    public void setFull(boolean full) {
        this.full = full;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }

    /**
     * The primitive field is autoboxed on return, so this getter never returns null. It yields
     * false while unset.
     */
    public Boolean getFallState() {
        return fallState;
    }

    /**
     * The Boolean argument is unboxed into a primitive field, so passing null throws a
     * NullPointerException.
     */
    public void setFallState(Boolean fallState) {
        this.fallState = fallState;
    }

    /**
     * This primitive sits behind a Boolean getter and setter, unlike isOnline, which holds a
     * nullable wrapper.
     */
    private boolean fallState;
}
