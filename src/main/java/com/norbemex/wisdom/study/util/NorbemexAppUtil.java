package com.norbemex.wisdom.study.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

public class NorbemexAppUtil {
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dpTopx(Context context, float fdp) {
		float fDensity = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds half up for positive values, e.g. 10dp at density
		// 1.5 gives 15.5, which becomes 15. Negative inputs round toward zero instead.
		return (int) (fdp * fDensity + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int pxTodp(Context context, float fpx) {
		float fDensity = context.getResources().getDisplayMetrics().density;
		return (int) (fpx / fDensity + 0.5f);
	}

	public static int spTopx(Context context, float fsp) {
		float fScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (fsp * fScaledDensity + 0.5f);
	}

	public static int pxTosp(Context context, float fpx) {
		float fScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (fpx / fScaledDensity + 0.5f);
	}

	public static String formatFloatToString(float fValue, int decimal) {
		String sFormat = null;
		if (decimal > 0) {
			// Width is decimal+1, which is shorter than any number with a digit before the point,
			// so it only sets a minimum and never truncates. Example: decimal 2 gives "%3.2f", and
			// 1.5 becomes "1.50".
			sFormat = "%" + String.valueOf(decimal + 1) + "." + String.valueOf(decimal) + "f";
		} else {
			sFormat = "%1.0f";
		}
		// Uses the default locale, so the decimal separator may be a comma. getRssiProgress passes
		// decimal 0, so no separator is ever produced.
		return String.format(sFormat, fValue);
	}

	public static String getFormatSize(long size, int decimal) {
		float fSize = size;
		return getFormatSize(fSize, decimal);
	}

	public static String getFormatSize(float size, int decimal) {
		String sUnit = "B";
		// Divides by 1024 at each step and stops at GB. Example: 1536 gives "1.50KB" with decimal
		// 2; values of 1024 GB and above stay in GB.
		if (size >= 1024) {
			sUnit = "KB";
			size = size / 1024;
			if (size >= 1024) {
				sUnit = "MB";
				size = size / 1024;
				if (size >= 1024) {
					sUnit = "GB";
					size = size / 1024;
				}
			}
		}
		return formatFloatToString(size, decimal) + sUnit;
	}

	/*
	 * 获取网速展示格式
	 */
	public static String getFormatBit(long bit, int decimal) {
		float fBit = bit;
		return getFormatBit(fBit, decimal);
	}
	
	/*
	 * 获取网速展示格式
	 */
	public static String getFormatBit(float bit, int decimal) {
		String sUnit = "b";
		// Same 1024 steps as getFormatSize, with lowercase bit units.
		if (bit >= 1024) {
			sUnit = "Kb";
			bit = bit / 1024;
			if (bit >= 1024) {
				sUnit = "Mb";
				bit = bit / 1024;
				if (bit >= 1024) {
					sUnit = "Gb";
					bit = bit / 1024;
				}
			}
		}
		return formatFloatToString(bit, decimal) + sUnit;
	}

	/*
	 * 获取Rssi信号强度百分比
	 */
	public static int getRssiProgress(int rssi) {
		float fRssi = Float.parseFloat(String.valueOf(rssi));
		// Maps rssi -113 to 0 and -51 to 100, linearly in between. Example: -82 gives 50. The
		// result is not clamped, so values outside that range go below 0 or above 100.
		String sProgress = formatFloatToString(((fRssi + 113) / 62) * 100, 0);
		// Parses the rounded string back to an int. Rounding uses the format's half-up rule, not
		// truncation.
		return Integer.parseInt(sProgress);
	}
	
	/**
	 * 获取http错误信息
	 * 
	 * @param code
	 *            错误返回码
	 * @return 错误信息
	 */
	public static String getHttpErrorMessage(int code) {
		String sErrorMessage = null;
		switch (code) {
		case 200:
			sErrorMessage = "请求成功（" + code + "）";
			break;
		case 201:
			sErrorMessage = "请求导致在响应被发送前创建新资源（" + code + "）";
			break;
		case 202:
			sErrorMessage = "已经接受请求，但处理尚未完成（" + code + "）";
			break;
		case 203:
			sErrorMessage = "返回的信息不是来自原始服务器，因此可能不正确（" + code + "）";
			break;
		case 204:
			sErrorMessage = "服务器完成了请求，但没有返回信息（" + code + "）";
			break;
		case 205:
			sErrorMessage = "客户端应重置（或重新加载）当前资源（" + code + "）";
			break;
		case 206:
			sErrorMessage = "服务器只处理了部分GET请求（" + code + "）";
			break;
		case 300:
			sErrorMessage = "请求的资源可在多处得到（" + code + "）";
			break;
		case 301:
			sErrorMessage = "请求的资源已永久移动到新位置（" + code + "）";
			break;
		case 302:
			sErrorMessage = "请求的资源已暂时移动到新位置（" + code + "）";
			break;
		case 303:
			sErrorMessage = "应访问其他URL或使用GET请求方式（" + code + "）";
			break;
		case 304:
			sErrorMessage = "请求的网页未修改，不返回网页内容（" + code + "）";
			break;
		case 305:
			sErrorMessage = "必须使用代理访问请求的资源（" + code + "）";
			break;
		case 400:
			sErrorMessage = "错误的请求（" + code + "）";
			break;
		case 401:
			sErrorMessage = "请求要求身份验证（" + code + "）";
			break;
		case 402:
			sErrorMessage = "要求付费（" + code + "）";
			break;
		case 403:
			sErrorMessage = "服务器拒绝请求（" + code + "）";
			break;
		case 404:
			sErrorMessage = "请求的资源不存在（" + code + "）";
			break;
		case 405:
			sErrorMessage = "服务器不支持实现此请求所需的方法（" + code + "）";
			break;
		case 406:
			sErrorMessage = "不接受所请求资源的MIME类型（" + code + "）";
			break;
		case 407:
			sErrorMessage = "要求进行代理身份验证（" + code + "）";
			break;
		case 408:
			sErrorMessage = "请求超时（" + code + "）";
			break;
		case 409:
			sErrorMessage = "服务器当前状态与请求冲突（" + code + "）";
			break;
		case 410:
			sErrorMessage = "请求起源已删除（" + code + "）";
			break;
		case 411:
			sErrorMessage = "服务器拒绝接受没有定义Content-Length头字段的请求（" + code + "）";
			break;
		case 412:
			sErrorMessage = "一个或多个请求头字段错误（" + code + "）";
			break;
		case 413:
			sErrorMessage = "请求的实体大于由服务器的限制（" + code + "）";
			break;
		case 414:
			sErrorMessage = "请求的URI太长（" + code + "）";
			break;
		case 415:
			sErrorMessage = "不支持的媒体类型（" + code + "）";
			break;
		case 500:
			sErrorMessage = "服务器内部错误（" + code + "）";
			break;
		case 501:
			sErrorMessage = "服务器不支持请求的方法（" + code + "）";
			break;
		case 502:
			sErrorMessage = "服务器用作网关或代理服务器时收到了无效响应（" + code + "）";
			break;
		case 503:
			sErrorMessage = "服务器超载或维护，暂时不可用（" + code + "）";
			break;
		case 504:
			sErrorMessage = "服务器用作网关或代理服务器时，不能得到及时的响应（" + code + "）";
			break;
		case 505:
			sErrorMessage = "服务器不支持请求使用的HTTP协议版本（" + code + "）";
			break;
		default:
			// Codes without a message return just the number as text.
			sErrorMessage = String.valueOf(code);
			break;
		}
		return sErrorMessage;
	}

	/**
	 * 为url添加参数
	 * 
	 * @param url
	 *            url地址
	 * @param paramName
	 *            参数名称
	 * @param paramValue
	 *            参数值
	 * @return 已经添加参数后的url
	 */
	public static String getAddParamUrl(String url, String paramName, String paramValue) {
		// Only the first parameter is added with "?"; later ones use "&".
		if (url.indexOf("?") < 0) {
			url += "?" + paramName + "=" + paramValue;
		} else {
			// This is a plain substring test, so an existing "xmac=" also counts as "mac=" and
			// stops the append. Neither names nor values are URL-encoded.
			if (url.indexOf(paramName + "=") < 0) {
				url += "&" + paramName + "=" + paramValue;
			}
		}
		
		return url;
	}
	
	/**
	 * 为url添加mac参数
	 * 
	 * @param url
	 *            url地址
	 * @param mac
	 *            mac地址
	 * @return 已经添加mac参数后的url
	 */
	public static String getMacParamUrl(String url, String mac) {
		return getAddParamUrl(url, "mac", mac);
	}
	
	/**
	 * 为url添加msisdn参数
	 * 
	 * @param url
	 *            url地址
	 * @param msisdn
	 *            msisdn号码
	 * @return 已经添加msisdn参数后的url
	 */
	public static String getMsisdnParamUrl(String url, String msisdn) {
		return getAddParamUrl(url, "msisdn", msisdn);
	}

	/**
	 * 计算字符串按默认编码的字节长度
	 * 
	 * @param str
	 * @return
	 */
	public static int getByteLength(String str) {
		// Uses the platform default charset, so the byte count depends on the device encoding.
		byte[] b = str.getBytes();
		return b.length;
	}

	/**
	 * 按字节长度截取字符串
	 * 
	 * @param str
	 *            源字符串
	 * @param start
	 *            开始位置
	 * @param count
	 *            要截取的长度
	 * @return
	 */
	public static String substringBytes(String str, int start, int count) {
		// Returns "" for a negative start or a count of 0 or less. start must not exceed
		// str.length(), or substring throws.
		String s = "";
		if (start < 0 || count <= 0) {
			return s;
		}

		// 要截取的最大长度
		int nMaxLength = start + count;

		// Tries each prefix from start and keeps the longest whose byte length fits in count. This
		// never splits a character, e.g. two 3-byte chars with count 4 give one char.
		for (int i = start; i <= nMaxLength && i <= str.length(); i++) {
			String sSub = str.substring(start, i);
			if (getByteLength(sSub) <= count) {
				s = sSub;
			}
		}

		return s;
	}
	
	/**
     * 指定字符串长度不足，从源字符串左边开始用指定字符填充
     * 
     * @param source
     * @param minLength
     * @param paddingChar
     * @return
     */
    public static String getPadLeft(String source, int minLength, char paddingChar)
    {
        // A source already at minLength or longer is returned unchanged. source must be non-null.
        int nCount = (minLength - source.length());
        if (nCount > 0)
        {
            for (int i = 0; i < nCount; i++)
            {
                source = paddingChar + source;
            }

            return source;
        }
        return source;
    }

    /**
     * 指定字符串长度不足，从源字符串右边开始用指定字符填充
     * 
     * @param source
     * @param minLength
     * @param paddingChar
     * @return
     */
    public static String getPadRight(String source, int minLength, char paddingChar)
    {
        int nCount = (minLength - source.length());
        if (nCount > 0)
        {
            for (int i = 0; i < nCount; i++)
            {
                source = source + paddingChar;
            }

            return source;
        }
        return source;
    }

    /**
     * 获取字符串中子字符串出现次数
     * 
     * @param srcStr
     * @param subStr
     * @return
     */
    public static int getSubStringCount(String srcStr, String subStr)
    {
        int nCount = 0;
        if (srcStr == null || srcStr.equals("") || subStr == null || subStr.equals(""))
        {
            return nCount;
        }

        while (srcStr.indexOf(subStr) != -1)
        {
            nCount++;
            // Continues after each match, so occurrences never overlap: "aaa" contains "aa" once.
            srcStr = srcStr.substring(srcStr.indexOf(subStr) + subStr.length());
        }

        return nCount;
    }
    
    
    /**
     * 获得控件截图
     * @param view
     * @return
     */
    public static Bitmap getBitmapFromView(View view) {
    	// Clears the old cache so the capture reflects the current content.
    	view.destroyDrawingCache();
	    // Measures with UNSPECIFIED, so the view takes its full natural size. Then it is laid out
	    // at the origin before the drawing cache is taken.
	    view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	    		View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	    view.setDrawingCacheEnabled(true);
	     
	    // The bitmap belongs to the view's drawing cache and is reused or recycled with it. It may
	    // be null if the view measures to zero size.
	    Bitmap bitmap = view.getDrawingCache(true);
	 
	    return bitmap;
    }
    
    /**
     * 获取参数表
     * @param parameter
     * @return
     */
    public static HashMap<String, Object> getParameters(String parameter){
    	HashMap<String, Object> hmParameter = new HashMap<String, Object>();
    	String[] sParameters = parameter.split("&");
    	for(int i=0;i<sParameters.length;i++){
    		String str = sParameters[i];
    		int nEqual = str.indexOf("=");
    		if(nEqual != -1){
    			// "k=" stores a null value; pieces without "=" are skipped. A later duplicate key
    			// overwrites an earlier one, and values are not URL-decoded.
    			if(nEqual != str.length()-1){
    				hmParameter.put(str.substring(0, nEqual), str.substring(nEqual + 1));
    			}else{
    				hmParameter.put(str.substring(0, nEqual), null);
    			}
    		}
    	}
    	return hmParameter;
    }
    
    /**
	 * Measures the height and width for a view and its content
	 * 
	 * @param view
	 *            - The view which dimensions you want to get.
	 */
	public static void measureView(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp == null) {
			// Without layout params, the view is treated as full width with wrapped height.
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// A parent size of 0 means MATCH_PARENT yields an exact width of 0; only explicit pixel
		// widths measure meaningfully.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, view.getPaddingLeft()
				+ view.getPaddingRight(), lp.width);
		int heightSpec;

		// A fixed height is measured exactly. MATCH_PARENT or WRAP_CONTENT (both negative) is
		// measured unconstrained.
		if (lp.height > 0) {
			heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height,
					View.MeasureSpec.EXACTLY);
		} else {
			heightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		view.measure(widthSpec, heightSpec);
	}
}
