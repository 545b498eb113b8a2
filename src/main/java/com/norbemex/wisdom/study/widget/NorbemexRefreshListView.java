package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;

/**
 * 可下拉刷新、上拉（或点击“加载更多”）加载的 ListView
 * 刷新头是列表的第一个 header，所以数据行的 position 从 1 开始；刷新尾是列表的 footer。
 * 刷新结束后由调用者调用 headRefreshFinish / footRefreshFinish。
 */
public class NorbemexRefreshListView extends ListView {

	private static final int STATE_PULL = 0;		// 下拉（上拉）中，未到松开刷新的距离
	private static final int STATE_RELEASE = 1;		// 松开即刷新
	private static final int STATE_REFRESHING = 2;	// 刷新中
	private static final int STATE_DONE = 3;		// 空闲

	// 手指移动距离与刷新头移动距离之比
	private static final float PULL_RATIO = 2f;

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
	private int nFootState = STATE_DONE;

	private boolean bHeadRefreshEnable = true;
	private boolean bFootRefreshEnable = true;
	private boolean bFootShow = true;

	private boolean bHeadPulling = false;
	private boolean bFootPulling = false;
	private float fLastY;
	private float fHeadPull;
	private float fFootPull;

	private OnRefreshListener mOnRefreshListener = null;

	public NorbemexRefreshListView(Context context) {
		super(context);
		initNorbemexRefreshListView();
	}

