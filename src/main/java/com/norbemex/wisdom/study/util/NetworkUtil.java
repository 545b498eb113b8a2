/*
 * Static helpers for HTTP calls: resolving a service address per transaction code through a cache
 * map held by the application object, posting XML or raw bytes and reading the text reply,
 * downloading to a file (replacing or appending), and uploading a file with retries.
 * getServicePostResponse chains them: it resolves the address through the four-argument
 * getServiceUrl, which on a cache miss posts a ServiceUrlRequest to ConstantUtil.DNS_SERVICE_URL
 * through getPostResponse and caches any non-empty answer, then posts the request body to that
 * address. The transfer methods catch every exception, write the message and stack trace to Log
 * and to the execute log, and report failure as false or an empty string instead of throwing.
 * Addresses are URL-encoded before a connection is opened, with some characters put back
 * afterwards.
 */
package com.norbemex.wisdom.study.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.norbemex.wisdom.study.basic.main.NorbemexApplication;
import com.norbemex.wisdom.study.message.request.BaseRequest;
import com.norbemex.wisdom.study.message.request.ServiceUrlRequest;
import com.norbemex.wisdom.study.message.response.ServiceUrlResponse;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 网络工具类
 */
public class NetworkUtil {
    /**
     * User-facing message texts; CONNECT_ERROR_MESSAGE and BUSY_ERROR_MESSAGE double as markers,
     * since a reply or address exactly equal to either is treated as an error text rather than
     * data by the four-argument getServiceUrl and by getServicePostResponse.
     */
    public static final String NO_NETWORK_ERROR_MESSAGE = "网络连接异常，请检查网络设置";
    public static final String CONNECT_ERROR_MESSAGE = "网络连接异常，请稍后再试";
    public static final String BUSY_ERROR_MESSAGE = "目前系统繁忙，请稍后再试";
    /**
     * An alias, so the default message is the same text as the busy message and compares equal to
     * it.
     */
    public static final String DEFAULT_ERROR_MESSAGE = BUSY_ERROR_MESSAGE;
    
    /**
     * 功能描述：获取服务地址
     * @param context Context
     * @param transCode 交易代码
     * @param action 操作，非空时附加到缓存键中
     * @return 服务地址
     */
    public static String getServiceUrl(Context context, String transCode, String action) {
        String sServiceUrl = "";
        
        // Cache key is the transaction code, with "|" and the action appended when the action is
        // non-empty: transCode "A" and action "B" give "A|B", action "" gives "A"; action must not
        // be null, since equals is called on it.
        String sKey = transCode;
        if (!action.equals(""))
            sKey += ("|" + action);

        // 从内存中读取服务地址
        NorbemexApplication appNorbemex = (NorbemexApplication) context.getApplicationContext();
        // The map belongs to the application object, so an entry put here is seen by every later
        // caller in the process until clearServiceUrl empties it.
        HashMap<String, String> hmServiceUrl = appNorbemex.getServiceUrl();
        // A null here means a cache miss; a hit returns the stored value as is, including an empty
        // one stored through setServiceUrl.
        sServiceUrl = hmServiceUrl.get(sKey);
        
        // 内存读取不到服务地址时，重新获取服务地址
        if (sServiceUrl == null) {
            // 获取服务地址
            ServiceUrlRequest serviceUrlRequest = new ServiceUrlRequest();
            // Only the transaction code goes into the lookup request, not the action, yet the
            // answer is cached under the combined key.
            serviceUrlRequest.setTransCode(transCode);
            // Uses the three-argument getPostResponse, so the lookup runs with 20000 ms connect
            // and read timeouts and a text/xml body.
            String sResponse = getPostResponse(context, ConstantUtil.DNS_SERVICE_URL, 
                    serviceUrlRequest.toXMLString(context));
            
            // If the reply can't be turned into a response object, sServiceUrl keeps the null from
            // the map lookup and is normalised below.
            ServiceUrlResponse serviceUrlResponse = XMLHandlerUtil.getServiceUrlResponse(sResponse);
            if (serviceUrlResponse != null)
                sServiceUrl = serviceUrlResponse.getServiceUrl();

            // Turning null into "" lets callers test the result with equals without a null check.
            if (sServiceUrl == null)
                sServiceUrl = "";
            // Only a non-empty address is cached, so a failed lookup leaves no entry and the next
            // call tries the network again.
            if (!sServiceUrl.equals("")) {
                hmServiceUrl.put(sKey, sServiceUrl);
            }
        }
        
        // Also fires on a cache hit whose stored value is empty, not only after a failed lookup.
        if (sServiceUrl.equals("")) {
            String sLog = "获取服务地址(" + sKey + ")失败";
            Log.e("Execute", sLog);
            NorbemexFileUtil.writeExecuteLog(context, sLog);
        }
        
        // Returns the address, or "" when none could be found; it never returns null.
        return sServiceUrl;
    }
    
