package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

/**
 * Request for the AppStartup transaction. It collects terminal and network details that the caller
 * fills in, then renders them as nested terminal and net blocks in the extra XML.
 */
public class AppStartupRequest extends BaseRequest {

	/**
	 * 是否新终端
	 */
	private boolean isNewTerminal = false;
	
	/**
	 * 手机制式
	 */
	private String standard = "";
	
	/**
	 * 手机网络代
	 */
	private String generation = "";
	
	/**
	 * 当前选择使用的网络
	 */
	private String networkType = "";
	
	/**
	 * 运营商名称
	 */
	private String operator = "";
	
	/**
	 * IMEI编号
	 */
	private String imei = "";
	
	/**
	 * IMSI编号
	 */
	private String imsi = "";
	
	/**
	 * 客户操作系统
	 */
	private String os = "";
	
	/**
	 * 操作系统版本号
	 */
	private String osVersion = "";
	
	/**
	 * 生产商
	 */
	private String manufacturer = "";
	
	/**
	 * 手机型号
	 */
	private String model = "";
	
	/**
	 * 分辨率
	 */
	private String resolution = "";
	
	/**
	 * 当前APP版本
	 */
	private String version = "";
	
	/**
	 * 是否正使用WiFi
	 */
	private boolean using = false;
	
	/**
	 * 电池电量
	 */
	private String batteryLevel = "";
	
	/**
	 * 是否正在充电
	 */
	private boolean batteryCharging = false;
	
	/**
	 * 当前APN名称
	 */
	private String apn = "";
	
	/**
	 * 漫游状态
	 */
	private String roam = "";
	
	/**
	 * 构造函数
	 */
	public AppStartupRequest() {
		
		// The transaction code is fixed here. Every other field starts as an empty string or false
		// until a setter is called.
		this.setTransCode(NorbemexEnumUtil.TransCode.AppStartup.toString());
	}
	
	/**
	 * 获取本次启动是否为新终端
	 * @return 本次启动是否为新终端
	 */
	public boolean getIsNewTerminal() {
		
		return isNewTerminal;
	}
	
	/**
	 * 设置本次启动是否为新终端
	 * @param isNewTerminal 本次启动是否为新终端
	 */
	public void setIsNewTerminal(boolean isNewTerminal) {
		
		this.isNewTerminal = isNewTerminal;
	}
	
	/**
	 * 获取手机制式
	 * @return 手机制式
	 */
	public String getPhoneType() {
		
		// The phone type accessors read and write the field named standard, which is rendered as
		// mobile_standard rather than under a phone-type tag.
		return standard;
	}
	
	/**
	 * 设置手机制式
	 * @param standard 手机制式
	 */
	public void setPhoneType(String standard) {
		
		this.standard = standard;
	}
	
	/**
	 * 获取手机网络代
	 * @return 手机网络代
	 */
	public String getGeneration() {

		return generation;
	}

	/**
	 * 设置手机网络代
	 * @param generation 手机网络代
	 */
	public void setGeneration(String generation) {

		this.generation = generation;
	}

	/**
	 * 获取当前选择使用的网络
	 * @return 当前选择使用的网络
	 */
	public String getNetworkType() {
		
		return networkType;
	}
	
	/**
	 * 设置当前选择使用的网络
	 * @param networkType 当前选择使用的网络
	 */
	public void setNetworkType(String networkType) {

		this.networkType = networkType;
	}
	
	/**
	 * 获取运营商名称
	 * @return 运营商名称
	 */
	public String getOperatorName() {
		
		return operator;
	}
	
	/**
	 * 设置运营商名称
	 * @param operator 运营商名称
	 */
	public void setOperatorName(String operator) {
		
		this.operator = operator;
	}
	
	/**
	 * 获取IMEI编号
	 * @return IMEI编号
	 */
	public String getIMEI() {
		
		return imei;
	}
	
	/**
	 * 设置IMEI编号
	 * @param imei IMEI编号
	 */
	public void setIMEI(String imei) {

		this.imei = imei;
	}
	
	/**
	 * 获取IMSI编号
	 * @return IMSI编号
	 */
	public String getIMSI() {
		
		return imsi;
	}
	
	/**
	 * 设置IMSI编号
	 * @param imsi IMSI编号
	 */
	public void setIMSI(String imsi) {

		this.imsi = imsi;
	}
	
	/**
	 * 获取客户操作系统
	 * @return 客户操作系统
	 */
	public String getClientOS() {
		
		return os;
	}
	
	/**
	 * 设置客户操作系统
	 * @param os 客户操作系统
	 */
	public void setClientOS(String os) {
		
		this.os = os;
	}
	
	/**
	 * 获取操作系统版本号
	 * @return 操作系统版本号
	 */
	public String getOSVersion() {
		
		return osVersion;
	}
	
	/**
	 * 设置操作系统版本号
	 * @param osVersion 操作系统版本号
	 */
	public void setOSVersion(String osVersion) {
		
		this.osVersion = osVersion;
	}
	
	/**
	 * 获取生产商
	 * @return 生产商
	 */
	public String getManufacturer() {
		
		return manufacturer;
	}
	
	/**
	 * 设置生产商
	 * @param manufacturer 生产商
	 */
	public void setManufacturer(String manufacturer) {
		
		this.manufacturer = manufacturer;
	}
	
	/**
	 * 获取手机型号
	 * @return 手机型号
	 */
	public String getPhoneModel() {
		
		return model;
	}
	
