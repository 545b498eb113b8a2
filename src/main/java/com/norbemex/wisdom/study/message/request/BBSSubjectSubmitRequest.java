/*
 * Gathers a new forum post's block ID, title, body and image upload receipts, and returns them as
 * an XML fragment for the request. Every receipt must be added before getExtraXMLString is called,
 * because the list is read only when the fragment is built.
 */
package com.norbemex.wisdom.study.message.request;

import android.content.Context;

import com.norbemex.wisdom.study.message.response.UploadResultResponse;
import com.norbemex.wisdom.study.util.NorbemexEnumUtil;

import java.util.ArrayList;

public class BBSSubjectSubmitRequest extends BaseRequest {

	/**
	 * 所发表的板块ID
	 */
	private String blockId = "";
	
	/**
	 * 帖子主题
	 */
	private String title = "";
	
	/**
	 * 帖子内容
	 */
	private String content = "";
	
	/**
	 * 服务器返回的图片上传完成回执集合
	 */
	private ArrayList<UploadResultResponse> uploadResultResponseList = new ArrayList<UploadResultResponse>();
	
	/**
	 * 构造函数
	 */
	public BBSSubjectSubmitRequest() {
		
		// Fixes the transaction code at construction, so callers never set it.
		this.setTransCode(NorbemexEnumUtil.TransCode.BBSNewSubject.toString());
	}
	
	/**
	 * 获取所发表的板块ID
	 * @return 所发表的板块ID
	 */
	public String getBlockId() {
		
		return blockId;
	}
	
	/**
	 * 设置所发表的板块ID
	 * @param blockId 所发表的板块ID
	 */
	public void setBlockId(String blockId) {
		
		this.blockId = blockId;
	}
	
	/**
	 * 获取帖子主题
	 * @return 帖子主题
	 */
	public String getTitle() {
		
		return title;
	}
	
	/**
	 * 设置帖子主题
	 * @param title 帖子主题
	 */
	public void setTitle(String title) {
		
		this.title = title;
	}
	
	/**
	 * 获取帖子内容
	 * @return 帖子内容
	 */
	public String getContent() {
		
		return content;
	}
	
	/**
	 * 设置帖子内容
	 * @param content 帖子内容
	 */
	public void setContent(String content) {
		
		this.content = content;
	}
	
	/**
	 * 添加服务器返回的图片上传完成回执到集合
	 * @param uploadResultResponse 服务器返回的图片上传完成回执
	 */
	public void addUploadResultResponse(UploadResultResponse uploadResultResponse) {
		
		// Receipts keep their call order and are never removed, so adding the same receipt twice
		// renders it twice.
		this.uploadResultResponseList.add(uploadResultResponse);
	}

	/**
	 * 获取请求XML中的扩展部分
	 * @param context 当前对象
	 * @return 合成的XML字符串
	 */
	public String getExtraXMLString(Context context) {
		
		String sXML = "";
		
		// The ampersand is replaced first so that the ampersands from the later replacements are
		// not escaped again; a<b&c becomes a&lt;b&amp;c. A title set to null throws
		// NullPointerException here.
		sXML += "    <subject>" + this.title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</subject>\n";
		sXML += "    <message>" + this.content.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</message>\n";
		// The block ID is inserted without escaping.
		sXML += "    <block_id>" + this.blockId + "</block_id>\n";
		
		sXML += "    <image_list>\n";
			
		// With no receipts, the output still holds an empty image_list element pair.
		for (int i = 0; i < this.uploadResultResponseList.size(); i++) {
			
			// Image lines end without a newline, so all images share one output line.
			sXML += "        <image>";
			sXML += "            <upload_image_file>" + this.uploadResultResponseList.get(i).getFileName() + "</upload_image_file>";
			sXML += "            <upload_receipt>" + this.uploadResultResponseList.get(i).getUploadReceipt() + "</upload_receipt>";
			// Only the description is escaped; the file name and the receipt are inserted as they
			// are.
			sXML += "            <upload_image_desc>" + this.uploadResultResponseList.get(i).getFileDesc().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</upload_image_desc>";
			sXML += "        </image>";
		}
			
		sXML += "    </image_list>\n";
		
		return sXML;
	}

}