    /**
     * 功能描述：设置服务地址
     * @param context Context
     * @param transCode 交易代码
     * @param action 操作，非空时附加到缓存键中
     * @param serviceUrl 服务地址
     */
    public static void setServiceUrl(Context context, String transCode, String action, String serviceUrl) {
        // Builds the key the same way as getServiceUrl, so a value put here for the same
        // transaction code and action is returned by getServiceUrl without any network call.
        String sKey = transCode;
        if (!action.equals(""))
            sKey += ("|" + action);
        
        NorbemexApplication appNorbemex = (NorbemexApplication) context.getApplicationContext();
        HashMap<String, String> hmServiceUrl = appNorbemex.getServiceUrl();
        // Replaces any earlier entry under the same key.
        hmServiceUrl.put(sKey, serviceUrl);
    }
    
    /**
     * 功能描述：清空服务地址
     * @param context Context
     */
    public static void clearServiceUrl(Context context) {
        NorbemexApplication appNorbemex = (NorbemexApplication) context.getApplicationContext();
        HashMap<String, String> hmServiceUrl = appNorbemex.getServiceUrl();
        // Empties the shared map, so each following getServiceUrl call fetches its address from
        // the network again.
        hmServiceUrl.clear();
    }
    
    /**
     * 功能描述：编码下载地址。整个地址先按表单编码，再还原 ":"、"/"、"?"、"="、"&"、"+" 和原有的转义，
     * 空格编为 "%20"，其他字符都转义为 %XX
     * @param address 下载地址
     * @return 编码后的地址
     */
    public static String encodeDownloadUrl(String address) throws UnsupportedEncodingException {
        return URLEncoder.encode(address, "UTF-8").replaceAll("\\+", "%20")
                .replaceAll("%3A", ":").replaceAll("%2F", "/").replaceAll("%3F", "?")
                .replaceAll("%3D", "=").replaceAll("%26", "&").replaceAll("%2B", "+")
                .replaceAll("%25", "%");
    }
    
    /**
     * 功能描述：发送POST请求
     * @param context Context
     * @param address 服务地址
     * @param requestXml 请求内容
     * @return 是否成功
     */
    public static boolean sendPostRequest(Context context, String address, String requestXml) {
        // Short defaults: 5000 ms to connect and 10000 ms per read.
        return sendPostRequest(context, address, requestXml, 5000, 10000);
    }
    
