package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norbemex.wisdom.study.util.NorbemexAppUtil;

/**
 * A text view that changes the size of the text shown. You have to specify the three sizes of the text.
 */
public class NorbemexChangeSizeTextView extends TextView
{

	private static float DEFAULT_MIN_TEXT_SIZE = 20f;
	private static float DEFAULT_MID_TEXT_SIZE = 22f;
	private static float DEFAULT_MAX_TEXT_SIZE = 24f;

	/**
	 * Character-count thresholds, compared with the text length in refitText.
	 */
	private float deadline1 = 6;
	private float deadline2 = 8;

	/** In sp, as refitText applies them; the setters convert from pixels. */
	private float maxTextSize;
	private float midTextSize;
	private float minTextSize;

	private Paint testPaint;

	public NorbemexChangeSizeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initialise();
	}

	/**
	 * Set the max allowed text size.
	 *
	 * @param pixels The maximum size.
	 */
	public void setMaxTextSize(int pixels)
	{
		maxTextSize = NorbemexAppUtil.pxTosp(getContext(), pixels);
	}

	/**
	 * Set the minimum allowed text size.
	 *
	 * @param pxSize The minimum size.
	 */
	public void setMinTextSize(int pxSize)
	{
		minTextSize = NorbemexAppUtil.pxTosp(getContext(), pxSize);
	}

	/**
	 * Set the medium allowed text size.
	 *
	 * @param pxSize The medium size.
	 */
	public void setMidTextSize(int pxSize)
	{
		midTextSize = NorbemexAppUtil.pxTosp(getContext(), pxSize);
	}
	
	/**
	 * Set the three sizes of the text.
	 *
	 * @param minPxSize The minimum size.
	 * @param midPxSize The medium size.
	 * @param maxPxSize The maximum size.
	 */
	public void setTextSize(int minPxSize, int midPxSize, int maxPxSize)
	{
		setMinTextSize(minPxSize);
		setMidTextSize(midPxSize);
		setMaxTextSize(maxPxSize);
	}
	
	/**
	 * The text lengths at which the text size changes.
	 *
	 * @param deadline1 If the number of characters is more than deadline1,
	 * 					the medium size is used as the text size.
	 * @param deadline2 If the number of characters is more than deadline2,
	 * 					the minimum size is used as the text size.
	 */
	public void setDeadline(int deadline1, int deadline2)
	{
		this.deadline1 = deadline1;
		this.deadline2 = deadline2;
	}

	/** Sets up the paint and the default text sizes. */
	private void initialise()
	{
		// Copy of the view's paint. Its size follows the size that was picked.
		testPaint = new Paint();
		testPaint.set(this.getPaint());

		maxTextSize = DEFAULT_MAX_TEXT_SIZE;
		minTextSize = DEFAULT_MIN_TEXT_SIZE;
		midTextSize = DEFAULT_MID_TEXT_SIZE;
	}


	/** Picks one of the three text sizes from the length of the text. */
	private void refitText(String text, int textWidth)
	{
		// Empty text keeps the current size. With the defaults, 5 characters give 24, 7 give 22
		// and 9 give 20. Exactly 6 or 8 stays in the larger band.
		if (textWidth > 0 && testPaint != null)
		{
			float trySize = maxTextSize;
			if(textWidth > deadline2) {
				trySize = minTextSize;
			} else if(textWidth > deadline1) {
				trySize = midTextSize;
			} 
			testPaint.setTextSize(trySize);
			
			// The single-argument setTextSize reads the value in sp units.
			this.setTextSize(trySize);
		}
	}
	
	/**
	 * Size changes do not refit the text; only text changes do.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after)
	{
		super.onTextChanged(text, start, before, after);
		// The number of characters, not the measured width, picks the size.
		refitText(text.toString(), text.toString().length());
	}
}
