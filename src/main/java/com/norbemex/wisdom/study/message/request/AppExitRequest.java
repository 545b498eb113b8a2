package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

/**
 * Request for the AppExit transaction. Its extra XML carries only the MAC address, IMEI and IMSI,
 * which are set by the caller before the request is serialized.
 */
public class AppExitRequest extends BaseRequest {

	/**
	 * IMEI编号
	 */
	private String imei = "";
	
	/**
	 * IMSI编号
	 */
	private String imsi = "";
	
	/**
	 * 构造函数
	 */
	public AppExitRequest() {
		// The transaction code is fixed at construction, so the caller only fills in the device
		// identifiers.
		this.setTransCode(NorbemexEnumUtil.TransCode.AppExit.toString());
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
	 * 获取请求XML中的扩展部分
	 * @param context 当前对象
	 * @return 合成的XML字符串
	 */
	public String getExtraXMLString(Context context) {
		
		String sXML = "";
		
		// The MAC address is looked up through DeviceUtil each time the XML is built, not stored
		// in a field. The values are concatenated without escaping, so they must not contain XML
		// markup.
		sXML += "    <mac>" + DeviceUtil.getMacAddress(context) + "</mac>\n";
		sXML += "    <imei>" + this.imei + "</imei>\n";
		sXML += "    <imsi>" + this.imsi + "</imsi>\n";
		
		return sXML;
	}

}
