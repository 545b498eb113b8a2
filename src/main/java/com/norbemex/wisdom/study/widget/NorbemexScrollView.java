package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.DateTimeUtil;

/**
 * 可下拉刷新、上拉加载的 ScrollView
 * 内容（addView 加入的控件）排在刷新头和刷新尾之间；设置了 OnRefreshListener 后：
 * 在顶部下拉超过刷新头的高度后松开开始头部刷新，在底部上拉超过刷新尾的高度后松开开始尾部加载。
 * 刷新结束后由调用者调用 headRefreshFinish / footRefreshFinish。
 */
public class NorbemexScrollView extends ScrollView {

	private static final int STATE_PULL = 0;		// 下拉（上拉）中，未到松开刷新的距离
	private static final int STATE_RELEASE = 1;		// 松开即刷新
	private static final int STATE_REFRESHING = 2;	// 刷新中
	private static final int STATE_DONE = 3;		// 空闲

	// 手指移动距离与刷新头移动距离之比
	private static final float PULL_RATIO = 2f;

	private LinearLayout lyContainer;
	private LinearLayout lyContent;

	private View vHead;
	private ImageView imgHeadArrow;
	private ProgressBar pbHeadLoad;
	private TextView txtHeadTip;
	private TextView txtHeadTime;
	private int nHeadHeight;
	private int nHeadState = STATE_DONE;

	private View vFoot;
	private ImageView imgFootArrow;
	private ProgressBar pbFootLoad;
	private TextView txtFootTip;
	private int nFootHeight;
	private int nFootState = STATE_PULL;

	private boolean bHeadRefreshEnable = true;
	private boolean bFootRefreshEnable = true;

	private boolean bHeadPulling = false;
	private boolean bFootPulling = false;
	private float fLastY;
	private float fHeadPull;
	private float fFootPull;

	private OnRefreshListener mOnRefreshListener = null;

	public NorbemexScrollView(Context context) {
		super(context);
		initNorbemexScrollView();
	}

