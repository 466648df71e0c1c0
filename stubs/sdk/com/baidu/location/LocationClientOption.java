// Stand-in for the Baidu location SDK's LocationClientOption: coordinate type, GPS on/off, interval.
package com.baidu.location;

public class LocationClientOption {

	private String coorType;
	private boolean openGps;
	private int scanSpan;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

}
