package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

/**
 * 圆形图片控件（如头像），图片按中心裁剪成圆形，外圈画一道边框
 * XML 属性：borderWidth 边框宽度、outsideColor 边框颜色
 */
public class NorbemexRadiusImageView extends ImageView {

	private int mBorderThickness;
	private int mBorderColor;

	private Paint pImage;
	private Paint pBorder;
	private Matrix mShaderMatrix;

	public NorbemexRadiusImageView(Context context) {
		super(context);
		mBorderThickness = NorbemexAppUtil.dpTopx(context, 2);
		mBorderColor = Color.WHITE;
		initRadiusImageView();
	}

	public NorbemexRadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttrs(attrs);
		initRadiusImageView();
	}

	public NorbemexRadiusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttrs(attrs);
		initRadiusImageView();
	}

	private void readAttrs(AttributeSet attrs) {
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RadiusImageview);
		mBorderThickness = typedArray.getDimensionPixelSize(R.styleable.RadiusImageview_borderWidth, NorbemexAppUtil.dpTopx(getContext(), 2));
		mBorderColor = typedArray.getColor(R.styleable.RadiusImageview_outsideColor, Color.WHITE);
		typedArray.recycle();
	}

	private void initRadiusImageView() {
		pImage = new Paint();
		pImage.setAntiAlias(true);
		pImage.setFilterBitmap(true);

		pBorder = new Paint();
		pBorder.setAntiAlias(true);
		pBorder.setStyle(Paint.Style.STROKE);

		mShaderMatrix = new Matrix();
	}

	/**
	 * 设置边框宽度（像素），0 表示不画边框
	 */
	public void setmBorderThickness(int borderThickness) {
		this.mBorderThickness = borderThickness;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int nWidth = getWidth();
		int nHeight = getHeight();
		if (drawable == null || nWidth == 0 || nHeight == 0) {
			return;
		}

		Bitmap bitmap = getBitmap(drawable, nWidth, nHeight);
		if (bitmap == null) {
			return;
		}

		float fCenterX = nWidth / 2f;
		float fCenterY = nHeight / 2f;
		float fRadius = Math.min(nWidth, nHeight) / 2f;

		// Centre-crop: the bitmap is scaled so its shorter side covers the circle's diameter, then
		// centred; e.g. a 200x100 bitmap in an 80x80 view is scaled by 0.8 and shifted left 40 px.
		float fDiameter = fRadius * 2;
		float fScale = Math.max(fDiameter / bitmap.getWidth(), fDiameter / bitmap.getHeight());
		mShaderMatrix.reset();
		mShaderMatrix.setScale(fScale, fScale);
		mShaderMatrix.postTranslate(fCenterX - bitmap.getWidth() * fScale / 2f, fCenterY - bitmap.getHeight() * fScale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		pImage.setShader(shader);

		canvas.drawCircle(fCenterX, fCenterY, fRadius - mBorderThickness, pImage);

		if (mBorderThickness > 0) {
			pBorder.setColor(mBorderColor);
			pBorder.setStrokeWidth(mBorderThickness);
			// The stroke is centred on its path, so the path runs half a border inside the edge.
			canvas.drawCircle(fCenterX, fCenterY, fRadius - mBorderThickness / 2f, pBorder);
		}
	}

	// 取出图片的位图，非位图的图片画到一张与控件同样大小的位图上
	private Bitmap getBitmap(Drawable drawable, int nWidth, int nHeight) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		int nBitmapWidth = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : nWidth;
		int nBitmapHeight = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : nHeight;
		Bitmap bitmap = Bitmap.createBitmap(nBitmapWidth, nBitmapHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, nBitmapWidth, nBitmapHeight);
		drawable.draw(canvas);
		return bitmap;
	}
}