	public NorbemexRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexRefreshListView();
	}

	public NorbemexRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexRefreshListView();
	}

	private void initNorbemexRefreshListView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		vHead = inflater.inflate(R.layout.norbemex_refresh_listview_headview, this, false);
		imgHeadArrow = (ImageView) vHead.findViewById(R.id.imgHeadArrow);
		imgHeadArrow.setImageResource(R.drawable.norbemex_refresh_listview_headview_arrow);
		pbHeadLoad = (ProgressBar) vHead.findViewById(R.id.pbHeadLoad);
		txtHeadTip = (TextView) vHead.findViewById(R.id.txtHeadTip);
		txtHeadTime = (TextView) vHead.findViewById(R.id.txtHeadTime);
		nHeadHeight = measureHeight(vHead);

		vFoot = inflater.inflate(R.layout.norbemex_refresh_listview_footview, this, false);
		imgFootArrow = (ImageView) vFoot.findViewById(R.id.imgFootArrow);
		// The foot arrow is the head arrow turned over, pointing up.
		imgFootArrow.setImageResource(R.drawable.norbemex_refresh_listview_headview_arrow);
		pbFootLoad = (ProgressBar) vFoot.findViewById(R.id.pbFootLoad);
		txtFootTip = (TextView) vFoot.findViewById(R.id.txtFootTip);
		nFootHeight = measureHeight(vFoot);
		vFoot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (canFootRefresh()) {
					footRefreshing();
				}
			}
		});

		// Neither is selectable, so taps on them never reach the OnItemClickListener.
		addHeaderView(vHead, null, false);
		addFooterView(vFoot, null, false);

		setHeadState(STATE_DONE);
		setFootState(STATE_DONE);
	}

	// Measured with no width limit and without the top padding that folds it; the tip texts are
	// one short line each.
	private int measureHeight(View view) {
		int nPaddingTop = view.getPaddingTop();
		view.setPadding(0, 0, 0, 0);
		int nSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(nSpec, nSpec);
		view.setPadding(0, nPaddingTop, 0, 0);
		return view.getMeasuredHeight();
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.mOnRefreshListener = listener;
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
	 * 是否可以上拉加载，不可以时不显示刷新尾
	 */
	public void setFootRefreshEnable(boolean enable) {
		this.bFootRefreshEnable = enable;
		setFootState(nFootState);
	}

	/**
	 * 显示刷新尾（“加载更多”）
	 */
	public void showFootView() {
		bFootShow = true;
		setFootState(nFootState);
	}

	/**
	 * 隐藏刷新尾，如没有更多数据时
	 */
	public void hideFootView() {
		bFootShow = false;
		setFootState(nFootState);
	}

	/**
	 * 设置刷新头中显示的更新时间文字，如“最后更新:2015-06-01 10:00:00”
	 */
	public void setHeadRefreshTime(String time) {
		txtHeadTime.setText(time);
		txtHeadTime.setVisibility(View.VISIBLE);
		nHeadHeight = measureHeight(vHead);
		if (nHeadState == STATE_DONE) {
			setHeadState(STATE_DONE);
		}
	}

	/**
	 * 开始头部刷新：显示刷新头并回调 onHeadRefreshing
	 */
	public void headRefreshing() {
		setHeadState(STATE_REFRESHING);
		setSelection(0);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onHeadRefreshing(this);
		}
	}

	/**
	 * 头部刷新结束，收起刷新头
	 */
	public void headRefreshFinish() {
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
	 * 尾部加载结束，刷新尾回到“加载更多”
	 */
	public void footRefreshFinish() {
		setFootState(STATE_DONE);
	}

	private boolean canHeadRefresh() {
		return bHeadRefreshEnable && nHeadState != STATE_REFRESHING && nFootState != STATE_REFRESHING;
	}

	private boolean canFootRefresh() {
		return bFootRefreshEnable && bFootShow && nFootState != STATE_REFRESHING && nHeadState != STATE_REFRESHING;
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
			// from the list, which gets a cancel so a pressed row is released.
			if (canHeadRefresh() && (bHeadPulling || (fDelta > 0 && !canScrollVertically(-1)))) {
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

			// An upward drag at the bottom counts how far the foot is pulled; the list cannot
			// scroll any further, so the moves still go to it.
			if (canFootRefresh() && (bFootPulling || (fDelta < 0 && !canScrollVertically(1)))) {
				bFootPulling = true;
				fFootPull -= fDelta / PULL_RATIO;
				if (fFootPull <= 0) {
					bFootPulling = false;
					fFootPull = 0;
					setFootState(STATE_DONE);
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
					setFootState(STATE_DONE);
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
			txtHeadTip.setText(R.string.norbemex_refresh_listview_head_pulldown_refresh);
			break;
		case STATE_RELEASE:
			imgHeadArrow.setVisibility(View.VISIBLE);
			imgHeadArrow.setRotation(180);
			pbHeadLoad.setVisibility(View.GONE);
			txtHeadTip.setText(R.string.norbemex_refresh_listview_head_release_refresh);
			break;
		case STATE_REFRESHING:
			imgHeadArrow.setVisibility(View.GONE);
			pbHeadLoad.setVisibility(View.VISIBLE);
			txtHeadTip.setText(R.string.norbemex_refresh_listview_head_refreshing);
			vHead.setPadding(0, 0, 0, 0);
			break;
		default:
			// 收起：上边距为负的刷新头高度，刷新头高度为 0
			vHead.setPadding(0, -nHeadHeight, 0, 0);
			break;
		}
	}

	private void setFootState(int nState) {
		nFootState = nState;
		switch (nState) {
		case STATE_PULL:
			imgFootArrow.setVisibility(View.VISIBLE);
			imgFootArrow.setRotation(180);
			pbFootLoad.setVisibility(View.GONE);
			txtFootTip.setText(R.string.norbemex_refresh_listview_foot_pullup_refresh);
			break;
		case STATE_RELEASE:
			imgFootArrow.setVisibility(View.VISIBLE);
			imgFootArrow.setRotation(0);
			pbFootLoad.setVisibility(View.GONE);
			txtFootTip.setText(R.string.norbemex_refresh_listview_foot_release_refresh);
			break;
		case STATE_REFRESHING:
			imgFootArrow.setVisibility(View.GONE);
			pbFootLoad.setVisibility(View.VISIBLE);
			txtFootTip.setText(R.string.norbemex_refresh_listview_foot_refreshing);
			break;
		default:
			imgFootArrow.setVisibility(View.GONE);
			pbFootLoad.setVisibility(View.GONE);
			txtFootTip.setText(R.string.norbemex_refresh_listview_foot_load_more);
			break;
		}

		// A footer cannot be GONE inside a ListView, so a hidden foot is folded to zero height the
		// same way as the head.
		if (bFootRefreshEnable && bFootShow) {
			vFoot.setPadding(0, 0, 0, 0);
		} else {
			vFoot.setPadding(0, -nFootHeight, 0, 0);
		}
	}

	/**
	 * 刷新的回调
	 */
	public interface OnRefreshListener {
		public void onHeadRefreshing(NorbemexRefreshListView listView);

		public void onFootRefreshing(NorbemexRefreshListView listView);
	}
}
