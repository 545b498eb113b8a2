package com.norbemex.wisdom.study.basic.setting;

/**
 * PoPBL01Window弹出框中的一项：图标和文字
 */
public class PoPItemInfo {

	/**
	 * 图标资源ID
	 */
	private int icon;

	/**
	 * 显示文字
	 */
	private String text;

	public PoPItemInfo(int icon, String text) {
		this.icon = icon;
		this.text = text;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
