/*
 * Holds the app's custom dialogs as static nested classes, each inflating its own layout in
 * onCreate and finding its views there. Most follow one pattern: a setter stores a value or
 * listener in a field and also applies it to the view if that view already exists, and onCreate
 * replays the stored fields, so setup works before or after show(). Window width, and sometimes
 * height, comes from the screen metrics of the owning Activity, so those dialogs need an Activity
 * as their Context. A few run background timers that reveal a close button, dismiss the dialog or
 * update a label on the main thread.
 */
package com.norbemex.wisdom.study.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.tool.common.CommonWebViewActivity;
import com.norbemex.wisdom.study.widget.NorbemexImageView;
import com.norbemex.wisdom.study.widget.NorbemexListView;
import com.norbemex.wisdom.study.widget.NorbemexListViewAdapter;
import com.norbemex.wisdom.study.widget.NorbemexPagerAdapter;
import com.norbemex.wisdom.study.widget.NorbemexProgressBar;
import com.norbemex.wisdom.study.widget.NorbemexViewPager;
import com.norbemex.wisdom.study.widget.NorbemexWebView;
import com.norbemex.wisdom.study.widget.NorbemexWheelViewHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Has no fields or methods of its own and serves only as the enclosing namespace, so callers write
 * new DialogUtil.ConfirmDialog(activity) and so on; each nested dialog keeps its own state.
 */
public class DialogUtil {
	// 应用内图片查看器
    public static class AppImageDialog extends AlertDialog {
    	/**
    	 * Used to create the dot ImageViews and to convert dp to pixels; in onCreate it is cast to
    	 * Activity to read screen metrics, so a non-Activity Context fails there with
    	 * ClassCastException.
    	 */
    	private Context mContext = null;
    	
    	private NorbemexViewPager viewPager;
        private NorbemexPagerAdapter adapterPage;
        private LinearLayout lyPage;
        
        /**
         * The pages to display. If set before show(), onCreate builds the pager from it; if set
         * afterwards, setViewList rebuilds the adapter and dots at once. A null list leaves the
         * pager empty.
         */
        private ArrayList<View> viewList;
        
    	public AppImageDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public AppImageDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public AppImageDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	  	
    	/**
    	 * Inflates the layout, wires the pager when a view list is already present, builds one dot
    	 * per page, and then sizes and centers the window relative to the screen.
    	 */
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.app_image_dialog);
            
            viewPager = (NorbemexViewPager)findViewById(R.id.viewPager);
        	lyPage = (LinearLayout)findViewById(R.id.lyPage);
        	
        	// Without a list the pager and dot row are left as the layout defines them until
        	// setViewList supplies pages.
        	if (viewList != null) {
        		// A fresh adapter is built over the caller's list object itself, so each call that
        		// sets pages creates a new adapter rather than updating the old one.
        		adapterPage = new NorbemexPagerAdapter(viewList, false);
        		
        		viewPager.setAdapter(adapterPage);       		
            
        		// The listener repaints the dots on each page change by index, which only works
        		// while dot i in lyPage corresponds to page i of the adapter.
        		viewPager.setOnPageChangeListener(new NorbemexOnPageChangeListener());
        		
        		// Clears dots left from an earlier list so the number of dots always equals the
        		// current number of pages.
        		lyPage.removeAllViews();
        		
        		// With zero or one page there is nothing to swipe to, so the dot row is removed
        		// from layout and sliding is turned off on the pager; with two or more, one dot is
        		// made per page.
        		if (adapterPage.getItemCount() <= 1) {
        			lyPage.setVisibility(View.GONE);
                
        			viewPager.setCanSlide(false);	    			
        		} else {
        			// Each dot is 8dp square with 3dp of margin on both sides, so it uses 14dp of
        			// row width; five pages therefore need 70dp of row width for their dots.
        			for (int i = 0; i < viewList.size(); i++) {
        				ImageView imageNumber = new ImageView(mContext);
        				LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(NorbemexAppUtil.dpTopx(mContext, 8), NorbemexAppUtil.dpTopx(mContext, 8));
        				lpNumber.setMargins(NorbemexAppUtil.dpTopx(mContext, 3), 0, NorbemexAppUtil.dpTopx(mContext, 3), 0);
        				imageNumber.setLayoutParams(lpNumber);
                    
        				// The pager opens on page 0 after setAdapter, so only the first dot starts
        				// in the highlighted state; onPageSelected takes over from the first page
        				// change.
        				if (i == 0) {
        					imageNumber.setImageResource(R.drawable.page_current);                    	
        				} else {
        					imageNumber.setImageResource(R.drawable.page_normal);
        				}
        				
        				lyPage.addView(imageNumber);
        			}
        		}
        	}
            
            // 设置大小和形状
            Window window = getWindow();	    	
	        // The window attributes object is edited in place; only width, height and gravity are
	        // changed, other attributes stay as the theme set them.
	        WindowManager.LayoutParams lp = window.getAttributes();
	        
	        DisplayMetrics dm = new DisplayMetrics();
	        
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
	        // Multiplying before dividing keeps the truncation to the last step: a 1080x1920
	        // screen gives 1080*4/5 = 864 pixels wide and 1920*2/3 = 1280 pixels high.
	        lp.width = dm.widthPixels * 4 / 5;
	        lp.height = dm.heightPixels * 2 / 3;
	        
