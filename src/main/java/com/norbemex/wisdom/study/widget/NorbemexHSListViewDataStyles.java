package com.norbemex.wisdom.study.widget;

/**
 * NorbemexHSListView 中一个单元格的显示样式：文字、颜色和宽度（像素）
 */
public class NorbemexHSListViewDataStyles {

	private String text = "";
	private int color;
	private int width;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}
}
