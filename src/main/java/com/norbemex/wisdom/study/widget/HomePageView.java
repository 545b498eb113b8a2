/*
 * Builds a home screen inside a scroll view from a flat list of layout entries. createView groups
 * the entries by row number, starting at 1, and the area id of each row's first entry decides the
 * row's form: title-bar images, full-width bottom images, a cycling image pager, fixed-height
 * images or a weighted row of tiles. Every image view is recorded under its image URL in mapImage,
 * so when the downloader reports a finished file, onDownloadComplete sets the image on each view
 * sharing that URL. Clicks and the reload button go to one OnPageClickListener, and three methods
 * switch between the loading, error and content views.
 */
package com.norbemex.wisdom.study.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexFileDownloaderNew;
import com.norbemex.wisdom.study.message.info.MainUIDataCsvInfo;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers itself as the completion listener of its own imageDownloader in initView, so finished
 * downloads come back to onDownloadComplete.
 */
public class HomePageView extends LinearLayout implements NorbemexFileDownloaderNew.OnDownloadCompleteListener {

	private NorbemexScrollView svContent;
	private LinearLayout lyTitleBar;
	private LinearLayout lyContent;
	private View vCommonLoad;
	private View vCommonError;
	private Button btnReload;

	private OnPageClickListener onPageClickListener;

	/**
	 * Same values as the platform LayoutParams MATCH_PARENT and WRAP_CONTENT constants.
	 */
	private static final int MATCH_PARENT = -1;
	private static final int WRAP_CONTENT = -2;
	
	private ArrayList<NorbemexViewPager> viewPageList = new ArrayList<NorbemexViewPager>();
	
	/**
	 * Maps an image URL to every view showing it, so one finished download can update each of
	 * them. The map is cleared each time createView rebuilds the page.
	 */
	private Map<String, ArrayList<View>> mapImage = new HashMap<String, ArrayList<View>>();
	/**
	 * Created once in initView; any drawable its getDrawable returns is applied to a new view at
	 * once, and its completion callback drives onDownloadComplete.
	 */
	private NorbemexFileDownloaderNew imageDownloader;

	/**
	 * Holds only the adapter of the most recently built ad pager, so setNotifyDataSetChanged
	 * reaches that one alone when several ad rows exist.
	 */
	private NorbemexPagerAdapter adapterPage;
	
	private Context context;

