package com.norbemex.wisdom.study.score.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norbemex.wisdom.study.campaign.article.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 进度条
 *
 */
public class NorbemexScorePOPHImage extends View{
	
	private int viewWidth;//控件的宽带
	
	private int viewHeight;//控件的高度
	
	private Context context;
	
	public ArrayList<Map<String, String>> radios = new ArrayList<Map<String, String>>();
	
	private String inround_color = "f00f0f";//用户选择的答案颜色 格式为XXXXXX
        
	public NorbemexScorePOPHImage(Context context) {
		super(context);
		this.context = context;
	}
	
	public NorbemexScorePOPHImage(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * 
	 * 加载数据
	 * 
	 * @param sRadio:格式：颜色值,百分比|颜色值,百分比;
	 * @param inRadio：格式：颜色 将指针指向此颜色
	 * @param isRight
	 */
	public void loadData(String sRadio,String inRadio,String isRight){
            // An empty string keeps the previous data. Each pipe-separated item must contain a
            // comma, or the index throws; colours are six hex digits without '#', and ratios are
            // integers.
            if(sRadio.equals("")) {
                    return;
            }
            radios.clear();

            String[] redio_parms = sRadio.split("\\|");
            String[] redio_arr;
            for(String str : redio_parms) {
                    Map<String, String> map = new HashMap<String, String>();
                    redio_arr = str.split(",");
                    map.put("color", redio_arr[0]);
                    map.put("radio", redio_arr[1]);
                    radios.add(map);
            }

            // A null or empty inRadio falls back to the first colour.
            if( inRadio == null || inRadio.equals(""))
            {
            	inround_color = radios.get(0).get("color");
            }
            else
            {
            	inround_color = inRadio;
            }
        }
        
        @Override
        @SuppressLint("DrawAllocation")
        protected void onDraw(Canvas a_Canvas)
        {
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true); //抗锯齿
            
            //将画面清空
            a_Canvas.drawColor(Color.WHITE);
          
            int i;
            float mWidth,viewRight,viewBotm;
            int tmpViewWidth,tmpViewHeight;
            float left,top;
                    
            //边距
            int radioAll = 0;
            int paddingLeft = Tools.dpToPx(8);
            int padddingTop = Tools.dpToPx(10);
            if(radios != null)
            {              
                    for(Map<String, String> map : radios)
                    {     
                            // If the ratios sum to 0, the segment widths divide by zero and become
                            // infinite or NaN.
                            radioAll += Integer.valueOf(map.get("radio"));
                    }

                    
                    // Widths are proportional to ratio over total, e.g. ratios 1 and 3 on 400 px
                    // give 100 and 300.
                    tmpViewWidth = viewWidth - (paddingLeft * 2);//宽度
                    tmpViewHeight = viewHeight;//高度

                    left = paddingLeft;
                    //绘制上面的标识
                    if( !inround_color.equals("") )
                    {
                        int triangleHeight = padddingTop;
                        int triangleWidth = paddingLeft * 2;
                        i = 0;
                        for(Map<String, String> map : radios)
                        {
                                String color = map.get("color");
                                mWidth = (Float.valueOf(map.get("radio")) * tmpViewWidth) / radioAll;

                                // If no colour matches, the pointer falls back to the last
                                // segment. It points at the segment's centre.
                                if( color.equals( inround_color ) || i == radios.size() - 1)
                                {
                                    left += mWidth/2.0f;
                                    mPaint.setColor( Color.parseColor("#" + inround_color  ));
                                    Path path1 = new Path(); 
                                    path1.moveTo(left - triangleWidth/2 , 0);
                                    path1.lineTo(left + triangleWidth/2 , 0);
                                    path1.lineTo(left, triangleHeight);
                                    path1.close(); //使这些点构成封闭的多边形 

                                    mPaint.setStyle(Paint.Style.FILL); //必须设置成FILL
                                    a_Canvas.drawPath(path1, mPaint);
                                    break;
                                }
                                left  += mWidth;
                                i++;
                        }
                    }
                    left = paddingLeft; //下面的
                    //设置矩形区域
                    top = padddingTop + Tools.dpToPx(5);
                    viewRight = tmpViewWidth  + paddingLeft;
                    viewBotm = tmpViewHeight ;
                    // The layer lets SRC_IN clip the coloured segments to the rounded grey track,
                    // which is drawn first.
                    a_Canvas.saveLayer(left, top, viewRight, viewBotm, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG); //设置多边形

                    //该色应该为#EAEAEA
                    RectF src = new RectF(left, top, viewRight, viewBotm);
                    mPaint.setColor(Color.parseColor("#EAEAEA"));
                    // A corner radius of half the height gives fully rounded ends.
                    a_Canvas.drawRoundRect(src, tmpViewHeight/2, tmpViewHeight/2, mPaint);

                    //绘制边框后，设置模式
                    PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);//关键代码 
                    mPaint.setXfermode(porterDuffXfermode);

                    for(Map<String, String> map : radios)
                    {     
                            mWidth = (Float.valueOf(map.get("radio")) * tmpViewWidth) / radioAll;//调整宽度
                            mPaint.setColor( Color.parseColor("#" + map.get("color") ));

                            a_Canvas.drawRect(left, top, left+mWidth, viewBotm, mPaint);//绘制成功的宽度

                            left  += mWidth;
                    }     
            }
        }
        
        //dip密度转化为px像数
        private int dipToPx(int dip)
        {		
                float d = context.getResources().getDisplayMetrics().density;
                return (int) (dip * d + 0.5f);
        }
        
        /**
         * calculate the view's demission
         */
        @Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			//the measureWidth is the view's real width, which you will use it in onDraw() method
			viewWidth = measureWidth(widthMeasureSpec);
			//the measuredHeight is the view's real height
			viewHeight = measureHeight(heightMeasureSpec);

			setMeasuredDimension(viewWidth, viewHeight);
		}
		
		/**
		 * Determines the width of this view
		 * @param measureSpec A measureSpec packed into an int
		 * @return The width of the view, honoring constraints from measureSpec
		 */
		private int measureWidth(int measureSpec)
		{
			int result = 0;//the result is the view's real width
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);
			if(specMode == MeasureSpec.EXACTLY)
			{
				//fill_parent or edit real value
				result = specSize;
			}
			else if(specMode == MeasureSpec.UNSPECIFIED)
			{
				// 500 px is the fallback size when the parent sets no limit. AT_MOST takes the
				// full offered size.
				result = 500;//you can set the default width
			}
			else
			{
				//other modes
				result = specSize;
				
			}
			
			return result;
		}
		
		/**
		 * Determines the height of this view
		 * @param measureSpec A measureSpec packed into an int
		 * @return The height of the view honoring constraints from measureSpec
		 */
		private int measureHeight(int measureSpec)
		{
			int result = 0;//the result is the view's real height
			int specMode = MeasureSpec.getMode(measureSpec);
			int specSize = MeasureSpec.getSize(measureSpec);
			if(specMode == MeasureSpec.EXACTLY)
			{
				//fill_parent or edit real value
				result = specSize;
			}
			else if(specMode == MeasureSpec.UNSPECIFIED)
			{
				result = 500;//you can set the default height
			}
			else
			{
				//other modes
				result = specSize;
				
			}
			
			return result;
		}
}
