/*
 * Draws a radar chart of knowledge points: a background fill, ten concentric rings with percentage
 * labels, spokes from the centre, each point's code around the edge, and a filled polygon of class
 * percentages. When viewType is 2 it also draws a polygon of personal percentages and a second key
 * row. loadData stores the list and derives the spoke angle from its size. onSizeChanged sets the
 * centre and radius, and onMeasure records the size that the colour key is placed from. The colour
 * setters only change fields that the next onDraw reads when it rebuilds the paints.
 */
package com.norbemex.wisdom.study.score.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norbemex.wisdom.study.score.info.KnowledgePointRespone;

import java.util.ArrayList;

public class RadarView extends View {

	/**
	 * Number of entries, set by loadData and used only to derive angle.
	 */
	private int count;
	/**
	 * Radians between neighbouring spokes; for example, 6 points give 2π/6 ≈ 1.047.
	 */
	private float angle;
	/**
	 * Radius of the outermost ring, which is full scale for a data point.
	 */
	private float radius;
	private ArrayList<KnowledgePointRespone> list;
	/**
	 * Percent strings are divided by this before scaling to radius, so with 100 the value "75"
	 * lands at 0.75 of radius.
	 */
	private float maxValue = 100;
	private Paint mainPaint;
	private Paint valuePaint;
	private Paint valuePaintPerson;
	private Paint textPaint;
	/**
	 * Set to half the view's width and height in onSizeChanged.
	 */
	private int centerX;

	private int centerY;
	/**
	 * Radius in pixels of the dot drawn at each data point.
	 */
	private int circlesize=5;

