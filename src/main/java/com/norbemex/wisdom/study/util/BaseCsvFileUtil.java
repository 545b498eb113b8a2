/*
 * Handles the CSV files behind a UI request. loadGeneralInfo reads the cache duration from general
 * key-value rows and records it for the request. downloadCsvFile fetches a response's general,
 * template attribute and template data files into the cache folder under one shared uid, and
 * stores their paths with the request.
 */
package com.norbemex.wisdom.study.util;

import android.content.Context;

import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.UIShowResponse;

import java.util.ArrayList;
import java.util.UUID;

public class BaseCsvFileUtil {
    /**
     * 加载通用信息
     * 
     * @param generalList
     *            通用信息集
     * @param remainCached
     *            保持缓存
     * @param uiShowRequest
     *            查询参数信息
     * @param context
     *            上下文信息
     * @return 缓存时间
     */
    public static int loadGeneralInfo(ArrayList<GeneralCsvInfo> generalList, boolean remainCached,
            UIShowRequest uiShowRequest, Context context) {
        // The default 1209600 equals 14 × 24 × 60 × 60, which matches the day conversion below. It
        // is returned unchanged when no duration is given or remainCached is set.
        int nCacheDuration = 1209600;
        String sCacheDuration = "";
        String sDurationUnit = "";
        // If a key repeats, the last value wins.
        for (int i = 0; i < generalList.size(); i++) {
            GeneralCsvInfo info = generalList.get(i);
            if (info.getKey().equals("缓存时长")) {
                sCacheDuration = info.getValue();
            } else if (info.getKey().equals("时长单位")) {
                sDurationUnit = info.getValue();
            }
        }
        if (!sCacheDuration.equals("") && !remainCached) {
            // A non-numeric value throws NumberFormatException. With the unit 天 the value counts
            // days, so "3" gives 259200; above 24855 days the int product wraps. Any other unit
            // uses the number as it is.
            nCacheDuration = Integer.parseInt(sCacheDuration);
            if (sDurationUnit.equals("天")) {
                nCacheDuration = nCacheDuration * 24 * 60 * 60;
            }
            SQLiteDBUtil.getInstance(context).cacheRequestTemp(uiShowRequest, nCacheDuration);
        }
        return nCacheDuration;
    }

    /**
     * 下载信息文件
     * 
     * @param context
     *            上下文信息
     * @param uiShowRes
     *            响应消息
     * @param uiShowReq
     *            查询参数
     * @return 成功：true 失败：false
     */
    public static boolean downloadCsvFile(Context context, UIShowResponse uiShowRes, UIShowRequest uiShowReq) {
        boolean bGeneralResult = true;
        boolean bTemplateAttrResult = true;
        boolean bTemplateDataResult = true;
        // One uid ties together all files of this response and keys the stored request record.
        String sUID = UUID.randomUUID().toString();

        String sGeneralFileName = "general_" + sUID + ".csv";
        String sTemplateAttrFileName = "template_attr_" + sUID + ".csv";
        String sGeneralPath = ConstantUtil.getUiShowCsvCachePath(context) + sGeneralFileName;
        String sTemplateAttrPath = ConstantUtil.getUiShowCsvCachePath(context) + sTemplateAttrFileName;
        String sTemplateDataPath = "";
        String[] sTemplateDataFileName = new String[uiShowRes.getTemplateDataCsvList().size()];
        for (int i = 0; i < uiShowRes.getTemplateDataCsvList().size(); i++) {
            // Data files are numbered from 1 right after the uid, and their paths are joined with
            // "|" with none at the end: two files give "…uid1.csv|…uid2.csv", and an empty list
            // gives "".
            sTemplateDataFileName[i] = "template_data_" + sUID + (i + 1) + ".csv";
            sTemplateDataPath += ConstantUtil.getUiShowCsvCachePath(context) + sTemplateDataFileName[i];
            if (i < uiShowRes.getTemplateDataCsvList().size() - 1) {
                sTemplateDataPath += "|";
            }
        }

        // The general and attribute downloads are both tried whatever the other's result. The data
        // downloads stop at the first failure.
        bGeneralResult = NetworkUtil.downloadFile(context, uiShowRes.getGeneralCsv(),
                ConstantUtil.getUiShowCsvCachePath(context), sGeneralFileName);
        bTemplateAttrResult = NetworkUtil.downloadFile(context, uiShowRes.getTemplateAttrCsv(),
                ConstantUtil.getUiShowCsvCachePath(context), sTemplateAttrFileName);
        for (int i = 0; i < uiShowRes.getTemplateDataCsvList().size(); i++) {
            if (!NetworkUtil.downloadFile(context, uiShowRes.getTemplateDataCsvList().get(i),
                    ConstantUtil.getUiShowCsvCachePath(context), sTemplateDataFileName[i])) {
                bTemplateDataResult = false;
                break;
            }
        }
        // The record is stored whatever the download outcome. The method returns true only if
        // every download succeeded.
        SQLiteDBUtil.getInstance(context).addRequestTemp(sUID, uiShowReq, sGeneralPath, sTemplateAttrPath,
                sTemplateDataPath, DateTimeUtil.getNowTime(), 0);
        SQLiteDBUtil.getInstance(context).cacheRequestTemp(uiShowReq, 2000);
        return bGeneralResult && bTemplateAttrResult && bTemplateDataResult;
    }
}
