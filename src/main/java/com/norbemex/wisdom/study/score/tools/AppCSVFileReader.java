/*
 * Converts server data into lists of model objects for score reports, micro-lesson voting, error
 * books, training answers, radar charts and account switching. Each CSV method follows the same
 * path: return an empty list for a null path, check that external storage is mounted, open the
 * file with IBXCsvFileReader, and build one model object per record index by looking up named
 * columns, appending it in file order. Exceptions are caught inside each method, so callers
 * receive whatever rows were read before a failure, possibly none, and never an exception. The one
 * XML method feeds a login reply through a SAX parser into LoginHandler and returns null on any
 * failure. No state is kept between calls; each method creates its own reader or parser.
 */
package com.norbemex.wisdom.study.score.tools;

import android.os.Environment;

import com.norbemex.wisdom.study.message.csv.IBXCsvFileReader;
import com.norbemex.wisdom.study.message.handler.LoginHandler;
import com.norbemex.wisdom.study.message.info.TrainAnswerDetailCsvInfo;
import com.norbemex.wisdom.study.message.info.TxtWabookInfo;
import com.norbemex.wisdom.study.message.info.UserAccountSwitchInfo;
import com.norbemex.wisdom.study.message.info.WeiKeRankListCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeRegionCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeSubjectCsvInfo;
import com.norbemex.wisdom.study.message.info.WeiKeVoteAreaCsvInfo;
import com.norbemex.wisdom.study.message.response.LoginResponse;
import com.norbemex.wisdom.study.score.info.ErrorBookInfo;
import com.norbemex.wisdom.study.score.info.KnowledgePointRespone;
import com.norbemex.wisdom.study.score.info.ScoreChartInfo;
import com.norbemex.wisdom.study.score.info.ScoreDetailInfo;
import com.norbemex.wisdom.study.score.info.ScoreDisCsvInfo;
import com.norbemex.wisdom.study.score.info.ScoreListInfo;
import com.norbemex.wisdom.study.score.info.ScoreQuesListInfo;
import com.norbemex.wisdom.study.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.study.score.info.ScorigTrendInfo;
import com.norbemex.wisdom.study.score.info.TQVStudentInfo;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 读csv 文件的实现
 */
public class AppCSVFileReader {
	