	public NorbemexScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexScrollView();
	}

	public NorbemexScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexScrollView();
	}

	private void initNorbemexScrollView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		lyContainer = new LinearLayout(getContext());
		lyContainer.setOrientation(LinearLayout.VERTICAL);

		vHead = inflater.inflate(R.layout.scrollview_headview, lyContainer, false);
		imgHeadArrow = (ImageView) vHead.findViewById(R.id.imgHeadArrow);
		imgHeadArrow.setImageResource(R.drawable.scrollview_headview_arrow);
		pbHeadLoad = (ProgressBar) vHead.findViewById(R.id.pbHeadLoad);
		txtHeadTip = (TextView) vHead.findViewById(R.id.txtHeadTip);
		txtHeadTime = (TextView) vHead.findViewById(R.id.txtHeadTime);
		nHeadHeight = measureHeight(vHead);

		vFoot = inflater.inflate(R.layout.scrollview_footview, lyContainer, false);
		imgFootArrow = (ImageView) vFoot.findViewById(R.id.imgFootArrow);
		imgFootArrow.setImageResource(R.drawable.scrollview_footview_arrow);
		pbFootLoad = (ProgressBar) vFoot.findViewById(R.id.pbFootLoad);
		txtFootTip = (TextView) vFoot.findViewById(R.id.txtFootTip);
		nFootHeight = measureHeight(vFoot);

		lyContent = new LinearLayout(getContext());
		lyContent.setOrientation(LinearLayout.VERTICAL);

		lyContainer.addView(vHead);
		lyContainer.addView(lyContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		lyContainer.addView(vFoot);
		super.addView(lyContainer, -1, new ScrollView.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT, ScrollView.LayoutParams.WRAP_CONTENT));

		setHeadState(STATE_DONE);
		setFootState(STATE_PULL);
		updateFootVisibility();
	}

	// Measured once with no width limit; the tip texts are one short line each.
	private int measureHeight(View view) {
		int nSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(nSpec, nSpec);
		return view.getMeasuredHeight();
	}

	// 加入的控件都放进内容区，ScrollView 本身只有一个子控件
	@Override
	public void addView(View child) {
		lyContent.addView(child);
	}

	@Override
	public void addView(View child, int index) {
		lyContent.addView(child, index);
	}

	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		lyContent.addView(child, params);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		lyContent.addView(child, index, params);
	}

	@Override
	public void removeView(View view) {
		lyContent.removeView(view);
	}

	@Override
	public void removeAllViews() {
		lyContent.removeAllViews();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mOnRefreshListener = listener;
		updateFootVisibility();
	}

	/**
	 * 是否可以下拉刷新
	 */
	public void setHeadRefreshEnable(boolean enable) {
		this.bHeadRefreshEnable = enable;
		if (!enable && nHeadState != STATE_REFRESHING) {
			setHeadState(STATE_DONE);
		}
	}

	/**
	 * 是否可以上拉加载
	 */
	public void setFootRefreshEnable(boolean enable) {
		this.bFootRefreshEnable = enable;
		updateFootVisibility();
	}

	/**
	 * 开始头部刷新：显示刷新头并回调 onHeadRefreshing
	 */
	public void headRefreshing() {
		setHeadState(STATE_REFRESHING);
		scrollTo(0, 0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onHeadRefreshing(this);
		}
	}

	/**
	 * 头部刷新结束，收起刷新头
	 * @param success 刷新是否成功，成功时刷新头记下这次的更新时间
	 */
	public void headRefreshFinish(boolean success) {
		if (success) {
			txtHeadTime.setText("最后更新:" + DateTimeUtil.getNowTime());
			txtHeadTime.setVisibility(View.VISIBLE);
		}
		setHeadState(STATE_DONE);
	}

	/**
	 * 开始尾部加载：刷新尾显示加载中并回调 onFootRefreshing
	 */
	public void footRefreshing() {
		setFootState(STATE_REFRESHING);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onFootRefreshing(this);
		}
	}

	/**
	 * 尾部加载结束，刷新尾回到“上拉加载”
	 * @param success 加载是否成功
	 */
	public void footRefreshFinish(boolean success) {
		setFootState(STATE_PULL);
	}

	private boolean canHeadPull() {
		return bHeadRefreshEnable && mOnRefreshListener != null && nHeadState != STATE_REFRESHING;
	}

	private boolean canFootPull() {
		return bFootRefreshEnable && mOnRefreshListener != null && nFootState != STATE_REFRESHING;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			fLastY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			float fY = ev.getY();
			float fDelta = fY - fLastY;
			fLastY = fY;

			// A downward drag at the top pulls the head out; while it is pulled the moves are kept
			// from the content, which gets a cancel so a pressed row is released.
			if (canHeadPull() && (bHeadPulling || (fDelta > 0 && getScrollY() == 0))) {
				if (!bHeadPulling) {
					bHeadPulling = true;
					fHeadPull = 0;
					MotionEvent evCancel = MotionEvent.obtain(ev);
					evCancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(evCancel);
					evCancel.recycle();
				}
				fHeadPull += fDelta / PULL_RATIO;
				if (fHeadPull <= 0) {
					bHeadPulling = false;
					setHeadState(STATE_DONE);
				} else {
					vHead.setPadding(0, (int) fHeadPull - nHeadHeight, 0, 0);
					setHeadState(fHeadPull >= nHeadHeight ? STATE_RELEASE : STATE_PULL);
				}
				return true;
			}

			// An upward drag at the bottom counts how far the foot is pulled; the content itself
			// cannot scroll any further, so the moves still go to it.
			if (canFootPull() && (bFootPulling || (fDelta < 0 && !canScrollVertically(1)))) {
				bFootPulling = true;
				fFootPull -= fDelta / PULL_RATIO;
				if (fFootPull <= 0) {
					bFootPulling = false;
					fFootPull = 0;
					setFootState(STATE_PULL);
				} else {
					setFootState(fFootPull >= nFootHeight ? STATE_RELEASE : STATE_PULL);
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (bHeadPulling) {
				bHeadPulling = false;
				if (nHeadState == STATE_RELEASE) {
					headRefreshing();
				} else {
					setHeadState(STATE_DONE);
				}
				return true;
			}
			if (bFootPulling) {
				bFootPulling = false;
				fFootPull = 0;
				if (nFootState == STATE_RELEASE) {
					footRefreshing();
				} else {
					setFootState(STATE_PULL);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void setHeadState(int nState) {
		nHeadState = nState;
		switch (nState) {
		case STATE_PULL:
			imgHeadArrow.setVisibility(View.VISIBLE);
			imgHeadArrow.setRotation(0);
			pbHeadLoad.setVisibility(View.GONE);
			txtHeadTip.setText(R.string.scrollview_head_pulldown_refresh);
			break;
		case STATE_RELEASE:
			imgHeadArrow.setVisibility(View.VISIBLE);
			imgHeadArrow.setRotation(180);
			pbHeadLoad.setVisibility(View.GONE);
			txtHeadTip.setText(R.string.scrollview_head_release_refresh);
			break;
		case STATE_REFRESHING:
			imgHeadArrow.setVisibility(View.GONE);
			pbHeadLoad.setVisibility(View.VISIBLE);
			txtHeadTip.setText(R.string.scrollview_head_refreshing);
			vHead.setPadding(0, 0, 0, 0);
			break;
		default:
			// 收起：上边距为负的刷新头高度
			vHead.setPadding(0, -nHeadHeight, 0, 0);
			break;
		}
	}

	private void setFootState(int nState) {
		nFootState = nState;
		switch (nState) {
		case STATE_RELEASE:
			imgFootArrow.setVisibility(View.VISIBLE);
			imgFootArrow.setRotation(180);
			pbFootLoad.setVisibility(View.GONE);
			txtFootTip.setText(R.string.scrollview_foot_release_refresh);
			break;
		case STATE_REFRESHING:
			imgFootArrow.setVisibility(View.GONE);
			pbFootLoad.setVisibility(View.VISIBLE);
			txtFootTip.setText(R.string.scrollview_foot_refreshing);
			break;
		default:
			imgFootArrow.setVisibility(View.VISIBLE);
			imgFootArrow.setRotation(0);
			pbFootLoad.setVisibility(View.GONE);
			txtFootTip.setText(R.string.scrollview_foot_pullup_refresh);
			break;
		}
	}

	// 只有能上拉加载时才显示刷新尾
	private void updateFootVisibility() {
		vFoot.setVisibility(bFootRefreshEnable && mOnRefreshListener != null ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新的回调
	 */
	public interface OnRefreshListener {
		public void onHeadRefreshing(NorbemexScrollView scrollView);

		public void onFootRefreshing(NorbemexScrollView scrollView);
	}
}