    /**
     * 功能描述：发送POST请求
     * @param context Context
     * @param address 服务地址
     * @param requestXml 请求内容
     * @param connectTimeout 连接超时时间（单位：毫秒）
     * @param readTimeout 读取超时时间（单位：毫秒）
     * @return 是否成功
     */
    public static boolean sendPostRequest(Context context, String address, String requestXml, int connectTimeout, int readTimeout) {
        boolean bPostResult = false;
        
        HttpURLConnection urlConnection = null;

        try {
            // Only spaces, ":" and "/" are put back, so "?", "=", "&" and "%" in the address stay
            // escaped (a "?" goes out as "%3F"); the address is expected as plain text, because an
            // escape already in it such as "%20" would become "%2520".
            address = URLEncoder.encode(address, "UTF-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");

            URL url = new URL(address);          
            // openConnection does not connect yet, so method, headers, timeouts and doOutput must
            // all be set before getOutputStream is called below.
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "text/xml");
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            // Needed for getOutputStream to be allowed on this connection.
            urlConnection.setDoOutput(true);

            // getBytes uses the platform default charset, and the length header below counts these
            // bytes, not the characters of requestXml.
            byte[] requestXmlBytes = requestXml.getBytes();
            urlConnection.setRequestProperty("Content-length", String.valueOf(requestXmlBytes.length));
            
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            out.write(requestXmlBytes);
            out.flush();
            out.close();

            // Fetching the input stream completes the exchange and throws for an HTTP error
            // status, so true means the body was sent and the status was not an error; the reply
            // body itself is not read.
            InputStream in = urlConnection.getInputStream();
            in.close();
            
            bPostResult = true;
            
        } catch (Exception e) {
            String sLog = "sendPostRequest失败：" + e.toString();
            StackTraceElement[] stElement = e.getStackTrace();
            // Appends each stack frame on its own "\r\nat" line, so the log entry reads like a
            // printed stack trace.
            for (int i = 0; i < stElement.length; i++)
                sLog += ("\r\nat " + stElement[i].toString());
            Log.e("Execute", sLog);
            NorbemexFileUtil.writeExecuteLog(context, sLog);
            
        } finally {
            // Runs on success and on failure; urlConnection is still null if encoding or URL
            // parsing threw first.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        
        return bPostResult;
    }
    
    /**
     * 功能描述：发送POST请求
     * @param context Context
     * @param address 服务地址
     * @param requestBytes 请求内容
     * @return 是否成功
     */
    public static boolean sendPostRequest(Context context, String address, byte[] requestBytes) {
        // Same 5000/10000 ms defaults as the XML text overload.
        return sendPostRequest(context, address, requestBytes, 5000, 10000);
    }
    
    /**
     * 功能描述：发送POST请求
     * @param context Context
     * @param address 服务地址
     * @param requestBytes 请求内容
     * @param connectTimeout 连接超时时间（单位：毫秒）
     * @param readTimeout 读取超时时间（单位：毫秒）
     * @return 是否成功
     */
    public static boolean sendPostRequest(Context context, String address, byte[] requestBytes, int connectTimeout, int readTimeout) {
        // Same steps as the String overload, except that the caller supplies the bytes, so their
        // encoding is the caller's choice.
        boolean bPostResult = false;
        
        HttpURLConnection urlConnection = null;

        try {
            address = URLEncoder.encode(address, "UTF-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");

            URL url = new URL(address);          
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "text/xml");
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setDoOutput(true);

            // The length header is taken straight from the array, so it matches exactly what is
            // written below.
            urlConnection.setRequestProperty("Content-length", String.valueOf(requestBytes.length));
            
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            out.write(requestBytes);
            out.flush();
            out.close();

            InputStream in = urlConnection.getInputStream();
            in.close();
            
            bPostResult = true;
            
        } catch (Exception e) {
            String sLog = "sendPostRequest失败：" + e.toString();
            StackTraceElement[] stElement = e.getStackTrace();
            for (int i = 0; i < stElement.length; i++)
                sLog += ("\r\nat " + stElement[i].toString());
            Log.e("Execute", sLog);
            NorbemexFileUtil.writeExecuteLog(context, sLog);
            
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        
        return bPostResult;
    }
    
    /**
     * 功能描述：读取POST响应
     * @param context Context
     * @param address 服务地址
     * @param requestXml 请求内容
     * @return 响应内容
     */
    public static String getPostResponse(Context context, String address, String requestXml) {
        // Longer defaults than the other overloads: 20000 ms for both connect and read, with a
        // text/xml content type.
        return getPostResponse(context, address, requestXml, 20000, 20000, "text/xml");
    }
    
    /**
     * 功能描述：读取POST响应
     * @param context Context
     * @param address 服务地址
     * @param requestXml 请求内容
     * @param connectTimeout 连接超时时间（单位：毫秒）
     * @param readTimeout 读取超时时间（单位：毫秒）
     * @return 响应内容
     */
    public static String getPostResponse(Context context, String address, String requestXml, int connectTimeout, int readTimeout) {
        // Keeps the text/xml content type and only lets the caller set the timeouts.
        return getPostResponse(context, address, requestXml, connectTimeout, readTimeout, "text/xml");
    }
    
