package com.norbemex.wisdom.study.util;

import com.norbemex.wisdom.study.message.handler.AppStartupHandler;
import com.norbemex.wisdom.study.message.handler.BBSSubjectReplyHandler;
import com.norbemex.wisdom.study.message.handler.BaseResponseHandler;
import com.norbemex.wisdom.study.message.handler.ExchangeSubmitHandler;
import com.norbemex.wisdom.study.message.handler.ExchangeWaitProductSubmitHandler;
import com.norbemex.wisdom.study.message.handler.LoginHandler;
import com.norbemex.wisdom.study.message.handler.LogoutHandler;
import com.norbemex.wisdom.study.message.handler.PXPExamDownloadPaperRequestHandler;
import com.norbemex.wisdom.study.message.handler.PXPWabookAppendFillinHandler;
import com.norbemex.wisdom.study.message.handler.ProductExchangeGetHandler;
import com.norbemex.wisdom.study.message.handler.RollingEnterHandler;
import com.norbemex.wisdom.study.message.handler.RollingStartHandler;
import com.norbemex.wisdom.study.message.handler.ServiceUrlHandler;
import com.norbemex.wisdom.study.message.handler.ShakeOverHandler;
import com.norbemex.wisdom.study.message.handler.TrainExamDownloadPaperRequestHandler;
import com.norbemex.wisdom.study.message.handler.TxtWabookAppendFillinHandler;
import com.norbemex.wisdom.study.message.handler.TxtWabookRemoveHandler;
import com.norbemex.wisdom.study.message.handler.UIShowHandler;
import com.norbemex.wisdom.study.message.handler.UploadResultHandler;
import com.norbemex.wisdom.study.message.handler.UserAccountInfoGetHandler;
import com.norbemex.wisdom.study.message.handler.UserInfoGetHandler;
import com.norbemex.wisdom.study.message.handler.UserInfoSetHandler;
import com.norbemex.wisdom.study.message.handler.UserSwitchOneAccountLoginHandler;
import com.norbemex.wisdom.study.message.info.BBSSubjectReplyInfo;
import com.norbemex.wisdom.study.message.response.AppStartupResponse;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.message.response.ExchangeSubmitResponse;
import com.norbemex.wisdom.study.message.response.ExchangeWaitProductSubmitResponse;
import com.norbemex.wisdom.study.message.response.LoginResponse;
import com.norbemex.wisdom.study.message.response.LogoutResponse;
import com.norbemex.wisdom.study.message.response.PXPExamDownloadPaperResponse;
import com.norbemex.wisdom.study.message.response.PXPWabookAppendFillinResponse;
import com.norbemex.wisdom.study.message.response.ProductExchangeGetResponse;
import com.norbemex.wisdom.study.message.response.RollingEnterResponse;
import com.norbemex.wisdom.study.message.response.RollingStartResponse;
import com.norbemex.wisdom.study.message.response.ServiceUrlResponse;
import com.norbemex.wisdom.study.message.response.ShakeOverResponse;
import com.norbemex.wisdom.study.message.response.TrainExamDownloadPaperResponse;
import com.norbemex.wisdom.study.message.response.TxtWabookAppendFillinResponse;
import com.norbemex.wisdom.study.message.response.TxtWabookRemoveResponse;
import com.norbemex.wisdom.study.message.response.UIShowResponse;
import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.message.response.UserAccountInfoGetResponse;
import com.norbemex.wisdom.study.message.response.UserInfoGetResponse;
import com.norbemex.wisdom.study.message.response.UserInfoSetResponse;
import com.norbemex.wisdom.study.message.response.UserSwitchOneAccountLoginResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 服务端返回的xml数据解析。每个方法返回解析结果，数据为空或解析出错时返回null。
 */
public class XMLHandlerUtil {