	/**
	 * Recorded in onMeasure so that drawExplian can anchor the key to the bottom-right corner.
	 */
	private int viewWidth;
	private int viewHeight;
	/**
	 * A value of 2 adds the personal polygon and its key row; any other value draws the class data
	 * only.
	 */
	private int viewType=1;
	private int viewBgColor=Color.parseColor("#fbf7ef");
	private int mainPaintColor=Color.parseColor("#5e7ab2");
	private int textPaintColor=Color.parseColor("#5e7ab2");
	private int valuePaintColor=Color.parseColor("#de7f22");
	private int valuePaintPersonColor=Color.parseColor("#ff33b5e5");
	/**
	 * Each constructor starts with an empty list, so a draw before loadData shows no labels or
	 * polygons.
	 */
	public RadarView(Context context) {
		super(context);
		list=new ArrayList<KnowledgePointRespone>();
	}
	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		list=new ArrayList<KnowledgePointRespone>();
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list=new ArrayList<KnowledgePointRespone>();
	}

	private void init() {
		// With 5 entries this gives 2π/5 ≈ 1.257 rad, or 72°.
		angle = (float) (Math.PI * 2 / count);
	}

	private void initPaint() {
		mainPaint = new Paint();
		mainPaint.setAntiAlias(true);
		mainPaint.setColor(Color.GRAY);
		mainPaint.setStyle(Paint.Style.STROKE);
		mainPaint.setAntiAlias(true);
		
		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(valuePaintColor);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setStrokeWidth(5);
		valuePaint.setAntiAlias(true);
		
		
		valuePaintPerson = new Paint();
		valuePaintPerson.setAntiAlias(true);
		valuePaintPerson.setColor(valuePaintPersonColor);
		valuePaintPerson.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaintPerson.setAntiAlias(true);
		valuePaintPerson.setStrokeWidth(5);
		
		textPaint = new Paint();
		textPaint.setTextSize(20);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(textPaintColor);
		textPaint.setAntiAlias(true);
	}

	/**
	 * A null argument keeps the previous list and count. Otherwise the caller's list object itself
	 * is kept, so later changes to it show on the next draw.
	 */
	public void loadData(ArrayList<KnowledgePointRespone> data) {
		if (data != null) {
			this.list = data;
			this.count = data.size();

		}
		// When this is called on the UI thread, the queued redraw runs after this method returns,
		// so init has already updated angle by then.
		postInvalidate();
		init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The integer halving happens before the 0.9 scale: for w=720 and h=480, this is 240 × 0.9
		// = 216.
		radius = Math.min(h, w) / 2 * 0.9f;
		centerX = w / 2;
		centerY = h / 2;
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Paints are rebuilt on every draw from the colours held by the setters below.
		initPaint();
		// The grid and labels are painted first so the data polygons lie over them, and the key is
		// painted last.
		canvas.drawColor(viewBgColor);
		drawPolygon(canvas);
		drawLines(canvas);
		drawText(canvas);
		drawRegion(canvas);
		if(viewType==2){
			drawRegionPerson(canvas);
		}
		drawExplian(canvas);
	}
	private void drawExplian(Canvas canvas){
		//比较容器下绘制说明文字
		if(viewType==2){
			// For a width of 500, the swatch spans x 310–340 and its label starts at 345. The
			// personal row sits 30px above the class row.
			canvas.drawRect(viewWidth-190, viewHeight-65, viewWidth-160, viewHeight-50, valuePaintPerson);
			canvas.drawText("个人", (viewWidth-160+5), viewHeight-55, textPaint);
		}
		
		canvas.drawRect(viewWidth-190, viewHeight-35, viewWidth-160, viewHeight-20, valuePaint);
		canvas.drawText(("班级"), (viewWidth-160+5), viewHeight-20, textPaint);
		
	}

	/**
	 * 绘制蜘蛛网
	 * 
	 * @param canvas
	 */
	private void drawPolygon(Canvas canvas) {
		int chazhi=1;
		// The ring spacing is radius/10, so ring i has radius r·i and stands for i·10%. Ring 10
		// meets the full radius that drawRegion uses for percent/maxValue = 1.
		float r = radius / (11-chazhi);
		
		for (int i = 1; i < 11; i++) {
			float curR = r * i;
			if (i==1||i == 5||i==10) {
				// The 10%, 50% and 100% labels sit straight above the centre, at the top of their
				// rings.
				canvas.drawText((i * 10)+"%", centerX, centerY - (i * r), textPaint);
			}
			
			// Ring 5 (50%) gets its own colour. mainPaint is replaced on each pass, so the paint
			// left by ring 10, in mainPaintColor, is the one drawLines uses.
			if (i == 5) {
				mainPaint = new Paint();
				mainPaint.setAntiAlias(true);
				mainPaint.setStyle(Paint.Style.STROKE);
				mainPaint.setAntiAlias(true);
				mainPaint.setStrokeWidth(1);
				mainPaint.setColor(Color.parseColor("#f36d32"));
			} else {
				mainPaint = new Paint();
				mainPaint.setAntiAlias(true);
				mainPaint.setColor(mainPaintColor);
				mainPaint.setStyle(Paint.Style.STROKE);
				mainPaint.setAntiAlias(true);
				mainPaint.setStrokeWidth(1);
			}
				canvas.drawCircle(centerX, centerY, curR, mainPaint);
		}
	}

	/**
	 * 绘制直线
	 * 
	 * @param canvas
	 */
	private void drawLines(Canvas canvas) {
		Path path = new Path();
		// The spokes use multiples −1 through 9 of angle. Here x = centerX + radius·sin a and y =
		// centerY − radius·cos a, so a = 0 points straight up and growing angles turn clockwise.
		for (int i = 0; i < 10+1; i++) {
			path.reset();
			path.moveTo(centerX, centerY);
			float x = (float) (centerX - radius * Math.cos(angle * (i-1)+ Math.PI / 2));
			float y = (float) (centerY - radius * Math.sin(angle * (i-1)	+ Math.PI / 2));
			path.lineTo(x, y);
			canvas.drawPath(path, mainPaint);
		}
	}

	/**
	 * 绘制文字
	 * 
	 * @param canvas
	 */
	private void drawText(Canvas canvas) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Labels are pushed half a text height beyond radius so they clear the outer ring.
		float textHeight = fm.descent - fm.ascent;
		int index=0;
		for(KnowledgePointRespone info:list){
			// The first label sits at π/2, which is the top of the chart, and nowAngle runs up to
			// just under π/2 + 2π.
			float nowAngle = (float) (angle*index+Math.PI / 2);
			float cos = (float) Math.cos(nowAngle);
			float sin = (float) Math.sin(nowAngle);
			float x = centerX - (radius + textHeight / 2) * cos;
			float y = centerY - (radius + textHeight / 2) * sin;
			
			String title=info.getKnowledgePiontCode();
			
			// Only the last branch shifts text left by its width, so the text ends at the anchor.
			// With 4 points, only index 3 takes that branch: at nowAngle 2π it sits on the left
			// side.
			if (nowAngle <= (float) (Math.PI / 2)) {
				canvas.drawText(title, x, y, textPaint);
			} else if (nowAngle <= (float) Math.PI) {
				canvas.drawText(title, x, y, textPaint);
			} else if (nowAngle <= (float) (Math.PI * 3 / 2)) {
				canvas.drawText(title, x, y, textPaint);
			} else {
				float dis = textPaint.measureText(title);
				canvas.drawText(title, x - dis, y, textPaint);
			}
			index++;
		}
	}

	/**
	 * 绘制区域
	 * 
	 * @param canvas
	 */
	private void drawRegion(Canvas canvas){
		Path path = new Path();
        // The dots and outline are drawn opaque, and the fill is drawn afterwards at alpha 70.
        valuePaint.setAlpha(255);
		int index=0;
		for(KnowledgePointRespone info:list){
			String knowledgePiontClassPercent = info.getKnowledgePiontClassPercent();
			// Entries with an empty class percent are skipped but still advance index, so each
			// point stays on its own spoke. A null or non-numeric value throws.
			if(!knowledgePiontClassPercent.equals("")){
				// A value of "80" with maxValue 100 gives 0.8, which places the point at
				// 0.8·radius on spoke index.
				double percent=Double.parseDouble(knowledgePiontClassPercent)/maxValue;
				float x = (float) (centerX - radius * Math.cos(angle * index	+ Math.PI / 2) * percent);
				float y = (float) (centerY - radius * Math.sin(angle * index + Math.PI / 2) * percent);
				// The first non-skipped entry starts the path, and it closes only if the last list
				// entry has a value. Otherwise the stroked outline lacks a closing edge, while the
				// fill still closes implicitly.
				if (path.isEmpty()) {
					path.moveTo(x, y);
				} else if(index==list.size()-1){
					path.lineTo(x, y);
					path.close();
				}else{
					path.lineTo(x, y);
				}
				canvas.drawCircle(x, y, circlesize, valuePaint);
			}
			index++;
		}
        // The outline is stroked at full alpha first, then the same path is filled translucently
        // over it.
        valuePaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, valuePaint);
        valuePaint.setAlpha(70);
        valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawPath(path, valuePaint); 
	}
	
	
	
	/**
	 * 绘制区域
	 * 
	 * @param canvas
	 */
	private void drawRegionPerson(Canvas canvas){
		// Mirrors drawRegion, but uses the personal percent and valuePaintPerson; it is called
		// after drawRegion so it lies on top.
		Path path = new Path();
		valuePaintPerson.setAlpha(255);
		int index=0;
		for(KnowledgePointRespone info:list){
			String knowledgePiontPersonPercent = info.getKnowledgePiontPersonPercent();
			// As in drawRegion, index advances even for skipped entries, so each point stays on
			// its own spoke.
			if(!knowledgePiontPersonPercent.equals("")){
				double percent=Double.parseDouble(knowledgePiontPersonPercent)/maxValue;
				float x = (float) (centerX - radius * Math.cos(angle * index	+ Math.PI / 2) * percent);
				float y = (float) (centerY - radius * Math.sin(angle * index + Math.PI / 2) * percent);
				if (path.isEmpty()) {
					path.moveTo(x, y);
				} else if(index==list.size()-1){
					path.lineTo(x, y);
					path.close();
				}else{

					path.lineTo(x, y);
				}
				canvas.drawCircle(x, y, circlesize, valuePaintPerson);
			}
			index++;
		}
		valuePaintPerson.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, valuePaintPerson);
		valuePaintPerson.setAlpha(70);
		valuePaintPerson.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, valuePaintPerson); 
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		return super.onTouchEvent(event);
	}

	/**
	 * Changing maxValue rescales the polygons on the next draw, but the ring labels stay 10%, 50%
	 * and 100%. setMaxValue does not request a redraw.
	 */
	public float getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}


	/**
	 * None of these setters invalidates; the new colour appears on the next onDraw, when initPaint
	 * and drawPolygon read the fields.
	 */
	public void setMainPaintColor(int color){
		mainPaintColor = color;
	}
	public void setTextPaintColor(int color){
		textPaintColor = color;
	}
	public void setValuePaintColor(int color){
		valuePaintColor = color;
	}
	public void setValuePaintPersonColor(int color){
		valuePaintPersonColor = color;
	}
	/**
	 * Unlike setViewBgColor, this only stores the colour without queuing a redraw.
	 */
	public void setBGColor(int color){
		this.viewBgColor = color;
	}
	public void setCircleSize(int size){
		circlesize=size;
	}

	public void setViewType(int type) {
		this.viewType=type;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both AT_MOST and EXACTLY take the full spec size, while UNSPECIFIED falls back to 500px.
		viewWidth = this.measureWidth(widthMeasureSpec);
		viewHeight = this.measureHeight(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	/**
	 * Determines the width of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The width of the view, honoring constraints from measureSpec
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 500;
		}
		return result;
	}

	/**
	 * Determines the height of this view
	 * 
	 * @param measureSpec
	 *            A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 500;
		}
		return result;
	}
	public void setViewBgColor(int color) {
		this.viewBgColor=color;
		postInvalidate();
	}
	
	
	
}