	public HomePageView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public HomePageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public HomePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	/**
	 * Inflates the layout into this view itself, so the ids below are looked up in that layout.
	 * The reload button calls loading, which shows the loading view and then notifies
	 * onReloadClick.
	 */
	private void initView(){
		View view = inflate(context, R.layout.homepage_activity, this);

		svContent = (NorbemexScrollView) view.findViewById(R.id.svContent);
		lyTitleBar = (LinearLayout) view.findViewById(R.id.lyTitleBar);
		vCommonLoad = view.findViewById(R.id.vCommonLoad);
		vCommonError = view.findViewById(R.id.vCommonError);
		btnReload = (Button) view.findViewById(R.id.btnReload);
		btnReload.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				loading();
			}
		});
		
		imageDownloader = new NorbemexFileDownloaderNew(context);
		imageDownloader.setOnDownloadCompleteListener(this);
	}
	
	/**
	 * Rebuilds the whole page on every call: old rows, title-bar items and URL registrations are
	 * dropped first, and a null list is treated as failed loading and shows the error view. Rows
	 * run from 1 up to the largest row number, and a number with no entries is skipped; entries in
	 * rows 1, 2 and 4 build three rows in that order, and row 3 adds nothing.
	 */
	public void createView(ArrayList<MainUIDataCsvInfo> mainUIDataList){
		vCommonLoad.setVisibility(View.VISIBLE);
		svContent.removeAllViews();
		lyTitleBar.removeAllViews();
		mapImage.clear();
		// The content container must exist before the null check, because loadFail clears it.
		lyContent = createContentView();
		svContent.addView(lyContent);

		// 进行页面的布局和操作
		if (mainUIDataList == null) {
			// 加载数据失败
			loadFail();
		} else {
			// 加载数据成功
			loadSuccess();
			// Gives 0 for an empty list, in which case the loop builds nothing and only the empty
			// container remains.
			int nMaxRow = getMaxRow(mainUIDataList);

			for (int nRow = 1; nRow <= nMaxRow; nRow++) {
				// 获取要显示的图片的信息列表
				ArrayList<MainUIDataCsvInfo> infoListTemp = getMainUIDataInfoList(mainUIDataList, nRow);

				if (infoListTemp.size() > 0) {
					// Only the first entry's area id decides how the whole row is built. AD_BAR
					// and SCHOOL_BAR_IMAGE both become an image pager, and any id not listed
					// becomes a weighted table row.
					if (infoListTemp.get(0).getAreaId().equals("TITLE_BAR") == true) {
						// 创建标题栏
						createTitleBar(infoListTemp);
					} else if (infoListTemp.get(0).getAreaId().equals("BOTTOM_BAR") == true) {
						// 创建底栏
						createBottomBar(infoListTemp);
					} else if (infoListTemp.get(0).getAreaId().equals("AD_BAR") == true) {
						// 创建广告栏
						createADBar(infoListTemp);
					} else if (infoListTemp.get(0).getAreaId().equals("SCHOOL_BAR_IMAGE") == true) {
						// 创建广告栏
						createADBar(infoListTemp);
					} else if (infoListTemp.get(0).getAreaId().equals("FLEXBLE_HEIGHT") == true) {
						// 创建可伸缩的ImageView
						createFlexbleHeight(infoListTemp);
					} else {
						// 根据要显示的行数，创建功能图片栏
						createTableBar(infoListTemp);
					}
				}
			}

		}
	}

	/**
	 * 创建容器
	 * 
	 * @return LinearLayout
	 */
	@SuppressWarnings("deprecation")
	private LinearLayout createContentView() {
		LinearLayout lyContent = new LinearLayout(context);
		lyContent.setOrientation(LinearLayout.VERTICAL);
		lyContent.setLayoutParams(new LayoutParams(MATCH_PARENT, WRAP_CONTENT));

		return lyContent;
	}
	
	/**
	 * 加载成功，显示内容列表
	 */
	public void loadSuccess() {
		vCommonLoad.setVisibility(View.GONE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载失败，显示错误重试界面
	 */
	public void loadFail() {
		vCommonLoad.setVisibility(View.GONE);
		vCommonError.setVisibility(View.VISIBLE);
		svContent.setVisibility(View.GONE);
		// Clears the content container as well, so this needs createView to have created it first;
		// calling it earlier would fail on a null container.
		lyContent.removeAllViews();
	}

	/**
	 * 正在加载数据过程中
	 */
	public void loading() {
		vCommonLoad.setVisibility(View.VISIBLE);
		vCommonError.setVisibility(View.GONE);
		svContent.setVisibility(View.GONE);
		// The reload button routes here, so a reload request reaches the caller only through
		// onReloadClick.
		if (onPageClickListener != null) {
			onPageClickListener.onReloadClick();
		}
	}
	
	/**
	 * 介绍：创建标题栏;
	 * 参数：infoList:标题栏信息列表;
	 **/
	private void createTitleBar(ArrayList<MainUIDataCsvInfo> infoList) {

		for (MainUIDataCsvInfo info : infoList) {
			
			// Title-bar images go into the fixed title bar, not the scrolling content, and keep
			// the weighted width set in createNorbemexImageView.
			lyTitleBar.addView(createNorbemexImageView(info));
		}

	}
	
	/**
	 * 介绍：创建底栏;
	 * 参数：infoList:底栏信息列表;
	 **/
	private void createBottomBar(ArrayList<MainUIDataCsvInfo> infoList) {

		for (MainUIDataCsvInfo info : infoList) {
			NorbemexImageView imageView = createNorbemexImageView(info);
			// Replaces the zero width from createNorbemexImageView, so each bottom image fills the
			// width of the vertical content column.
			imageView.getLayoutParams().width = MATCH_PARENT;
			lyContent.addView(imageView);
		}

	}
	
	private View createADBar(ArrayList<MainUIDataCsvInfo> infoList) {
		RelativeLayout rlRow = new RelativeLayout(context);
		LayoutParams lpRow = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		rlRow.setLayoutParams(lpRow);

		NorbemexViewPager viewPager = new NorbemexViewPager(context);
		// Pager height keeps the first entry's aspect ratio at full screen width: on a
		// 1080-pixel-wide screen an image declared 750 by 300 gives 1080 * 300 / 750 = 432 pixels.
		float fHeight = ((float) DeviceUtil.getScreenWidth(context)) * infoList.get(0).getImageHeight() / infoList.get(0).getImageWidth();
		RelativeLayout.LayoutParams lpViewPager = new RelativeLayout.LayoutParams(MATCH_PARENT, (int)fHeight);
		viewPager.setLayoutParams(lpViewPager);
		rlRow.addView(viewPager);
		lyContent.addView(rlRow);
		viewPageList.add(viewPager);
		
		LinearLayout lyPage = new LinearLayout(context);
		RelativeLayout.LayoutParams lpPage = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		// The dot row is laid over the bottom of the pager, padded 7 dp above its lower edge.
		lpPage.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lyPage.setLayoutParams(lpPage);
		lyPage.setPadding(0, 0, 0, NorbemexAppUtil.dpTopx(context, 7));
		lyPage.setGravity(Gravity.CENTER);
		lyPage.setOrientation(LinearLayout.HORIZONTAL);
		rlRow.addView(lyPage);
		
		ArrayList<View> viewList = new ArrayList<View>();
		
		for (int i = 0; i < infoList.size(); i++) {
			MainUIDataCsvInfo info = infoList.get(i);

			NorbemexImageView imageView = createNorbemexImageView(info);
			viewList.add(imageView);
			
			// With exactly two entries the page list becomes four views, in the order first,
			// second, first, second, while only two dots are made; onPageSelected maps positions
			// back with position % 2, which still matches because the copies keep the same order.
			if (infoList.size() == 2 && i == 1) {
				NorbemexImageView imageView2 = createNorbemexImageView(infoList.get(0));
				viewList.add(imageView2);
				NorbemexImageView imageView3 = createNorbemexImageView(infoList.get(1));
				viewList.add(imageView3);
			}
			
			// One dot per entry, so dot i stands for entry i, and dot 0 starts as current.
			createPageImage(lyPage, i);
		}
		
		adapterPage = new NorbemexPagerAdapter(viewList, true);
		viewPager.setOnPageChangeListener(new NorbemexOnPageChangeListener(lyPage));
		viewPager.setAdapter(adapterPage);
		// The start item is a multiple of the page list size, so position % dot count is 0 and the
		// first dot is current: three entries start at item 3000, and two entries start at 4 *
		// 1000 = 4000.
		if(((NorbemexPagerAdapter) viewPager.getAdapter()).getItemCount() > 1){
			viewPager.setCurrentItem(viewList.size() * 1000);
			viewPager.startSwitchImage();
		} else{
			// With a single page the dots are hidden, and both looping and swiping are turned off.
			lyPage.setVisibility(View.GONE);
			adapterPage.setLoopSwitch(false);
			viewPager.setCanSlide(false);
		}
		
		return rlRow;
		
	}
	
	/**
	 * 根据要显示的行数，创建功能图片栏
	 * infoList：行功能图片的信息列表;
	 * 
	 * @return 功能图片栏视图;
	 */
	private View createTableBar(ArrayList<MainUIDataCsvInfo> infoList) {

		// 创建表格
		LinearLayout lyRow = new LinearLayout(context);
		LayoutParams lpRow = new LayoutParams(MATCH_PARENT, WRAP_CONTENT);
		lyRow.setLayoutParams(lpRow);
		lyRow.setOrientation(LinearLayout.HORIZONTAL);
		lyContent.addView(lyRow);
		
		// 根据图片的信息设置图片资源、动作和参数
		for (int i = 0; i < infoList.size(); i++) {
			MainUIDataCsvInfo info = infoList.get(i);
			
			// An empty title gives a plain image tile; any other title gives an image tile that
			// also shows the text.
			if(info.getTitle().equals("")){
				lyRow.addView(createNorbemexImageView(info));
			} else{
				lyRow.addView(createNorbemexImageTxtView(info));
			}
		}

		return lyRow;
	}
	
	/**
	 * 创建页面控件
	 * index：页数编号;
	 */
	private void createPageImage(LinearLayout lyPage, int index) {
		// Each dot is 8 dp square with 3 dp on each side. Its tag holds its index, which
		// onPageSelected compares with the page position.
		ImageView imageNumber = new ImageView(context);

		// 设置参数
		LayoutParams lpNumber = new LayoutParams(
				NorbemexAppUtil.dpTopx(context, 8),
				NorbemexAppUtil.dpTopx(context, 8));
		lpNumber.setMargins(NorbemexAppUtil.dpTopx(context, 3), 0,
				NorbemexAppUtil.dpTopx(context, 3), 0);
		imageNumber.setLayoutParams(lpNumber);

		// 设置编号图片
		if (index == 0) {
			imageNumber.setImageResource(R.drawable.page_current);
		} else {
			imageNumber.setImageResource(R.drawable.page_normal);
		}

		// 设置Tag
		imageNumber.setTag(index);

		// 添加编号控件
		lyPage.addView(imageNumber);
	}
	
	/**
	 * 创建图片
	 */
	private NorbemexImageView createNorbemexImageView(MainUIDataCsvInfo info){
		
		NorbemexImageView imageView = new NorbemexImageView(context);
		// Width 0 plus the entry's weight, so tiles in one horizontal row share its width in
		// proportion to their weights.
		LinearLayout.LayoutParams lpImage= new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, info.getWidthWeight());
		imageView.setLayoutParams(lpImage);
		imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAutoSize(1);
		imageView.setAutoWidth(info.getImageWidth());
		imageView.setAutoHeight(info.getImageHeight());
		imageView.setOnClickListener(new MyOnclickListener(info.getCommand(), info.getAction(), info.getParameter()));
		
		// Appends this view to the list for its URL, so one finished download updates every view
		// showing the same image; an absent or empty list is replaced by a new one.
		ArrayList<View> imgList = mapImage.get(info.getImageUrl());
		if(imgList == null || imgList.isEmpty()){
			imgList = new ArrayList<View>();
		}
		imgList.add(imageView);
		mapImage.put(info.getImageUrl(), imgList);
		
		// An image already available is applied at once; otherwise the view keeps its white
		// background until onDownloadComplete sets the image.
		Drawable drawable = imageDownloader.getDrawable(info.getImageUrl());
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		}
		
		return imageView;
	}
	
	/**
	 * 创建图片文字
	 */
	private View createNorbemexImageTxtView(MainUIDataCsvInfo info){
		// Same setup and URL registration as createNorbemexImageView, with the entry title added
		// as text.
		NorbemexImageTextView imageView = new NorbemexImageTextView(context);
		LinearLayout.LayoutParams lpImage= new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, info.getWidthWeight());
		imageView.setLayoutParams(lpImage);
		imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAutoSize(1);
		imageView.setAutoWidth(info.getImageWidth());
		imageView.setAutoHeight(info.getImageHeight());
		imageView.setText(info.getTitle());
		imageView.setOnClickListener(new MyOnclickListener(info.getCommand(), info.getAction(), info.getParameter()));
		
		ArrayList<View> imgList = mapImage.get(info.getImageUrl());
		if(imgList == null || imgList.isEmpty()){
			imgList = new ArrayList<View>();
		}
		imgList.add(imageView);
		mapImage.put(info.getImageUrl(), imgList);
		
		// 判断图片是否已经存在
		Drawable drawable = imageDownloader.getDrawable(info.getImageUrl());
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		}
		
		return imageView;
	}
	
	/**
	 * 介绍：创建可伸缩的图片栏;
	 * 参数：infoList:图片信息列表;
	 **/
	private void createFlexbleHeight(ArrayList<MainUIDataCsvInfo> infoList) {

		for (MainUIDataCsvInfo info : infoList) {
			// 创建图片
			lyContent.addView(createNorbemexFlexbleHeightImageView(info));
		}

	}
	
	/**
	 * 创建可伸缩的图片
	 */
	private View createNorbemexFlexbleHeightImageView(MainUIDataCsvInfo info){
		NorbemexImageView imageView = new NorbemexImageView(context);
		// Height is the entry's weight counted per 10000 of screen height: a weight of 2500 on a
		// 1920-pixel-high screen gives 2500 / 10000 * 1920 = 480 pixels. The float cast comes
		// before the division, because integer division would give 0 for any weight under 10000.
		int height = (int) ((float)info.getWidthWeight() / 10000 * DeviceUtil.getScreenHeight(context));  
		LinearLayout.LayoutParams lpImage= new LinearLayout.LayoutParams(MATCH_PARENT, height, info.getWidthWeight());
		imageView.setLayoutParams(lpImage);
		imageView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		
		imageView.setOnClickListener(new MyOnclickListener(info.getCommand(), info.getAction(), info.getParameter()));
		
		ArrayList<View> imgList = mapImage.get(info.getImageUrl());
		if(imgList == null || imgList.isEmpty()){
			imgList = new ArrayList<View>();
		}
		imgList.add(imageView);
		mapImage.put(info.getImageUrl(), imgList);
		
		Drawable drawable = imageDownloader.getDrawable(info.getImageUrl());
		if (drawable != null) {
			imageView.setBackgroundDrawable(drawable);
		}
		
		return imageView;
	}
	
	/**
	 * 介绍：获取UI的最大行数;
	 * 参数：mainUIDataList:UI的所有信息列表;
	 * 返回值：UI的最大行数;
	 **/
	private int getMaxRow(ArrayList<MainUIDataCsvInfo> mainUIDataList) {
		int nMaxRow = 0;

		if (mainUIDataList != null) {
			for (int i = 0; i < mainUIDataList.size(); i++) {
				MainUIDataCsvInfo info = (MainUIDataCsvInfo) mainUIDataList.get(i);
				if (info.getRowNumber() > nMaxRow) {
					nMaxRow = info.getRowNumber();
				}
			}

			return nMaxRow;
		} else {
			return nMaxRow;
		}
	}
	
	/**
	 * 获取要显示的图片的信息列表;
	 * 
	 * @param mainUIDataList
	 *            :所有ui的信息列表;
	 * @param row
	 *            :行号;
	 * @return ArrayList<MainUIDataCsvInfo>: 图片的信息列表;
	 */
	private ArrayList<MainUIDataCsvInfo> getMainUIDataInfoList(ArrayList<MainUIDataCsvInfo> mainUIDataList, int row) {
		// Keeps the input order. createView calls this once per row number, so each call scans the
		// whole list.
		ArrayList<MainUIDataCsvInfo> infoList = new ArrayList<MainUIDataCsvInfo>();

		for (int i = 0; i < mainUIDataList.size(); i++) {
			MainUIDataCsvInfo info = mainUIDataList.get(i);
			if (info.getRowNumber() == row) {
				infoList.add(info);
			}
		}

		return infoList;
	}

	/**
	 * 获取页面点击事件监听
	 * 
	 * @return 页面点击事件监听
	 */
	public OnPageClickListener getOnPageClickListener() {
		return onPageClickListener;
	}

	/**
	 * 设置页面点击事件监听
	 * 
	 * @param onPageClickListener
	 *            页面点击事件监听
	 */
	public void setOnPageClickListener(OnPageClickListener onPageClickListener) {
		this.onPageClickListener = onPageClickListener;
	}

	/**
	 * Stores the entry's command, action and parameter, and reads onPageClickListener at click
	 * time, so a listener set after the page is built still receives the click.
	 */
	private class MyOnclickListener implements OnClickListener {
		String command;
		String action;
		String actionParameter;

		public MyOnclickListener(String command, String action, String actionParameter) {
			this.command = command;
			this.action = action;
			this.actionParameter = actionParameter;
		}

		public void onClick(View v) {
			if (onPageClickListener != null) {
				onPageClickListener.onClick(command, action, actionParameter);
			}
		}
	}

	/**
	 * 页面点击事件监听
	 */
	public interface OnPageClickListener {

		/**
		 * 重新加载按钮点击事件
		 */
		public abstract void onReloadClick();
		

		/**
		 * 点击事件
		 */
		public abstract void onClick(String command, String action, String actionParameter);
	}
	
	@Override
	public void onDownloadComplete(String url, String localPath) {
		// URLs not registered since the last createView are ignored, so a download finishing after
		// a rebuild touches only views on the current page.
		ArrayList<View> imgList = mapImage.get(url);
		if(imgList == null || imgList.isEmpty()){
			return;
		}
		
		for(View imageView: imgList){
			// The drawable is fetched again for each view, and a null result leaves that view
			// unchanged.
			Drawable drawable = imageDownloader.getDrawableByPath(url, localPath);
			if (drawable != null) {
				imageView.setBackgroundDrawable(drawable);
			}
		}
	}
	
	private class NorbemexOnPageChangeListener implements ViewPager.OnPageChangeListener {
		
		private LinearLayout lyPage = null;

		public NorbemexOnPageChangeListener(LinearLayout lyPage) {
			this.lyPage = lyPage;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			if (lyPage != null) {
				int nCount = lyPage.getChildCount();
				for (int i = 0; i < nCount; i++) {
					ImageView imgPage = (ImageView) lyPage.getChildAt(i);

					// The tag is the dot's index, and the page position is reduced modulo the dot
					// count: with three dots, position 3001 marks dot 1 as current and the others
					// as normal.
					if (Integer.valueOf(imgPage.getTag().toString()) == position % nCount) {
						imgPage.setImageResource(R.drawable.page_current);
					} else {
						imgPage.setImageResource(R.drawable.page_normal);
					}
				}
			}
		}
	}
	
	/**
	 * 通知广告栏数据变化
	 */
	public void setNotifyDataSetChanged(){
		// Does nothing until an ad row has been built.
		if(adapterPage != null){
			adapterPage.notifyDataSetChanged();
		}
	}
}
