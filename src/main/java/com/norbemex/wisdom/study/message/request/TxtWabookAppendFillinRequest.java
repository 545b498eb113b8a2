/*
 * Carries an exam uid and a fill-in question uid under the TxtWabookAppendFillin transaction code,
 * and writes them as two XML elements.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

public class TxtWabookAppendFillinRequest extends BaseRequest {

		private String examUid = "";
		private String fillinUid = "";
		
		public TxtWabookAppendFillinRequest() {
			setTransCode(NorbemexEnumUtil.TransCode.TxtWabookAppendFillin.toString());
		}

		@Override
		public String getExtraXMLString(Context context) {

			String sXML = "";
			// Reads through the getters rather than the fields. The fillinUid field is written
			// under the element name fillin_ques_uid, matching its accessor names rather than the
			// field name.
			sXML += "    <exam_uid>" + getExamUid() + "</exam_uid>\n";
			sXML += "    <fillin_ques_uid>" + getFillinQuesUid() + "</fillin_ques_uid>\n";
			
			return sXML;
		}

		public String getExamUid() {
			return examUid;
		}

		public void setExamUid(String examUid) {
			this.examUid = examUid;
		}

		public String getFillinQuesUid() {
			return fillinUid;
		}

		public void setFillinQuesUid(String fillinUid) {
			this.fillinUid = fillinUid;
		}

		
}
