/*
 * An ImageSpan that draws its drawable aligned to the bottom of the line. It carries a text and a
 * selected flag that callers set and read; the span itself never uses either.
 */
package com.norbemex.wisdom.study.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class NorbemexAttachmentChip extends ImageSpan {

	private CharSequence text;
	private boolean mSelected = false;
	
	public NorbemexAttachmentChip(Drawable d, String text) {
		super(d, ALIGN_BOTTOM);
		this.text = text;
	}
	
	public void setSelected(boolean selected) {
		this.mSelected = selected;
	}
	
	public boolean isSelected(){
		return this.mSelected;
	}
	
	public CharSequence getText() {
        return text;
    }
	
}
