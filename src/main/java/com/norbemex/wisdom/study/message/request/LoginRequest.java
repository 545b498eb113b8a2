/*
 * Builds the body of a login request. The constructor sets the UserLogin code, and callers set
 * credentials, a push client id, and device and network details. getExtraXMLString writes these in
 * order: account, password, push id, new-terminal flag, a terminal block and a net block. Most
 * fields start as empty strings or false, so unset values give empty elements or N flags. Accessor
 * names often differ from field names, for example setPhoneType writes standard and setUsingWifi
 * writes using, so match on the field when tracing a value to its element.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class LoginRequest extends BaseRequest {
	
	private String account = "";
	private String password = "";
	/**
	 * Unlike the other strings, this field has no default; if it is never set, concatenation
	 * writes "null" as the acp_client_id text.
	 */
	private String pushClicentId;
	/**
	 * Written as is_new_terminal with Y for true and N for false.
	 */
	private boolean isNewTerminal = false;
	/**
	 * Reached through getPhoneType and setPhoneType, and written as mobile_standard in the net
	 * block.
	 */
	private String standard = "";
	private String generation = "";
	private String networkType = "";
	/**
	 * Reached through getOperatorName and setOperatorName, and written as mobile_operator.
	 */
	private String operator = "";
	private String imei = "";
	private String imsi = "";
	private String os = "";
	private String osVersion = "";
	private String manufacturer = "";
	private String model = "";
	private String resolution = "";
	private String version = "";
	/**
	 * Set through setUsingWifi; it decides whether current_using_wifi is Y or N.
	 */
	private boolean using = false;
	private String batteryLevel = "";
	private boolean batteryCharging = false;
	private String apn = "";
	/**
	 * Reached through the roaming-status accessors. It is copied into is_roam as given, not mapped
	 * to Y or N.
	 */
	private String roam = "";

	public LoginRequest()
	{
		this.setTransCode(NorbemexEnumUtil.TransCode.UserLogin.toString());
	}
	
	public String getUserAccount()
	{
		return account;
	}
	
	public void setUserAccount(String account)
	{
		this.account = account;
	}
	
	public String getUserPassword()
	{
		return password;
	}
	
	public void setUserPassword(String password)
	{
		this.password = password;
	}

    public String getPushClicentId() { return pushClicentId; }

    public void setPushClicentId(String pushClicentId)
    {
        this.pushClicentId = pushClicentId;
    }

    public boolean getIsNewTerminal()
	{
		return this.isNewTerminal;
	}
	
	public void setIsNewTerminal(boolean isNewTerminal)
	{
		this.isNewTerminal = isNewTerminal;
	}
	
	public String getPhoneType() {
		return standard;
	}

	public void setPhoneType(String standard) {
		this.standard = standard;
	}

	public String getGeneration() {
		return generation;
	}

	public void setGeneration(String generation)
	{
		this.generation = generation;
	}
	
	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
	
	public String getOperatorName() {
		return operator;
	}

	public void setOperatorName(String operator) {
		this.operator = operator;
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
	
	public boolean getUsingWifi()
	{
		return using;
	}
	
	public void setUsingWifi(boolean using)
	{
		this.using = using;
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
	
	public String getCurrentApn()
	{
		return apn;
	}
	
	public void setCurrentApn(String apn)
	{
		this.apn = apn;
	}
	
	public String getRoamingStatus()
	{
		return roam;
	}
	
	public void setRoamingStatus(String roam)
	{
		this.roam = roam;
	}
	
	/**
	 * The element order here is fixed: credentials come first, then the client id and flag, then
	 * terminal, then net.
	 */
	@Override
	public String getExtraXMLString(Context context) {
		
		String sXML = "";
		// Only the account and password are escaped, and only for angle brackets. For example,
		// "a<b" becomes "a&lt;b".
		sXML += "    <user_account>"+this.account.replace("<","&lt;").replace(">","&gt;")+"</user_account>\n";
		// The password gets the same angle-bracket replacement as the account, so "p>q" becomes
		// "p&gt;q".
		sXML += "    <user_password>"+this.password.replace("<","&lt;").replace(">","&gt;")+"</user_password>\n";
        // Its eight-space indent differs from its siblings, but it sits outside terminal and comes
        // before it.
        sXML += "        <acp_client_id>"+this.pushClicentId+"</acp_client_id>\n";

        // Example: for a new device the line is "<is_new_terminal>Y</is_new_terminal>".
        if(this.isNewTerminal) {
            sXML += "    <is_new_terminal>Y</is_new_terminal>\n";
        }else{
            sXML += "    <is_new_terminal>N</is_new_terminal>\n";
        }

		// Same element layout as the terminal block in GamedServiceCanOpenRequest, with the MAC
		// read from DeviceUtil when the fragment is built.
		sXML += "    <terminal>\n";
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
		if (this.batteryCharging) {
			sXML += "        <battery_in_charging>Y</battery_in_charging>\n";
		}else {
			sXML += "        <battery_in_charging>N</battery_in_charging>\n";
		}
		sXML += "    </terminal>\n";
		// The net block writes operator, standard, network type, generation, apn and roam, then
		// the Wi-Fi flag.
		sXML += "    <net>\n";
		sXML += "        <mobile_operator>"+operator+"</mobile_operator>\n";
		sXML += "        <mobile_standard>"+standard+"</mobile_standard>\n";
		sXML += "        <mobile_network>"+networkType+"</mobile_network>\n";
		sXML += "        <mobile_generation>"+generation+"</mobile_generation>\n";
		sXML += "        <current_apn>"+apn+"</current_apn>\n";
		sXML += "        <is_roam>"+roam+"</is_roam>\n";
		// Example: setUsingWifi(true) gives "<current_using_wifi>Y</current_using_wifi>".
		if (this.using) {
			sXML += "        <current_using_wifi>Y</current_using_wifi>\n";
		}else {
			sXML += "        <current_using_wifi>N</current_using_wifi>\n";
		}
		sXML += "    </net>\n";
		
		return sXML;
	}

}
