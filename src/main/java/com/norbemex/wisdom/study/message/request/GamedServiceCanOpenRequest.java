/*
 * Builds the body fragment of a request that describes the device. The constructor fixes the
 * transaction code, the setters fill string and flag fields, and getExtraXMLString writes those
 * fields inside a terminal element, followed by a request_from element. Every field starts as an
 * empty string or false, so an unset value gives an empty element, such as <imei></imei>, rather
 * than a missing one. The MAC address is not stored; it is read from DeviceUtil with the given
 * Context each time the fragment is built.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class GamedServiceCanOpenRequest extends BaseRequest {
	
	private String imei = "";
	private String imsi = "";
	private String os = "";
	private String osVersion = "";
	private String manufacturer = "";
	private String model = "";
	private String resolution = "";
	private String version = "";
	private String batteryLevel = "";
	/**
	 * This flag is not written as true or false; getExtraXMLString turns it into Y or N.
	 */
	private boolean batteryCharging = false;
	private String requestFrom = "";

	public GamedServiceCanOpenRequest()
	{
		// Tags every instance with the GamedServiceCanOpen transaction code from construction on,
		// so callers only set the data fields.
		this.setTransCode(NorbemexEnumUtil.TransCode.GamedServiceCanOpen.toString());
	}
	
	public String getIMEI() {
		return imei;
	}

	public void setIMEI(String imei) {
		this.imei = imei;
	}

	public String getIMSI() {
		return imsi;
	}

	public void setIMSI(String imsi) {
		this.imsi = imsi;
	}

	public String getClientOS() {
		return os;
	}
	
	public void setClientOS(String os)
	{
		this.os = os;
	}
	
	public String getOSVersion()
	{
		return osVersion;
	}
	
	public void setOSVersion(String osVersion)
	{
		this.osVersion = osVersion;
	}
	
	public String getManufacturer()
	{
		return manufacturer;
	}
	
	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}
	
	public String getPhoneModel()
	{
		return model;
	}
	
	public void setPhoneModel(String model)
	{
		this.model = model;
	}
	
	public String getResolution()
	{
		return resolution;
	}
	
	public void setResolution(String resolution)
	{
		this.resolution = resolution;
	}

	public String getAppVersion()
	{
		return version;
	}
	
	public void setAppVersion(String version)
	{
		this.version = version;
	}
	
	public String getBatteryLevel()
	{
		return batteryLevel;
	}
	
	public void setBatteryLevel(String batteryLevel)
	{
		this.batteryLevel = batteryLevel;
	}
	
	public boolean getBatteryCharging()
	{
		return this.batteryCharging;
	}
	
	public void setBatteryCharging(boolean batteryCharging)
	{
		this.batteryCharging = batteryCharging;
	}
	
	public String getRequestFrom()
	{
		return requestFrom;
	}
	
	public void setRequestFrom(String requestFrom)
	{
		this.requestFrom = requestFrom;
	}
	
	/**
	 * Returns only this request's part of the message; each line is indented four spaces, or eight
	 * inside terminal, and ends in a newline.
	 */
	@Override
	public String getExtraXMLString(Context context) {
		
		String sXML = "";
		
		sXML += "    <terminal>\n";
		// The MAC comes from the Context passed in, not from a field, so two calls on different
		// Contexts can give different values.
		sXML += "        <mac>"+DeviceUtil.getMacAddress(context)+"</mac>\n";
		sXML += "        <imei>"+imei+"</imei>\n";
		sXML += "        <imsi>"+imsi+"</imsi>\n";
		sXML += "        <os>"+os+"</os>\n";
		sXML += "        <os_version>"+osVersion+"</os_version>\n";
		sXML += "        <manu>"+manufacturer+"</manu>\n";
		sXML += "        <model>"+model+"</model>\n";
		sXML += "        <resolution>"+resolution+"</resolution>\n";
		sXML += "        <app_version>"+version+"</app_version>\n";
		sXML += "        <battery_level>"+batteryLevel+"</battery_level>\n";
		
		// Example: with batteryCharging true the line is
		// "<battery_in_charging>Y</battery_in_charging>", and with false it is the same element
		// holding N.
		if (this.batteryCharging) {
			sXML += "        <battery_in_charging>Y</battery_in_charging>\n";
		}else {
			sXML += "        <battery_in_charging>N</battery_in_charging>\n";
		}
		
		sXML += "    </terminal>\n";
		// This element is a sibling placed after terminal, not a child of it. It is read through
		// getRequestFrom, which returns the same field.
		sXML += "    <request_from>"+this.getRequestFrom()+"</request_from>\n";
		
		return sXML;
		
	}

}
