package com.norbemex.wisdom.study.message.info;

public class RankMenuCsvInfo {
	private String group = "";
	private String icon = "";
	private String title = "";
	private String sub_title = "";
	private String cmd = "";
	private String action = "";
	private String action_parameter = "";

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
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

	public String getSub_title() {
		return sub_title;
	}

	public void setSub_title(String sub_title) {
		this.sub_title = sub_title;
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

	public String getAction_parameter() {
		return action_parameter;
	}

	public void setAction_parameter(String action_parameter) {
		this.action_parameter = action_parameter;
	}
}