	/**
	 * 设置手机型号
	 * @param model 手机型号
	 */
	public void setPhoneModel(String model) {
		
		this.model = model;
	}
	
	/**
	 * 获取分辨率
	 * @return 分辨率
	 */
	public String getResolution() {
		
		return resolution;
	}
	
	/**
	 * 设置分辨率
	 * @param resolution 分辨率
	 */
	public void setResolution(String resolution) {
		
		this.resolution = resolution;
	}
	
	/**
	 * 获取当前APP版本
	 * @return 当前APP版本
	 */
	public String getAppVersion() {
		
		return version;
	}
	
	/**
	 * 设置当前APP版本
	 * @param version 当前APP版本
	 */
	public void setAppVersion(String version) {
		
		this.version = version;
	}
	
	/**
	 * 获取是否正使用WiFi
	 * @return 是否正使用WiFi
	 */
	public boolean getUsingWifi() {
		
		// The flag named using holds whether WiFi is in use, and it is rendered as
		// current_using_wifi.
		return using;
	}
	
	/**
	 * 设置是否正使用WiFi
	 * @param using 是否正使用WiFi
	 */
	public void setUsingWifi(boolean using) {

		this.using = using;
	}
	
	/**
	 * 获取电池电量
	 * @return 电池电量
	 */
	public String getBatteryLevel() {

		return batteryLevel;
	}

	/**
	 * 设置电池电量
	 * @param batteryLevel 电池电量
	 */
	public void setBatteryLevel(String batteryLevel) {

		this.batteryLevel = batteryLevel;
	}

	/**
	 * 获取是否正在充电
	 * @return 是否正在充电
	 */
	public boolean getBatteryCharging() {

		return batteryCharging;
	}

	/**
	 * 设置是否正在充电
	 * @param batteryCharging 是否正在充电
	 */
	public void setBatteryCharging(boolean batteryCharging) {

		this.batteryCharging = batteryCharging;
	}
	
	/**
	 * 获取当前APN名称
	 * @return 当前APN名称
	 */
	public String getCurrentApn() {

		return apn;
	}

	/**
	 * 设置当前APN名称
	 * @param apn 当前APN名称
	 */
	public void setCurrentApn(String apn) {

		this.apn = apn;
	}
	
	/**
	 * 获取漫游状态
	 * @return 漫游状态
	 */
	public String getRoamingStatus() {

		return roam;
	}

	/**
	 * 设置漫游状态
	 * @param roam 漫游状态
	 */
	public void setRoamingStatus(String roam) {

		this.roam = roam;
	}
	
	/**
	 * 获取请求XML中的扩展部分
	 * @param context 当前对象
	 * @return 合成的XML字符串
	 */
	public String getExtraXMLString(Context context) {
		
		// The fragment is indented as child elements of the enclosing request document. Only the
		// three booleans are turned into Y or N; every other value is inserted as-is with no
		// escaping.
		String sXML = "";
		
		// The server receives Y or N for this flag, never true or false.
		if (this.isNewTerminal) {
			
			sXML += "    <is_new_terminal>Y</is_new_terminal>\n";
		} else {
			
			sXML += "    <is_new_terminal>N</is_new_terminal>\n";
		}
		
		sXML += "    <terminal>\n";
		// The MAC address is taken from DeviceUtil at render time, not from a field on this
		// request.
		sXML += "        <mac>" + DeviceUtil.getMacAddress(context) + "</mac>\n";
		sXML += "        <imei>" + this.imei + "</imei>\n";
		sXML += "        <imsi>" + this.imsi + "</imsi>\n";
		sXML += "        <os>" + this.os + "</os>\n";
		sXML += "        <os_version>" + this.osVersion + "</os_version>\n";
		sXML += "        <manu>" + this.manufacturer + "</manu>\n";
		sXML += "        <model>" + this.model + "</model>\n";
		sXML += "        <resolution>" + this.resolution + "</resolution>\n";
		sXML += "        <app_version>" + this.version + "</app_version>\n";
		sXML += "        <battery_level>" + this.batteryLevel + "</battery_level>\n";
		// The charging state uses the same Y/N encoding. For example, a battery level of "80" with
		// charging false renders battery_level 80 and battery_in_charging N.
		if (this.batteryCharging) {
			
			sXML += "        <battery_in_charging>Y</battery_in_charging>\n";
		} else {
			
			sXML += "        <battery_in_charging>N</battery_in_charging>\n";
		}
		sXML += "    </terminal>\n";
		
		// The network block carries the operator and phone-type fields. The roam value is a string
		// and is passed through unchanged rather than mapped to Y or N.
		sXML += "    <net>\n";
		sXML += "        <mobile_operator>" + this.operator + "</mobile_operator>\n";
		sXML += "        <mobile_standard>" + this.standard + "</mobile_standard>\n";
		sXML += "        <mobile_network>" + this.networkType + "</mobile_network>\n";
		sXML += "        <mobile_generation>" + this.generation + "</mobile_generation>\n";
		sXML += "        <current_apn>" + this.apn + "</current_apn>\n";
		sXML += "        <is_roam>" + this.roam + "</is_roam>\n";
		if (this.using) {
			
			sXML += "        <current_using_wifi>Y</current_using_wifi>\n";
		} else {
			
			sXML += "        <current_using_wifi>N</current_using_wifi>\n";
		}
		sXML += "    </net>\n";
		
		return sXML;
	}

}
