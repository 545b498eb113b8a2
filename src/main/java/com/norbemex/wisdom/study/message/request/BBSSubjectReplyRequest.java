package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

import java.util.ArrayList;

/**
 * Request for a new reply to a forum subject. It carries the reply text, the subject ID, and one
 * receipt for each image already uploaded.
 */
public class BBSSubjectReplyRequest extends BaseRequest {

	/**
	 * 回复的帖子ID
	 */
	private String subjectId = "";
	
	/**
	 * 回复内容
	 */
	private String content = "";
	
	/**
	 * 服务器返回的图片上传完成回执集合
	 */
	private ArrayList<UploadResultResponse> uploadResultResponseList = new ArrayList<UploadResultResponse>();
	
	/**
	 * 构造函数
	 */
	public BBSSubjectReplyRequest() {
		
		// Replies are sent with the BBSNewReply transaction code.
		this.setTransCode(NorbemexEnumUtil.TransCode.BBSNewReply.toString());
	}
	
	/**
	 * 获取回复的帖子ID
	 * @return 回复的帖子ID
	 */
	public String getSubjectId() {
		
		return subjectId;
	}
	
	/**
	 * 设置回复的帖子ID
	 * @param subjectId 回复的帖子ID
	 */
	public void setSubjectId(String subjectId) {
		
		this.subjectId = subjectId;
	}
	
	/**
	 * 获取回复内容
	 * @return 回复内容
	 */
	public String getContent() {
		
		return content;
	}
	
	/**
	 * 设置回复内容
	 * @param content 回复内容
	 */
	public void setContent(String content) {
		
		this.content = content;
	}
	
	/**
	 * 添加服务器返回的图片上传完成回执到集合
	 * @param uploadResultResponse 服务器返回的图片上传完成回执
	 */
	public void addUploadResultResponse(UploadResultResponse uploadResultResponse) {
		
		// Receipts are kept in the order they are added, and that order is the order of the image
		// entries in the XML. Duplicates are not filtered out.
		this.uploadResultResponseList.add(uploadResultResponse);
	}

	/**
	 * 获取请求XML中的扩展部分
	 * @param context 当前对象
	 * @return 合成的XML字符串
	 */
	public String getExtraXMLString(Context context) {
		
		String sXML = "";
		
		// The ampersand must be replaced first. Otherwise the ampersands introduced by the other
		// two replacements would be escaped a second time. The subject ID, the file
		// names and the receipts below are not escaped.
		sXML += "    <message>" + this.content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</message>\n";
		sXML += "    <subject_id>" + this.subjectId + "</subject_id>\n";
		
		// The image_list element is always written, and it is simply empty when no receipts were
		// added.
		sXML += "    <image_list>\n";
			
		for (int i = 0; i < this.uploadResultResponseList.size(); i++) {
			
			// Each image entry is written without a trailing newline, so all entries end up on one
			// line between the image_list tags.
			sXML += "        <image>";
			sXML += "            <upload_image_file>" + this.uploadResultResponseList.get(i).getFileName() + "</upload_image_file>";
			sXML += "            <upload_receipt>" + this.uploadResultResponseList.get(i).getUploadReceipt() + "</upload_receipt>";
			sXML += "            <upload_image_desc>" + this.uploadResultResponseList.get(i).getFileDesc().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</upload_image_desc>";
			sXML += "        </image>";
		}
			
		sXML += "    </image_list>\n";
		
		return sXML;
	}

}