	/**
	 * 使用SAX解析xml数据，解析成功返回true
	 * @param sXMLString : xml数据内容
	 * @param handler : 解析处理类
	 */
	private static boolean parse(String sXMLString, DefaultHandler handler) {
		boolean bResult = false;
		try {
			InputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(sXMLString.getBytes("UTF-8")));

			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 各handler按localName匹配元素，需要命名空间解析
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体；解析器不支持该特性时照常继续
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			xr.setContentHandler(handler);
			xr.parse(new InputSource(inputStream));
			bResult = true;
		} catch (Exception e) {
		}
		return bResult;
	}

	public static BaseResponse getBaseResponse(String sXMLString) {
		BaseResponseHandler handler = new BaseResponseHandler();
		return parse(sXMLString, handler) ? handler.getBaseResponse() : null;
	}

	public static ServiceUrlResponse getServiceUrlResponse(String sXMLString) {
		ServiceUrlHandler handler = new ServiceUrlHandler();
		return parse(sXMLString, handler) ? handler.getServiceUrlResponse() : null;
	}

	/**
	 * 应用启动(升级检查)返回的参数
	 */
	public static AppStartupResponse getUpgradeResponse(String sXMLString) {
		AppStartupHandler handler = new AppStartupHandler();
		return parse(sXMLString, handler) ? handler.getAppStartupResponse() : null;
	}

	public static LoginResponse getLoginResponse(String sXMLString) {
		LoginHandler handler = new LoginHandler();
		return parse(sXMLString, handler) ? handler.getLoginResponse() : null;
	}

	public static LogoutResponse getLogoutResponse(String sXMLString) {
		LogoutHandler handler = new LogoutHandler();
		return parse(sXMLString, handler) ? handler.getLogoutResponse() : null;
	}

	public static UserSwitchOneAccountLoginResponse getUserSwitchOneAccountLoginResponse(String sXMLString) {
		UserSwitchOneAccountLoginHandler handler = new UserSwitchOneAccountLoginHandler();
		return parse(sXMLString, handler) ? handler.getUserSwitchTeacherClassCourseResponse() : null;
	}

	public static UserInfoGetResponse getUserInfoGetResponse(String sXMLString) {
		UserInfoGetHandler handler = new UserInfoGetHandler();
		return parse(sXMLString, handler) ? handler.getUserInfoGetResponse() : null;
	}

	public static UserInfoSetResponse getUserInfoSetResponse(String sXMLString) {
		UserInfoSetHandler handler = new UserInfoSetHandler();
		return parse(sXMLString, handler) ? handler.getUserInfoSetResponse() : null;
	}

	public static UserAccountInfoGetResponse getUserAccountInfoGetResponse(String sXMLString) {
		UserAccountInfoGetHandler handler = new UserAccountInfoGetHandler();
		return parse(sXMLString, handler) ? handler.getUserAccountInfoGetResponse() : null;
	}

	public static UIShowResponse getUIShowResponse(String sXMLString) {
		UIShowHandler handler = new UIShowHandler();
		return parse(sXMLString, handler) ? handler.getUIShowResponse() : null;
	}

	public static UploadResultResponse getUploadResultResponse(String sXMLString) {
		UploadResultHandler handler = new UploadResultHandler();
		return parse(sXMLString, handler) ? handler.getUploadResultResponse() : null;
	}

	public static ExchangeSubmitResponse getExchangeSubmitResponse(String sXMLString) {
		ExchangeSubmitHandler handler = new ExchangeSubmitHandler();
		return parse(sXMLString, handler) ? handler.getExchangeSubmitResponse() : null;
	}

	public static ProductExchangeGetResponse getProductExchangeGetResponse(String sXMLString) {
		ProductExchangeGetHandler handler = new ProductExchangeGetHandler();
		return parse(sXMLString, handler) ? handler.getProductExchangeGetResponse() : null;
	}

	public static BBSSubjectReplyInfo getBBSSubjectReplyInfo(String sXMLString) {
		BBSSubjectReplyHandler handler = new BBSSubjectReplyHandler();
		return parse(sXMLString, handler) ? handler.getBBSSubjectReplyInfo() : null;
	}

	public static TrainExamDownloadPaperResponse getTrainExamDownloadPaperResponse(String sXMLString) {
		TrainExamDownloadPaperRequestHandler handler = new TrainExamDownloadPaperRequestHandler();
		return parse(sXMLString, handler) ? handler.getResponse() : null;
	}

	public static PXPExamDownloadPaperResponse getPXPExamDownloadPaperResponse(String sXMLString) {
		PXPExamDownloadPaperRequestHandler handler = new PXPExamDownloadPaperRequestHandler();
		return parse(sXMLString, handler) ? handler.getResponse() : null;
	}

	public static TxtWabookAppendFillinResponse getTxtWabookAppendFillin(String sXMLString) {
		TxtWabookAppendFillinHandler handler = new TxtWabookAppendFillinHandler();
		return parse(sXMLString, handler) ? handler.getResponse() : null;
	}

	public static PXPWabookAppendFillinResponse getPXPWabookAppendFillin(String sXMLString) {
		PXPWabookAppendFillinHandler handler = new PXPWabookAppendFillinHandler();
		return parse(sXMLString, handler) ? handler.getResponse() : null;
	}

	public static TxtWabookRemoveResponse getTxtWabookRemove(String sXMLString) {
		TxtWabookRemoveHandler handler = new TxtWabookRemoveHandler();
		return parse(sXMLString, handler) ? handler.getResponse() : null;
	}

	public static ExchangeWaitProductSubmitResponse getExchangeWaitProductSubmitResponse(String sXMLString) {
		ExchangeWaitProductSubmitHandler handler = new ExchangeWaitProductSubmitHandler();
		return parse(sXMLString, handler) ? handler.getExchangeWaitProductSubmitResponse() : null;
	}

	public static ShakeOverResponse getShakeOverResponse(String sXMLString) {
		ShakeOverHandler handler = new ShakeOverHandler();
		return parse(sXMLString, handler) ? handler.getShakeOverResponse() : null;
	}

	public static RollingEnterResponse getRollingEnterResponse(String sXMLString) {
		RollingEnterHandler handler = new RollingEnterHandler();
		return parse(sXMLString, handler) ? handler.getRollingEnterResponse() : null;
	}

	public static RollingStartResponse getRollingStartResponse(String sXMLString) {
		RollingStartHandler handler = new RollingStartHandler();
		return parse(sXMLString, handler) ? handler.getRollingStartResponse() : null;
	}
}