    /**
     * 功能描述：读取POST响应
     * @param context Context
     * @param address 服务地址
     * @param requestXml 请求内容
     * @param connectTimeout 连接超时时间（单位：毫秒）
     * @param readTimeout 读取超时时间（单位：毫秒）
     * @param contentType 请求类型
     * @return 响应内容
     */
    public static String getPostResponse(Context context, String address, String requestXml, int connectTimeout, int readTimeout, String contentType) {
        // Starts empty so that a failure before any reading returns "".
        String sResponseContent = "";
        
        HttpURLConnection urlConnection = null;

        try {
            address = URLEncoder.encode(address, "UTF-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");

            URL url = new URL(address);          
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("POST");
            // The only overload in which the caller chooses the content type.
            urlConnection.setRequestProperty("Content-Type", contentType);
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setDoOutput(true);

            byte[] requestXmlBytes = requestXml.getBytes();
            urlConnection.setRequestProperty("Content-length", String.valueOf(requestXmlBytes.length));
            
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            out.write(requestXmlBytes);
            out.flush();
            out.close();

            InputStream in = urlConnection.getInputStream();
            // The reply is decoded as UTF-8 whatever charset the server declares.
            BufferedReader rd  = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String sTemp;
            // readLine drops line terminators and the pieces are joined without them, so a reply
            // of "a\nb" is returned as "ab".
            while ((sTemp = rd.readLine()) != null)
                sResponseContent += sTemp;
            rd.close();
            in.close();
            
        } catch (Exception e) {
            // Discards any lines read before the failure, so the caller gets either the whole body
            // or "".
            sResponseContent = "";
            String sLog = "getPostResponse失败：" + e.toString();
            StackTraceElement[] stElement = e.getStackTrace();
            for (int i = 0; i < stElement.length; i++)
                sLog += ("\r\nat " + stElement[i].toString());
            Log.e("Execute", sLog);
            NorbemexFileUtil.writeExecuteLog(context, sLog);
            
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        
        return sResponseContent;
    }
    
    /**
     * 功能描述：读取POST响应
     * @param context Context
     * @param address 服务地址
     * @param requestBytes 请求内容
     * @return 响应内容
     */
    public static String getPostResponse(Context context, String address, byte[] requestBytes) {
        // Defaults to 5000/10000 ms, shorter than the 20000 ms of the three-argument text
        // overload.
        return getPostResponse(context, address, requestBytes, 5000, 10000);
    }
    
    /**
     * 功能描述：读取POST响应
     * @param context Context
     * @param address 服务地址
     * @param requestBytes 请求内容
     * @param connectTimeout 连接超时时间（单位：毫秒）
     * @param readTimeout 读取超时时间（单位：毫秒）
     * @return 响应内容
     */
    public static String getPostResponse(Context context, String address, byte[] requestBytes, int connectTimeout, int readTimeout) {
        // Same reading and error handling as the text overload; only the body is taken as bytes
        // with a fixed text/xml type.
        String sResponseContent = "";
        
        HttpURLConnection urlConnection = null;

        try {
            address = URLEncoder.encode(address, "UTF-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");

            URL url = new URL(address);          
            urlConnection = (HttpURLConnection)url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "text/xml");
            urlConnection.setConnectTimeout(connectTimeout);
            urlConnection.setReadTimeout(readTimeout);
            urlConnection.setDoOutput(true);

            urlConnection.setRequestProperty("Content-length", String.valueOf(requestBytes.length));
            
            DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
            out.write(requestBytes);
            out.flush();
            out.close();

            InputStream in = urlConnection.getInputStream();
            BufferedReader rd  = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String sTemp;
            while ((sTemp = rd.readLine()) != null)
                sResponseContent += sTemp;
            rd.close();
            in.close();
            
        } catch (Exception e) {
            sResponseContent = "";
            String sLog = "getPostResponse失败：" + e.toString();
            StackTraceElement[] stElement = e.getStackTrace();
            for (int i = 0; i < stElement.length; i++)
                sLog += ("\r\nat " + stElement[i].toString());
            Log.e("Execute", sLog);
            NorbemexFileUtil.writeExecuteLog(context, sLog);
            
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        
        return sResponseContent;
    }
    
    /**
     * 功能描述：下载文件
     * @param context Context
     * @param address 下载地址
     * @param filePath 保存路径
     * @param fileName 文件名称
     * @return 是否成功
     */
    public static boolean downloadFile(Context context, String address, String filePath, String fileName) {
        boolean bDownloadResult = false;
        
        // With external storage not mounted the method returns false at once, without a request or
        // a log entry.
        boolean bExistSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        
        try {
            if (bExistSDCard) {
                File fileFloder;
                File file;
                
                // Same partial encoding as the post methods, so the address is expected unescaped.
                address = URLEncoder.encode(address, "UTF-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");
                
                URL url = new URL(address);          
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");
                
                // The request is made before the target file is touched, so an HTTP error status
                // throws here and an existing file is left as it was.
                InputStream is = conn.getInputStream();
                
                fileFloder = new File(filePath);
                if (fileFloder == null || !fileFloder.exists())
                    fileFloder.mkdirs();
                // Path and name are concatenated as they are, so filePath must end with a
                // separator: "/sdcard/x/" and "a.apk" give "/sdcard/x/a.apk", while "/sdcard/x"
                // would give "/sdcard/xa.apk".
                file = new File(filePath + fileName);
                // Removing the old copy makes the file hold only this download.
                if (file.exists()) 
                    file.delete();
                
                FileOutputStream fos = new FileOutputStream(file);
                
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int nLength = 0;                    
   
                // Copies up to 1024 bytes at a time until read returns -1 at the end of the
                // stream.
                while ((nLength = bis.read(buffer)) != -1)
                    fos.write(buffer, 0, nLength);
                
                // Streams are closed only on this success path; if the copy throws, the partly
                // written file stays on disk and false is returned.
                fos.close();
                bis.close();
                is.close();
                
                bDownloadResult = true;
            }
            
        } catch (Exception e) {
            String sLog = "下载失败：" + e.toString();
            StackTraceElement[] stElement = e.getStackTrace();
            for (int i = 0; i < stElement.length; i++)
                sLog += ("\r\nat " + stElement[i].toString());
            Log.e("Execute", sLog);
            NorbemexFileUtil.writeExecuteLog(context, sLog);
        }
        
        return bDownloadResult;
    }
    
    /**
     * 功能描述：下载文件（追加到已有文件末尾）
     * @param context Context
     * @param address 下载地址
     * @param filePath 保存路径
     * @param fileName 文件名称
     * @return 是否成功
     */
    public static boolean downloadAddFile(Context context, String address, String filePath, String fileName) {
        boolean bDownloadResult = false;
        
        // As in downloadFile, an unmounted external storage gives false with no request and no log
        // entry.
        boolean bExistSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        
        try {
            if (bExistSDCard) {
                File fileFloder;
                File file;
                RandomAccessFile randomFile;
                long lStartPosition;
                
                address = URLEncoder.encode(address, "UTF-8").replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");

                URL url = new URL(address);          
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");

                // The request again comes before any file work, so an error status leaves the
                // existing file untouched.
                InputStream is = conn.getInputStream();
                
                fileFloder = new File(filePath);
                if (fileFloder == null || !fileFloder.exists())
                    fileFloder.mkdirs();
                file = new File(filePath + fileName);
                if (!file.exists()) 
                    file.createNewFile();
                
                // Opened for reading and writing, so existing content is kept rather than
                // truncated.
                randomFile = new RandomAccessFile(filePath + fileName, "rw");
                // Writing starts at the current end: a 3000-byte file gets the new bytes from
                // offset 3000, and a file just created starts at 0.
                lStartPosition = randomFile.length();
                randomFile.seek(lStartPosition);                
                
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buffer = new byte[1024];
                int nLength = 0;                    
   
                // The whole response body is appended; no range is asked of the server, so what is
                // added is exactly what it sends.
                while ((nLength = bis.read(buffer)) != -1)
                    randomFile.write(buffer, 0, nLength);
                
                randomFile.close();
                bis.close();
                is.close();
                
                bDownloadResult = true;
            }
            
        } catch (Exception e) {
            String sLog = "下载失败：" + e.toString();
            StackTraceElement[] stElement = e.getStackTrace();
            for (int i = 0; i < stElement.length; i++)
                sLog += ("\r\nat " + stElement[i].toString());
            Log.e("Execute", sLog);
            NorbemexFileUtil.writeExecuteLog(context, sLog);
        }
        
        return bDownloadResult;
    }
    
    /**
     * 功能描述：获取服务地址
     * @param context Context
     * @param transCode 交易代码
     * @param connectTimeout 连接超时时间（单位：毫秒）
     * @param readTimeout 读取超时时间（单位：毫秒）
     * @return 服务地址
     */
    public static String getServiceUrl(Context context, String transCode, int connectTimeout, int readTimeout) {
        // Unlike the three-argument version the key is the bare transaction code, so entries
        // cached with a non-empty action are not found here.
        String sServiceUrl = "";

        // 从内存中读取服务地址
        NorbemexApplication appNorbemex = (NorbemexApplication) context.getApplicationContext();
        HashMap<String, String> hmServiceUrl = appNorbemex.getServiceUrl();
        sServiceUrl = hmServiceUrl.get(transCode);
        
        // 内存读取不到服务地址时，重新获取服务地址
        if (sServiceUrl == null) {
            // 获取服务地址
            ServiceUrlRequest serviceUrlRequest = new ServiceUrlRequest();
            serviceUrlRequest.setTransCode(transCode);
            // The lookup uses the caller's timeouts instead of the 20000 ms defaults.
            String sResponse = getPostResponse(context, ConstantUtil.DNS_SERVICE_URL, serviceUrlRequest.toXMLString(context), connectTimeout, readTimeout);
            
            // A reply equal to one of the error texts is passed back in place of an address and
            // never cached, so getServicePostResponse can tell it apart from a real address.
            if (sResponse.equals(BUSY_ERROR_MESSAGE) || sResponse.equals(CONNECT_ERROR_MESSAGE)) {
                sServiceUrl = sResponse;
                String sLog = "获取服务地址(" + transCode + ")失败";
                Log.e("Execute", sLog);
                NorbemexFileUtil.writeExecuteLog(context, sLog);
                
            } else {
                ServiceUrlResponse serviceUrlResponse = XMLHandlerUtil.getServiceUrlResponse(sResponse);
                if (serviceUrlResponse != null)
                    sServiceUrl = serviceUrlResponse.getServiceUrl();

                // This branch returns "" on a failed lookup without writing a log entry.
                if (sServiceUrl == null)
                    sServiceUrl = "";
                if (!sServiceUrl.equals("")) {
                    hmServiceUrl.put(transCode, sServiceUrl);
                }
            }
        }
        
        // Result is a cached or freshly fetched address, one of the two error texts, or "".
        return sServiceUrl;
    }
    
    /**
     * 功能描述：读取服务POST响应
     * @param context Context
     * @param baseRequest 交易请求信息
     * @return 响应内容
     */
    public static String getServicePostResponse(Context context, BaseRequest baseRequest) {
        // Defaults to 8000 ms to connect and 15000 ms per read, used for both the address lookup
        // and the main request.
        return getServicePostResponse(context, baseRequest, 8000, 15000);
    }
    
    /**
     * 功能描述：读取服务POST响应
     * @param context Context
     * @param baseRequest 交易请求信息
     * @param connectTimeout 连接超时时间（单位：毫秒）
     * @param readTimeout 读取超时时间（单位：毫秒）
     * @return 响应内容
     */
    public static String getServicePostResponse(Context context, BaseRequest baseRequest, int connectTimeout, int readTimeout) {
        // Stays "" only if the chosen post call itself returns "".
        String sResponse = "";
        
        // 获取服务地址
        String sServiceUrl = getServiceUrl(context, baseRequest.getTransCode(), connectTimeout, readTimeout);
        
        // 获取服务地址失败时，直接返回错误信息
        if (sServiceUrl.equals(BUSY_ERROR_MESSAGE) || sServiceUrl.equals(CONNECT_ERROR_MESSAGE)) {
            // The error text is handed back as the response with no request sent.
            sResponse = sServiceUrl;
            
        } else { 
            // GamedServiceCanOpen 以 XML 文本发送，其余交易以字节数组发送
            if (baseRequest.getTransCode().equals(NorbemexEnumUtil.TransCode.GamedServiceCanOpen.toString()))
                sResponse = getPostResponse(context, sServiceUrl, baseRequest.toXMLString(context), connectTimeout, readTimeout);
            else 
                sResponse = getPostResponse(context, sServiceUrl, baseRequest.toByteArray(context), connectTimeout, readTimeout);
        }
        
        return sResponse;
    }

    /**
     * 功能描述：上传文件
     * @param context Context
     * @param address 上传地址
     * @param filePath 文件路径
     * @return 响应内容
     */
    public static String uploadFile(Context context, String address, String filePath) {
        // The File is only wrapped here; whether it exists is found out when its bytes are read
        // during the upload.
        return uploadFile(context, address, new File(filePath));
    }
    
    /**
     * 功能描述：上传文件，响应为空时最多重试3次
     * @param context Context
     * @param address 上传地址
     * @param file 文件
     * @return 响应内容
     */
    public static String uploadFile(Context context, String address, File file) {
        // Shared by all attempts; the catch block resets it so a failed attempt leaves no partial
        // reply behind.
        String sResponseContent = "";

        HttpURLConnection urlConnection = null;

        // Up to three attempts. Example: the first throws and leaves "", the second returns "OK",
        // the finally block breaks and "OK" is returned; a successful reply with an empty body
        // also counts as a failure and the file is sent again.
        for (int i = 0; i < 3; i++) {
            try {
                // Built from the unchanged address parameter on every attempt, so a retry never
                // encodes an already encoded address.
                String sAddress = URLEncoder.encode(address, "UTF-8").replaceAll("\\+", "%20");
                sAddress = sAddress.replaceAll("%3A", ":").replaceAll("%2F", "/");

                URL url = new URL(sAddress);          
                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "text/xml");
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(15000);
                urlConnection.setDoOutput(true);
                // Chunked streaming sends the body in 1024-byte chunks as it is written, instead
                // of buffering it all before sending.
                urlConnection.setChunkedStreamingMode(1024);

                // The whole file is read into memory on each attempt.
                byte[] fileBytes = NorbemexFileUtil.readBytesFromFile(file);
                urlConnection.setRequestProperty("Content-length", String.valueOf(fileBytes.length));
                
                DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                out.write(fileBytes);
                out.flush();
                out.close();

                InputStream in = urlConnection.getInputStream();
                BufferedReader rd  = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String sTemp;
                while ((sTemp = rd.readLine()) != null)
                    sResponseContent += sTemp;
                rd.close();
                in.close();
                
            } catch (Exception e) {
                sResponseContent = "";
                // The attempt number in the log starts at 1.
                String sLog = "第" + (i + 1) + "次上传失败：" + e.toString();
                StackTraceElement[] stElement = e.getStackTrace();
                for (int j = 0; j < stElement.length; j++)
                    sLog += ("\r\nat " + stElement[j].toString());
                Log.e("Execute", sLog);
                NorbemexFileUtil.writeExecuteLog(context, sLog);
                
            } finally {
                // Closes this attempt's connection before the next one opens its own.
                if (urlConnection != null)
                    urlConnection.disconnect();
                
                // The break sits in finally so that both a success and a caught failure go through
                // the same test of whether a reply was received.
                if (!sResponseContent.equals(""))
                    break;
            }
        }

        // Returns "" after three attempts without a non-empty reply.
        return sResponseContent;
    }
}
