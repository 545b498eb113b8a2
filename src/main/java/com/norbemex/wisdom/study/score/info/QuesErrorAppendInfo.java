/*
 * Builds the request that sends an exam id and a fill-in question id to the transaction set in its
 * constructor; the base request adds these fields to its XML body through getExtraXMLString.
 */
package com.norbemex.wisdom.study.score.info;

import android.content.Context;

import com.norbemex.wisdom.study.message.request.BaseRequest;

public class QuesErrorAppendInfo  extends BaseRequest{
	
	/**
	 * The "" defaults make an unset id come out as an empty element rather than the text "null".
	 */
	private String examUid = "";	 
	private String fillinUid = "";
	 
	 public QuesErrorAppendInfo()
	 {
		 setTransCode("idf_ques_score_append_into_wabook");
	 }
	 
	 @Override
		public String getExtraXMLString(Context context)
		{
			String sXML = "";
			
			// Values are placed between the tags as they are, with no escaping, in the fixed order
			// exam_uid, then fillin_ques_uid.
			sXML += "    <exam_uid>" + getExamUid() + "</exam_uid>\n";
			sXML += "    <fillin_ques_uid>" + getFillinUid() + "</fillin_ques_uid>\n";
			
			return sXML;
		}
	



	public String getExamUid() {
		return examUid;
	}




	public void setExamUid(String examUid) {
		this.examUid = examUid;
	}


	public String getFillinUid() {
		return fillinUid;
	}



	public void setFillinUid(String fillinUid) {
		this.fillinUid = fillinUid;
	}
}
