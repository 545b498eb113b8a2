package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.DeviceUtil;

/**
 * 测速任务查询请求类
 */
public class BKWSpeedQueryRequest {

	/**
	 * 电池电量
	 */
	private String batteryLevel = "";
	
	/**
	 * 是否正在充电
	 */
	private boolean batteryCharging = false;
	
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
	 * 当前APN名称
	 */
	private String apn = "";
	
	/**
	 * MCCMNC号
	 */
	private String mccmnc = "";
	
	/**
	 * LAC号
	 */
	private String lac = "";
	
	/**
	 * CELLID号
	 */
	private String cellId = "";
	
	/**
	 * 信号强度
	 */
	private int signal = 0;
	
	/**
	 * 漫游状态
	 */
	private String roam = "";
	
	/**
	 * 是否正使用WiFi
	 */
	private boolean using = false;
	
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
	 * 获取手机制式
	 * @return 手机制式
	 */
	public String getPhoneType() {
		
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
	 * 获取MCCMNC号
	 * @return MCCMNC号
	 */
	public String getMCCMNC() {

		return mccmnc;
	}

	/**
	 * 设置MCCMNC号
	 * @param mccmnc MCCMNC号
	 */
	public void setMCCMNC(String mccmnc) {

		this.mccmnc = mccmnc;
	}
	
	/**
	 * 获取LAC号
	 * @return LAC号
	 */
	public String getLac() {

		return lac;
	}

	/**
	 * 设置LAC号
	 * @param lac LAC号
	 */
	public void setLac(String lac) {

		this.lac = lac;
	}
	
	/**
	 * 获取CELLID号
	 * @return CELLID号
	 */
	public String getCellId() {

		return cellId;
	}

	/**
	 * 设置CELLID号
	 * @param id CELLID号
	 */
	public void setCellId(String id) {

		this.cellId = id;
	}
	
	/**
	 * 获取信号强度
	 * @return 信号强度
	 */
	public int getSignal() {

		return signal;
	}

	/**
	 * 设置信号强度
	 * @param signal 信号强度
	 */
	public void setSignal(int signal) {

		this.signal = signal;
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
	 * 获取是否正使用WiFi
	 * @return 是否正使用WiFi
	 */
	public boolean getUsingWifi() {
		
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
	 * 获取发送给服务器XML的完整字符串
	 * @param context 当前对象
	 * @return 发送给服务器XML的完整字符串
	 */
	public String toXMLString(Context context) {
		
		String sXML = "";
		
		// Unlike the BaseRequest subclasses, this class builds the complete document itself: the
		// XML declaration, the infobus root and the header fields.
		sXML += "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		
		sXML += "<infobus>\n";
		
		// The transaction code is a hard-coded literal here, not taken from
		// NorbemexEnumUtil.TransCode, so a rename in that enum does not reach this request.
		sXML += "    <trans_code>bk_get_wspeed_task</trans_code>\n";
		
		// The app name fills both from_system and from_client_desc. The MAC address fills both
		// from_client_id and the terminal mac element.
		sXML += "    <from_system>" + DeviceUtil.getAppName(context) + "</from_system>\n";
		sXML += "    <from_client_id>" + DeviceUtil.getMacAddress(context) + "</from_client_id>\n";
		sXML += "    <from_client_version>" + DeviceUtil.getAppVersion(context) + "</from_client_version>\n";
		sXML += "    <from_client_desc>" + DeviceUtil.getAppName(context) + "</from_client_desc>\n";
		
		// The terminal and net blocks repeat the same layout used by the startup request, so a tag
		// change on the server side has to be made in both places.
		sXML += "    <terminal>\n";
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
		// The booleans are sent as Y or N. For example, a battery level of "55" while charging
		// renders battery_in_charging Y.
		if (this.batteryCharging) {
			
			sXML += "        <battery_in_charging>Y</battery_in_charging>\n";
		} else {
			
			sXML += "        <battery_in_charging>N</battery_in_charging>\n";
		}
		sXML += "    </terminal>\n";
		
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
		
		// The cell block reports the serving cell. Signal is an int that defaults to 0, so an
		// unset signal is sent as 0 rather than left empty, while unset strings are sent as empty
		// elements.
		sXML += "    <current_msig>\n";
		sXML += "        <mccmnc>" + this.mccmnc + "</mccmnc>\n";
		sXML += "        <lac>" + this.lac + "</lac>\n";
		sXML += "        <cell_id>" + this.cellId + "</cell_id>\n";
		sXML += "        <signal>" + this.signal + "</signal>\n";
		sXML += "    </current_msig>\n";
		
		// The root closes without a trailing newline. No value in the document is XML-escaped.
		sXML += "</infobus>";
		
		return sXML;
	}

}
