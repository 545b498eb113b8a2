/*
 * Reads CSV data files from external storage or app assets into lists of typed info objects,
 * appends log and text lines to files, and copies, deletes, creates, sizes and names files. Nearly
 * every CSV reader takes the same path: it needs a non-null path and external storage reported as
 * mounted, opens an IBXCsvFileReader, copies named columns of each record onto a new info object
 * in file order, and returns the list. Any exception ends the reading without notice, and the list
 * then holds the rows added before it. The two exam-question readers also fill a list of question
 * ids that the caller supplies, and copy parent-question data down to the child rows that follow.
 * The helpers share no state. The copy helpers build destination paths by plain string joining, so
 * their directory arguments must end with a separator.
 */
package com.norbemex.wisdom.study.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.norbemex.wisdom.study.message.csv.IBXCsvFileReader;
import com.norbemex.wisdom.study.message.info.AccountHistoryCsvInfo;
import com.norbemex.wisdom.study.message.info.ArticleExamineInfo;
import com.norbemex.wisdom.study.message.info.ArticleVoteInfo;
import com.norbemex.wisdom.study.message.info.BBSBlockInfo;
import com.norbemex.wisdom.study.message.info.BBSSubjectDetailInfo;
import com.norbemex.wisdom.study.message.info.BBSSubjectImageInfo;
import com.norbemex.wisdom.study.message.info.BBSSubjectInfo;
import com.norbemex.wisdom.study.message.info.CacheAlbumCommentInfo;
import com.norbemex.wisdom.study.message.info.CacheAlbumListInfo;
import com.norbemex.wisdom.study.message.info.CacheAlbumPhotoInfo;
import com.norbemex.wisdom.study.message.info.CacheListItemCsvInfo;
import com.norbemex.wisdom.study.message.info.ChatContactInfo;
import com.norbemex.wisdom.study.message.info.ChatListInfo;
import com.norbemex.wisdom.study.message.info.ChatingInfo;
import com.norbemex.wisdom.study.message.info.ClothesGenderCsvInfo;
import com.norbemex.wisdom.study.message.info.ClothesRankListCsvInfo;
import com.norbemex.wisdom.study.message.info.ClothesStyleCsvInfo;
import com.norbemex.wisdom.study.message.info.EduSubjectImageCsvInfo;
import com.norbemex.wisdom.study.message.info.EquityDataCsvInfo;
import com.norbemex.wisdom.study.message.info.EquityTypeCsvInfo;
import com.norbemex.wisdom.study.message.info.ExamQuestionCsvInfo;
import com.norbemex.wisdom.study.message.info.ExchangeHistoryCsvInfo;
import com.norbemex.wisdom.study.message.info.ExchangeRuleCsvInfo;
import com.norbemex.wisdom.study.message.info.GeneralCsvInfo;
import com.norbemex.wisdom.study.message.info.HdictExamCsvInfo;
import com.norbemex.wisdom.study.message.info.HidctRankingInfo;
import com.norbemex.wisdom.study.message.info.LeaspeechListInfo;
import com.norbemex.wisdom.study.message.info.LeaspeechTeacherListInfo;
import com.norbemex.wisdom.study.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.study.message.info.NewsListCsvInfo;
import com.norbemex.wisdom.study.message.info.NotReceivePrizeCsvInfo;
import com.norbemex.wisdom.study.message.info.NoticeCsvInfo;
import com.norbemex.wisdom.study.message.info.PXPExamDetailExamInfo;
import com.norbemex.wisdom.study.message.info.PXPExamListDataInfo;
import com.norbemex.wisdom.study.message.info.PXPExamQuestionCsvInfo;
import com.norbemex.wisdom.study.message.info.PrizeDataCsvInfo;
import com.norbemex.wisdom.study.message.info.RankMenuCsvInfo;
import com.norbemex.wisdom.study.message.info.RankingCsvInfo;
import com.norbemex.wisdom.study.message.info.RollcHistoryCsvInfo;
import com.norbemex.wisdom.study.message.info.ScEduSubjectImageCsvInfo;
import com.norbemex.wisdom.study.message.info.ScSummaryBlockListInfo;
import com.norbemex.wisdom.study.message.info.ScSummarySwitchSchoolListInfo;
import com.norbemex.wisdom.study.message.info.SchoolNotifyListICsvInfo;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.info.TrainAnswerDetailCsvInfo;
import com.norbemex.wisdom.study.message.info.TrainDetailExamInfo;
import com.norbemex.wisdom.study.message.info.TrainKnowledgeSummaryInfo;
import com.norbemex.wisdom.study.message.info.TrainListDataInfo;
import com.norbemex.wisdom.study.message.info.TxtFillinQuesListInfo;
import com.norbemex.wisdom.study.message.info.TxtWabookInfo;
import com.norbemex.wisdom.study.message.info.UserAccountSwitchInfo;
import com.norbemex.wisdom.study.message.info.UserInfoData;
import com.norbemex.wisdom.study.message.info.UserInfoDetailData;
import com.norbemex.wisdom.study.message.info.UserInfoPhotoData;
import com.norbemex.wisdom.study.message.info.WeekendImageInfo;
import com.norbemex.wisdom.study.message.info.WeiKeFragmentCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeRankListCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeRegionCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeSubjectCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeVoteAreaCsvInfo;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 文件类方法
 */
public class NorbemexFileUtil {