	/**
	 * 读validatestudent(验证学生)返回的csv文件
	 * @param sCsv ： 文件路径，须绝对路径
	 * @return TQVStudentInfo实体类的集合
	 */
	public static ArrayList<TQVStudentInfo> readTQVStudentCSVInfo (String sCsv) {
		
		// The list is created before any check, so every exit returns a non-null list that callers
		// can iterate without a null test. This covers the null path, unmounted storage and a
		// thrown exception.
		ArrayList<TQVStudentInfo> listInfo = new ArrayList<TQVStudentInfo>();
		// The storage state is read once here and compared inside the try. For any state other
		// than MEDIA_MOUNTED, the file is never opened and the empty list is returned.
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				// Constructing the reader is where the file at sCsv is opened. If that throws,
				// control jumps to the catch below and the method returns an empty list.
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				// Declared outside the loop but reassigned to a new object on every pass.
				TQVStudentInfo tQVStudent = null;
				// Records are indexed from 0 to RecordCount() - 1, and the output keeps that
				// order, so list position i holds record i of the file.
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					// A fresh object per record is required. Reusing one instance would make every
					// list entry the same object, holding the last row's values.
					tQVStudent = new TQVStudentInfo();
					// Columns are looked up by header name, not by position, so column order in
					// the file does not matter. The header text must still match these keys
					// exactly, Chinese names included.
					tQVStudent.setStuUid(fileReader.GetValue(i, "stu_uid"));
					tQVStudent.setName(fileReader.GetValue(i, "姓名"));
					tQVStudent.setHead(fileReader.GetValue(i, "头像"));
					tQVStudent.setStuNo(fileReader.GetValue(i, "学号"));
					tQVStudent.setRank(fileReader.GetValue(i, "名次"));
					tQVStudent.setScore(fileReader.GetValue(i, "分数"));
					tQVStudent.setIsRead(fileReader.GetValue(i, "已阅"));
					tQVStudent.setFillinUid(fileReader.GetValue(i, "fillin_uid"));
					tQVStudent.setCmd(fileReader.GetValue(i, "cmd"));
					tQVStudent.setAction(fileReader.GetValue(i, "action"));
					tQVStudent.setActionParameter(fileReader.GetValue(i, "action_parameter"));
					// The object is appended only after all of its setters have run, so a throw
					// during one row's lookups leaves that row out of the list.
					listInfo.add(tQVStudent);
				}
			}
		}catch (Exception e) {
		}
		// A throw partway through the loop skips the remaining records, but rows already added are
		// kept. For example, a failure on record 3 of 10 returns records 0 to 2.
		return listInfo;
	}
	
	/**
	 * 读   getMicroSchoolRankingList   csv文件
	 * @param sCsv : 文件地址，需要绝对路径
	 * @return WeiKeRankListCsvInfo实体类的集合
	 */
	public static ArrayList<WeiKeRankListCsvInfo> readWeiKeRankCsvInfo (String sCsv) {
		
		ArrayList<WeiKeRankListCsvInfo> listInfo = new ArrayList<WeiKeRankListCsvInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				// Follows the same open-and-loop pattern as readTQVStudentCSVInfo. Only the model
				// type and the column-to-setter mapping differ.
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				WeiKeRankListCsvInfo weiKeRankListInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					weiKeRankListInfo = new WeiKeRankListCsvInfo();
					// The two columns 图标 and 图像 are separate headers feeding separate setters.
					// Swapping the keys would swap the values between the icon and image fields.
					weiKeRankListInfo.setIcon(fileReader.GetValue(i, "图标"));
					weiKeRankListInfo.setWeiKeCity(fileReader.GetValue(i, "区县"));
					weiKeRankListInfo.setWeiKeGrade(fileReader.GetValue(i, "学段"));
					weiKeRankListInfo.setWeiKeDesc(fileReader.GetValue(i, "描述"));
					weiKeRankListInfo.setWeiKeHadVoted(fileReader.GetValue(i, "我已投票"));
					weiKeRankListInfo.setWeiKeImg(fileReader.GetValue(i, "图像"));
					weiKeRankListInfo.setWeiKeCanVoteAble(fileReader.GetValue(i, "能否投票"));
					weiKeRankListInfo.setWeiKeLessonUid(fileReader.GetValue(i, "lesson_uid"));
					weiKeRankListInfo.setWeiKeMyVoted(fileReader.GetValue(i, "我的票数"));
					weiKeRankListInfo.setWeiKeName(fileReader.GetValue(i, "微课名称"));
					weiKeRankListInfo.setWeiKeSchool(fileReader.GetValue(i, "学校"));
					weiKeRankListInfo.setWeiKeSubject(fileReader.GetValue(i, "科目"));
					weiKeRankListInfo.setWeiKeTeacherName(fileReader.GetValue(i, "教师"));
					weiKeRankListInfo.setWeiKeTeacherDesc(fileReader.GetValue(i, "教师简介"));
					// The 排名 column is read here for the teacher rank and again below for
					// setWeiKeRankInfo, so each row carries the same value in both fields.
					weiKeRankListInfo.setWeiKeTeacherRank(fileReader.GetValue(i, "排名"));
					weiKeRankListInfo.setWeiKeTheacherIcon(fileReader.GetValue(i, "教师头像"));
					weiKeRankListInfo.setWeiKeVideoUrl(fileReader.GetValue(i, "视频地址"));
					// 总得票数 and 我的票数 are distinct columns. Each is passed straight to its own
					// setter without any arithmetic here.
					weiKeRankListInfo.setWeiKeVoteTotal(fileReader.GetValue(i, "总得票数"));
					weiKeRankListInfo.setWeiKeRankInfo(fileReader.GetValue(i, "排名"));
					
					// Added after all nineteen setter calls have run for this row.
					listInfo.add(weiKeRankListInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getVoteSearchKeyList(返回的参赛区域)  csv 文件
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return WeiKeRegionCsvInfo实体类的集合
	 */
	public static ArrayList<WeiKeRegionCsvInfo> readWeiKeRegionCsvInfo (String sCsv) {
		
		// Same empty-list guarantee as the other readers, so a null path yields an empty region
		// list, not null.
		ArrayList<WeiKeRegionCsvInfo> listInfo = new ArrayList<WeiKeRegionCsvInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				// One reader per call. Nothing is cached, so reading the same path twice opens and
				// parses the file twice.
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				WeiKeRegionCsvInfo weiKeRegionInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					weiKeRegionInfo = new WeiKeRegionCsvInfo();
					weiKeRegionInfo.setRegionRang(fileReader.GetValue(i, "区县"));
					// 区县 and 赛区ID are stored together on one object, so the district text and its
					// ID stay paired per row.
					weiKeRegionInfo.setRegionRangId(fileReader.GetValue(i, "赛区ID"));
					
					listInfo.add(weiKeRegionInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读  getVoteSearchKeyList（返回的参赛科目）
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return WeiKeSubjectCsvInfo实体类的列表
	 */
	public static ArrayList<WeiKeSubjectCsvInfo> readWeiKeSubjectCsvInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<WeiKeSubjectCsvInfo> listInfo = new ArrayList<WeiKeSubjectCsvInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				WeiKeSubjectCsvInfo weiKeSubjectInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					weiKeSubjectInfo = new WeiKeSubjectCsvInfo();
					// Only the 科目 column is read. Each row becomes an object holding a single
					// subject value, and any other columns in the file are ignored.
					weiKeSubjectInfo.setSbujectRang(fileReader.GetValue(i, "科目"));
					
					listInfo.add(weiKeSubjectInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读  getVoteSearchKeyList（返回的参赛地区）
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return WeiKeVoteAreaCsvInfo实体类的列表
	 */
	public static ArrayList<WeiKeVoteAreaCsvInfo> readWeiKeVoteAreaCsvInfo (String sCsv) {
		
		// Same null-path and mounted-storage checks as the other readers.
		ArrayList<WeiKeVoteAreaCsvInfo> listInfo = new ArrayList<WeiKeVoteAreaCsvInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				WeiKeVoteAreaCsvInfo weiKeVoteAreaInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					weiKeVoteAreaInfo = new WeiKeVoteAreaCsvInfo();
					// Pairs 赛区ID with 赛区名称, whereas readWeiKeRegionCsvInfo pairs the same ID
					// column with 区县.
					weiKeVoteAreaInfo.setVoteArea(fileReader.GetValue(i, "赛区名称"));
					weiKeVoteAreaInfo.setVoteAreaId(fileReader.GetValue(i, "赛区ID"));
					
					listInfo.add(weiKeVoteAreaInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getPaperList
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ScoreListInfo实体类的集合
	 */
	public static ArrayList<ScoreListInfo> readScoreListCsvInfo (String sCsv) {
		
		// An empty list here can mean a null path, unmounted storage, a failed read or a file with
		// no records. Callers cannot tell these cases apart from the return value.
		ArrayList<ScoreListInfo> listInfo = new ArrayList<ScoreListInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScoreListInfo scoreListInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					scoreListInfo = new ScoreListInfo();
					// The cmd, action and action_parameter columns recur in several readers in
					// this class. They are copied through unchanged from the file.
					scoreListInfo.setAction(fileReader.GetValue(i, "action"));
					scoreListInfo.setActionParameter(fileReader.GetValue(i, "action_parameter"));
					scoreListInfo.setCmd(fileReader.GetValue(i, "cmd"));
					// Most setters on ScoreListInfo carry an e prefix (seteAveScore, seteDate and
					// so on). The header on the right, not the setter name, decides which column
					// feeds each field.
					scoreListInfo.seteAveScore(fileReader.GetValue(i, "平均分"));
					scoreListInfo.seteDate(fileReader.GetValue(i, "日期"));
					scoreListInfo.seteFillinUid(fileReader.GetValue(i, "fillin_uid"));
					scoreListInfo.seteHasRead(fileReader.GetValue(i, "已阅"));
					scoreListInfo.seteLevel(fileReader.GetValue(i, "级次"));
					scoreListInfo.seteName(fileReader.GetValue(i, "名称"));
					scoreListInfo.setePaperUid(fileReader.GetValue(i, "paper_uid"));
					scoreListInfo.seteRanking(fileReader.GetValue(i, "名次"));
					scoreListInfo.seteScore(fileReader.GetValue(i, "分数"));
					scoreListInfo.seteSubject(fileReader.GetValue(i, "科目"));
					scoreListInfo.seteUpDown(fileReader.GetValue(i, "升降"));
					scoreListInfo.setHasVideo(fileReader.GetValue(i, "精讲视频"));
					// The English header exam_type sits among Chinese headers, so the exact key
					// casing matters for the lookup.
					scoreListInfo.setExam_type(fileReader.GetValue(i, "exam_type"));
					listInfo.add(scoreListInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	
	/**
	 * 登录返回的参数
	 * @param sXMLString : xml数据内容
	 * @return LoginResponse实体类
	 */
	public static LoginResponse getLoginResponse(String sXMLString) {
		// Remains null unless parsing completes. A null sXMLString also ends here, because the
		// getBytes call throws and the outer catch swallows it.
		LoginResponse loginResponse = null;
		
		// The already-decoded string is encoded back to UTF-8 bytes and wrapped in an in-memory
		// stream, because the SAX InputSource below is built from a byte stream.
		try {
			//使用SAX解析xml数据
			InputStream inputStream = new BufferedInputStream(new ByteArrayInputStream(sXMLString.getBytes("UTF-8")));
			
			// The handler is created per call and collects values as parse events arrive. Its
			// result is read only after parse() returns.
			LoginHandler loginHandler = new LoginHandler();
			
			// A new factory and parser are built on every call, so no parser state carries over
			// from one login reply to the next.
			SAXParserFactory spf = SAXParserFactory.newInstance();

			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体；解析器不支持该特性时照常继续
			try {
				// Features must be set on the XMLReader before parse() is called, or they have no
				// effect on this parse.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			// The handler must be registered before parse(). Otherwise the parse events reach no
			// handler and getLoginResponse on it would see nothing.
			xr.setContentHandler(loginHandler);
			xr.parse(new InputSource(inputStream));
			// Called only after parse() has consumed the whole document. A parse error skips this
			// line and leaves loginResponse null.
			loginResponse = loginHandler.getLoginResponse();
		} catch (Exception e) {
		}
		
		// A null result means any step failed: encoding, parser creation or malformed XML. No
		// other detail reaches the caller.
		return loginResponse;	
	}
	
	/**
	 * 读   getPaperView   文件简报数据 csv 文件
	 * @param sCsv 文件路径 需写绝对路径
	 * @return ScoreDetailInfo实体类的集合
	 */
	public static ArrayList<ScoreDetailInfo> readScoreDetailCsvInfo (String sCsv) {
		
		// Same structure as the other CSV readers, but the headers for this file are English
		// snake_case names rather than Chinese text.
		ArrayList<ScoreDetailInfo> listInfo = new ArrayList<ScoreDetailInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScoreDetailInfo scoreDetailInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					scoreDetailInfo = new ScoreDetailInfo();
					// row_id is copied as read. No ordering or uniqueness check is applied, so
					// rows stay in file order even if IDs repeat.
					scoreDetailInfo.setRowId(fileReader.GetValue(i, "row_id"));
					scoreDetailInfo.setDisplayMode(fileReader.GetValue(i, "display_mode"));
					scoreDetailInfo.setIcon(fileReader.GetValue(i, "icon"));
					scoreDetailInfo.setTitle(fileReader.GetValue(i, "title"));
					scoreDetailInfo.setSubTitle(fileReader.GetValue(i, "sub_title"));
					scoreDetailInfo.setDescText(fileReader.GetValue(i, "desc_text"));
					// desc_text_indent_mode is a separate column from desc_text and is stored in
					// its own field.
					scoreDetailInfo.setDescTextIndentMode(fileReader.GetValue(i, "desc_text_indent_mode"));
					// Only ex_info_01 is read; any other ex_info columns present in the file are
					// ignored.
					scoreDetailInfo.setExInfo01(fileReader.GetValue(i, "ex_info_01"));
					scoreDetailInfo.setCmd(fileReader.GetValue(i, "cmd"));
					scoreDetailInfo.setAction(fileReader.GetValue(i, "action"));
					scoreDetailInfo.setActionParameter(fileReader.GetValue(i, "action_parameter"));
					
					listInfo.add(scoreDetailInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getPaperIndex 中的题目列表
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ScoreQuesListInfo实体类的列表
	 */
	public static ArrayList<ScoreQuesListInfo> readScoreQuesListCsvInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<ScoreQuesListInfo> listInfo = new ArrayList<ScoreQuesListInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScoreQuesListInfo quesListInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					quesListInfo = new ScoreQuesListInfo();
					quesListInfo.setQuesNo(fileReader.GetValue(i, "题号"));
					quesListInfo.setTitle(fileReader.GetValue(i, "标题"));
					// 满分, 分数 and 平均分 are three separate columns. Each is stored as read, with no
					// check that the score stays within the full mark.
					quesListInfo.setFullScore(fileReader.GetValue(i, "满分"));
					quesListInfo.setScore(fileReader.GetValue(i, "分数"));
					quesListInfo.setAvgScore(fileReader.GetValue(i, "平均分"));
					// The ring-chart values 外环占比 and 内环颜色 are copied as read. Any conversion to a
					// ratio or a color happens wherever these fields are used, not here.
					quesListInfo.setOutRoundArea(fileReader.GetValue(i, "外环占比"));
					quesListInfo.setInRoundColor(fileReader.GetValue(i, "内环颜色"));
					quesListInfo.setIsRight(fileReader.GetValue(i, "对错"));
					quesListInfo.setHasVideo(fileReader.GetValue(i, "精讲视频"));
					quesListInfo.setCmd(fileReader.GetValue(i, "cmd"));
					quesListInfo.setAction(fileReader.GetValue(i, "action"));
					quesListInfo.setActionParameter(fileReader.GetValue(i, "action_parameter"));
					
					listInfo.add(quesListInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getPaperIndex 中“分数分布”的列表
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ScoreDisCsvInfo实体类的列表
	 */
	public static ArrayList<ScoreDisCsvInfo> readScoreDisCsv (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<ScoreDisCsvInfo> listInfo = new ArrayList<ScoreDisCsvInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScoreDisCsvInfo scoreDisInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					scoreDisInfo = new ScoreDisCsvInfo();
					scoreDisInfo.setScoreSection(fileReader.GetValue(i, "分数段"));
					// The 人数 header maps to setpNumber. When tracing a count, search by the header
					// text rather than the setter name.
					scoreDisInfo.setpNumber(fileReader.GetValue(i, "人数"));
					scoreDisInfo.setRatio(fileReader.GetValue(i, "占比"));
					scoreDisInfo.setColor(fileReader.GetValue(i, "颜色"));
					// The lowercase English header self sits among Chinese headers and must match
					// exactly.
					scoreDisInfo.setSelf(fileReader.GetValue(i, "self"));
					
					listInfo.add(scoreDisInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getPaperIndex 中“成绩走势”的列表
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ScorigTrendInfo实体类的列表
	 */
	public static ArrayList<ScorigTrendInfo> readScoringTrendCsv (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<ScorigTrendInfo> listInfo = new ArrayList<ScorigTrendInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScorigTrendInfo scorigTrendInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					scorigTrendInfo = new ScorigTrendInfo();
					scorigTrendInfo.setDate(fileReader.GetValue(i, "日期"));
					scorigTrendInfo.setName(fileReader.GetValue(i, "名称"));
					scorigTrendInfo.setCourse(fileReader.GetValue(i, "科目"));
					scorigTrendInfo.setScore(fileReader.GetValue(i, "分数"));
					scorigTrendInfo.setAvgScore(fileReader.GetValue(i, "平均分"));
					scorigTrendInfo.setRank(fileReader.GetValue(i, "名次"));
					// The headers 升降 and 击败 map to setDeflection and setRatio. The setter names do
					// not mirror the headers, so the key strings are the reliable guide.
					scorigTrendInfo.setDeflection(fileReader.GetValue(i, "升降"));
					scorigTrendInfo.setRatio(fileReader.GetValue(i, "击败"));
					// 级次 feeds setGrade here, while readScoreListCsvInfo sends the same header to
					// seteLevel.
					scorigTrendInfo.setGrade(fileReader.GetValue(i, "级次"));
					
					listInfo.add(scorigTrendInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getPaperIndex 中“排行榜”和“班级总榜”的列表
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ScoreRankStarInfo实体类的列表
	 */
	public static ArrayList<ScoreRankStarInfo> readScoreRankStarInfoCsvInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<ScoreRankStarInfo> listInfo = new ArrayList<ScoreRankStarInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScoreRankStarInfo scoreRankStarInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					scoreRankStarInfo = new ScoreRankStarInfo();
					// Rows are kept in file order. No sorting by 名次 is done here, so the list
					// order is whatever order the file uses.
					scoreRankStarInfo.setRank(fileReader.GetValue(i, "名次"));
					scoreRankStarInfo.setHeadIcon(fileReader.GetValue(i, "头像"));
					scoreRankStarInfo.setName(fileReader.GetValue(i, "姓名"));
					scoreRankStarInfo.setScore(fileReader.GetValue(i, "分数"));
					scoreRankStarInfo.setStuNo(fileReader.GetValue(i, "学号"));
					// 升降 is read the same way as in readScoreListCsvInfo and readScoringTrendCsv,
					// but it is stored through setUpdown on this type.
					scoreRankStarInfo.setUpdown(fileReader.GetValue(i, "升降"));
					
					listInfo.add(scoreRankStarInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getPaperIndex 中“柱状图”的列表
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ScoreChartInfo实体类的列表
	 */
	public static ArrayList<ScoreChartInfo> readScoreColumnGraphCsvInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<ScoreChartInfo> listInfo = new ArrayList<ScoreChartInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScoreChartInfo scoreChartInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					scoreChartInfo = new ScoreChartInfo();
					// The chart type is a constant, so every entry in the returned list is a
					// ColumnGraph entry.
					scoreChartInfo.setChartType(NorbemexEnumUtil.ChartType.ColumnGraph);
					scoreChartInfo.setxData(fileReader.GetValue(i, "分数段"));
					scoreChartInfo.setyData(fileReader.GetValue(i, "人数"));
					// The axis names are fixed to the same header text used for the lookup. For
					// example, a row with 分数段 "90-100" and 人数 "5" yields xData "90-100", yData
					// "5", xName 分数段 and yName 人数.
					scoreChartInfo.setxName("分数段");
					scoreChartInfo.setyName("人数");
					
					listInfo.add(scoreChartInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getPaperIndex 中“折线图”的列表
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ScoreChartInfo实体类的列表
	 */
	public static ArrayList<ScoreChartInfo> readScoreLineGraphCsvInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<ScoreChartInfo> listInfo = new ArrayList<ScoreChartInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScoreChartInfo scoreChartInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					scoreChartInfo = new ScoreChartInfo();
					// Same shape as readScoreColumnGraphCsvInfo, except the type is LineGraph and
					// the axes come from 日期 and 击败.
					scoreChartInfo.setChartType(NorbemexEnumUtil.ChartType.LineGraph);
					scoreChartInfo.setxData(fileReader.GetValue(i, "日期"));
					scoreChartInfo.setyData(fileReader.GetValue(i, "击败"));
					// A row with 日期 "d1" and 击败 "80" becomes xData "d1", yData "80", with the axis
					// names set to the literal headers 日期 and 击败.
					scoreChartInfo.setxName("日期");
					scoreChartInfo.setyName("击败");
					
					listInfo.add(scoreChartInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getIDFPaperView(详情界面的简报信息)
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ScoreDetailInfo实体类的列表
	 */
	public static ArrayList<ScoreDetailInfo> readIDFScoreDetailCsvInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<ScoreDetailInfo> listInfo = new ArrayList<ScoreDetailInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				// Reads the same eleven columns into ScoreDetailInfo as readScoreDetailCsvInfo. A
				// column added to one method is not picked up by the other.
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScoreDetailInfo scoreDetailInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					scoreDetailInfo = new ScoreDetailInfo();
					scoreDetailInfo.setRowId(fileReader.GetValue(i, "row_id"));
					scoreDetailInfo.setDisplayMode(fileReader.GetValue(i, "display_mode"));
					scoreDetailInfo.setIcon(fileReader.GetValue(i, "icon"));
					scoreDetailInfo.setTitle(fileReader.GetValue(i, "title"));
					scoreDetailInfo.setSubTitle(fileReader.GetValue(i, "sub_title"));
					scoreDetailInfo.setDescText(fileReader.GetValue(i, "desc_text"));
					scoreDetailInfo.setDescTextIndentMode(fileReader.GetValue(i, "desc_text_indent_mode"));
					scoreDetailInfo.setExInfo01(fileReader.GetValue(i, "ex_info_01"));
					scoreDetailInfo.setCmd(fileReader.GetValue(i, "cmd"));
					scoreDetailInfo.setAction(fileReader.GetValue(i, "action"));
					scoreDetailInfo.setActionParameter(fileReader.GetValue(i, "action_parameter"));
					
					listInfo.add(scoreDetailInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getIDFPaperIndex(各个题目的状态信息)
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ScoreQuesListInfo实体类的列表
	 */
	public static ArrayList<ScoreQuesListInfo> readIDFScoreQuesListCsvInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<ScoreQuesListInfo> listInfo = new ArrayList<ScoreQuesListInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				// Reads the same twelve columns into ScoreQuesListInfo as
				// readScoreQuesListCsvInfo. The two mappings are separate code, so each must be
				// edited on its own.
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ScoreQuesListInfo quesListInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					quesListInfo = new ScoreQuesListInfo();
					quesListInfo.setQuesNo(fileReader.GetValue(i, "题号"));
					quesListInfo.setTitle(fileReader.GetValue(i, "标题"));
					quesListInfo.setFullScore(fileReader.GetValue(i, "满分"));
					quesListInfo.setScore(fileReader.GetValue(i, "分数"));
					quesListInfo.setAvgScore(fileReader.GetValue(i, "平均分"));
					quesListInfo.setOutRoundArea(fileReader.GetValue(i, "外环占比"));
					quesListInfo.setInRoundColor(fileReader.GetValue(i, "内环颜色"));
					quesListInfo.setIsRight(fileReader.GetValue(i, "对错"));
					quesListInfo.setHasVideo(fileReader.GetValue(i, "精讲视频"));
					quesListInfo.setCmd(fileReader.GetValue(i, "cmd"));
					quesListInfo.setAction(fileReader.GetValue(i, "action"));
					quesListInfo.setActionParameter(fileReader.GetValue(i, "action_parameter"));
					
					listInfo.add(quesListInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getWabookList(错题本)
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return ErrorBookInfo实体类的列表
	 */
	public static ArrayList<ErrorBookInfo> readErrorListInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<ErrorBookInfo> listInfo = new ArrayList<ErrorBookInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				ErrorBookInfo errorBookInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					errorBookInfo = new ErrorBookInfo();
					// Uses the same eight columns as readTxtWabookListInfo but builds
					// ErrorBookInfo objects instead of TxtWabookInfo.
					errorBookInfo.setIcon(fileReader.GetValue(i, "icon"));
					errorBookInfo.setTitle(fileReader.GetValue(i, "title"));
					// wabook_uid is copied as read. Duplicate IDs across rows produce duplicate-ID
					// entries, since nothing here filters them.
					errorBookInfo.setWabookUid(fileReader.GetValue(i, "wabook_uid"));
					errorBookInfo.setQuesBriefText(fileReader.GetValue(i, "ques_brief_text"));
					errorBookInfo.setInsertTime(fileReader.GetValue(i, "insert_time"));
					errorBookInfo.setCmd(fileReader.GetValue(i, "cmd"));
					errorBookInfo.setAction(fileReader.GetValue(i, "action"));
					errorBookInfo.setActionParameter(fileReader.GetValue(i, "action_parameter"));
					
					listInfo.add(errorBookInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getAnswer(随堂训练的答案)
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return TrainAnswerDetailCsvInfo实体类的列表
	 */
	public static ArrayList<TrainAnswerDetailCsvInfo> readTrainAnswerDetailCsvInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<TrainAnswerDetailCsvInfo> listInfo = new ArrayList<TrainAnswerDetailCsvInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				TrainAnswerDetailCsvInfo answerDetailCsvInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					answerDetailCsvInfo = new TrainAnswerDetailCsvInfo();
					// The color and text columns are stored as read. Any parsing of bar_color or
					// font_color into a color value happens elsewhere.
					answerDetailCsvInfo.setBarColor(fileReader.GetValue(i, "bar_color"));
					answerDetailCsvInfo.setBarText(fileReader.GetValue(i, "bar_text"));
					answerDetailCsvInfo.setFontColor(fileReader.GetValue(i, "font_color"));
					// The header image_url maps to setImgUrl. It is the header string that must
					// match the file.
					answerDetailCsvInfo.setImgUrl(fileReader.GetValue(i, "image_url"));
					answerDetailCsvInfo.setVideoUrl(fileReader.GetValue(i, "video_url"));
					
					listInfo.add(answerDetailCsvInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}
	
	/**
	 * 读 getWabook（错题解析）
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return TxtWabookInfo实体类的列表
	 */
	public static ArrayList<TxtWabookInfo> readTxtWabookListInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<TxtWabookInfo> listInfo = new ArrayList<TxtWabookInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				TxtWabookInfo wabookInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					wabookInfo = new TxtWabookInfo();
					// Column set and order of setter calls match readErrorListInfo, with the
					// results stored in TxtWabookInfo.
					wabookInfo.setIcon(fileReader.GetValue(i, "icon"));
					wabookInfo.setTitle(fileReader.GetValue(i, "title"));
					wabookInfo.setWabookUid(fileReader.GetValue(i, "wabook_uid"));
					wabookInfo.setQuesBriefText(fileReader.GetValue(i, "ques_brief_text"));
					wabookInfo.setInsertTime(fileReader.GetValue(i, "insert_time"));
					wabookInfo.setCmd(fileReader.GetValue(i, "cmd"));
					wabookInfo.setAction(fileReader.GetValue(i, "action"));
					wabookInfo.setActionParameter(fileReader.GetValue(i, "action_parameter"));
					
					listInfo.add(wabookInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;
	}

	/**
	 * 读 getPaperView(报告界面的雷达图信息)
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return KnowledgePointRespone 实体类的列表
	 */
	public static ArrayList<KnowledgePointRespone> readRadarInfoCsv (String sCsv) {
		

		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<KnowledgePointRespone> listInfo = new ArrayList<KnowledgePointRespone>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				KnowledgePointRespone radarInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					radarInfo = new KnowledgePointRespone();
					radarInfo.setKnowledgePiontCode(fileReader.GetValue(i, "知识点代码"));
					radarInfo.setKnowledgePiontName(fileReader.GetValue(i, "知识点名称"));
					// The 分数 column feeds setKnowledgePiontFullScore. The personal score comes
					// from the separate 个人得分 column below.
					radarInfo.setKnowledgePiontFullScore(fileReader.GetValue(i, "分数"));
					radarInfo.setKnowledgePiontAverScore(fileReader.GetValue(i, "平均分"));
					// Class and personal rates are read from two separate columns, 平均掌握率 and
					// 个人掌握率. Neither is computed here from the scores.
					radarInfo.setKnowledgePiontClassPercent(fileReader.GetValue(i, "平均掌握率"));
					radarInfo.setKnowledgePiontPesonScore(fileReader.GetValue(i, "个人得分"));
					radarInfo.setKnowledgePiontPersonPercent(fileReader.GetValue(i, "个人掌握率"));
					
					listInfo.add(radarInfo);
				}
			}
		}catch (Exception e) {
		}
		return listInfo;		
	}
	
	
	/**
	 * 读 userselect(获取用户账号切换列表信息)
	 * @param sCsv : 文件路径，需要绝对路径
	 * @return UserAccountSwitchInfo实体类的列表
	 */
	public static ArrayList<UserAccountSwitchInfo> readUserAccountSwitchInfo (String sCsv) {
		
		// Returns an empty list when sCsv is null or storage is not mounted.
		ArrayList<UserAccountSwitchInfo> listInfo = new ArrayList<UserAccountSwitchInfo>();
		String sStatus = Environment.getExternalStorageState();
		if (sCsv == null) {
			return listInfo;
		}
		try {
			if (sStatus.equals(Environment.MEDIA_MOUNTED)) {
				IBXCsvFileReader fileReader = new IBXCsvFileReader(sCsv);
				UserAccountSwitchInfo userAccountSwitchInfo = null;
				for (int i = 0; i < fileReader.RecordCount(); i++) {
					userAccountSwitchInfo = new UserAccountSwitchInfo();
					// 选择 is stored as read. Nothing here ensures that exactly one account row is
					// marked as selected.
					userAccountSwitchInfo.setSelected(fileReader.GetValue(i, "选择"));
					userAccountSwitchInfo.setUserAccount(fileReader.GetValue(i, "用户账号"));
					userAccountSwitchInfo.setUserId(fileReader.GetValue(i, "用户id"));
					userAccountSwitchInfo.setUserName(fileReader.GetValue(i, "用户姓名"));
					userAccountSwitchInfo.setUserPhoneNumber(fileReader.GetValue(i, "手机号码"));
					// 学校编号 and 学校名称 are kept on the same object, so each account's school ID and
					// name stay paired.
					userAccountSwitchInfo.setUserSchoolId(fileReader.GetValue(i, "学校编号"));
					userAccountSwitchInfo.setUserSchoolName(fileReader.GetValue(i, "学校名称"));
					
					listInfo.add(userAccountSwitchInfo);
				}
			}
		}catch (Exception e) {
		}
		// Like the other readers, the result is in file order, and it holds only the rows read
		// before any exception.
		return listInfo;
	}
}
