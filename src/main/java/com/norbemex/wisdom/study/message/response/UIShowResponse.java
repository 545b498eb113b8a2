/*
 * Holds a general CSV, a template attribute CSV and a list of template data CSV strings on top of
 * BaseResponse.
 */
package com.norbemex.wisdom.study.message.response;

import java.util.ArrayList;

public class UIShowResponse extends BaseResponse {
	private String generalCsv="";
	private String templateAttrCsv="";
	private ArrayList<String> templateDataCsvList=new ArrayList<String>();

	public String getGeneralCsv() {
		return generalCsv;
	}

	public void setGeneralCsv(String csv) {
		this.generalCsv = csv;
	}

	public String getTemplateAttrCsv() {
		return templateAttrCsv;
	}

	public void setTemplateAttrCsv(String csv) {
		this.templateAttrCsv = csv;
	}

	/**
	 * Returns the live list; addTemplateDataCsv appends to it in call order.
	 */
	public ArrayList<String> getTemplateDataCsvList() {
		return templateDataCsvList;
	}

	public void addTemplateDataCsv(String csv) {
		templateDataCsvList.add(csv);
	}

}