	        window.setGravity(Gravity.CENTER);
    	}
    	
    	/**
    	 * Always stores the list; the rebuild below runs only once onCreate has created the pager,
    	 * so before show() this is just a deferred setter.
    	 */
    	public void setViewList(ArrayList<View> viewList) {
    		this.viewList = viewList;
    		
    		if (viewPager != null && this.viewList != null) {
        		adapterPage = new NorbemexPagerAdapter(this.viewList, false);
        		
        		viewPager.setAdapter(adapterPage);
        		
        		viewPager.setOnPageChangeListener(new NorbemexOnPageChangeListener());

        		lyPage.removeAllViews();
            
	            if (adapterPage.getItemCount() <= 1) {
	            	lyPage.setVisibility(View.GONE);
	                
	            	viewPager.setCanSlide(false);
	            } else {
	            	// Visibility and sliding are set back explicitly here because an earlier
	            	// single-page list may have hidden the dots and locked the pager on this same
	            	// dialog.
	            	lyPage.setVisibility(View.VISIBLE);
	            	
	            	viewPager.setCanSlide(true);
	            	
	            	for (int i = 0; i < this.viewList.size(); i++) {
	            		ImageView imageNumber = new ImageView(mContext);
	            		LinearLayout.LayoutParams lpNumber = new LinearLayout.LayoutParams(NorbemexAppUtil.dpTopx(mContext, 8), NorbemexAppUtil.dpTopx(mContext, 8));
	            		lpNumber.setMargins(NorbemexAppUtil.dpTopx(mContext, 3), 0, NorbemexAppUtil.dpTopx(mContext, 3), 0);
	            		imageNumber.setLayoutParams(lpNumber);
		                
	            		if (i == 0) {
	            			imageNumber.setImageResource(R.drawable.page_current);                    	
	            		} else {
	            			imageNumber.setImageResource(R.drawable.page_normal);
	            		}
		                
	            		lyPage.addView(imageNumber);
	            	}
	            }
        	}
    	}
    	
    	// Viewpager页数改变监听类
        private class NorbemexOnPageChangeListener implements ViewPager.OnPageChangeListener {
        	/**
        	 * Scroll offsets are not needed for the dots, which change only when a page becomes
        	 * selected, so this callback is left empty.
        	 */
        	public void onPageScrolled(int position, float
                    positionOffset, int positionOffsetPixels) {
        		
        	}
        	
        	/**
        	 * Walks every dot child and highlights only the one whose index equals the selected
        	 * position; selecting page 2 of 4 highlights dot 2 and draws dots 0, 1 and 3 as
        	 * normal.
        	 */
        	public void onPageSelected(int position) {
        		// lyPage is null until onCreate has run, so a page event arriving before that is
        		// ignored.
        		if (lyPage != null) {
        			for (int i = 0; i < lyPage.getChildCount(); i++){        			
            			ImageView imgPage = (ImageView)lyPage.getChildAt(i);

            			if (position == i) {
            				imgPage.setImageResource(R.drawable.page_current);
            			} else {
            				imgPage.setImageResource(R.drawable.page_normal);
            			}
            		}
        		}        		
        	}
            
            public void onPageScrollStateChanged(int arg0) {
            	
            }
        }
    }
    
    // 公用提示框
    public static class CommonDialog extends AlertDialog {
    	/**
    	 * The constructors cast the Context at once, so a non-Activity Context fails at
    	 * construction. The activity is used for screen metrics, for a dimension resource, and for
    	 * finishing or starting activities.
    	 */
    	private Activity activity;
    	
    	private TextView txtTitle;
    	private TextView txtMessage;
    	private Button btnAction1;
    	private Button btnAction2;

    	public CommonDialog(Context context) {
    		super(context);
    		activity = (Activity)context;
    	}
    	
    	public CommonDialog(Context context, int theme) {
    		super(context, theme);
    		activity = (Activity)context;
    	} 
	
    	public CommonDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		activity = (Activity)context;
    	}
    	    	  	
    	/**
    	 * Only finds the views and sizes the window; no text is applied here, so content must be
    	 * set through setCommonDialog after the dialog has been shown.
    	 */
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
    		setContentView(R.layout.common_dialog);
        
    		txtTitle = (TextView)findViewById(R.id.txtTitle);
    		txtMessage = (TextView)findViewById(R.id.txtMessage);
    		btnAction1 = (Button)findViewById(R.id.btnAction1);
    		btnAction2 = (Button)findViewById(R.id.btnAction2);
        
    		// 设置显示模式
    		Window window = getWindow();
    		WindowManager.LayoutParams lp = window.getAttributes();
        
    		DisplayMetrics dm = new DisplayMetrics();
	        
    		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
    		// Only the width is fixed, four fifths of the screen; the height follows the layout's
    		// own measurement.
    		lp.width = dm.widthPixels * 4 / 5;
        
    		window.setGravity(Gravity.CENTER);
    	}
    	
    	// 设置Dialog内容
    	public void setCommonDialog(String title, String message, String buttonText1, String buttonAction1, String buttonParam1) {
    		// Texts are not kept in fields, so a call made before show() finds every view null and
    		// changes nothing. Every string goes through Html.fromHtml, so tags such as <b> or
    		// <br> render as formatting.
    		if (txtTitle != null) {
	        	txtTitle.setText(Html.fromHtml(title));
	        }
        
    		if (txtMessage != null) {
    			txtMessage.setText(Html.fromHtml(message));
    		}
        
    		if (btnAction1 != null) {
    			btnAction1.setText(Html.fromHtml(buttonText1));
            
    			// The listener captures the action keyword and parameter given now; for example
    			// ("close", anything) only dismisses the dialog when the button is clicked.
    			btnAction1.setOnClickListener(new ActionOnClickListener(buttonAction1, buttonParam1));
            
    			// The cast requires the button's parent in the layout to be a LinearLayout. With a
    			// single button its right margin is set to zero; the two-button overload instead
    			// sets a half margin to keep a gap before the second button.
    			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)btnAction1.getLayoutParams();
    			lp.rightMargin = 0;
            
    			btnAction1.setLayoutParams(lp);
    		}
        	
    		if (btnAction2 != null) {
    			// The second button is removed from layout entirely, so the first one can take the
    			// row by itself.
    			btnAction2.setVisibility(View.GONE);
    		}
    	}
    	
    	/**
    	 * Two-button form of the same setup: both buttons get their own text, action keyword and
    	 * parameter.
    	 */
    	public void setCommonDialog(String title, String message, String buttonText1, String buttonAction1, String buttonParam1, String buttonText2, String buttonAction2, String buttonParam2) {
    		if (txtTitle != null) {
    			txtTitle.setText(Html.fromHtml(title));
    		}
        
    		if (txtMessage != null) {
    			txtMessage.setText(Html.fromHtml(message));
    		}
        
    		if (btnAction1 != null) {
    			btnAction1.setText(Html.fromHtml(buttonText1));
            
    			btnAction1.setOnClickListener(new ActionOnClickListener(buttonAction1, buttonParam1));
            
    			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)btnAction1.getLayoutParams();
    			// getDimensionPixelSize converts the dimension resource to whole pixels, which
    			// becomes the spacing between the two buttons in the row.
    			lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.ListViewHalfMargin);
            
    			btnAction1.setLayoutParams(lp);
    		}
        
    		if (btnAction2 != null) {
    			btnAction2.setText(Html.fromHtml(buttonText2));
            
    			btnAction2.setOnClickListener(new ActionOnClickListener(buttonAction2, buttonParam2));
            
    			// Made visible again explicitly because an earlier one-button call on this same
    			// dialog may have set it to GONE.
    			btnAction2.setVisibility(View.VISIBLE);
    		}
    	}
        
    	// 按钮类型
    	// 1、关闭Dialog，close
        // 2、返回上一页面，并关闭Dialog，back
        // 3、打开一个URL，open_url  
        private class ActionOnClickListener implements View.OnClickListener {
        	/**
        	 * Compared with equals in onClick, so it must not be null; a keyword other than the
        	 * three handled makes the click do nothing.
        	 */
        	private String action;
        	private String param;
        	
        	public ActionOnClickListener(String action, String param) {
        		this.action = action;
        		this.param = param;
        	}
        	
        	public void onClick(View v) {
        		// Chooses the behavior by keyword: close only dismisses; back dismisses and may
        		// finish the Activity; open_url may finish the Activity and then opens a web page.
        		if (action.equals("close")) {
        			// 关闭dialog
        			CommonDialog.this.dismiss();
        			
        		} else if (action.equals("back")) {
        			// 返回上一页面
        			CommonDialog.this.dismiss();
        			
        			if (activity != null) {
        				try {
        					// The Activity is finished only when ActivityUtil counts more than one
        					// Activity, so a single remaining screen is kept open; any exception
        					// here is caught and ignored.
        					if (ActivityUtil.getInstance().getActivityCount() > 1) {
        						activity.finish();
        					}
        				} catch (Exception ex) {
        					
        				}
        			}
        			
        		} else if (action.equals("open_url")) {
        			// This branch does not call dismiss; under the same more-than-one rule it may
        			// finish the current Activity, then starts CommonWebViewActivity with param in
        			// the weburl extra, and exceptions are swallowed.
        			if (activity != null) {
        				try {
        					if (ActivityUtil.getInstance().getActivityCount() > 1) {
        						activity.finish();
        					}
        					
        					// The Intent is built from the activity that created the dialog, so
        					// that activity serves as the starting point even if it was just told
        					// to finish.
        					Intent browser = new Intent(activity, CommonWebViewActivity.class);
        					browser.putExtra("weburl", param);
                        
        					activity.startActivity(browser);
        				} catch (Exception ex) {
        					
        				}
        			}
        		}
        	}
        	
        }
    }
    
    // 确认自定义弹出框
    public static class ConfirmDialog extends AlertDialog {
       	/**
       	 * An empty string means keep the text defined in the layout. These values must not be null
       	 * when onCreate runs, because equals is called on them there.
       	 */
       	private String title = "";
    	private String message = "";
    	
    	private View.OnClickListener mOkClickListener = null;
    	private View.OnClickListener mCancelClickListener = null;
    	
    	private Context mContext = null;
    	private TextView txtTitle;
    	private TextView txtMessage;
    	private Button btnOk;
    	private Button btnCancel;
    	
    	public ConfirmDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public ConfirmDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public ConfirmDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.confirm_dialog);
            
            txtTitle = (TextView)findViewById(R.id.txtTitle);
            // The title is applied only when one was stored; otherwise the layout's default title
            // text remains.
            if (!title.equals("")) {
                txtTitle.setText(title);
            }

            txtMessage = (TextView)findViewById(R.id.txtMessage);
            if (!message.equals("")) {
                txtMessage.setText(message);
            }
            
            btnOk = (Button)findViewById(R.id.btnOk);
            // The stored listener, possibly still null, is attached as is; with null the button
            // responds to no handler until a listener is set.
            btnOk.setOnClickListener(mOkClickListener);
            
            btnCancel = (Button)findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(mCancelClickListener);
            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            // Width is four fifths of the screen, for example 864 pixels on a 1080-pixel display;
            // height is left to the layout.
            lp.width = dm.widthPixels * 4 / 5;
            
	        window.setGravity(Gravity.CENTER);
    	}
    	
    	/**
    	 * Overloads Dialog.setTitle(CharSequence) for String arguments and writes into the
    	 * layout's txtTitle view rather than the window's own title.
    	 */
    	public void setTitle(String title) {
    		this.title = title;
    		
    		if (txtTitle != null) {
    			txtTitle.setText(title);
    		}
    	}
    	
    	public void setMessage(String message) {
    		this.message = message;
    		
    		if (txtMessage != null) {
    			txtMessage.setText(message);
    		}
    	}
    	
    	/**
    	 * Works in either order relative to show(): the listener is stored for onCreate and
    	 * attached at once if the button already exists.
    	 */
    	public void setOkClickListener(View.OnClickListener listener) {
    		mOkClickListener = listener;
    		
    		if (btnOk != null) {
    			btnOk.setOnClickListener(mOkClickListener);
    		}
    	}
    	
    	public void setCancelClickListener(View.OnClickListener listener) {
    		mCancelClickListener = listener;
    		
    		if (btnCancel != null) {
    			btnCancel.setOnClickListener(mCancelClickListener);
    		}
    	}
    }
 
    // 弹出框
    public static class TipDialog extends AlertDialog {
       	private String title = "";
    	private String message = "";
    	
    	private View.OnClickListener mOkClickListener = null;
    	
    	private Context mContext = null;
    	private TextView txtTitle;
    	private TextView txtMessage;
    	private Button btnOk;
    	
    	public TipDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public TipDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public TipDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.tip_dialog);
            
            txtTitle = (TextView)findViewById(R.id.txtTitle);
            if (!title.equals("")) {
                txtTitle.setText(title);
            }

            txtMessage = (TextView)findViewById(R.id.txtMessage);
            if (!message.equals("")) {
                // Only the message goes through Html.fromHtml here; the title above is set as
                // plain text.
                txtMessage.setText(Html.fromHtml(message));
            }
            
            btnOk = (Button)findViewById(R.id.btnOk);
            btnOk.setOnClickListener(mOkClickListener);

            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels * 4 / 5;
            
	        window.setGravity(Gravity.CENTER);
    	}
    	
    	public void setTitle(String title) {
    		this.title = title;
    		
    		if (txtTitle != null) {
    			txtTitle.setText(title);
    		}
    	}
    	
    	/**
    	 * Returns the stored raw string, markup included, not the rendered text held by the
    	 * TextView.
    	 */
    	public String getMessage() {
    		return message;
    	}
    	
    	public void setMessage(String message) {
    		this.message = message;
    		
    		if (txtMessage != null) {
    			txtMessage.setText(Html.fromHtml(message));
    		}
    	}
    	
    	
    	/**
    	 * Stored for onCreate and applied directly to the OK button when it already exists, so
    	 * order relative to show() does not matter.
    	 */
    	public void setOkClickListener(View.OnClickListener listener) {
    		mOkClickListener = listener;
    		
    		if (btnOk != null) {
    			btnOk.setOnClickListener(mOkClickListener);
    		}
    	}
    	
    }
    
    
    // 系统升级对话框
    public static class UpgradeDialog extends AlertDialog {	

    	private NorbemexProgressBar pbDownloadProgress;
    	private Button btnOk;
    	private Button btnCancel;
    	private TextView txtUpgradeDetail;
    	
    	private View.OnClickListener mOkClickListener = null;
    	private View.OnClickListener mCancelClickListener = null;
    	
    	/**
    	 * An empty label string means keep the layout's default text for that button; the detail
    	 * text is applied even when empty.
    	 */
    	private String mUpgradeDetail = "";
    	private String mOkButtonText = "";
    	private String mCancelButtonText = "";
    	private String mProgressText = "";
    	
    	/**
    	 * The progress bar starts hidden; callers reveal it through setProgressBarVisibility,
    	 * passing View constants such as View.VISIBLE.
    	 */
    	private int mVisible = View.GONE;
    	private int mProgress = 0;
    	/**
    	 * Holds the maximum given before the bar exists; getProgressMax returns it only until
    	 * onCreate has created the bar.
    	 */
    	private int mProgressMax = 0;
    	/**
    	 * Enabled state of the cancel button, kept across onCreate so it can be disabled before
    	 * the dialog is shown, for example while a download is in progress.
    	 */
    	private boolean mEnabled = true;
    	
    	private Context mContext;
    	
    	public UpgradeDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public UpgradeDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public UpgradeDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.upgrade_dialog);
            
            // The OK role is played by the btnDownloadNow view and the cancel role by
            // btnDealLater.
            btnOk = (Button)findViewById(R.id.btnDownloadNow);
            btnOk.setOnClickListener(mOkClickListener);
            
            if (!mOkButtonText.equals("")) {
            	btnOk.setText(mOkButtonText);
            }

            btnCancel = (Button)findViewById(R.id.btnDealLater);
            if (!mCancelButtonText.equals("")) {
        		btnCancel.setText(mCancelButtonText);
        	}
            btnCancel.setOnClickListener(mCancelClickListener);
        	// The enabled state is applied after the listener, so a disabled cancel button still
        	// keeps its listener for when it is enabled again.
        	btnCancel.setEnabled(mEnabled);
            
            txtUpgradeDetail = (TextView)findViewById(R.id.txtUpgradeDetail);
            // Always set, even when empty, and rendered as HTML, so detail text can carry line
            // breaks or emphasis tags.
            txtUpgradeDetail.setText(Html.fromHtml(mUpgradeDetail));
            
            pbDownloadProgress = (NorbemexProgressBar)findViewById(R.id.pbDownloadProgress);
            // Visibility, text and progress are replayed in this order from the stored fields, so
            // values set before show() appear as soon as the dialog opens.
            pbDownloadProgress.setVisibility(mVisible);
            pbDownloadProgress.setText(mProgressText);
            pbDownloadProgress.setProgress(mProgress);
            
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels * 4 / 5;
            // Two thirds of the screen height, for example 1920*2/3 = 1280 pixels, with the width
            // at four fifths.
            lp.height = dm.heightPixels * 2 / 3;
	        
	        window.setGravity(Gravity.CENTER);
    	}
    	  	
    	public void setUpgradeDetail(String detail) {
    		mUpgradeDetail= detail;
    		
    		if (txtUpgradeDetail != null) {
                txtUpgradeDetail.setText(Html.fromHtml(mUpgradeDetail));
            }
    	}
    	
    	public void setProgressBarVisibility(int visible) {
    		mVisible = visible;
    		
    		if (pbDownloadProgress != null) {
    			pbDownloadProgress.setVisibility(mVisible);
    		}
    	}
    	
    	public void setProgressText(String text) {
    		mProgressText = text;
    		
    		if (pbDownloadProgress != null) {
    			pbDownloadProgress.setText(mProgressText);
    		}
    	}
    	
    	/**
    	 * Stores the value and forwards it to the bar when it exists; the value is passed through
    	 * without any range check here.
    	 */
    	public void setProgress(int progress) {
    		mProgress = progress;
    		
    		if (pbDownloadProgress != null) {
    			pbDownloadProgress.setProgress(mProgress);
    		}
    	}
    	
    	/**
    	 * Before onCreate this returns the last value given to setProgressMax, 0 by default;
    	 * afterwards it reads the maximum the bar itself holds.
    	 */
    	public int getProgressMax() {
    		if (pbDownloadProgress != null) {
    			return pbDownloadProgress.getMax();
    		} else {
    			return mProgressMax;
    		}
    	}
    	
    	/**
    	 * Stores the maximum and forwards it to the bar if present.
    	 */
    	public void setProgressMax(int max) {
    		mProgressMax = max;
    		
    		if (pbDownloadProgress != null) {
    			pbDownloadProgress.setMax(mProgressMax);
    		}
    	}
    	
    	/**
    	 * Reads the label the button actually shows, so before onCreate it returns an empty string
    	 * even after setOkButtonText was called.
    	 */
    	public String getOkButtonText() {
    		if (btnOk != null) {
    			return btnOk.getText().toString();
    		} else {
    			return "";
    		}
    	}
    	
    	public void setOkButtonText(String text) {
    		mOkButtonText = text;
    		
    		if (btnOk != null) {
    			btnOk.setText(mOkButtonText);
    		}
    	}
    	
    	public void setCancelButtonText(String text) {
    		mCancelButtonText = text;
    		
    		if (btnCancel != null) {
    			btnCancel.setText(mCancelButtonText);
    		}
    	}
    	
    	/**
    	 * Stores the flag and applies it at once when the cancel button exists.
    	 */
    	public void setCancelButtonEnabled(boolean enabled) {
    		mEnabled = enabled;
    		
    		if (btnCancel != null) {
    			btnCancel.setEnabled(mEnabled);
    		}
    	}
    	
    	public void setOkClickListener(View.OnClickListener listener) {
    		mOkClickListener = listener;

    		if (btnOk != null) {
    			btnOk.setOnClickListener(mOkClickListener);
    		}
    	}
    	
    	public void setCancelClickListener(View.OnClickListener listener) {
    		mCancelClickListener = listener;
    		
    		if (btnCancel != null) {
    			btnCancel.setOnClickListener(mCancelClickListener);
    		}
    	}
    }
    
    // 未领取奖品列表对话框
    public static class NotReceivePrizeDialog extends AlertDialog {
    	/**
    	 * Read when the help button is clicked, not when the listener is attached, so a setUrl
    	 * call made after show() still changes the page opened.
    	 */
    	String url = "";
    	
       	private ImageButton btnHelp;
      	
    	private String title = "";
    	
       	private View.OnClickListener mOkClickListener = null;
    	private NorbemexListView.OnButtonClickListener mButtonClickListener = null;
   
    	/**
    	 * The list given to the adapter; getNotReceivePrizeItemList returns this same object, so a
    	 * caller can fill it in place.
    	 */
    	private ArrayList<HashMap<String, Object>> prizeItemList;
    	
    	Context mContext = null;   	
    	private TextView txtTitle;
    	private NorbemexListView lvPrize;
    	private Button btnOk;
    	private NorbemexListViewAdapter adapterPrize;
    	    	
    	public NotReceivePrizeDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public NotReceivePrizeDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public NotReceivePrizeDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.not_receive_prize_dialog);
            
            btnHelp = (ImageButton)findViewById(R.id.btnHelp);
            
            btnHelp.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Starts CommonWebViewActivity from the dialog's Context with the current url
					// in the weburl extra; an empty url is passed along as is.
					Intent browser = new Intent(mContext, CommonWebViewActivity.class);
					browser.putExtra("weburl", url);
                    
                    mContext.startActivity(browser);
				}
            	
            });
            
            txtTitle = (TextView)findViewById(R.id.txtTitle);
            if (!title.equals("")) {
                txtTitle.setText(title);
            }
 
            lvPrize = (NorbemexListView)findViewById(R.id.lvPrize);
        	
        	// Ensures the adapter always gets a list, empty when no items were supplied before
        	// show().
        	if (prizeItemList == null) {
        		prizeItemList = new ArrayList<HashMap<String, Object>>();
        	}        	
        	
        	adapterPrize = new NorbemexListViewAdapter(mContext, lvPrize, prizeItemList);
        	lvPrize.setAdapter(adapterPrize);
        	
        	lvPrize.setInset(false);
        	
        	// The row button listener may still be null here; setOnButtonClickListener attaches it
        	// later if it arrives after show().
        	lvPrize.setOnButtonClickListener(mButtonClickListener);
        	
            btnOk = (Button)findViewById(R.id.btnOk);
            btnOk.setOnClickListener(mOkClickListener);
            
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels * 4 / 5;
            // Half the screen height, for example 1920*1/2 = 960 pixels, next to a width of four
            // fifths.
            lp.height = dm.heightPixels * 1 / 2; 
	        
	        window.setGravity(Gravity.CENTER);
    	}
    	
    	/**
    	 * Like the other title setters, this writes into txtTitle, and onCreate applies a stored
    	 * non-empty title.
    	 */
    	public void setTitle(String title) {
    		this.title = title;
    		
    		if (txtTitle != null) {
        		txtTitle.setText(title);
        	}
    	}
    	
    	public void setUrl(String url) {
    		this.url = url;
    	}
    	
    	/**
    	 * Creates the list on first use, so the caller always gets a non-null list, and it is the
    	 * same object onCreate later hands to the adapter.
    	 */
    	public ArrayList<HashMap<String, Object>> getNotReceivePrizeItemList() {
    		if (prizeItemList == null) {
    			prizeItemList = new ArrayList<HashMap<String, Object>>();
    		}
    		
    		return prizeItemList;
    	}
    	
    	/**
    	 * A null argument is ignored and the current list kept; a non-null one replaces the field
    	 * and, once onCreate has run, gets a new adapter.
    	 */
    	public void setNotReceivePrizeItemList(ArrayList<HashMap<String, Object>> prizeItemList) {
    		if (prizeItemList != null) {
    			this.prizeItemList = prizeItemList;
    			
    			// The adapter was built with the earlier list object, so it is rebuilt with the
    			// newly passed list.
    			if (adapterPrize != null) {
    				adapterPrize = new NorbemexListViewAdapter(mContext, lvPrize, this.prizeItemList);
    				lvPrize.setAdapter(adapterPrize);
    			}
    		}
    	}
    	
    	public void setOkClickListener(View.OnClickListener listener) {
    		mOkClickListener = listener;
    		
    		if (btnOk != null) {
    			btnOk.setOnClickListener(mOkClickListener);
    		}
    	}
    	
    	/**
    	 * Stored for onCreate and forwarded to the list view when it already exists.
    	 */
    	public void setOnButtonClickListener(NorbemexListView.OnButtonClickListener listener) {
    		mButtonClickListener = listener;
    		
    		if (lvPrize != null) {
    			lvPrize.setOnButtonClickListener(mButtonClickListener);
    		}
    	}

    }
    
    // 摇一摇中奖后显示的Dialog
    public static class ShakeWinPrizeDialog extends AlertDialog {
    	private Context mContext = null;
    	
    	private String message = "";
    	
    	/**
    	 * Three listeners; the back listener is shared by both back buttons in the layout.
    	 */
    	private View.OnClickListener mShareClickListener = null;
    	private View.OnClickListener mBackClickListener = null;
    	private View.OnClickListener mImageClickListener = null;
    	
    	private TextView txtMessage;
    	private LinearLayout lyButton;
    	private Button btnShare;
    	private Button btnBack1;
    	private Button btnBack2;
    	private NorbemexImageView imgAdPic;
    	
       	public ShakeWinPrizeDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public ShakeWinPrizeDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public ShakeWinPrizeDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.shake_winprize_dialog);
            
            txtMessage = (TextView)findViewById(R.id.txtMessage);
            if (!message.equals("")) {
            	// The message is parsed as HTML and only applied when non-empty.
            	txtMessage.setText(Html.fromHtml(message));
            }
            
            imgAdPic = (NorbemexImageView)findViewById(R.id.imgAdPic);    		
            imgAdPic.setOnClickListener(mImageClickListener);
            
            btnBack1 = (Button)findViewById(R.id.btnBack1);   	
			// btnBack1 and btnBack2 receive the same stored listener, so both buttons behave
			// identically.
			btnBack1.setOnClickListener(mBackClickListener);
			
			lyButton = (LinearLayout)findViewById(R.id.lyButton);
            
            btnShare = (Button)findViewById(R.id.btnShare);   	
			btnShare.setOnClickListener(mShareClickListener);
			
			btnBack2 = (Button)findViewById(R.id.btnBack2);   	
			btnBack2.setOnClickListener(mBackClickListener);
			
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            // Width four fifths of the screen, height left to the layout.
            lp.width = dm.widthPixels * 4 / 5;
            
	        window.setGravity(Gravity.CENTER);
    	}
    	
    	public void setMessage(String message) {
    		this.message = message;
    		
    		if (txtMessage != null) {
    			txtMessage.setText(Html.fromHtml(message));
    		}
    	}
    	
    	/**
    	 * Each getter returns the inner view for direct changes by the caller, and each returns
    	 * null until onCreate has run.
    	 */
    	public TextView getTextView() {
    		return txtMessage;
    	}
    	
    	public LinearLayout getLinearLayout() {
    		return lyButton;
    	}
    	
    	public Button getButton() {
    		return btnBack1;
    	}
    	
    	public NorbemexImageView getNorbemexImageView() {
    		return imgAdPic;
    	}
    	
    	public void setShareClickListener(View.OnClickListener listener) {
    		mShareClickListener = listener;
    		
    		if (btnShare != null) {
    			btnShare.setOnClickListener(mShareClickListener);
    		}
    	}
    	
    	/**
    	 * One listener serves both back buttons, so both are updated together whenever they exist.
    	 */
    	public void setBackClickListener(View.OnClickListener listener) {
    		mBackClickListener = listener;
    		
    		if (btnBack1 != null) {
    			btnBack1.setOnClickListener(mBackClickListener);
    		}
    		
    		if (btnBack2 != null) {
    			btnBack2.setOnClickListener(mBackClickListener);
    		}
    	}
    	
    	public void setImageClickListener(View.OnClickListener listener) {
    		mImageClickListener = listener;
    		
    		if (imgAdPic != null) {
    			imgAdPic.setOnClickListener(mImageClickListener);
    		}
    	}
    	
    }
    
    // 考试提示框
    public static class PXPExamTipDialog extends AlertDialog {
    	private String message = "";
    	
    	private View.OnClickListener mOkClickListener = null;
    	
    	private Context mContext = null;
    	private TextView txtMessage;
    	private Button btnOk;
    	
    	public PXPExamTipDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public PXPExamTipDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public PXPExamTipDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.pxp_exam_tip_dialog);
            
            txtMessage = (TextView)findViewById(R.id.txtHintText);
            if (!message.equals("")) {
                txtMessage.setText(Html.fromHtml(message));
            }
            
            // When no listener was set before onCreate, a default that only dismisses is stored
            // and attached, so the OK button closes the dialog at least; a later
            // setOkClickListener replaces it.
            if (mOkClickListener == null) {
            	mOkClickListener = new View.OnClickListener() {
            		public void onClick(View v) {
            			PXPExamTipDialog.this.dismiss();
            		}
            	};
            }
            
            btnOk = (Button)findViewById(R.id.btnOk);
    		btnOk.setOnClickListener(mOkClickListener);
    	}
    	
    	public String getMessage() {
    		return message; 
    	}
    	
    	/**
    	 * Stores the raw string and renders it as HTML when the text view exists.
    	 */
    	public void setMessage(String message) {
    		this.message = message;
    		
    		if (txtMessage != null) {
    			txtMessage.setText(Html.fromHtml(message));
    		}
    	}
    	
    	public void setOkClickListener(View.OnClickListener listener) {
    		mOkClickListener = listener;
    		
    		if (btnOk != null) {
    			btnOk.setOnClickListener(mOkClickListener);
    		}
    	}
    	
      //评分dialog  	
      	public static class VoteDialog extends AlertDialog {
    		private View.OnClickListener mOkClickListener = null;
    		private View.OnClickListener mCancelClickListener = null;
    		private RatingBar ratingBar;
    		private TextView txtTitle;
    		private TextView txtMessage;
    		private Button btnAction1;
    		private Button btnAction2;
    		float  currentRating = 0;
    		/**
    		 * Cast in both constructors, so the Context must be an Activity; used for screen
    		 * metrics and a dimension resource.
    		 */
    		private Activity activity;
    		
    		public VoteDialog(Context context) {
    			super(context);
    			activity = (Activity)context;
    		}

    		public VoteDialog(Context context, boolean cancelable,
    				OnCancelListener cancelListener) {
    			super(context, cancelable, cancelListener);
    			activity = (Activity)context;
    		}
    		
    		@Override
    		protected void onCreate(Bundle savedInstanceState) {
    			super.onCreate(savedInstanceState);
    			setContentView(R.layout.vote_dialog);
    			
    			txtTitle = (TextView)findViewById(R.id.txtTitle);
    			txtMessage = (TextView)findViewById(R.id.txtMessage);
    			btnAction1 = (Button)findViewById(R.id.btnAction1);
    			btnAction2 = (Button)findViewById(R.id.btnAction2);
    			ratingBar = (RatingBar)findViewById(R.id.ratingBar1);
    			// The rating starts at one star, which is also the lowest value the listener added
    			// by setVoteDialog lets stay.
    			ratingBar.setRating(1.0f);
    			
    			// 设置显示模式
    	        Window window = getWindow();
    	        WindowManager.LayoutParams lp = window.getAttributes();
    	        
    	        DisplayMetrics dm = new DisplayMetrics();
    		        
    	        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    		        
    	        // The window background becomes transparent and the whole window is drawn at 80
    	        // percent opacity, so the content behind shows through.
    	        window.setBackgroundDrawableResource(R.color.transparent_00000000);
    	        lp.width = dm.widthPixels * 4 / 5;
    	        lp.alpha=0.80f;
    	            
    	        window.setGravity(Gravity.CENTER);
    		}
    		
    		/**
    		 * Acts only on views created in onCreate, so it must be called after show(); it adds
    		 * the minimum-rating rule and wires btnAction1 to cancel and btnAction2 to OK.
    		 */
    		public void setVoteDialog() {
    			if(ratingBar != null){
    				ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){ 
    	                @Override 
    	                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) { 
    	                	// 评分最低为1
    	                	if(rating < 1){
    	                		// Any rating below one, such as a user sliding to 0 or 0.5, is set
    	                		// back to 1.0, which fires this listener again with a value that
    	                		// passes.
    	                		ratingBar.setRating(1.0f);
    	                	}
    	                }
    	            }); 
    				ratingBar.setVisibility(View.VISIBLE);
    			}
    			
    			if (btnAction1 != null) {
                    
        			btnAction1.setOnClickListener(mCancelClickListener);
                    
        			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)btnAction1.getLayoutParams();
        			// Gives the cancel button a right margin so that it stays apart from the OK
        			// button beside it in the row.
        			lp.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.ListViewHalfMargin);
                   
        			btnAction1.setLayoutParams(lp);
        		}
        		
        		if (btnAction2 != null) {
        			btnAction2.setOnClickListener(mOkClickListener);
        			btnAction2.setVisibility(View.VISIBLE);
        		}
    		}
    		
    		/**
    		 * Takes the first character of the float's string form: 3.0f gives "3.0" and so "3",
    		 * and 4.5f gives "4". ratingBar is read directly, so onCreate must have run.
    		 */
    		public String getRatingNum() { 
    			String grade=""+ratingBar.getRating();
    			return grade.substring(0,1);
    		}

    		/**
    		 * Stored and attached at once if btnAction2 exists; setVoteDialog attaches the stored
    		 * value again.
    		 */
    		public void  setOkClickListener(View.OnClickListener listener) { 
    			mOkClickListener = listener;
    			if (btnAction2 != null) {
    				btnAction2.setOnClickListener(mOkClickListener);
    			}
    			
    		}
    		
    		public void  setCancelClickListener(View.OnClickListener listener) {
    			mCancelClickListener = listener;
    			if (btnAction1 != null) {
    				btnAction1.setOnClickListener(mCancelClickListener);
    			}
    		}

    		
    	}

    }
    
    //微课程评分dialog
    public static class WeiKeConfirmDialog extends AlertDialog {
       	private String title = "";
    	
    	private View.OnClickListener mOkClickListener = null;
    	private View.OnClickListener mCancelClickListener = null;
    	
    	private RatingBar weikeratingdailog;
    	private Context mContext = null;
    	private TextView txtTitle;
    	private Button btnOk;
    	private Button btnCancel;
    	/**
    	 * Holds the last grade returned by getVoteGrade.
    	 */
    	private int grade = 0;
    	
    	public WeiKeConfirmDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public WeiKeConfirmDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public WeiKeConfirmDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.weike_vote_dialog);
            
            txtTitle = (TextView)findViewById(R.id.txtTitle);
            weikeratingdailog = (RatingBar)findViewById(R.id.weikeratingdailog);
            if (!title.equals("")) {
                txtTitle.setText(title);
            }
            
            btnOk = (Button)findViewById(R.id.btnOk);
            // Listeners set before show() are attached here; the setters below cover the case
            // after show().
            btnOk.setOnClickListener(mOkClickListener);
            
            btnCancel = (Button)findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(mCancelClickListener);
            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels * 4 / 5;
            
	        window.setGravity(Gravity.CENTER);
    	}
    	
    	public void setTitle(String title) {
    		this.title = title;
    		
    		if (txtTitle != null) {
    			txtTitle.setText(title);
    		}
    	}
    	
    	public void setOkClickListener(View.OnClickListener listener) {
    		mOkClickListener = listener;
    		
    		if (btnOk != null) {
    			btnOk.setOnClickListener(mOkClickListener);
    		}
    	}
    	
    	public void setCancelClickListener(View.OnClickListener listener) {
    		mCancelClickListener = listener;
    		
    		if (btnCancel != null) {
    			btnCancel.setOnClickListener(mCancelClickListener);
    		}
    	}
    
    	
    	/**
    	 * Casts the float rating to int, which truncates toward zero (3.5 stars gives 3), then
    	 * stores and returns it; the rating bar exists only after onCreate.
    	 */
    	public int getVoteGrade(){
    		float strstr= weikeratingdailog.getRating();
    		grade = (int)strstr;
    		return grade;
    	}
    }
    
    // 打开应用通知对话框
    public static class OpenAppNotifyDialog extends AlertDialog {	
    	private String url = "";
    	/**
    	 * Whole seconds to wait; the timer task reads this field on every loop pass, and 0 lets
    	 * the close button appear as soon as the task completes.
    	 */
    	private int second = 0;
    	
    	/**
    	 * The timer of the latest show(); show() cancels it if it is still running before starting
    	 * a new one.
    	 */
    	private ShowButtonTask showButtonTask;
    	
    	private Context mContext;
    	
    	private NorbemexWebView wvNotify;
    	private ImageButton btnClose;
    	
    	public OpenAppNotifyDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public OpenAppNotifyDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public OpenAppNotifyDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.open_app_notify_dialog);
            
            wvNotify = (NorbemexWebView)findViewById(R.id.wvNotify);
            wvNotify.setNotifyMode(true);
            // An empty url means nothing is loaded yet; setNotifyPageUrl loads a page later.
            if (!url.equals("")) {
            	wvNotify.loadUrl(url);
            }
            
            btnClose = (ImageButton)findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
            	
            });
            // Hidden and non-cancelable here as well as in show(), so even the first showing
            // cannot be closed before the timer ends.
            btnClose.setVisibility(View.GONE);
            setCancelable(false);
            
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            // The window covers the whole screen in both directions.
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
	        
	        window.setGravity(Gravity.CENTER);
	        
    	}
    	  	
    	/**
    	 * Loads at once when the web view exists; before show() the url is stored for onCreate.
    	 */
    	public void setNotifyPageUrl(String url) {
    		this.url = url;
    		
    		if (wvNotify != null) {
                wvNotify.loadUrl(url);
            }
    	}
    	
    	public void setNotifyForceSecond(int second) {
    		this.second = second;
    	}
    	
    	/**
    	 * super.show() runs first so that, on the first showing, onCreate has created btnClose
    	 * before it is hidden again.
    	 */
    	public void show() {
    		super.show();
    		
    		if (btnClose != null) {
    			btnClose.setVisibility(View.GONE);
    		}
    		setCancelable(false);
    		
    		// A timer still running from an earlier show() is cancelled; a cancelled AsyncTask
    		// does not reach onPostExecute, so only the new task will reveal the button.
    		if (showButtonTask != null && showButtonTask.getStatus() == AsyncTask.Status.RUNNING) {
    			showButtonTask.cancel(true);
            }
    		
    		showButtonTask = new ShowButtonTask();
    		showButtonTask.execute();	
    	}
    	
    	// 定时器
    	private class ShowButtonTask extends AsyncTask<Object, Object, Object> {
    		@Override
    		protected Object doInBackground(Object... params) {
    			// Sleeps one second per pass, so second = 5 waits about 5000 ms; an interrupted
    			// sleep is caught and the loop simply continues with the next pass.
    			for (int i = 0; i < second; i++) {
    				try {
    					Thread.sleep(1000);
    				} catch (Exception ex) {
						
					}
    			}
                
                return null;
    		}
    		
    		@Override
    		protected void onPostExecute(Object result) {
    			// Runs on the main thread after the wait and makes the dialog closable by both the
    			// button and the back key.
    			if (btnClose != null) {
        			btnClose.setVisibility(View.VISIBLE);
        		}
    			
    			setCancelable(true);
    		}
    	}
    }
    
    // 启动界面广告图层
    public static class StartupAdPicDialog extends AlertDialog {
    	private String color = "";
    	private String path = "";
    	/**
    	 * Milliseconds handed to Thread.sleep; 0 dismisses as soon as the task has run.
    	 */
    	private int duration = 0;
    	
    	/**
    	 * The latest auto-close timer; show() cancels it if it is still running and starts a new
    	 * one.
    	 */
    	private AutoCloseTask autoCloseTask;

    	private Context mContext;
    	
    	private LinearLayout lyBackground;    	
    	private NorbemexImageView imgAdPic;
    	
    	public StartupAdPicDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public StartupAdPicDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public StartupAdPicDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.startup_adpic_dialog);
            
            lyBackground = (LinearLayout)findViewById(R.id.lyBackground);
            // Color.parseColor throws IllegalArgumentException on an unknown format and nothing
            // catches it here, so the string must be a form like "#RRGGBB".
            if (!color.equals("")) { 
            	lyBackground.setBackgroundColor(Color.parseColor(color));
            }
            
            imgAdPic = (NorbemexImageView)findViewById(R.id.imgAdPic);
            if (!path.equals("")) {
            	try {
            		BitmapFactory.Options option = new BitmapFactory.Options();
            		// inJustDecodeBounds makes this first decode read only the image size into
            		// outWidth and outHeight without loading pixels, so the view gets the file's
            		// dimensions before the full decode.
            		option.inJustDecodeBounds = true;
                	
            		BitmapFactory.decodeFile(path, option);
                
            		imgAdPic.setAutoSize(1);
            		imgAdPic.setAutoWidth(option.outWidth);
            		imgAdPic.setAutoHeight(option.outHeight);
                    
            		// The second decode loads the pixels. A file that cannot be decoded leaves no
            		// usable bitmap, and any exception in these steps is swallowed, leaving the
            		// view without an image.
            		Bitmap bmp = BitmapFactory.decodeFile(path);
                    
            		imgAdPic.setImageBitmap(bmp);
            	} catch (Exception ex) {
            		
            	}
            }
            	
            // Neither back key nor outside touch closes the dialog; it ends only through the timer
            // in show().
            setCancelable(false);
            
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
	        
	        window.setGravity(Gravity.CENTER);
	        
    	}
    	
    	/**
    	 * The guard checks the argument; once the view exists an empty string leaves the current
    	 * background untouched.
    	 */
    	public void setBgColor(String color) {
    		this.color = color;
    		
    		if (lyBackground != null && !color.equals("")) {
    			lyBackground.setBackgroundColor(Color.parseColor(this.color));
    		}
    	}
    	
    	/**
    	 * Same two-step decode as in onCreate, done at once when the image view already exists.
    	 */
    	public void setPicPath(String path) {
    		this.path = path;
    		
    		if (imgAdPic != null && !path.equals("")) {
    			try {
            		BitmapFactory.Options option = new BitmapFactory.Options();
            		option.inJustDecodeBounds = true;
                	
            		BitmapFactory.decodeFile(path, option);
                
            		imgAdPic.setAutoSize(1);
            		imgAdPic.setAutoWidth(option.outWidth);
            		imgAdPic.setAutoHeight(option.outHeight);
                    
            		Bitmap bmp = BitmapFactory.decodeFile(path);
                    
            		imgAdPic.setImageBitmap(bmp);
            	} catch (Exception ex) {
            		
            	}
    		}
    	}
    	
    	public void setDuration(int duration) {
    		this.duration = duration;
    	}
    	
    	/**
    	 * Made non-cancelable again on every show(), then a fresh timer starts counting from this
    	 * call.
    	 */
    	public void show() {
    		super.show();
    		
    		setCancelable(false);
    		
    		if (autoCloseTask != null && autoCloseTask.getStatus() == AsyncTask.Status.RUNNING) {
    			autoCloseTask.cancel(true);
            }
    		
    		autoCloseTask = new AutoCloseTask();
    		autoCloseTask.execute();	
    	}
    	
    	// 定时器
    	private class AutoCloseTask extends AsyncTask<Object, Object, Object> {
    		@Override
    		protected Object doInBackground(Object... params) {
    			try {
    				// One sleep of duration milliseconds; an interruption ends the wait early and
    				// falls through to the return.
    				Thread.sleep(duration);
    			} catch (Exception ex) {
					
				}
                
                return null;
    		}
    		
    		@Override
    		protected void onPostExecute(Object result) {
    			// Runs on the main thread and dismisses the dialog when the wait ends, unless the
    			// task was cancelled first.
    			StartupAdPicDialog.this.dismiss();
    		}
    	}
    }
    
    // 启动界面广告图层
    public static class StartupAdPicDialogNew extends AlertDialog {
    	private String color = "";
    	private String path = "";
    	private int duration = 0;
    	
    	private AutoCloseTask autoCloseTask;

    	private Context mContext;
    	
    	private RelativeLayout lyBackground;    	
    	private NorbemexImageView imgAdPic;
    	/**
    	 * Label written only by TimeChangeHandler on the Handler's thread.
    	 */
    	private TextView adver_time;
    	
    	public StartupAdPicDialogNew(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public StartupAdPicDialogNew(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public StartupAdPicDialogNew(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.startup_adpic_dialog2);
            adver_time=(TextView) findViewById(R.id.startup_adpic_time);
            // A one-shot worker thread waits one second and posts message 0; the label is changed
            // in the Handler, which runs on the thread whose Looper it was created on, not on this
            // worker.
            new Thread(new Runnable() {  
		           @Override  
		           public void run() {  
		              try {  
		                 Thread.sleep(1000);  
		                 // obtainMessage takes a Message from the shared pool already targeted at
		                 // this handler, so sendMessage delivers it to handleMessage.
		                 Message msg = handler.obtainMessage();  
		                 msg.what = 0;  
		                 handler.sendMessage(msg);  
		              } catch(Exception e) {  
		                  
		              }  
		           }  
            }).start();  
            lyBackground = (RelativeLayout)findViewById(R.id.lyBackground);
            if (!color.equals("")) { 
            	// As in StartupAdPicDialog, the color must be a string Color.parseColor accepts,
            	// since this call is not inside a try block.
            	lyBackground.setBackgroundColor(Color.parseColor(color));
            }
            
            imgAdPic = (NorbemexImageView)findViewById(R.id.imgAdPic);
            if (!path.equals("")) {
            	try {
            		BitmapFactory.Options option = new BitmapFactory.Options();
            		option.inJustDecodeBounds = true;
                	
            		BitmapFactory.decodeFile(path, option);
                
            		imgAdPic.setAutoSize(1);
            		imgAdPic.setAutoWidth(option.outWidth);
            		imgAdPic.setAutoHeight(option.outHeight);
                    
            		Bitmap bmp = BitmapFactory.decodeFile(path);
                    
            		imgAdPic.setImageBitmap(bmp);
            	} catch (Exception ex) {
            		
            	}
            }
            	
            // Non-cancelable, so only the auto-close timer started by show() ends the dialog.
            setCancelable(false);
            
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            // The window fills the whole screen in width and height.
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
	        
	        window.setGravity(Gravity.CENTER);
	        
    	}
    	
    	public void setBgColor(String color) {
    		this.color = color;
    		
    		if (lyBackground != null && !color.equals("")) {
    			lyBackground.setBackgroundColor(Color.parseColor(this.color));
    		}
    	}

    	
    	public void setPicPath(String path) {
    		this.path = path;
    		
    		if (imgAdPic != null && !path.equals("")) {
    			try {
            		BitmapFactory.Options option = new BitmapFactory.Options();
            		option.inJustDecodeBounds = true;
                	
            		BitmapFactory.decodeFile(path, option);
                
            		imgAdPic.setAutoSize(1);
            		imgAdPic.setAutoWidth(option.outWidth);
            		imgAdPic.setAutoHeight(option.outHeight);
                    
            		Bitmap bmp = BitmapFactory.decodeFile(path);
                    
            		imgAdPic.setImageBitmap(bmp);
            	} catch (Exception ex) {
            		
            	}
    		}
    	}
    	
    	public void setDuration(int duration) {
    		this.duration = duration;
    	}
    	
    	public void show() {
    		super.show();
    		
    		setCancelable(false);
    		
    		if (autoCloseTask != null && autoCloseTask.getStatus() == AsyncTask.Status.RUNNING) {
    			autoCloseTask.cancel(true);
            }
    		
    		autoCloseTask = new AutoCloseTask();
    		autoCloseTask.execute();	
    	}
    	
    	// 定时器
    	private class AutoCloseTask extends AsyncTask<Object, Object, Object> {
    		@Override
    		protected Object doInBackground(Object... params) {
    			try {
    				Thread.sleep(duration);
    			} catch (Exception ex) {
					
				}
                
                return null;
    		}
    		
    		@Override
    		protected void onPostExecute(Object result) {
    			// Dismisses on the main thread once duration milliseconds have passed, unless this
    			// task was cancelled.
    			StartupAdPicDialogNew.this.dismiss();
    		}
    	}
    	
    	//为了实现计时效果，使用Handler
    	TimeChangeHandler handler = new TimeChangeHandler();  
    	/**
    	 * The instance's handler field is created with the dialog, so it binds to the Looper of
    	 * the thread that constructs the dialog, normally the main thread, where handleMessage may
    	 * touch views.
    	 */
    	class TimeChangeHandler extends Handler {  
    	      
    	        @Override  
    	        public void handleMessage(Message msg) {  
    	            // Only what == 0 updates the label; any other code falls to the default branch
    	            // and is passed to the base class.
    	            switch (msg.what) {  
    	                case 0:  
    	                       int remain = 3;
    	                       remain--;
    	                       adver_time.setText("广告" + remain + "秒后关闭!");  
    	                       break;  
    	                default:  
    	                       break;  
    	                }  
    	                super.handleMessage(msg);  
    	            }  
    	}  
    }
    
    // 调用程序自带的分享功能分享
    public static class ShareDialog extends AlertDialog {
    	/**
    	 * Decides whether the SMS entry is added; only the (Context, boolean) constructor changes
    	 * it from its default of true.
    	 */
    	private boolean bShowSmsShare = true;
    	
    	private Context mContext = null;
    	private View.OnClickListener mCanceClickListener = null;
    	private Button btnCancel;
    	
    	private NorbemexListViewAdapter adapterShare;
    	
    	private ArrayList<HashMap<String, Object>> shareItemList;
    	
    	private NorbemexListView lvShare;
    	private NorbemexListView.OnItemClickListener mItemClickListener;
    	
    	public ShareDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public ShareDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	/**
    	 * A boolean second argument selects this constructor; an int would select the theme
    	 * constructor instead.
    	 */
    	public ShareDialog(Context context, boolean show) {
    		super(context);
    		mContext = context;
    		bShowSmsShare = show;
    	}
    	
    	public ShareDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.share_dialog);
            
            lvShare = (NorbemexListView)findViewById(R.id.lvShare);
            
            // Each entry is a map with a text label, an icon drawable id and an arrow flag read by
            // NorbemexListViewAdapter; the order fixed here is the order shown, three entries or
            // four.
            shareItemList = new ArrayList<HashMap<String, Object>>();
            
            HashMap<String, Object> hmShare = new HashMap<String, Object>();
            hmShare.put("text", "新浪微博");
            hmShare.put("icon", R.drawable.share_weibo);
            hmShare.put("arrow", true);
            shareItemList.add(hmShare);
            
            HashMap<String, Object> hmShare1 = new HashMap<String, Object>();
            hmShare1.put("text", "微信");
            hmShare1.put("icon", R.drawable.share_weixin);
            hmShare1.put("arrow", true);
            shareItemList.add(hmShare1);
            
            HashMap<String, Object> hmShare2 = new HashMap<String, Object>();
            hmShare2.put("text", "朋友圈");
            hmShare2.put("icon", R.drawable.share_weixin_pyq);
            hmShare2.put("arrow", true);
            shareItemList.add(hmShare2);
            
            if (bShowSmsShare) {
	            HashMap<String, Object> hmShare3 = new HashMap<String, Object>();
	            hmShare3.put("text", "短信");
	            hmShare3.put("icon", R.drawable.share_sms);
	            hmShare3.put("arrow", true);
	            shareItemList.add(hmShare3);
            }
            
            adapterShare = new NorbemexListViewAdapter(mContext, lvShare, shareItemList);
            lvShare.setAdapter(adapterShare);
            
            // The item listener is taken from the field, so it must be set before show() or
            // through setOnItemClickListener afterwards.
            lvShare.setOnItemClickListener(mItemClickListener);
            
            btnCancel = (Button)findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(mCanceClickListener);
            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels;
            
	        // Full screen width anchored to the bottom edge and centered horizontally, so the
	        // panel sits at the foot of the screen.
	        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    	}
    	
    	public void setCancelClickListener(View.OnClickListener listener) {
    		mCanceClickListener = listener;
    		
    		if (btnCancel != null) {
    			btnCancel.setOnClickListener(mCanceClickListener);
    		}
    	}
    	
    	public void setOnItemClickListener(NorbemexListView.OnItemClickListener listener) {
    		mItemClickListener = listener;
    		
    		if (lvShare != null) {
    			lvShare.setOnItemClickListener(mItemClickListener);
    		}
    	}

    }
 
    // 设置头像对话框
    public static class SetHeadDialog extends AlertDialog {
    	private Context mContext = null;
    	private View.OnClickListener mTakePhotoClickListener = null;
    	private View.OnClickListener mLocalPhotoClickListener = null;
    	private View.OnClickListener mCanceClickListener = null;
    	
    	private Button btnTakePhoto;
    	private Button btnLocalPhoto;
    	private Button btnCancel;
    	
    	public SetHeadDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public SetHeadDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public SetHeadDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.set_head_dialog);
            
            btnTakePhoto = (Button)findViewById(R.id.btnTakePhoto);
            btnTakePhoto.setOnClickListener(mTakePhotoClickListener);

            btnLocalPhoto = (Button)findViewById(R.id.btnLocalPhoto);   	
            btnLocalPhoto.setOnClickListener(mLocalPhotoClickListener);
        	
            btnCancel = (Button)findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(mCanceClickListener);
            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            // Full width with bottom gravity, matching the share panel's placement.
            lp.width = dm.widthPixels;
            
	        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    	}
    	
    	public void setTakePhotoClickListener(View.OnClickListener listener) {
    		mTakePhotoClickListener = listener;
    		
    		if (btnTakePhoto != null) {
    			btnTakePhoto.setOnClickListener(mTakePhotoClickListener);
    		}
    	}
    	
    	public void setLocalPhotoClickListener(View.OnClickListener listener) {
    		mLocalPhotoClickListener = listener;
    		
    		if (btnLocalPhoto != null) {
    			btnLocalPhoto.setOnClickListener(mLocalPhotoClickListener);
    		}
    	}
    	
    	public void setCancelClickListener(View.OnClickListener listener) {
    		mCanceClickListener = listener;
    		
    		if (btnCancel != null) {
    			btnCancel.setOnClickListener(mCanceClickListener);
    		}
    	}

    }
    
    // 转盘对话框
    public static class RotaryTableDialog extends AlertDialog {
    	private Context mContext = null;
    	
    	private String message = "";
    	
    	private View.OnClickListener mBackClickListener = null;
    	
    	private TextView txtMessage;
    	
    	private LinearLayout lyBox;    	
    	
    	private Button btnBack;

    	
       	public RotaryTableDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public RotaryTableDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public RotaryTableDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.rotary_table_dialog);
            
            txtMessage = (TextView)findViewById(R.id.txtMessage);
            if (!message.equals("")) {
            	// Parsed as HTML and applied only when a message was stored.
            	txtMessage.setText(Html.fromHtml(message));
            }
           	
            btnBack = (Button)findViewById(R.id.btnBack);   	
			btnBack.setOnClickListener(mBackClickListener);

            lyBox = (LinearLayout)findViewById(R.id.lyBox);
            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels * 4 / 5;
	        
	        window.setGravity(Gravity.CENTER);
    	}
    	
    	public void setMessage(String message) {
    		this.message = message;
    		
    		if (txtMessage != null) {
    			txtMessage.setText(Html.fromHtml(message));
    		}
    	}
    	
    	/**
    	 * Returns the container view for the caller to add content to; null until onCreate has
    	 * run.
    	 */
    	public LinearLayout getLinearLayout() {
    		return lyBox;
    	}
    	
    	public void setBackClickListener(View.OnClickListener listener) {
    		mBackClickListener = listener;
    		
    		if (btnBack != null) {
    			btnBack.setOnClickListener(mBackClickListener);
    		}
    	}
    	
    }

    
    // 显示正在下载的Dialog
    public static class DownloadingDialog extends AlertDialog {	
    	private String message = "";
    	private int progress = 0;
    	/**
    	 * Maximum of 100 by default, so progress values read as percentages unless setProgressMax
    	 * changes the scale.
    	 */
    	private int progressMax = 100;
    	
       	private Context mContext = null;
       	private TextView txtMessage;
    	ProgressBar progressBar;
    	
    	public DownloadingDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public DownloadingDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public DownloadingDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.downloading_dialog);
            
            txtMessage = (TextView)findViewById(R.id.txtMessage);
            if (!message.equals("")) {
                txtMessage.setText(message);
            }
            
            progressBar = (ProgressBar)findViewById(R.id.progressBar);
            // Both stored values are replayed into the bar so settings made before show() take
            // effect when it opens.
            progressBar.setProgress(progress);
            progressBar.setMax(progressMax);           
            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels * 4 / 5;
	        
	        window.setGravity(Gravity.CENTER);
    	}
    	
    	public void setMessage(String message) {
    		this.message = message;
    		
    		if (txtMessage != null) {
    			txtMessage.setText(message);
    		}
    	}
    	
    	/**
    	 * Returns the stored value rather than reading it back from the bar.
    	 */
    	public int getProgress() {
    		return progress;
    	}
    	
    	public void setProgress(int progress) {
    		this.progress = progress;
    		
    		if (progressBar != null) {
    			progressBar.setProgress(this.progress);
    		}
    	}
    	
    	/**
    	 * Stores the new maximum and forwards it to the bar when present.
    	 */
    	public void setProgressMax(int pMax) {
    		progressMax = pMax;
    		
    		if (progressBar != null) {
    			progressBar.setMax(progressMax);
    		}
    	}
    	  
    }
    
    // 兑换确认对话框，可输入验证码
    public static class ExchangeConfirmDialog extends Dialog {
    	private String title = "";
    	private String message = "";
    	/**
    	 * Defaults to false, so the code row is visible unless setIgnoreVncode(true) is called.
    	 */
    	private boolean ignoreVncode = false;
    	
    	private View.OnClickListener mSendVNCodeClickListener = null;
    	private View.OnClickListener mOkClickListener = null;
    	private View.OnClickListener mCancelClickListener = null;
    	
    	private Context mContext;
    	private TextView txtTitle;
    	private TextView txtMessage;
    	private LinearLayout lyVNCode;
    	private EditText edtVNCode;
    	private Button btnSendVNCode;
    	private Button btnOk;
    	private Button btnCancel;
    	
    	public ExchangeConfirmDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public ExchangeConfirmDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public ExchangeConfirmDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.exchange_confirm_dialog);
            
            txtTitle = (TextView)findViewById(R.id.txtTitle);
            if (!title.equals("")) {
                txtTitle.setText(title);
            }

            txtMessage = (TextView)findViewById(R.id.txtMessage);
            if (!message.equals("")) {
                txtMessage.setText(message);
            }
            
            lyVNCode = (LinearLayout)findViewById(R.id.lyVNCode);
            // The stored flag decides the row's visibility every time onCreate runs.
            if (ignoreVncode) {
            	lyVNCode.setVisibility(View.GONE);
            } else {
            	lyVNCode.setVisibility(View.VISIBLE);
            }
            
            edtVNCode = (EditText)findViewById(R.id.edtVNCode);
            
            btnSendVNCode = (Button)findViewById(R.id.btnSendVNCode);
            btnSendVNCode.setOnClickListener(mSendVNCodeClickListener);
            
            btnOk = (Button)findViewById(R.id.btnOk);
            btnOk.setOnClickListener(mOkClickListener);
            
            btnCancel = (Button)findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(mCancelClickListener);
            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels * 4 / 5;
            
	        window.setGravity(Gravity.CENTER);
    	}
    	
    	public void setTitle(String title) {
    		this.title = title;
    		
    		if (txtTitle != null) {
    			txtTitle.setText(title);
    		}
    	}
    	
    	public void setMessage(String message) {
    		this.message = message;
    		
    		if (txtMessage != null) {
    			txtMessage.setText(message);
    		}
    	}
    	
    	public boolean getIgnoreVncode() {
    		return ignoreVncode;
    	}
    	
    	/**
    	 * Acts only when the value actually changes; before onCreate it just records the flag for
    	 * onCreate to apply.
    	 */
    	public void setIgnoreVncode(boolean ignore) {
    		if (ignoreVncode != ignore) {
    			ignoreVncode = ignore;
    			
    			if (lyVNCode != null) {
    				if (ignoreVncode) {
    					lyVNCode.setVisibility(View.GONE);
    				} else {
    					lyVNCode.setVisibility(View.VISIBLE);
    				}
    			}
    		}
    	}
    	
    	/**
    	 * Lets the caller read the typed code; returns null until onCreate has found the field.
    	 */
    	public EditText getEditText() {
    		return edtVNCode;
    	}
    	
    	/**
    	 * Returns the send-code button so the caller can change it directly, for example its text
    	 * or enabled state.
    	 */
    	public Button getButton() {
    		return btnSendVNCode;
    	}
    	
    	public void setSendVNCodeClickListener(View.OnClickListener listener) {
    		mSendVNCodeClickListener = listener;
    		
    		if (btnSendVNCode != null) {
    			btnSendVNCode.setOnClickListener(mSendVNCodeClickListener);
    		}
    	}
    	
    	public void setOkClickListener(View.OnClickListener listener) {
    		mOkClickListener = listener;
    		
    		if (btnOk != null) {
    			btnOk.setOnClickListener(mOkClickListener);
    		}
    	}
    	
    	public void setCancelClickListener(View.OnClickListener listener) {
    		mCancelClickListener = listener;
    		
    		if (btnCancel != null) {
    			btnCancel.setOnClickListener(mCancelClickListener);
    		}
    	}
    }
    
    // 加载中对话框
    public static class LoadingDialog extends AlertDialog {
    	private Context mContext;
    	private View view;
    	private TextView txt1;
    	private ImageView img1;
    	
    	public LoadingDialog(Context context) {
    		super(context);
    		mContext = context;
    		
    		// The view is inflated in each constructor, and onCreate relies on that view and
    		// its children.
    		view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
    		txt1 = (TextView)view.findViewById(R.id.txt1);
    		img1 = (ImageView)view.findViewById(R.id.img1);
    	}
    	
    	public LoadingDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    		
    		view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
    		txt1 = (TextView)view.findViewById(R.id.txt1);
    		img1 = (ImageView)view.findViewById(R.id.img1);
    	} 
    	
    	public LoadingDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    		
    		view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
    		txt1 = (TextView)view.findViewById(R.id.txt1);
    		img1 = (ImageView)view.findViewById(R.id.img1);
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            // Uses the view inflated in the constructor instead of a layout id, so text set before
            // show() is kept.
            setContentView(view);
            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels * 4 / 5;
            
	        window.setGravity(Gravity.CENTER);
	        
	        // 播放加载动画
	        img1.setBackgroundDrawable(mContext.getResources().getDrawable(R.anim.small_load_anim));
	        // The cast holds because the background was just set from R.anim.small_load_anim;
	        // start() begins its frame sequence while the dialog is created.
	        AnimationDrawable adLoading = (AnimationDrawable)img1.getBackground();
	        adLoading.start();
    	}
    	
    	/**
    	 * txt1 is assigned in every constructor, so this check only matters if the layout has no
    	 * view with that id.
    	 */
    	public void setText(String text) {
    		if (txt1 != null) {
    			txt1.setText(text);
    		}
    	}
    }
    
    // WheelView Dialog
    public static class WheelViewDialog extends AlertDialog {
    	private Context mContext = null;
    	
    	private NorbemexWheelViewHelper wheelHelper;
    	
    	private LinearLayout wheelview;
    	
    	public WheelViewDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public WheelViewDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public WheelViewDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.norbemex_wheel_view_bg);
            wheelview = (LinearLayout)findViewById(R.id.wheelview);
            
            if (wheelHelper != null) {
            	// The helper's view fills the container; it is added here only when a helper was
            	// set before show().
            	wheelview.addView(wheelHelper.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            
            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            // The window covers the whole screen, and unlike most dialogs here no gravity is set.
            lp.width = dm.widthPixels;
            lp.height = dm.heightPixels;
    	}
    	
    	/**
    	 * After onCreate each call appends the helper's view to the container; addView throws
    	 * IllegalStateException if that view already has a parent, so one helper's view can be
    	 * added only once.
    	 */
    	public void setWheelHelper(NorbemexWheelViewHelper wheelHelper) {
    		this.wheelHelper = wheelHelper;
    	
    		if (wheelview != null) {
    			wheelview.addView(this.wheelHelper.getView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    		}
    	}
    	  
    }
    
    // 普通操作按钮Dialog
    public static class TrainTxtDialog extends AlertDialog {
    	private Context mContext = null;
    	
    	/**
    	 * Only stored and returned by its accessors; nothing inside this dialog reads it.
    	 */
    	private String examType = "";
    	   	
    	private View.OnClickListener mTrainResultClickListener = null;
    	private View.OnClickListener mThemeResultClickListener = null;
    	private View.OnClickListener mTrainExplainClickListener = null;
    	private View.OnClickListener mCanceClickListener = null;
    	
    	private Button btnMyTrainResult;
    	private Button btnThemeResult;
    	private Button btnTrainExplain;
    	private Button btnCancel;
    	
    	public TrainTxtDialog(Context context) {
    		super(context);
    		mContext = context;
    	}
    	
    	public TrainTxtDialog(Context context, int theme) {
    		super(context, theme);
    		mContext = context;
    	} 
    	
    	public TrainTxtDialog(Context context, boolean cancelable,
                OnCancelListener cancelListener) {
    		super(context, cancelable, cancelListener);
    		mContext = context;
    	}
    	    	
    	protected void onCreate(Bundle savedInstanceState) {
    		super.onCreate(savedInstanceState);
            setContentView(R.layout.train_detail_dialog);

            btnMyTrainResult = (Button)findViewById(R.id.btnMyTrainResult);
            btnMyTrainResult.setOnClickListener(mTrainResultClickListener);
            
            btnThemeResult = (Button)findViewById(R.id.btnThemeResult);
            btnThemeResult.setOnClickListener(mThemeResultClickListener);
            
            btnTrainExplain = (Button)findViewById(R.id.btnTrainExplain);
            btnTrainExplain.setOnClickListener(mTrainExplainClickListener);
            
            btnCancel = (Button)findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(mCanceClickListener);

            // 设置大小和形状
            Window window = getWindow();
	    	WindowManager.LayoutParams lp = window.getAttributes();
	    	
	    	DisplayMetrics dm = new DisplayMetrics();
	        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
	        
            lp.width = dm.widthPixels;
            
	        // Full width at the bottom edge, centered horizontally, like the other bottom panels
	        // in this group.
	        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    	}
    	
    	public void setMyTrainResultClickListener(View.OnClickListener listener) {
    		mTrainResultClickListener = listener;
    		
    		if (btnMyTrainResult != null) {
    			btnMyTrainResult.setOnClickListener(mTrainResultClickListener);
    		}
    	}
    	
    	public void setThemeResultClickListener(View.OnClickListener listener) {
    		mThemeResultClickListener = listener;
    		
    		if (btnThemeResult != null) {
    			btnThemeResult.setOnClickListener(mThemeResultClickListener);
    		}
    	}
    	
    	public void setTrainExplainClickListener(View.OnClickListener listener) {
    		mTrainExplainClickListener = listener;
    		
    		if (btnTrainExplain != null) {
    			btnTrainExplain.setOnClickListener(mTrainExplainClickListener);
    		}
    	}
    	
    	public void setCancelClickListener(View.OnClickListener listener) {
    		mCanceClickListener = listener;
    		
    		if (btnCancel != null) {
    			btnCancel.setOnClickListener(mCanceClickListener);
    		}
    	}
    	/**
    	 * Returns whatever setExamType stored, an empty string by default.
    	 */
    	public String getExamType() {
    		return examType;
    	}
    	
    	public void setExamType(String examType) {
    		this.examType = examType;
    	}

    }
}
