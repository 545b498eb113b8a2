/*
 * Carries a general CSV, a template attribute CSV, a growing list of template data CSV strings and
 * two more single CSV strings on top of BaseResponse.
 */
package com.norbemex.wisdom.study.message.response;

import java.util.ArrayList;

public class TemplateDataCsvResponse extends BaseResponse {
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
	 * Returns the live list, not a copy, so changes the caller makes show up in this response.
	 */
	public ArrayList<String> getTemplateDataCsvList() {
		return templateDataCsvList;
	}
	/**
	 * Appends in call order with no check, so duplicates and null entries are kept.
	 */
	public void addTemplateDataCsv(String csv) {
		templateDataCsvList.add(csv);
	}

	String templateDataCsv2 = "";
	String templateDataCsv1 = "";

	public String getTemplateDataCsv2() {
		return templateDataCsv2;
	}

	public void setTemplateDataCsv2(String templateDataCsv2) {
		this.templateDataCsv2 = templateDataCsv2;
	}


	public String getTemplateDataCsv1() {
		return templateDataCsv1;
	}

	public void setTemplateDataCsv1(String templateDataCsv1) {
		this.templateDataCsv1 = templateDataCsv1;
	}

}