	/**
	 * 写应用异常日志
	 * 
	 * @param context
	 * @param log
	 */
	public static void writeAppException(Context context, String log) {
		// Nothing is logged unless external storage reports mounted. The log folder comes from
		// ConstantUtil.getAppExcepitionLogPath and is created on demand. The file name includes
		// DateTimeUtil.getNowDate, so calls on the same date share one file and a new date starts
		// a new one.
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// 创建文件夹
				File fileFolder = new File(ConstantUtil.getAppExcepitionLogPath(context));
				if (!fileFolder.exists()) {
					fileFolder.mkdirs();
				}
				// 创建文件
				File fileLog = new File(ConstantUtil.getAppExcepitionLogPath(context) + "AppException_" + DateTimeUtil.getNowDate() + ".log");
				if (!fileLog.exists()) {
					fileLog.createNewFile();
				}
				// 写文件
				int iBufLen = 5 * 1024;
				// The FileOutputStream opens in append mode, so earlier entries stay. Each entry
				// is a bracketed millisecond timestamp line, then the message, then CRLF, written
				// as UTF-8. A failure at any step, including creating the folder or the file, is
				// swallowed, so this method never throws to its caller and a failed entry is
				// simply lost.
				OutputStream outSteam = new BufferedOutputStream(new FileOutputStream(fileLog, true), iBufLen);
				log = "[" + DateTimeUtil.getNowMsTime() + "]\r\n" + log + "\r\n";
				outSteam.write(log.getBytes("UTF-8"));
				outSteam.flush();
				outSteam.close();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * 写执行日志
	 * 
	 * @param context
	 * @param log
	 */
	public static void writeExecuteLog(Context context, String log) {
		// Uses the same steps and the same folder as writeAppException. Only the ExecuteLog_
		// prefix differs, so each date can have one exception log and one execution log side by
		// side.
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			try {
				// 创建文件夹
				File fileFolder = new File(ConstantUtil.getAppExcepitionLogPath(context));
				if (!fileFolder.exists()) {
					fileFolder.mkdirs();
				}
				// 创建文件
				File fileLog = new File(ConstantUtil.getAppExcepitionLogPath(context) + "ExecuteLog_" + DateTimeUtil.getNowDate() + ".log");
				if (!fileLog.exists()) {
					fileLog.createNewFile();
				}
				// 写文件
				int iBufLen = 5 * 1024;
				// Opens in append mode and writes a bracketed timestamp line, the message and CRLF
				// in UTF-8, as the exception log does. Stream errors are swallowed.
				OutputStream outSteam = new BufferedOutputStream(new FileOutputStream(fileLog, true), iBufLen);
				log = "[" + DateTimeUtil.getNowMsTime() + "]\r\n" + log + "\r\n";
				outSteam.write(log.getBytes("UTF-8"));
				outSteam.flush();
				outSteam.close();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * 保存图片到相册
	 * 
	 * @param context
	 * @param imageUrl
	 * @param bm
	 */
	public static boolean saveBitmapToFile(Context context, String imageUrl, Bitmap bm) {
		// Saves the bitmap as a JPEG in a fixed folder at the root of external storage. The name
		// comes from imageUrl. Unlike the log and text writers, this method does not check the
		// mount state first.
		String album_path = "";
		album_path = Environment.getExternalStorageDirectory() + "/" + "norbemex" + "/";
		File PNGFile = new File(album_path);
		if (!PNGFile.exists()) {
			PNGFile.mkdir();

		}
		// Slashes and dots are removed before .jpg is added, so the name has no subfolders and a
		// single extension. For example, img/a/b.png becomes imgabpng.jpg. Two URLs that differ
		// only in those characters map to the same file, and the second one is then never saved.
		imageUrl = imageUrl.replace("/", "");
		imageUrl = imageUrl.replace(".", "");
		imageUrl += ".jpg";
		// isOK starts true. An image already saved under the derived name therefore returns true
		// without being written again, and there is no toast and no media scan. The result is
		// false only when writing a new file fails.
		boolean isOK = true;
		File pngFile = new File(album_path + imageUrl);
		if (!pngFile.exists()) {
			try {
				// A createNewFile failure is only printed. The FileOutputStream below still tries
				// to open the path, and that decides whether the save succeeds.
				pngFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pngFile));
				// Compresses at quality 80 of 100. The stream is flushed and closed before the
				// scan broadcast, so the media scanner reads a complete file.
				bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				bos.close();
				// ACTION_MEDIA_SCANNER_SCAN_FILE, carrying the file Uri, asks the system to index
				// the new image so it shows in the gallery. The toast then tells the user the save
				// worked.
				Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// 通知图库更新
				Uri uri = Uri.fromFile(pngFile);
				intent.setData(uri);
				context.sendBroadcast(intent);
				Toast.makeText(context, "保存图片成功", Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.printStackTrace();
				// A failure in compressing, writing or broadcasting makes the method return false.
				// The partly written file stays on disk, so a later call with the same URL sees it
				// as existing and returns true.
				isOK = false;
			}
		}
		return isOK;
	}

	/**
	 * 写文件
	 * 
	 * @param fileFullName
	 * @param writeString
	 */
	public static void writeToFile(String fileFullName, String writeString) {
		// Delegates with UTF-8 as the encoding.
		writeToFile(fileFullName, writeString, "UTF-8");
	}

	/**
	 * 写文件
	 * 
	 * @param fileFullName
	 * @param writeString
	 * @param encode
	 */
	public static void writeToFile(String fileFullName, String writeString, String encode) {
		// Runs only when external storage is mounted. The parent folder is not created here. For a
		// missing folder, createNewFile fails, the exception is swallowed, and the second exists
		// check skips the write, so nothing is written and nothing is reported.
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			// 创建文件
			File fileLog = new File(fileFullName);
			if (!fileLog.exists()) {
				try {
					fileLog.createNewFile();
				} catch (IOException e) {

				}
			}
			if (fileLog.exists()) {
				try {
					// 写文件
					int iBufLen = 5 * 1024;
					OutputStream outSteam = new BufferedOutputStream(new FileOutputStream(fileLog, true), iBufLen);
					// A CRLF is added to each string, and the file opens in append mode, so each
					// call adds one line at the end. An encode name the platform does not support
					// makes getBytes throw, and that line is dropped without notice.
					writeString += "\r\n";
					outSteam.write(writeString.getBytes(encode));
					outSteam.flush();
					outSteam.close();
				} catch (Exception ex) {

				}
			}
		}
	}

	/**
	 * 读取文本文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<GeneralCsvInfo> readGeneraCsv(String fullFilePath) {
		// Each record's key and value columns become one GeneralCsvInfo, kept in file order.
		// Duplicate keys remain separate entries and are not merged. The returned list is never
		// null: it is empty when the path is null or storage is not mounted, and partial if
		// reading throws part way through.
		ArrayList<GeneralCsvInfo> infoList = new ArrayList<GeneralCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						GeneralCsvInfo messageInfo = new GeneralCsvInfo();
						messageInfo.setKey(rfile.GetValue(i, "key"));
						messageInfo.setValue(rfile.GetValue(i, "value"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取模板配置文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<TemplateAttrCsvInfo> readTemplateAttrCsv(String fullFilePath) {
		// Uses the same key/value layout as readGeneraCsv, typed as TemplateAttrCsvInfo. It
		// returns an empty list for a null path or unmounted storage, and the rows read so far if
		// an exception interrupts the loop.
		ArrayList<TemplateAttrCsvInfo> infoList = new ArrayList<TemplateAttrCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						TemplateAttrCsvInfo messageInfo = new TemplateAttrCsvInfo();
						messageInfo.setKey(rfile.GetValue(i, "key"));
						messageInfo.setValue(rfile.GetValue(i, "value"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取主UI数据文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<MainUIDataCsvInfo> readMainUIDataCsv(String fullFilePath) {
		// Builds main-screen tile entries from the image, size, area, width-weight, command,
		// action, parameter, grid position and title columns. It returns an empty list for a null
		// path or unmounted storage.
		ArrayList<MainUIDataCsvInfo> infoList = new ArrayList<MainUIDataCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						MainUIDataCsvInfo messageInfo = new MainUIDataCsvInfo();
						messageInfo.setImageUrl(rfile.GetValue(i, "image"));
						// Five columns are parsed as numbers: image_width, image_height, row and
						// col with Integer.valueOf, and width_weight with Float.valueOf. A blank
						// or non-numeric cell throws NumberFormatException, the catch ends the
						// loop, and only earlier rows come back. For example, if the third record
						// has an empty image_width, the list holds two items.
						messageInfo.setImageWidth(Integer.valueOf(rfile.GetValue(i, "image_width")));
						messageInfo.setImageHeight(Integer.valueOf(rfile.GetValue(i, "image_height")));
						messageInfo.setAreaId(rfile.GetValue(i, "area_id"));
						messageInfo.setWidthWeight(Float.valueOf(rfile.GetValue(i, "width_weight")));
						messageInfo.setCommand(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setParameter(rfile.GetValue(i, "action_parameter"));
						messageInfo.setRowNumber(Integer.valueOf(rfile.GetValue(i, "row")));
						messageInfo.setColNumber(Integer.valueOf(rfile.GetValue(i, "col")));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取assets中的默认主UI数据文件
	 * 
	 * @param csvFile
	 * @return
	 */
	public static ArrayList<MainUIDataCsvInfo> readDefaultMainUIDataCsv(Context context, String csvFile) {
		// Reads the same column layout as readMainUIDataCsv, but from a bundled asset decoded as
		// GBK. There is no mount check, because assets come from the app package and not from
		// external storage. A missing asset throws, and the list comes back empty.
		ArrayList<MainUIDataCsvInfo> infoList = new ArrayList<MainUIDataCsvInfo>();
		try {
			InputStreamReader isReader = new InputStreamReader(context.getResources().getAssets().open(csvFile), "GBK");

			IBXCsvFileReader rfile = new IBXCsvFileReader(isReader);
			for (int i = 0; i < rfile.RecordCount(); i++) {
				MainUIDataCsvInfo messageInfo = new MainUIDataCsvInfo();
				messageInfo.setImageUrl(rfile.GetValue(i, "image"));
				// Numeric parsing matches readMainUIDataCsv. The first bad width, height, weight,
				// row or col cell ends the list at the rows before it.
				messageInfo.setImageWidth(Integer.valueOf(rfile.GetValue(i, "image_width")));
				messageInfo.setImageHeight(Integer.valueOf(rfile.GetValue(i, "image_height")));
				messageInfo.setAreaId(rfile.GetValue(i, "area_id"));
				messageInfo.setWidthWeight(Float.valueOf(rfile.GetValue(i, "width_weight")));
				messageInfo.setCommand(rfile.GetValue(i, "cmd"));
				messageInfo.setAction(rfile.GetValue(i, "action"));
				messageInfo.setParameter(rfile.GetValue(i, "action_parameter"));
				messageInfo.setRowNumber(Integer.valueOf(rfile.GetValue(i, "row")));
				messageInfo.setColNumber(Integer.valueOf(rfile.GetValue(i, "col")));
				messageInfo.setTitle(rfile.GetValue(i, "title"));
				infoList.add(messageInfo);
			}
		} catch (Exception e) {

		}
		return infoList;
	}

	/**
	 * 读取教学科目图片数据文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<EduSubjectImageCsvInfo> readEduSubjectImageCsvInfo(String fullFilePath) {
		// order_no is parsed with Integer.parseInt, so a blank or non-numeric value ends reading
		// at that row. The list keeps file order and is not sorted by order_no.
		ArrayList<EduSubjectImageCsvInfo> infoList = new ArrayList<EduSubjectImageCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						EduSubjectImageCsvInfo messageInfo = new EduSubjectImageCsvInfo();
						messageInfo.setOrderNo(Integer.parseInt(rfile.GetValue(i, "order_no")));
						messageInfo.setSmallImage(rfile.GetValue(i, "img_screen"));
						messageInfo.setFullImage(rfile.GetValue(i, "img_full"));
						messageInfo.setImageDesc(rfile.GetValue(i, "img_desc"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取公告csv数据文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<NoticeCsvInfo> readNoticeCsvInfo(String fullFilePath) {
		// Copies the notice text, id, dates, publisher, icons and command fields as strings. It
		// returns an empty list for a null path or unmounted storage.
		ArrayList<NoticeCsvInfo> infoList = new ArrayList<NoticeCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						NoticeCsvInfo messageInfo = new NoticeCsvInfo();
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setNoticeId(rfile.GetValue(i, "notify_id"));
						messageInfo.setMonth(rfile.GetValue(i, "month"));
						messageInfo.setDate(rfile.GetValue(i, "date"));
						messageInfo.setPublishTeacher(rfile.GetValue(i, "publish_teacher"));
						messageInfo.setPublishTime(rfile.GetValue(i, "publish_time"));
						messageInfo.setPublishTeacherIcon(rfile.GetValue(i, "publish_teacher_icon"));
						messageInfo.setContentImageIcon(rfile.GetValue(i, "content_image_icon"));

						// Only an exact, case-sensitive Y marks the notice as read. Any other
						// value, such as y, N or an empty cell, leaves the info object at its
						// default.
						if (rfile.GetValue(i, "readed").equals("Y")) {
							messageInfo.setReaded(true);
						}

						messageInfo.setCommand(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取家长端账目历史消息csv记录文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<AccountHistoryCsvInfo> readAccountHistoryCsvInfo(String fullFilePath) {
		// Copies the icon, title and sub_title columns as text. No cell is parsed as a number, so
		// a malformed value is kept as it is and does not cut the list short.
		ArrayList<AccountHistoryCsvInfo> infoList = new ArrayList<AccountHistoryCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						AccountHistoryCsvInfo messageInfo = new AccountHistoryCsvInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取家长端获奖记录csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<PrizeDataCsvInfo> readPrizeDataCsvInfo(String fullFilePath) {
		// Copies seven text columns for each prize record: icon, msisdn, user name, prize name,
		// prize time, win caption and show text. It returns an empty list for a null path or
		// unmounted storage.
		ArrayList<PrizeDataCsvInfo> infoList = new ArrayList<PrizeDataCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						PrizeDataCsvInfo messageInfo = new PrizeDataCsvInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setMsisdn(rfile.GetValue(i, "msisdn"));
						messageInfo.setUserName(rfile.GetValue(i, "user_name"));
						messageInfo.setPrizeName(rfile.GetValue(i, "prize_name"));
						messageInfo.setPrizeTime(rfile.GetValue(i, "prize_time"));
						messageInfo.setWinCaption(rfile.GetValue(i, "win_caption"));
						messageInfo.setShowText(rfile.GetValue(i, "show_text"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取家长端礼品兑换规则csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ExchangeRuleCsvInfo> readExchangeRuleCsvInfo(String fullFilePath) {
		// Reads group, icon, product name and product id as text. The yp column goes through
		// Integer.valueOf, so an empty or non-numeric yp stops reading and returns only the
		// earlier rules.
		ArrayList<ExchangeRuleCsvInfo> infoList = new ArrayList<ExchangeRuleCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ExchangeRuleCsvInfo messageInfo = new ExchangeRuleCsvInfo();
						messageInfo.setGroup(rfile.GetValue(i, "group"));
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setExchangeYP(Integer.valueOf(rfile.GetValue(i, "yp")));
						messageInfo.setProductName(rfile.GetValue(i, "product"));
						messageInfo.setProductId(rfile.GetValue(i, "product_id"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取家长端兑换历史csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ExchangeHistoryCsvInfo> readExchangeHistoryCsvInfo(String fullFilePath) {
		// Uses the same icon, title and sub_title layout as readAccountHistoryCsvInfo, typed as
		// ExchangeHistoryCsvInfo. Values are copied as text without any checks.
		ArrayList<ExchangeHistoryCsvInfo> infoList = new ArrayList<ExchangeHistoryCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ExchangeHistoryCsvInfo messageInfo = new ExchangeHistoryCsvInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取家长端权益类型csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<EquityTypeCsvInfo> readEquityTypeCsvInfo(String fullFilePath) {
		// Reads group, icon, titles, card_left and product_id. card_left is kept as text, so the
		// caller has to parse any count it needs.
		ArrayList<EquityTypeCsvInfo> infoList = new ArrayList<EquityTypeCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						EquityTypeCsvInfo messageInfo = new EquityTypeCsvInfo();
						messageInfo.setGroup(rfile.GetValue(i, "group"));
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setCardLeft(rfile.GetValue(i, "card_left"));
						messageInfo.setProductId(rfile.GetValue(i, "product_id"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取家长端未获取礼品记录csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<NotReceivePrizeCsvInfo> readNotReceivePrizeCsvInfo(String fullFilePath) {
		// Maps the group, icon, product, record_id and exchange_time columns onto
		// NotReceivePrizeCsvInfo. The product column feeds the product name.
		ArrayList<NotReceivePrizeCsvInfo> infoList = new ArrayList<NotReceivePrizeCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						NotReceivePrizeCsvInfo messageInfo = new NotReceivePrizeCsvInfo();
						messageInfo.setGroup(rfile.GetValue(i, "group"));
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setProductName(rfile.GetValue(i, "product"));
						messageInfo.setRecordId(rfile.GetValue(i, "record_id"));
						messageInfo.setExchangeTime(rfile.GetValue(i, "exchange_time"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取家长端权益数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<EquityDataCsvInfo> readEquityDataCsvInfo(String fullFilePath) {
		// Reads group, icon, titles and the cmd/action/action_parameter triple. All values are
		// copied as strings, in file order.
		ArrayList<EquityDataCsvInfo> infoList = new ArrayList<EquityDataCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						EquityDataCsvInfo messageInfo = new EquityDataCsvInfo();
						messageInfo.setGroup(rfile.GetValue(i, "group"));
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setCommand(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setParameter(rfile.GetValue(i, "action_parameter"));

						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取新闻列表数据CSV文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<NewsListCsvInfo> readNewsListCsvInfo(String fullFilePath) {
		// Copies all news columns as raw strings, ticks and is_top included. This differs from
		// readEduSubjectCsvInfo, which parses ticks as an integer and turns is_top into a boolean.
		ArrayList<NewsListCsvInfo> infoList = new ArrayList<NewsListCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						NewsListCsvInfo messageInfo = new NewsListCsvInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSub_title(rfile.GetValue(i, "sub_title"));
						messageInfo.setSubject_id(rfile.GetValue(i, "subject_id"));
						messageInfo.setSource(rfile.GetValue(i, "source"));
						messageInfo.setPublish_time(rfile.GetValue(i, "publish_time"));
						messageInfo.setTicks(rfile.GetValue(i, "ticks"));
						messageInfo.setIs_top(rfile.GetValue(i, "is_top"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setAction_parameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取微课作品排行CSV文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<WeiKeRankListCsvInfo> readWeiKeRankCsvInfo(String fullFilePath) {
		// The columns are addressed by their Chinese header names, so the file header must match
		// them exactly. The 排名 column is read twice and stored both as teacher rank and as rank
		// info.
		ArrayList<WeiKeRankListCsvInfo> infoList = new ArrayList<WeiKeRankListCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						WeiKeRankListCsvInfo messageInfo = new WeiKeRankListCsvInfo();
						messageInfo.setIcon(rfile.GetValue(i, "图标"));
						messageInfo.setWeiKeCity(rfile.GetValue(i, "区县"));
						messageInfo.setWeiKeGrade(rfile.GetValue(i, "学段"));
						messageInfo.setWeiKeDesc(rfile.GetValue(i, "描述"));
						messageInfo.setWeiKeHadVoted(rfile.GetValue(i, "我已投票"));
						messageInfo.setWeiKeImg(rfile.GetValue(i, "图像"));
						messageInfo.setWeiKeCanVoteAble(rfile.GetValue(i, "能否投票"));
						messageInfo.setWeiKeLessonUid(rfile.GetValue(i, "lesson_uid"));
						messageInfo.setWeiKeMyVoted(rfile.GetValue(i, "我的票数"));
						messageInfo.setWeiKeName(rfile.GetValue(i, "微课名称"));
						messageInfo.setWeiKeSchool(rfile.GetValue(i, "学校"));
						messageInfo.setWeiKeSubject(rfile.GetValue(i, "科目"));
						messageInfo.setWeiKeTeacherName(rfile.GetValue(i, "教师"));
						messageInfo.setWeiKeTeacherDesc(rfile.GetValue(i, "教师简介"));
						messageInfo.setWeiKeTeacherRank(rfile.GetValue(i, "排名"));
						messageInfo.setWeiKeTheacherIcon(rfile.GetValue(i, "教师头像"));
						messageInfo.setWeiKeVideoUrl(rfile.GetValue(i, "视频地址"));
						messageInfo.setWeiKeVoteTotal(rfile.GetValue(i, "总得票数"));
						messageInfo.setWeiKeRankInfo(rfile.GetValue(i, "排名"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取服装作品排行CSV文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ClothesRankListCsvInfo> readClothesRankCsvInfo(String fullFilePath) {
		// Addresses the columns by Chinese header names such as 服装编码, 作品风格 and 作品性别. The raw vote
		// counts and flags are kept as text.
		ArrayList<ClothesRankListCsvInfo> infoList = new ArrayList<ClothesRankListCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ClothesRankListCsvInfo messageInfo = new ClothesRankListCsvInfo();
						messageInfo.setIcon(rfile.GetValue(i, "图标"));
						messageInfo.setClothesCode(rfile.GetValue(i, "服装编码"));
						messageInfo.setClothesDesc(rfile.GetValue(i, "描述"));
						messageInfo.setClothesHadVoted(rfile.GetValue(i, "我已投票"));
						messageInfo.setClothesImageUrl(rfile.GetValue(i, "图像"));
						messageInfo.setClothesVoteAble(rfile.GetValue(i, "能否投票"));
						messageInfo.setGarmentUid(rfile.GetValue(i, "garment_uid"));
						messageInfo.setColthesMyVoted(rfile.GetValue(i, "我的票数"));
						messageInfo.setColthesRankNum(rfile.GetValue(i, "排名"));
						messageInfo.setClothesVideoUrl(rfile.GetValue(i, "视频地址"));
						messageInfo.setCothesTotalVotes(rfile.GetValue(i, "总得票数"));
						messageInfo.setColthesStyle(rfile.GetValue(i, "作品风格"));
						messageInfo.setColthesSex(rfile.GetValue(i, "作品性别"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取微课赛区CSV文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<WeiKeRegionCsvInfo> readWeiKeRegionCsvInfo(String fullFilePath) {
		// Each record yields one region with its 区县 name and its 赛区ID. Both are copied as text.
		ArrayList<WeiKeRegionCsvInfo> infoList = new ArrayList<WeiKeRegionCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						WeiKeRegionCsvInfo messageInfo = new WeiKeRegionCsvInfo();
						messageInfo.setRegionRang(rfile.GetValue(i, "区县"));
						messageInfo.setRegionRangId(rfile.GetValue(i, "赛区ID"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取微课科目CSV文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<WeiKeSubjectCsvInfo> readWeiKeSubjectCsvInfo(String fullFilePath) {
		// Reads a single column, 科目, into one WeiKeSubjectCsvInfo per record.
		ArrayList<WeiKeSubjectCsvInfo> infoList = new ArrayList<WeiKeSubjectCsvInfo>();
		String strSdState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSdState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						WeiKeSubjectCsvInfo messageInfo = new WeiKeSubjectCsvInfo();
						messageInfo.setSbujectRang(rfile.GetValue(i, "科目"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取微课赛区CSV文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<WeiKeVoteAreaCsvInfo> readWeiKeVoteAreaCsvInfo(String fullFilePath) {

		// Pairs the 赛区名称 and 赛区ID columns for each record. It returns an empty list for a null
		// path or unmounted storage.
		ArrayList<WeiKeVoteAreaCsvInfo> infoList = new ArrayList<WeiKeVoteAreaCsvInfo>();
		String strSdState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSdState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						WeiKeVoteAreaCsvInfo messageInfo = new WeiKeVoteAreaCsvInfo();
						messageInfo.setVoteArea(rfile.GetValue(i, "赛区名称"));
						messageInfo.setVoteAreaId(rfile.GetValue(i, "赛区ID"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取服装作品作品风格CSV文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ClothesStyleCsvInfo> readClothesStyleCsvInfo(String fullFilePath) {
		// Maps the 风格编码 and 风格描述 columns onto ClothesStyleCsvInfo. The key set is logged at error
		// level inside the loop, so a file with n records writes n identical log lines.
		ArrayList<ClothesStyleCsvInfo> infolist = new ArrayList<ClothesStyleCsvInfo>();
		String strSdState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSdState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						Log.e("this", "read is:" + rfile.GetKeys().toString());
						ClothesStyleCsvInfo messageInfo = new ClothesStyleCsvInfo();
						messageInfo.setClothesCode(rfile.GetValue(i, "风格编码"));
						messageInfo.setClothesStyle(rfile.GetValue(i, "风格描述"));
						infolist.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infolist;
	}

	/**
	 * 读取服装作品性别CSV文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ClothesGenderCsvInfo> readClothesGenderCsvInfo(String fullFilePath) {
		// Maps the 性别描述 and 性别编码 columns onto ClothesGenderCsvInfo, one per record.
		ArrayList<ClothesGenderCsvInfo> infoList = new ArrayList<ClothesGenderCsvInfo>();
		String strSdState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSdState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ClothesGenderCsvInfo messageInfo = new ClothesGenderCsvInfo();
						messageInfo.setClothesGenderContent(rfile.GetValue(i, "性别描述"));
						messageInfo.setClothesGenerCode(rfile.GetValue(i, "性别编码"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取教学科目csv数据文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<CacheListItemCsvInfo> readEduSubjectCsvInfo(String fullFilePath) {
		// Reads the subject list into CacheListItemCsvInfo. ticks goes through Integer.parseInt,
		// so a blank tick count ends reading at that row.
		ArrayList<CacheListItemCsvInfo> infoList = new ArrayList<CacheListItemCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						CacheListItemCsvInfo messageInfo = new CacheListItemCsvInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setSubjectId(rfile.GetValue(i, "subject_id"));
						messageInfo.setSource(rfile.GetValue(i, "source"));
						messageInfo.setPublishTime(rfile.GetValue(i, "publish_time"));
						messageInfo.setTicksCount(Integer.parseInt(rfile.GetValue(i, "ticks")));

						// Only an exact Y sets the top flag. Other values leave the default.
						if (rfile.GetValue(i, "is_top").equals("Y")) {
							messageInfo.setIsTop(true);
						}

						messageInfo.setCommand(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取试题内容csv数据文件
	 * 
	 * @param strFilePath
	 * @param questionUidList
	 * @return
	 */
	public static ArrayList<ExamQuestionCsvInfo> readExamQuestionCsvInfo(String strFilePath, ArrayList<String> questionUidList) {
		// Besides the returned questions, this appends each row's 标识 value to the caller's
		// questionUidList, including rows later left out of the result, so the two lists can
		// differ in length. A null questionUidList throws at the first add, and the catch then
		// returns an empty result.
		ArrayList<ExamQuestionCsvInfo> infoList = new ArrayList<ExamQuestionCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		ExamQuestionCsvInfo messageInfo = null;
		IBXCsvFileReader rfile = null;
		// Parent content and media start empty and change only when a level-1 row is met. A
		// level-2 row that comes before any level-1 row therefore gets empty parent fields, and
		// each child takes the most recent parent above it.
		String sParentContent = "";
		String sParentMediaFile = "";
		if (strFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					rfile = new IBXCsvFileReader(strFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						messageInfo = new ExamQuestionCsvInfo();
						messageInfo.setQuestionLevel(rfile.GetValue(i, "层级"));
						messageInfo.setQuestionUid(rfile.GetValue(i, "标识"));
						// Two ASCII spaces become one full-width space, carriage returns are
						// removed and line feeds become <br>, so the text can be shown as HTML.
						// For example, a, two spaces, b, CRLF, c turns into a, full-width space,
						// b, <br>, c.
						messageInfo.setQuestionContent(rfile.GetValue(i, "试题内容").replace("  ", "　").replace("\r", "").replace("\n", "<br>"));
						messageInfo.setMediaFile(rfile.GetValue(i, "媒体文件"));

						// The id is recorded before the later columns are read. A row that throws
						// afterwards therefore has its id in questionUidList, but its question is
						// not in the result.
						questionUidList.add(messageInfo.getQuestionUid());

						// 子题(层级2)沿用最近一个父题(层级1)的内容和媒体文件
						if (messageInfo.getQuestionLevel().equals("1")) {
							sParentContent = messageInfo.getQuestionContent();
							sParentMediaFile = messageInfo.getMediaFile();
						} else if (messageInfo.getQuestionLevel().equals("2")) {
							messageInfo.setParentContent(sParentContent);
							messageInfo.setParentMediaFile(sParentMediaFile);
						}

						// The type must be set here, before the judgement check below reads it.
						messageInfo.setQuestionType(rfile.GetValue(i, "题型"));
						messageInfo.setQuestionScore(rfile.GetValue(i, "分数"));
						messageInfo.setQuestionAnswer(rfile.GetValue(i, "答案"));

						// 判断题需要加上2个选项
						if (messageInfo.getQuestionType().equals("判断")) {
							messageInfo.addAnswerOption("√");
							messageInfo.addAnswerOption("×");
						} else {
							// Non-judgement rows read 选项1, 选项2 and so on in order, and stop at the
							// first empty value, so options after a gap are ignored. With 选项1=A,
							// 选项2=B, 选项3 empty and 选项4=D, only A and B are added.
							for (int n = 1; !rfile.GetValue(i, "选项" + n).equals(""); n++) {
								messageInfo.addAnswerOption(rfile.GetValue(i, "选项" + n));
							}
						}

						// The [%blank%] count is stored only when the marker appears at least
						// once. It is counted with NorbemexAppUtil.getSubStringCount on the text
						// after the <br> conversion.
						if (messageInfo.getQuestionContent().contains("[%blank%]")) {
							messageInfo.setSpacesCount(NorbemexAppUtil.getSubStringCount(messageInfo.getQuestionContent(), "[%blank%]"));
						}

						// A row is kept only if hasAnswerOption reports true after the option
						// step. Its id is already in questionUidList either way.
						if (messageInfo.hasAnswerOption()) {
							infoList.add(messageInfo);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取通讯录联系人csv数据文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static ArrayList<ChatContactInfo> readChatContactInfo(String fullFilePath) {
		// Copies the contact fields and adds the pinyin of the user name plus its first letter in
		// upper case. It returns an empty list for a null path or unmounted storage.
		ArrayList<ChatContactInfo> infoList = new ArrayList<ChatContactInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					rfile.GetKeys();
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ChatContactInfo messageInfo = new ChatContactInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setUserName(rfile.GetValue(i, "user_name"));
						messageInfo.setUserRole(rfile.GetValue(i, "user_role"));
						messageInfo.setUserAccountUid(rfile.GetValue(i, "user_account_uid"));
						messageInfo.setTeacherCourse(rfile.GetValue(i, "teacher_course"));

						// PinyinUtils.getPingYin converts the name, and the first character in
						// upper case becomes the index letter: pinyin zhangsan gives Z. An empty
						// pinyin string makes substring throw, and the catch then ends the list at
						// the previous contact.
						String pinyin = PinyinUtils.getPingYin(messageInfo.getUserName());
						String Fpinyin = pinyin.substring(0, 1).toUpperCase();
						messageInfo.setFirstPinYin(Fpinyin);
						messageInfo.setPinYin(pinyin);
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	public static ArrayList<HidctRankingInfo> readUserRankingInfo(String fullFilePath) {
		// Reads ranking rows into HidctRankingInfo objects: icon columns, rankpos, title,
		// sub_title, rank_desc and hdict_title, all as text. It returns an empty list for a null
		// path or unmounted storage.
		ArrayList<HidctRankingInfo> infoList = new ArrayList<HidctRankingInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						HidctRankingInfo messageInfo = new HidctRankingInfo();
						messageInfo.setRank_icon(rfile.GetValue(i, "rank_icon"));
						messageInfo.setRankpos(rfile.GetValue(i, "rankpos"));
						messageInfo.setRank_icon(rfile.GetValue(i, "head_icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSub_title(rfile.GetValue(i, "sub_title"));
						messageInfo.setRank_desc(rfile.GetValue(i, "rank_desc"));
						messageInfo.setHdict_tit(rfile.GetValue(i, "hdict_title"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	public static ArrayList<RankMenuCsvInfo> readRankMenuCsvInfo(String fullFilePath) {
		// Reads grouped menu entries: group, icon, title, sub_title and the
		// cmd/action/action_parameter triple, in file order.
		ArrayList<RankMenuCsvInfo> infoList = new ArrayList<RankMenuCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						RankMenuCsvInfo messageInfo = new RankMenuCsvInfo();
						messageInfo.setGroup(rfile.GetValue(i, "group"));
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSub_title(rfile.GetValue(i, "sub_title"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setAction_parameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取由聊天记录产生的聊天列表csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ChatListInfo> readChatListInfo(String fullFilePath) {
		// Builds one chat-list entry per record. unread_cnt_inc and final_chat_time are kept as
		// text, and no numeric parsing is done, so a malformed cell never ends reading early.
		ArrayList<ChatListInfo> infoList = new ArrayList<ChatListInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ChatListInfo messageInfo = new ChatListInfo();
						messageInfo.setSenderIcon(rfile.GetValue(i, "sender_icon"));
						messageInfo.setSessionUid(rfile.GetValue(i, "session_uid"));
						messageInfo.setSessionName(rfile.GetValue(i, "session_name"));
						messageInfo.setSessionType(rfile.GetValue(i, "session_type"));
						messageInfo.setUnReadCntInc(rfile.GetValue(i, "unread_cnt_inc"));
						messageInfo.setFinalChatTime(rfile.GetValue(i, "final_chat_time"));
						messageInfo.setOppUserAccountUid(rfile.GetValue(i, "opp_user_account_uid"));
						messageInfo.setOppUserRole(rfile.GetValue(i, "opp_user_role"));
						messageInfo.setLastMessageText(rfile.GetValue(i, "last_message_text"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取聊天记录详细内容csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ChatingInfo> readChatingInfo(String fullFilePath) {
		// Copies every message column as a string, image_width and image_height included. This
		// differs from readMainUIDataCsv, which parses sizes as integers.
		ArrayList<ChatingInfo> infoList = new ArrayList<ChatingInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ChatingInfo messageInfo = new ChatingInfo();
						messageInfo.setSenderIcon(rfile.GetValue(i, "sender_icon"));
						messageInfo.setSenderRole(rfile.GetValue(i, "sender_role"));
						messageInfo.setSenderName(rfile.GetValue(i, "sender_name"));
						messageInfo.setSenderUid(rfile.GetValue(i, "sender_uid"));
						messageInfo.setSessionType(rfile.GetValue(i, "session_type"));
						messageInfo.setSendTime(rfile.GetValue(i, "send_time"));
						messageInfo.setMessageType(rfile.GetValue(i, "message_type"));
						messageInfo.setMessageText(rfile.GetValue(i, "message_text"));
						messageInfo.setImageFullUrl(rfile.GetValue(i, "image_full_url"));
						messageInfo.setImageIconUrl(rfile.GetValue(i, "image_icon_url"));
						messageInfo.setImageWidth(rfile.GetValue(i, "image_width"));
						messageInfo.setImageHeight(rfile.GetValue(i, "image_height"));
						messageInfo.setVoiceUrl(rfile.GetValue(i, "voice_url"));
						messageInfo.setVoiceDuration(rfile.GetValue(i, "voice_duration"));
						messageInfo.setChatLogDetailUid(rfile.GetValue(i, "chat_log_detail_uid"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取训练列表数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<TrainListDataInfo> readTrainListDataInfo(String fullFilePath) {
		// Maps the train list columns, including status text, status icon type and time limit
		// description, onto TrainListDataInfo, all as text.
		ArrayList<TrainListDataInfo> infoList = new ArrayList<TrainListDataInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						TrainListDataInfo messageInfo = new TrainListDataInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setTrainUid(rfile.GetValue(i, "train_uid"));
						messageInfo.setCourseName(rfile.GetValue(i, "course_name"));
						messageInfo.setStatusText(rfile.GetValue(i, "status_text"));
						messageInfo.setStatusIconType(rfile.GetValue(i, "status_icon_type"));
						messageInfo.setTimeLimitDesc(rfile.GetValue(i, "time_limit_desc"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取训练详细考试数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<TrainDetailExamInfo> readTrainDetailExamInfo(String fullFilePath) {
		// Copies icon, titles, status text and the cmd/action/action_parameter triple for each
		// exam entry.
		ArrayList<TrainDetailExamInfo> infoList = new ArrayList<TrainDetailExamInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						TrainDetailExamInfo messageInfo = new TrainDetailExamInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setStatusText(rfile.GetValue(i, "status_text"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取账号列表相关数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<UserAccountSwitchInfo> readUserAccountSwitchInfo(String fullFilePath) {
		// Addresses account columns by Chinese headers such as 选择, 用户账号 and 学校编号. The 选择 value is
		// stored raw and not turned into a boolean.
		ArrayList<UserAccountSwitchInfo> infoList = new ArrayList<UserAccountSwitchInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						UserAccountSwitchInfo messageInfo = new UserAccountSwitchInfo();
						messageInfo.setSelected(rfile.GetValue(i, "选择"));
						messageInfo.setUserAccount(rfile.GetValue(i, "用户账号"));
						messageInfo.setUserId(rfile.GetValue(i, "用户id"));
						messageInfo.setUserName(rfile.GetValue(i, "用户姓名"));
						messageInfo.setUserPhoneNumber(rfile.GetValue(i, "手机号码"));
						messageInfo.setUserSchoolId(rfile.GetValue(i, "学校编号"));
						messageInfo.setUserSchoolName(rfile.GetValue(i, "学校名称"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取训练答题详细数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<TrainAnswerDetailCsvInfo> readTrainAnswerDetailCsvInfo(String fullFilePath) {
		// Reads one answer bar per record: bar color, bar text, font color and image URL, as text.
		ArrayList<TrainAnswerDetailCsvInfo> infoList = new ArrayList<TrainAnswerDetailCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						TrainAnswerDetailCsvInfo messageInfo = new TrainAnswerDetailCsvInfo();
						messageInfo.setBarColor(rfile.GetValue(i, "bar_color"));
						messageInfo.setBarText(rfile.GetValue(i, "bar_text"));
						messageInfo.setFontColor(rfile.GetValue(i, "font_color"));
						messageInfo.setImgUrl(rfile.GetValue(i, "image_url"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取训练相关数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<TrainKnowledgeSummaryInfo> readTrainKonwledgeSummaryInfo(String fullFilePath) {
		// star_cnt is parsed with Integer.parseInt, so an empty star count ends reading, and only
		// the earlier summaries are returned.
		ArrayList<TrainKnowledgeSummaryInfo> infoList = new ArrayList<TrainKnowledgeSummaryInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						TrainKnowledgeSummaryInfo messageInfo = new TrainKnowledgeSummaryInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setStarCnt(Integer.parseInt(rfile.GetValue(i, "star_cnt")));
						messageInfo.setNumTips(rfile.GetValue(i, "num_tips"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取班级通知列表数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<SchoolNotifyListICsvInfo> readSchoolNotifyListCsvInfo(String fullFilePath) {
		// readed is passed on as the raw string. This differs from readNoticeCsvInfo, which turns
		// Y into a boolean.
		ArrayList<SchoolNotifyListICsvInfo> infoList = new ArrayList<SchoolNotifyListICsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						SchoolNotifyListICsvInfo messageInfo = new SchoolNotifyListICsvInfo();
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setNotifyId(rfile.GetValue(i, "notify_id"));
						messageInfo.setMonth(rfile.GetValue(i, "month"));
						messageInfo.setDate(rfile.GetValue(i, "date"));
						messageInfo.setPublishTime(rfile.GetValue(i, "publish_time"));
						messageInfo.setPublishTeacher(rfile.GetValue(i, "publish_teacher"));
						messageInfo.setPublishTeacherIcon(rfile.GetValue(i, "publish_teacher_icon"));
						messageInfo.setContentImageIcon(rfile.GetValue(i, "content_image_icon"));
						messageInfo.setReaded(rfile.GetValue(i, "readed"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取答题列表数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<TxtFillinQuesListInfo> readTxtFillinQuesListInfoCsvInfo(String fullFilePath) {
		// Can return one item more than the file has records, because a summary item built from
		// the header row may come first.
		ArrayList<TxtFillinQuesListInfo> infoList = new ArrayList<TxtFillinQuesListInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);

					String[] strHeaders = rfile.GetHeaders();

					// When the file has exactly eight headers, the first four header names
					// themselves become a leading item, in the order title, total score, my score
					// and average score. With any other header count, only the data rows are
					// returned.
					if (rfile.GetHeaders().length == 8) {
						// 添加类别题目
						TxtFillinQuesListInfo messageInfo = new TxtFillinQuesListInfo();
						messageInfo.setTitle(strHeaders[0]);
						messageInfo.setTotalScore(strHeaders[1]);
						messageInfo.setMyScore(strHeaders[2]);
						messageInfo.setAvgScore(strHeaders[3]);

						infoList.add(messageInfo);
					}

					for (int i = 0; i < rfile.RecordCount(); i++) {
						TxtFillinQuesListInfo messageInfo = new TxtFillinQuesListInfo();
						messageInfo.setTitle(rfile.GetValue(i, "题目"));
						messageInfo.setTotalScore(rfile.GetValue(i, "总分"));
						messageInfo.setMyScore(rfile.GetValue(i, "你的得分"));
						messageInfo.setAvgScore(rfile.GetValue(i, "平均分"));
						// The font color column name begins with #, and GetValue is asked for that
						// exact name.
						messageInfo.setFontColor(rfile.GetValue(i, "#font_color"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取答题wabook列表数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<TxtWabookInfo> readTxtWabookListInfo(String fullFilePath) {
		// Maps the wabook columns, including wabook_uid, ques_brief_text and insert_time, onto
		// TxtWabookInfo as text.
		ArrayList<TxtWabookInfo> infoList = new ArrayList<TxtWabookInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						TxtWabookInfo messageInfo = new TxtWabookInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setWabookUid(rfile.GetValue(i, "wabook_uid"));
						messageInfo.setQuesBriefText(rfile.GetValue(i, "ques_brief_text"));
						messageInfo.setInsertTime(rfile.GetValue(i, "insert_time"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取教学科目图片数据文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ScEduSubjectImageCsvInfo> readScEduSubjectImageCsvInfo(String fullFilePath) {
		// Uses the same layout as readEduSubjectImageCsvInfo plus the img_bar column. order_no
		// still goes through parseInt, so a bad value ends the list at that row.
		ArrayList<ScEduSubjectImageCsvInfo> infoList = new ArrayList<ScEduSubjectImageCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ScEduSubjectImageCsvInfo messageInfo = new ScEduSubjectImageCsvInfo();
						messageInfo.setOrderNo(Integer.parseInt(rfile.GetValue(i, "order_no")));
						messageInfo.setSmallImage(rfile.GetValue(i, "img_screen"));
						messageInfo.setFullImage(rfile.GetValue(i, "img_full"));
						messageInfo.setImageDesc(rfile.GetValue(i, "img_desc"));
						messageInfo.setImgBar(rfile.GetValue(i, "img_bar"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取BBS讨论区列表数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<BBSBlockInfo> readBBSBlockDataCsvInfo(String fullFilePath) {
		// Reads discussion blocks with group, icon, titles and the cmd/action/action_parameter
		// triple. It returns an empty list for a null path or unmounted storage.
		ArrayList<BBSBlockInfo> infoList = new ArrayList<BBSBlockInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						BBSBlockInfo messageInfo = new BBSBlockInfo();
						messageInfo.setGroup(rfile.GetValue(i, "group"));
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setCommand(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取BBS主题列表数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<BBSSubjectInfo> readBBSSubjectDataCsvInfo(String fullFilePath) {
		// Reads the subject list with three flags that are set independently of each other.
		ArrayList<BBSSubjectInfo> infoList = new ArrayList<BBSSubjectInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						BBSSubjectInfo messageInfo = new BBSSubjectInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						// Each of is_top, is_hot and is_essential is set only by an exact Y. Any
						// other value leaves that flag at its default.
						if (rfile.GetValue(i, "is_top").equals("Y")) {
							messageInfo.setIsTop(true);
						}
						if (rfile.GetValue(i, "is_hot").equals("Y")) {
							messageInfo.setIsHot(true);
						}
						if (rfile.GetValue(i, "is_essential").equals("Y")) {
							messageInfo.setIsEssential(true);
						}
						messageInfo.setCommand(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取BBS主题列表详细数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<BBSSubjectDetailInfo> readBBSSubjectDetailDataCsvInfo(String fullFilePath) {
		// publish_order goes through Integer.valueOf, so a blank order stops reading. The
		// bbs_subject column becomes the title and message becomes the content.
		ArrayList<BBSSubjectDetailInfo> infoList = new ArrayList<BBSSubjectDetailInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						BBSSubjectDetailInfo messageInfo = new BBSSubjectDetailInfo();
						messageInfo.setPublishOrder(Integer.valueOf(rfile.GetValue(i, "publish_order")));
						messageInfo.setTitle(rfile.GetValue(i, "bbs_subject"));
						messageInfo.setContent(rfile.GetValue(i, "message"));
						messageInfo.setPublishTime(rfile.GetValue(i, "publish_time"));
						messageInfo.setAuthorIcon(rfile.GetValue(i, "author_icon"));
						messageInfo.setAuthorId(rfile.GetValue(i, "author_id"));
						messageInfo.setAuthorName(rfile.GetValue(i, "author_name"));
						messageInfo.setReplyId(rfile.GetValue(i, "reply_id"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取BBS主题列表详细图片数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<BBSSubjectImageInfo> readBBSSubjectImageDataCsvInfo(String fullFilePath) {
		// Parses publish_order from the same column name as readBBSSubjectDetailDataCsvInfo, as an
		// integer. The screen-size image, full image and description are kept as text.
		ArrayList<BBSSubjectImageInfo> infoList = new ArrayList<BBSSubjectImageInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						BBSSubjectImageInfo messageInfo = new BBSSubjectImageInfo();
						messageInfo.setPublishOrder(Integer.valueOf(rfile.GetValue(i, "publish_order")));
						messageInfo.setSmallImage(rfile.GetValue(i, "img_screen"));
						messageInfo.setFullImage(rfile.GetValue(i, "img_full"));
						messageInfo.setImageDesc(rfile.GetValue(i, "img_desc"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取学校综合切换学校CSV数据文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ScSummarySwitchSchoolListInfo> readScSummarySwitchSchoolListCsvInfo(String fullFilePath) {
		// Reads each school's image URL, name, id and area id and name as text, in file order.
		ArrayList<ScSummarySwitchSchoolListInfo> infoList = new ArrayList<ScSummarySwitchSchoolListInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ScSummarySwitchSchoolListInfo messageInfo = new ScSummarySwitchSchoolListInfo();
						messageInfo.setImageUrl(rfile.GetValue(i, "image_url"));
						messageInfo.setSchoolName(rfile.GetValue(i, "school_name"));
						messageInfo.setSchoolId(rfile.GetValue(i, "school_id"));
						messageInfo.setAreaId(rfile.GetValue(i, "area_id"));
						messageInfo.setAreaName(rfile.GetValue(i, "area_name"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 签到历史记录
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<RollcHistoryCsvInfo> readRollcHistoryInfo(String fullFilePath) {
		// Copies the roll-call fields, with the late, miss and equit counts kept as text, and
		// turns the status code into a display label.
		ArrayList<RollcHistoryCsvInfo> infoList = new ArrayList<RollcHistoryCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						RollcHistoryCsvInfo messageInfo = new RollcHistoryCsvInfo();
						messageInfo.setRollc_uid(rfile.GetValue(i, "rollc_uid"));
						messageInfo.setRollc_time(rfile.GetValue(i, "rollc_time"));
						messageInfo.setIs_today(rfile.GetValue(i, "is_today"));
						messageInfo.setPublish_teacher(rfile.GetValue(i, "publish_teacher"));
						messageInfo.setCourse_name(rfile.GetValue(i, "course_name"));
						messageInfo.setPublish_teacher_icon(rfile.GetValue(i, "publish_teacher_icon"));
						messageInfo.setRollc_photo_icon(rfile.GetValue(i, "rollc_photo_icon"));
						messageInfo.setRollc_photo_big(rfile.GetValue(i, "rollc_photo_big"));

						messageInfo.setLate_cnt(rfile.GetValue(i, "late_cnt"));
						messageInfo.setMiss_cnt(rfile.GetValue(i, "miss_cnt"));
						messageInfo.setEquit_cnt(rfile.GetValue(i, "equit_cnt"));
						// The codes normal, late, miss and equit become 出勤, 迟到, 缺勤 and 早退. Any
						// other code, including an empty one, leaves the status unset. The column
						// is read again for each comparison.
						if (rfile.GetValue(i, "status").equals("normal")) {
							messageInfo.setStatus("出勤");
						} else if (rfile.GetValue(i, "status").equals("late")) {
							messageInfo.setStatus("迟到");
						} else if (rfile.GetValue(i, "status").equals("miss")) {
							messageInfo.setStatus("缺勤");
						} else if (rfile.GetValue(i, "status").equals("equit")) {
							messageInfo.setStatus("早退");
						}
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 微课入围CSV解析
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<WeiKeFragmentCsvInfo> readWeiKeIncorporationCsvInfo(String fullFilePath) {
		// Fills the shared WeiKeFragmentCsvInfo type with 学校名称 as the title content and 参赛总数 as
		// the sum.
		ArrayList<WeiKeFragmentCsvInfo> infoList = new ArrayList<WeiKeFragmentCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						WeiKeFragmentCsvInfo messageInfo = new WeiKeFragmentCsvInfo();
						messageInfo.setTitleContent(rfile.GetValue(i, "学校名称"));
						messageInfo.setSumNumber(rfile.GetValue(i, "参赛总数"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 微课组织CSV解析
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<WeiKeFragmentCsvInfo> readWeiKeOrganizationCsvInfo(String fullFilePath) {
		// Reuses WeiKeFragmentCsvInfo with different columns: 区县 as the title content, 有效点击数 as
		// the sum and 参与人数 as the teacher count.
		ArrayList<WeiKeFragmentCsvInfo> infoList = new ArrayList<WeiKeFragmentCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						WeiKeFragmentCsvInfo messageInfo = new WeiKeFragmentCsvInfo();
						messageInfo.setTitleContent(rfile.GetValue(i, "区县"));
						messageInfo.setSumNumber(rfile.GetValue(i, "有效点击数"));
						messageInfo.setTeacherNum(rfile.GetValue(i, "参与人数"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 微课人气CSV解析
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<WeiKeFragmentCsvInfo> readWeiKePopularityCsvInfo(String fullFilePath) {
		// Reuses WeiKeFragmentCsvInfo with 学校名称 as the title content and 得票总数 as the sum. The
		// teacher count is not set.
		ArrayList<WeiKeFragmentCsvInfo> infoList = new ArrayList<WeiKeFragmentCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						WeiKeFragmentCsvInfo messageInfo = new WeiKeFragmentCsvInfo();
						messageInfo.setTitleContent(rfile.GetValue(i, "学校名称"));
						messageInfo.setSumNumber(rfile.GetValue(i, "得票总数"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取学校综合区域列表CSV数据文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ScSummaryBlockListInfo> readScSummaryBlockCsvInfo(String fullFilePath) {
		// Reads a title and a content page URL per record.
		ArrayList<ScSummaryBlockListInfo> infoList = new ArrayList<ScSummaryBlockListInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ScSummaryBlockListInfo messageInfo = new ScSummaryBlockListInfo();
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setContentPageUrl(rfile.GetValue(i, "content_page_url"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取校长信箱数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<LeaspeechListInfo> readLeaspeechListInfo(String fullFilePath) {
		// Copies the mailbox items, including has_read and has_reply, as raw strings, together
		// with names, times, id and the cmd/action/action_parameter triple.
		ArrayList<LeaspeechListInfo> infoList = new ArrayList<LeaspeechListInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						LeaspeechListInfo messageInfo = new LeaspeechListInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setHasRead(rfile.GetValue(i, "has_read"));
						messageInfo.setHasReply(rfile.GetValue(i, "has_reply"));
						messageInfo.setCreateTime(rfile.GetValue(i, "create_time"));
						messageInfo.setReplyTime(rfile.GetValue(i, "reply_time"));
						messageInfo.setStuName(rfile.GetValue(i, "stu_name"));
						messageInfo.setTeacherName(rfile.GetValue(i, "teacher_name"));
						messageInfo.setLeaspeechId(rfile.GetValue(i, "leaspeech_id"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取校长信箱相关老师数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<LeaspeechTeacherListInfo> readLeaspeechTeacherListInfo(String fullFilePath) {
		// Reads the teacher entries with icon, titles and teacher_uid, as text.
		ArrayList<LeaspeechTeacherListInfo> infoList = new ArrayList<LeaspeechTeacherListInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						LeaspeechTeacherListInfo messageInfo = new LeaspeechTeacherListInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setTeacherUid(rfile.GetValue(i, "teacher_uid"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取相册列表数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<CacheAlbumListInfo> readAlbumListInfo(String fullFilePath) {
		// Assigns the public fields of CacheAlbumListInfo directly instead of through setters.
		// praise_count, comment_count and can_be_del stay as strings.
		ArrayList<CacheAlbumListInfo> infoList = new ArrayList<CacheAlbumListInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						CacheAlbumListInfo messageInfo = new CacheAlbumListInfo();
						messageInfo.userHeadIcon = rfile.GetValue(i, "user_head_icon");
						messageInfo.userName = rfile.GetValue(i, "user_name");
						messageInfo.photoalbumUid = rfile.GetValue(i, "photoalbum_uid");
						messageInfo.photoalbumDesc = rfile.GetValue(i, "photoalbum_desc");
						messageInfo.canBeDel = rfile.GetValue(i, "can_be_del");
						messageInfo.praiseCount = rfile.GetValue(i, "praise_count");
						messageInfo.commentCount = rfile.GetValue(i, "comment_count");
						messageInfo.userUid = rfile.GetValue(i, "user_uid");
						messageInfo.createTime = rfile.GetValue(i, "create_time");
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取单个相册里面的图片数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<CacheAlbumPhotoInfo> readAlbumPhotoInfo(String fullFilePath) {
		// Reads each picture's album id, three image URLs, small-image height and width, and
		// picture id. The sizes are kept as strings.
		ArrayList<CacheAlbumPhotoInfo> infoList = new ArrayList<CacheAlbumPhotoInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						CacheAlbumPhotoInfo messageInfo = new CacheAlbumPhotoInfo();
						messageInfo.setPhotoalbumUid(rfile.GetValue(i, "photoalbum_uid"));
						messageInfo.setPictureBig(rfile.GetValue(i, "picture_big"));
						messageInfo.setPictureIcon(rfile.GetValue(i, "picture_icon"));
						messageInfo.setPictureSmall(rfile.GetValue(i, "picture_small"));
						messageInfo.setPictureSmallHeight(rfile.GetValue(i, "picture_small_height"));
						messageInfo.setPictureSmallWidth(rfile.GetValue(i, "picture_small_width"));
						messageInfo.setPictureUid(rfile.GetValue(i, "picture_uid"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取周末一起玩相关图片信息
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<WeekendImageInfo> readWeekendImageInfo(String fullFilePath) {
		// Reads the image URL, title and sub_title for each record.
		ArrayList<WeekendImageInfo> infoList = new ArrayList<WeekendImageInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						WeekendImageInfo messageInfo = new WeekendImageInfo();
						messageInfo.setImageUrl(rfile.GetValue(i, "image_url"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取相册（单个）中的评论信息
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<CacheAlbumCommentInfo> readAlbumCommentInfo(String fullFilePath) {
		// Copies the comment fields. The recipient id is read from the column named to_userr_uid,
		// spelled as the reader requests it.
		ArrayList<CacheAlbumCommentInfo> infoList = new ArrayList<CacheAlbumCommentInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						CacheAlbumCommentInfo messageInfo = new CacheAlbumCommentInfo();
						messageInfo.setPhotoalbumUid(rfile.GetValue(i, "photoalbum_uid"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setCommentContext(rfile.GetValue(i, "comment_context"));
						messageInfo.setCommentType(rfile.GetValue(i, "comment_type"));
						messageInfo.setCommentUid(rfile.GetValue(i, "comment_uid"));
						messageInfo.setFromUserName(rfile.GetValue(i, "from_user_name"));
						messageInfo.setFromUserUid(rfile.GetValue(i, "from_user_uid"));
						messageInfo.setToUserName(rfile.GetValue(i, "to_user_name"));
						messageInfo.setToUserUid(rfile.GetValue(i, "to_userr_uid"));
						messageInfo.setCanBeDel(rfile.GetValue(i, "can_be_del"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取排行榜列表数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<RankingCsvInfo> readRankingCsvInfo(String fullFilePath) {
		// Maps rank_icon, rank_pos, head_icon, title, sub_title and praise_count onto
		// RankingCsvInfo as text.
		ArrayList<RankingCsvInfo> infoList = new ArrayList<RankingCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						RankingCsvInfo messageInfo = new RankingCsvInfo();
						messageInfo.setRankingIcon(rfile.GetValue(i, "rank_icon"));
						messageInfo.setRankingPosition(rfile.GetValue(i, "rank_pos"));
						messageInfo.setHeadIcon(rfile.GetValue(i, "head_icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubtitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setPraiseCount(rfile.GetValue(i, "praise_count"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 个人信息基本数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<UserInfoData> readUserInfoData(String fullFilePath) {
		// Reads the key and value columns into UserInfoData in file order. Duplicate keys stay as
		// separate entries.
		ArrayList<UserInfoData> infoList = new ArrayList<UserInfoData>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						UserInfoData messageInfo = new UserInfoData();
						messageInfo.setKey(rfile.GetValue(i, "key"));
						messageInfo.setValue(rfile.GetValue(i, "value"));

						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取个人信息详细数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<UserInfoDetailData> readUserInfoDetailData(String fullFilePath) {
		// Reads content, title and is_msisdn for each detail row. is_msisdn is kept as a raw
		// string.
		ArrayList<UserInfoDetailData> infoList = new ArrayList<UserInfoDetailData>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						UserInfoDetailData messageInfo = new UserInfoDetailData();
						messageInfo.setContent(rfile.GetValue(i, "content"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setIsMsisdn(rfile.GetValue(i, "is_msisdn"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取个人信息头像数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<UserInfoPhotoData> readUserInfoPhotoData(String fullFilePath) {
		// Reads a single column, cphoto, into one UserInfoPhotoData per record.
		ArrayList<UserInfoPhotoData> infoList = new ArrayList<UserInfoPhotoData>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						UserInfoPhotoData messageInfo = new UserInfoPhotoData();
						messageInfo.setCphoto(rfile.GetValue(i, "cphoto"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取批阅平台考试列表数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<PXPExamListDataInfo> readPXPExamListDataInfo(String fullFilePath) {
		// Uses the same column layout as readTrainListDataInfo, with exam_uid in place of
		// train_uid, typed as PXPExamListDataInfo.
		ArrayList<PXPExamListDataInfo> infoList = new ArrayList<PXPExamListDataInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						PXPExamListDataInfo messageInfo = new PXPExamListDataInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setExamUid(rfile.GetValue(i, "exam_uid"));
						messageInfo.setCourseName(rfile.GetValue(i, "course_name"));
						messageInfo.setStatusText(rfile.GetValue(i, "status_text"));
						messageInfo.setStatusIconType(rfile.GetValue(i, "status_icon_type"));
						messageInfo.setTimeLimitDesc(rfile.GetValue(i, "time_limit_desc"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {

			}
		}
		return infoList;
	}

	/**
	 * 读取批阅平台考试详细数据csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<PXPExamDetailExamInfo> readPXPExamDetailExamInfo(String fullFilePath) {
		// Copies icon, titles and the cmd/action/action_parameter triple for each exam detail row.
		ArrayList<PXPExamDetailExamInfo> infoList = new ArrayList<PXPExamDetailExamInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						PXPExamDetailExamInfo messageInfo = new PXPExamDetailExamInfo();
						messageInfo.setIcon(rfile.GetValue(i, "icon"));
						messageInfo.setTitle(rfile.GetValue(i, "title"));
						messageInfo.setSubTitle(rfile.GetValue(i, "sub_title"));
						messageInfo.setCmd(rfile.GetValue(i, "cmd"));
						messageInfo.setAction(rfile.GetValue(i, "action"));
						messageInfo.setActionParameter(rfile.GetValue(i, "action_parameter"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取批阅平台试题内容csv数据文件
	 * 
	 * @param strFilePath
	 * @param questionUidList
	 * @return
	 */
	public static ArrayList<PXPExamQuestionCsvInfo> readPXPExamQuestionCsvInfo(String strFilePath, ArrayList<String> questionUidList) {
		// Works like readExamQuestionCsvInfo: the same text normalization, id list, options and
		// blank count. It also carries video state down from parents, and it chooses rows to keep
		// by level and position instead of by options.
		ArrayList<PXPExamQuestionCsvInfo> infoList = new ArrayList<PXPExamQuestionCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		PXPExamQuestionCsvInfo messageInfo = null;
		IBXCsvFileReader rfile = null;
		String sParentContent = "";
		String sParentMediaFile = "";
		// Along with content and media, the latest level-1 row's video flag, read-video flag and,
		// when it has a video, its id are carried to the following level-2 rows. They start empty
		// and false.
		String sParentVideoUid = "";
		boolean bParentHasVideo = false;
		boolean bParentHasReadVideo = false;
		if (strFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					rfile = new IBXCsvFileReader(strFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						messageInfo = new PXPExamQuestionCsvInfo();
						messageInfo.setQuestionLevel(rfile.GetValue(i, "层级"));
						messageInfo.setQuestionUid(rfile.GetValue(i, "标识"));
						messageInfo.setQuestionContent(rfile.GetValue(i, "试题内容").replace("  ", "　").replace("\r", "").replace("\n", "<br>"));
						messageInfo.setMediaFile(rfile.GetValue(i, "媒体文件"));

						questionUidList.add(messageInfo.getQuestionUid());

						if (messageInfo.getQuestionLevel().equals("1")) {
							sParentContent = messageInfo.getQuestionContent();
							sParentMediaFile = messageInfo.getMediaFile();

							// 是否有视频讲解
							if (rfile.GetValue(i, "讲解视频").equals("Y")) {
								bParentHasVideo = true;
								messageInfo.setHasVideo(bParentHasVideo);
								// The parent's own 标识 is used as the video id for its children.
								// The parent row itself gets no video id here.
								sParentVideoUid = messageInfo.getQuestionUid();
							} else {
								bParentHasVideo = false;
								messageInfo.setHasVideo(bParentHasVideo);
							}

							// 视频讲解是否已观看
							if (rfile.GetValue(i, "讲解已看").equals("Y")) {
								bParentHasReadVideo = true;
								messageInfo.setReadVideo(bParentHasReadVideo);
							} else {
								bParentHasReadVideo = false;
								messageInfo.setReadVideo(bParentHasReadVideo);
							}
						} else if (messageInfo.getQuestionLevel().equals("2")) {
							// Children copy the parent's content, media and both video flags,
							// whatever their own row says in the video columns.
							messageInfo.setParentContent(sParentContent);
							messageInfo.setParentMediaFile(sParentMediaFile);
							messageInfo.setHasVideo(bParentHasVideo);
							messageInfo.setReadVideo(bParentHasReadVideo);
							if (bParentHasVideo) {
								// The video id is copied only when the parent has a video, so
								// children of parents without one keep the default id.
								messageInfo.setVideoUid(sParentVideoUid);
							}
						}

						messageInfo.setQuestionType(rfile.GetValue(i, "题型"));
						messageInfo.setQuestionScore(rfile.GetValue(i, "分数"));
						messageInfo.setQuestionAnswer(rfile.GetValue(i, "答案"));
						// The hint text, video cost, answer score and filled-in answer are stored
						// as text.
						messageInfo.setHintText(rfile.GetValue(i, "提示文字"));
						messageInfo.setVideoCost(rfile.GetValue(i, "讲解金币"));
						messageInfo.setAnswerScore(rfile.GetValue(i, "答卷分数"));
						messageInfo.setAnswerText(rfile.GetValue(i, "答卷填写"));

						// 是否看过提示
						if (rfile.GetValue(i, "提示已看").equals("Y")) {
							messageInfo.setReadHintText(true);
						}

						// 判断题需要加上2个选项
						if (messageInfo.getQuestionType().equals("判断")) {
							messageInfo.addAnswerOption("√");
							messageInfo.addAnswerOption("×");
						} else {
							// Uses the same rule as the other exam reader: options are read in
							// order until the first empty 选项n.
							for (int n = 1; !rfile.GetValue(i, "选项" + n).equals(""); n++) {
								messageInfo.addAnswerOption(rfile.GetValue(i, "选项" + n));
							}
						}
						if (messageInfo.getQuestionContent().contains("[%blank%]")) {
							messageInfo.setSpacesCount(NorbemexAppUtil.getSubStringCount(messageInfo.getQuestionContent(), "[%blank%]"));
						}

						// 父题只有在没有子题时才加入列表
						if (messageInfo.getQuestionLevel().equals("1")) {

							// Row i+1 is read only after the last-row check, so the index stays in
							// range. For levels 1,2,2,1, the first parent is skipped because the
							// next row is level 2, both children are added, and the final parent
							// is added as the last row, giving three items.
							if (i == rfile.RecordCount() - 1) {
								infoList.add(messageInfo);
							} else if (rfile.GetValue(i + 1, "层级").equals("1")) {
								infoList.add(messageInfo);
							}
						} else if (messageInfo.getQuestionLevel().equals("2")) {
							// Rows whose level is neither 1 nor 2 are never added, but their ids
							// are already in questionUidList.
							infoList.add(messageInfo);
						}
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取Hdict考试试卷内容
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<HdictExamCsvInfo> readHdictExamCsvInfo(String fullFilePath) {

		// Unlike the other exam readers, this applies no text normalization and adds no judgement
		// options. Every row read is added.
		ArrayList<HdictExamCsvInfo> infoList = new ArrayList<HdictExamCsvInfo>();
		String strSDState = Environment.getExternalStorageState();
		IBXCsvFileReader rfile;

		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						HdictExamCsvInfo messageInfo = new HdictExamCsvInfo();
						messageInfo.setQuestionUid(rfile.GetValue(i, "标识"));
						messageInfo.setQuestionContent(rfile.GetValue(i, "试题内容"));
						messageInfo.setSpecialKey(rfile.GetValue(i, "特殊功能"));
						messageInfo.setFillAnswer(rfile.GetValue(i, "填写结果"));
						messageInfo.setQuestionScore(rfile.GetValue(i, "积分"));
						messageInfo.setAnswerDuration(rfile.GetValue(i, "历时"));
						messageInfo.setQuestionAnswer(rfile.GetValue(i, "答案"));
						messageInfo.setMediaFile(rfile.GetValue(i, "媒体文件"));
						// Options 选项1, 选项2 and so on are added until the first empty value. A row
						// with an empty 选项1 gets no options, yet it is still kept.
						for (int n = 1; !rfile.GetValue(i, "选项" + n).equals(""); n++) {
							messageInfo.addAnswerOption(rfile.GetValue(i, "选项" + n));
						}
						infoList.add(messageInfo);
					}

				}

			} catch (Exception e) {
			}
		}
		return infoList;
	}

	// ==========================文件操作方法封装==========================
	/**
	 * 复制文件
	 * 
	 * @param filePath
	 * @param dirPath
	 * @return
	 */
	public static boolean copyFile(String filePath, String dirPath) {
		// Returns true only after the whole source has been written to the destination. It returns
		// false when storage is not mounted, when the source is missing or a directory, or when
		// any stream step fails.
		boolean bCopyResult = false;
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			File fileSour = new File(filePath);
			if (fileSour.exists() && fileSour.isFile()) {
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// The source's file name is joined to dirPath without a separator, so dirPath must
				// end with one. /a/b/c.txt copied into /x/ gives /x/c.txt, while /x would give
				// /xc.txt.
				File fileDest = new File(dirPath + getFileName(filePath));
				if (fileDest.exists()) {
					// An existing destination is deleted first. If that delete fails, the
					// FileOutputStream below truncates the file anyway.
					fileDest.delete();
				}
				try {
					InputStream is = new FileInputStream(fileSour);
					OutputStream os = new FileOutputStream(fileDest);
					// Copies in 100 KB chunks until read signals the end of the stream.
					int iCnLen = 1024 * 100;
					byte[] buffer = new byte[iCnLen];
					int nLength;
					while ((nLength = is.read(buffer)) > 0) {
						os.write(buffer, 0, nLength);
					}
					os.flush();
					os.close();
					is.close();
					bCopyResult = true;
				} catch (Exception e) {

				}
			}
		}
		return bCopyResult;
	}

	/**
	 * 复制并重命名文件
	 * 
	 * @param filePath
	 * @param dirPath
	 * @param newName
	 * @return
	 */
	public static boolean copyFile(String filePath, String dirPath, String newName) {
		// Same steps as the two-argument copyFile, but the destination name is newName joined
		// directly to dirPath, so dirPath needs a trailing separator here too.
		boolean bCopyResult = false;
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			File fileSour = new File(filePath);
			if (fileSour.exists() && fileSour.isFile()) {
				File dir = new File(dirPath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File fileDest = new File(dirPath + newName);
				if (fileDest.exists()) {
					fileDest.delete();
				}
				try {
					InputStream is = new FileInputStream(fileSour);
					OutputStream os = new FileOutputStream(fileDest);
					// Uses 100 KB chunks, written in a loop until the input is exhausted.
					int iCnLen = 1024 * 100;
					byte[] buffer = new byte[iCnLen];
					int nLength;
					while ((nLength = is.read(buffer)) > 0) {
						os.write(buffer, 0, nLength);
					}
					os.flush();
					os.close();
					is.close();
					bCopyResult = true;
				} catch (Exception e) {

				}
			}
		}
		return bCopyResult;
	}

	/**
	 * 复制文件夹内的文件(不含子文件夹)
	 * 
	 * @param oldDirPath
	 * @param newDirPath
	 * @return
	 */
	public static boolean copyFolder(String oldDirPath, String newDirPath) {
		// Copies only the plain files at the top level of oldDirPath; subfolders are skipped. The
		// result starts true and turns false when any single copy fails, but the loop goes on with
		// the remaining files.
		boolean bCopyResult = true;
		File oldDirFile = new File(oldDirPath);
		File newDirFile = new File(newDirPath);
		// The destination is created even when the source turns out not to exist, in which case
		// the method returns false. copyFile joins names directly to newDirPath, so it must end
		// with a separator.
		if (!newDirFile.exists()) {
			newDirFile.mkdirs();
		}
		if (oldDirFile.exists()) {
			File[] fileList = oldDirFile.listFiles();
			for (File file : fileList) {
				if (!file.isDirectory()) {
					boolean bCopyResultTemp = copyFile(file.getAbsolutePath(), newDirPath);
					if (!bCopyResultTemp) {
						bCopyResult = false;
					}
				}
			}
			return bCopyResult;
		} else {
			return false;
		}
	}

	public boolean writeToFile(File newFilePth, byte[] array) {
		// Replaces the file's contents, because the FileOutputStream is opened without append
		// mode. Exceptions are only printed.
		if (!newFilePth.exists()) {
			try {
				newFilePth.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(newFilePth);
			out.write(array);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 复制assets文件夹内的文件到指定路径
	 * 
	 * @param copyAssetsFileName
	 * @param savePath
	 * @return
	 */
	public static boolean copyAssetsFile(Context context, String copyAssetsFileName, String savePath) {
		// Overwrites any earlier copy. It returns true only after the asset has been copied in
		// full, and false when storage is not mounted or the copy fails.
		boolean bCopyResult = false;
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(savePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The asset name is joined directly to savePath, so savePath needs a trailing
			// separator.
			File file = new File(savePath + copyAssetsFileName);
			if (file.exists()) {
				file.delete();
			}
			try {
				InputStream is = context.getAssets().open(copyAssetsFileName);
				OutputStream os = new FileOutputStream(file);
				// Copies in 100 KB chunks until the asset stream is exhausted.
				int iCnLen = 1024 * 100;
				byte[] buffer = new byte[iCnLen];
				int nLength;
				while ((nLength = is.read(buffer)) > 0) {
					os.write(buffer, 0, nLength);
				}
				os.flush();
				os.close();
				is.close();
				bCopyResult = true;
			} catch (Exception e) {

			}
		}
		return bCopyResult;
	}

	/**
	 * 读取assets文件夹内的文件,返回String数组
	 * 
	 * @param copyAssetsFileName
	 * @return
	 */
	public static String[] readAssetsFileAsStringArray(Context context, String copyAssetsFileName) {
		// Decodes the asset as GBK and returns one array element per line, with line endings
		// removed. Any failure returns null instead of an empty array, so callers must check for
		// null.
		ArrayList<String> lineList = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			InputStream is = context.getAssets().open(copyAssetsFileName);
			reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			String sTempLine = reader.readLine();

			while (sTempLine != null) {
				lineList.add(sTempLine);
				sTempLine = reader.readLine();
			}
			reader.close();
			// Sizes the array to the line count, so an empty asset gives a zero-length array and
			// not null.
			return lineList.toArray(new String[lineList.size()]);
		} catch (Exception e) {

		}
		return null;
	}

	/**
	 * 读取assets文件夹内的文件,返回ArrayList<String>
	 * 
	 * @param copyAssetsFileName
	 * @return
	 */
	public static ArrayList<String> readAssetsFileAsStringList(Context context, String copyAssetsFileName) {
		// Same reading as readAssetsFileAsStringArray, but it returns the list itself. A failure
		// returns null.
		ArrayList<String> lineList = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			InputStream is = context.getAssets().open(copyAssetsFileName);
			reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			String sTempLine = reader.readLine();

			while (sTempLine != null) {
				lineList.add(sTempLine);
				sTempLine = reader.readLine();
			}
			reader.close();
			return lineList;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 读取assets文件夹内的文件,返回HashMap<String,Object>
	 * 
	 * @param copyAssetsFileName
	 * @return
	 */
	public static HashMap<String, Object> readAssetsFileAsHashMap(Context context, String copyAssetsFileName) {
		// Each GBK line becomes a key with an empty-string value, so the map works as a set for
		// lookups. Duplicate lines collapse and the line order is lost: lines a, b, a give two
		// keys.
		HashMap<String, Object> hmLine = new HashMap<String, Object>();
		BufferedReader reader = null;
		try {
			InputStream is = context.getAssets().open(copyAssetsFileName);
			reader = new BufferedReader(new InputStreamReader(is, "GBK"));
			String sTempLine = reader.readLine();

			while (sTempLine != null) {
				hmLine.put(sTempLine, "");
				sTempLine = reader.readLine();
			}
			reader.close();
			return hmLine;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 递归删除目录下面所有文本内容,从指定目录开始
	 * 
	 * @param dirPath
	 */
	public static boolean delDirectory(String dirPath) {
		// Deletes the folder's contents depth first, then the folder itself. It returns false when
		// storage is not mounted.
		boolean bDelResult = false;
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(dirPath);
			if (dir.exists() && dir.isDirectory()) {
				File[] fileList = dir.listFiles();
				for (int i = 0; i < fileList.length; i++) {
					File temp = fileList[i];
					if (temp.isDirectory()) {
						// On the first child that cannot be deleted, the loop stops and the
						// remaining entries stay. The final dir.delete then fails on the non-empty
						// folder, so the method returns false.
						if (!delDirectory(temp.getPath())) {
							break;
						}
					} else if (temp.isFile()) {
						boolean bTempDel = temp.delete();
						if (!bTempDel) {
							break;
						}
					}
				}
				bDelResult = dir.delete();
			} else {
				// A path that does not exist counts as already deleted, and the method returns
				// true.
				bDelResult = true;
			}
		}
		return bDelResult;
	}

	/**
	 * 删除指定文件
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean deleteFile(String filePath) {
		// Returns true when the path is already gone, and false when storage is not mounted. For a
		// directory, File.delete succeeds only if it is empty.
		boolean bDelResult = false;
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(filePath);
			if (file.exists()) {
				bDelResult = file.delete();
			} else {
				bDelResult = true;
			}
		}
		return bDelResult;
	}

	/**
	 * 查询文件列表是否存在且合法
	 * 
	 * @param filePaths
	 * @return
	 */
	public static boolean fileListIsExists(String[] filePaths) {
		// Stops at the first missing path. An empty array returns true.
		boolean bExists = true;
		for (int i = 0; i < filePaths.length; i++) {
			if (!fileIsExists(filePaths[i])) {
				bExists = false;
				break;
			}
		}
		return bExists;
	}

	/**
	 * 查询文件是否存在且合法
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static boolean fileIsExists(String fullFilePath) {
		// Returns false when storage is not mounted, even if the file exists.
		boolean bExists = false;
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(fullFilePath);
			bExists = file.exists();
		}
		return bExists;
	}

	/**
	 * 查询文件是否存在且合法
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static boolean fileIsExists(String fullFilePath, long fileSize) {
		// The size comes from getFileSizeValue. Its -1 result for an unreadable file never matches
		// a non-negative expected size, so such a file counts as missing.
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(fullFilePath);
			if (file.exists() && NorbemexFileUtil.getFileSizeValue(file) == fileSize) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 建立指定文件(创建空文件)
	 * 
	 * @param dirPath
	 * @param fileName
	 */
	public static void createFile(String dirPath, String fileName, boolean reCreate) {
		// Delegates with a size of 0, which creates a plain empty file.
		createFile(dirPath, fileName, 0L, reCreate);
	}

	/**
	 * 建立指定大小的文件(创建空文件)
	 * 
	 * @param dirPath
	 * @param fileName
	 * @param fileSizeKb
	 * @param reCreate
	 */
	public static void createFile(String dirPath, String fileName, long fileSizeKb, boolean reCreate) {
		// Unlike the copy helpers, this adds the separator itself between dirPath and fileName.
		// With reCreate set, an existing file is deleted and created again. Otherwise an existing
		// file is left untouched.
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dirPath + "/" + fileName);
			if (file.exists() && reCreate) {
				file.delete();
			}
			if (!file.exists()) {
				try {
					// The size is applied only when createNewFile actually created the file.
					// fileSizeKb is passed to RandomAccessFile.setLength unchanged. Exceptions are
					// swallowed.
					if (fileSizeKb > 0) {
						if (file.createNewFile()) {
							RandomAccessFile raf = new RandomAccessFile(file, "rw");
							raf.setLength(fileSizeKb);
							raf.close();
						}
					} else {
						file.createNewFile();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 建立指定目录
	 * 
	 * @param dirPath
	 * @param reCreate
	 */
	public static void createDir(String dirPath, boolean reCreate) {
		// Creates missing folders, parents included, only when storage is mounted. With reCreate
		// set, it calls deleteFile on the path and then mkdirs.
		String sSdCard = Environment.getExternalStorageState();
		if (sSdCard.equals(Environment.MEDIA_MOUNTED)) {
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			} else {
				if (reCreate) {
					deleteFile(dirPath);
					dir.mkdirs();
				}
			}
		}
	}

	/**
	 * 返回文件大小-字节为单位
	 * 
	 * @param file
	 * @return
	 */
	public static long getFileSizeValue(File file) {
		// Returns -1 when the stream cannot be opened, for example for a missing file. Otherwise
		// it returns the count reported by available().
		long lFileSize = -1;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			lFileSize = fis.available();
			fis.close();
		} catch (Exception e) {

		}

		return lFileSize;
	}

	/**
	 * 返回文件大小-自动转换成K/M
	 * 
	 * @param file
	 * @return
	 */
	public static String getFileSizeString(File file) {
		long lFileSize = getFileSizeValue(file);
		String sFileSize = "";
		// -1 means the size could not be read; otherwise the value is formatted with
		// NorbemexAppUtil.getFormatSize.
		if (lFileSize == -1) {
			sFileSize = "未知大小";
		} else {
			sFileSize = NorbemexAppUtil.getFormatSize(lFileSize, 1);
		}
		return sFileSize;
	}

	/**
	 * 获取文件的修改时间
	 * 
	 * @param file
	 * @return
	 */
	public static String getModifyTime(File file) {
		// A missing file has lastModified 0, so the epoch is formatted and no error is raised.
		Date date = new Date(file.lastModified());
		// DateFormat.getInstance is cast to SimpleDateFormat so the fixed pattern can be applied.
		// The output uses 24-hour time in the default time zone.
		SimpleDateFormat fmt = (SimpleDateFormat) DateFormat.getInstance();
		fmt.applyPattern("yyyy-MM-dd HH:mm:ss");
		return fmt.format(date);
	}

	/**
	 * 返回URL中的文件名 例如ftp://203.0.113.10/files/test1.7z 则返回test1.7z
	 * 
	 * @return
	 */
	public static String getFileName(String fileUrl) {
		// Takes the text after the last forward slash, or after the last backslash if there is no
		// forward slash. dir/a.7z gives a.7z. A name without a separator is returned unchanged,
		// and null is returned as null.
		if (fileUrl != null) {
			int position = fileUrl.lastIndexOf("/");
			if (position == -1) {
				position = fileUrl.lastIndexOf("\\");
			}
			// When the separator is the last character, the input is returned unchanged: dir/
			// stays dir/. An empty string is also returned as it is.
			if (position < fileUrl.length() - 1) {
				fileUrl = fileUrl.substring(position + 1);
			}
		}
		return fileUrl;
	}

	/**
	 * 获取文件拓展名
	 * 
	 * @param fileName
	 * @return
	 */
	public static String getExtensionName(String fileName) {
		// a.tar.gz gives gz. A name with no dot, or ending in a dot, is returned whole and not as
		// an empty string, and null stays null.
		if (fileName != null) {
			int iDot = fileName.lastIndexOf('.');
			if (iDot > -1 && iDot < fileName.length() - 1) {
				fileName = fileName.substring(iDot + 1);
			}
		}
		return fileName;
	}

	/**
	 * 读取整个文件到内存，只适用于小文件
	 * 
	 * @return 文件内容，读取失败时为null
	 */
	public static byte[] readBytesFromFile(File file) {
		// Returns null when the file cannot be opened or read, so callers such as mergeFiles must
		// check for null.
		byte[] content = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The buffer is sized from available(), and one read call fills it.
			content = new byte[fis.available()];
			fis.read(content, 0, fis.available());
			fis.close();
		} catch (Exception e) {
		}
		return content;
	}

	/**
	 * 读取作品投票csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ArticleVoteInfo> readArticleVoteCsvInfo(String fullFilePath) {
		// Addresses the vote columns by Chinese headers such as 作品UID, 我的票数 and 能否投票. All values
		// are copied as text.
		ArrayList<ArticleVoteInfo> infoList = new ArrayList<ArticleVoteInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ArticleVoteInfo messageInfo = new ArticleVoteInfo();
						messageInfo.setUid(rfile.GetValue(i, "作品UID"));
						messageInfo.setTitle(rfile.GetValue(i, "作品标题"));
						messageInfo.setContent(rfile.GetValue(i, "作品内容"));
						messageInfo.setIcon(rfile.GetValue(i, "作品logo"));
						messageInfo.setImage(rfile.GetValue(i, "作品图像"));
						messageInfo.setTime(rfile.GetValue(i, "发布时间"));
						messageInfo.setAuthor(rfile.GetValue(i, "作品作者"));
						messageInfo.setVotes(rfile.GetValue(i, "我的票数"));
						messageInfo.setCanVote(rfile.GetValue(i, "能否投票"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 读取作品审核csv文件
	 * 
	 * @param fullFilePath
	 * @return
	 */
	public static ArrayList<ArticleExamineInfo> readArticleExamineCsvInfo(String fullFilePath) {
		// Uses the same work columns as readArticleVoteCsvInfo, plus 审核状态 in place of the vote
		// columns.
		ArrayList<ArticleExamineInfo> infoList = new ArrayList<ArticleExamineInfo>();
		String strSDState = Environment.getExternalStorageState();
		if (fullFilePath != null) {
			try {
				if (strSDState.equals(Environment.MEDIA_MOUNTED)) {
					IBXCsvFileReader rfile = new IBXCsvFileReader(fullFilePath);
					for (int i = 0; i < rfile.RecordCount(); i++) {
						ArticleExamineInfo messageInfo = new ArticleExamineInfo();
						messageInfo.setUid(rfile.GetValue(i, "作品UID"));
						messageInfo.setTitle(rfile.GetValue(i, "作品标题"));
						messageInfo.setContent(rfile.GetValue(i, "作品内容"));
						messageInfo.setIcon(rfile.GetValue(i, "作品logo"));
						messageInfo.setImage(rfile.GetValue(i, "作品图像"));
						messageInfo.setTime(rfile.GetValue(i, "发布时间"));
						messageInfo.setAuthor(rfile.GetValue(i, "作品作者"));
						messageInfo.setStateExamine(rfile.GetValue(i, "审核状态"));
						infoList.add(messageInfo);
					}
				}
			} catch (Exception e) {
			}
		}
		return infoList;
	}

	/**
	 * 合并文件，将一个小的文件合并到大的文件中
	 * 
	 * @param outFilePath
	 * @param inFilePath
	 * @return
	 */
	public static boolean mergeFiles(String outFilePath, String inFilePath) {
		// 验证参数合法性
		if (outFilePath == null || inFilePath == null) {
			return false;
		}
		try {
			// Returns false when the input file does not exist. Opening outFilePath in rw mode
			// creates it if it is absent. The input is then written after seeking to the current
			// end: a 1000-byte target with a 300-byte input gets the new bytes from offset 1000.
			File inFile = new File(inFilePath);
			if (inFile.exists()) {
				RandomAccessFile randomAccessFile = new RandomAccessFile(outFilePath, "rw");
				long fileLength = randomAccessFile.length();// 获取已有文件的总字节
				randomAccessFile.seek(fileLength);// 将指针移到文件末尾
				byte[] b = readBytesFromFile(inFile);
				// When the input cannot be read, the target is closed unchanged and the method
				// returns false.
				if (b == null) {
					randomAccessFile.close();
					return false;
				}
				randomAccessFile.write(b);
				randomAccessFile.close();
				return true;
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached when the input is missing or an IO error occurs. Both return false, and the
		// errors are only printed.
		return false;
	}
}
