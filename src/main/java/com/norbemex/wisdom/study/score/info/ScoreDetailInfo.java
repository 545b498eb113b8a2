package com.norbemex.wisdom.study.score.info;

public class ScoreDetailInfo {
	private String rowId = "";
	private String displayMode = "";
	private String icon = "";
	private String title = "";
	private String subTitle = "";
	private String descText = "";
	private String descTextIndentMode = "";
	private String exInfo01 = "";
	private String cmd = "";
	private String action = "";
	private String actionParameter = "";

	public String getRowId() {
		return rowId;
	}

	public void setRowId(String rowId) {
		this.rowId = rowId;
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getDescText() {
		return descText;
	}

	public void setDescText(String descText) {
		this.descText = descText;
	}

	public String getDescTextIndentMode() {
		return descTextIndentMode;
	}

	public void setDescTextIndentMode(String descTextIndentMode) {
		this.descTextIndentMode = descTextIndentMode;
	}

	public String getExInfo01() {
		return exInfo01;
	}

	public void setExInfo01(String exInfo01) {
		this.exInfo01 = exInfo01;
	}

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActionParameter() {
		return actionParameter;
	}

	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}
}
