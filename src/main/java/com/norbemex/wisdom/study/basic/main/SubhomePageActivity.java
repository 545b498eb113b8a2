/*
 * Shows a second-level menu whose rows and header text depend on the integer extra "flag_item"
 * sent by the launching Intent. Each flag from 1 to 6 fills three parallel lists with titles,
 * subtitles and drawable ids. An adapter reads those lists by row position. A row click maps the
 * same flag and position to an Intent for another screen, so the order in which initView adds
 * entries must match the position cases in switchOptions. The activity registers itself with
 * ActivityUtil when created and removes itself in finish.
 */
package com.norbemex.wisdom.study.basic.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.asaf.AsafService;
import com.norbemex.wisdom.study.campaign.account.AccountActivity;
import com.norbemex.wisdom.study.campaign.game.ShakeActivity;
import com.norbemex.wisdom.study.campaign.rolling.RotaryTable;
import com.norbemex.wisdom.study.classalbum.activity.ClassAlbumActivity;
import com.norbemex.wisdom.study.jxt.bbs.BBSSubjectList;
import com.norbemex.wisdom.study.jxt.leaspeech.LeaspeechListActivity;
import com.norbemex.wisdom.study.jxt.notice.NoticeList;
import com.norbemex.wisdom.study.jxt.work.RollcEveryDayActivity;
import com.norbemex.wisdom.study.learning.txt.train.TrainListActivity;
import com.norbemex.wisdom.study.learning.txt.train.TxtWabookListActivity;
import com.norbemex.wisdom.study.util.ActivityUtil;

import java.util.ArrayList;

public class SubhomePageActivity extends Activity {

	private TextView txtTitle;

	/**
	 * 大标题
	 */
	private ArrayList<String> mainTitle;
	/**
	 * 子标题
	 */
	private ArrayList<String> subTitle;

	/**
	 * 子主题图标
	 */
	private ArrayList<Integer> resourceId;

	private ListView subhome_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registration happens before any other setup; the matching delActivity call is in the
		// finish override below.
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subhomepage_layout);
		subhome_listview = (ListView) findViewById(R.id.subhomepage_listview);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		// The three lists must exist before initView appends to them and before the adapter first
		// asks for a count.
		mainTitle = new ArrayList<String>();
		subTitle = new ArrayList<String>();
		resourceId = new ArrayList<Integer>();

		subhome_listview.setDividerHeight(0);// 这里用来把分割线设置为高度为0个像素

		// A missing extra yields 0. Then 0, or any value outside 1 to 6, matches no case in
		// initView, so the lists stay empty, no rows are shown and the header keeps the layout's
		// own text.
		final int flag = getIntent().getIntExtra("flag_item", 0);
		initView(flag);
		// The adapter is attached only after initView has filled the lists, and the lists are not
		// changed afterwards, so the first layout pass already sees every row.
		final SubHomeListViewAdapter adapter = new SubHomeListViewAdapter();
		subhome_listview.setAdapter(adapter);

		subhome_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The flag is final so the listener can capture it. No header view is added here,
				// so the click position equals the index into the three lists.
				switchOptions(flag, position);
			}
		});

	}

	public void btnBackOnclick(View view) {
		finish();
	}

	/**
	 * Every case appends one entry to each of the three lists in the same order, so index i of
	 * each list describes row i. For example, flag 3 gives two rows: position 0 is the class album
	 * and position 1 is the class web page.
	 */
	public void initView(int flag) {

		switch (flag) {/* 依据传过来来的字段判断究竟是哪个模块 */

		case 1:/* 家校沟通 */
			mainTitle.add("作业和通知");
			mainTitle.add("留言");
			mainTitle.add("看成绩");
			mainTitle.add("期末通知书");
			mainTitle.add("学生评价");
			mainTitle.add("考勤管理");

			subTitle.add("及时了解学习班级通知");
			subTitle.add("提出您的宝贵意见");
			subTitle.add("第一时间了解学生的情况");
			subTitle.add("对学生一学期的表现进行综合评定");
			subTitle.add("反映学生在校表现");
			subTitle.add("手机上，老师轻松管理同学考勤情况");

			resourceId.add(R.drawable.sub_notice);
			resourceId.add(R.drawable.sub_message);
			resourceId.add(R.drawable.sub_score);
			resourceId.add(R.drawable.sub_grade);
			resourceId.add(R.drawable.sub_estimate);
			resourceId.add(R.drawable.sub_synchronousclass);

			txtTitle.setText("家校沟通");

			break;

		case 2: /* 课外辅导 */
			mainTitle.add("全科学霸");
			mainTitle.add("数字图书馆");
			mainTitle.add("我爱记单词");
			mainTitle.add("名师视频");

			subTitle.add("全面巩固你的学习能力");
			subTitle.add("最便捷，最全面的数字化图书馆");
			subTitle.add("最科学的学习方案迅速增加你的词汇量");
			subTitle.add("全国精英教师为你授课");

			resourceId.add(R.drawable.sub_subject);
			resourceId.add(R.drawable.sub_library);
			resourceId.add(R.drawable.sub_word);
			resourceId.add(R.drawable.sub_video);

			txtTitle.setText("课外辅导");
			break;

		case 3:/* 班级空间 */
			mainTitle.add("班级相册");
			mainTitle.add("班级网");

			subTitle.add("记录温馨时刻，分享快乐时光");
			subTitle.add("第一时间了解班级情况");

			resourceId.add(R.drawable.sub_classalbum);
			resourceId.add(R.drawable.sub_classmate);
			txtTitle.setText("班级空间");
			break;

		case 4:/* 家长学校 */
			mainTitle.add("父母课堂");
			mainTitle.add("好爸好妈微博");

			subTitle.add("家长最好的学习园地");
			subTitle.add("好爸好妈的交流平台");

			resourceId.add(R.drawable.sub_parentclass);
			resourceId.add(R.drawable.sub_parentchat);

			txtTitle.setText("家长学校");
			break;

		case 5:/* 同步课堂 */
			mainTitle.add("同步课堂");
			mainTitle.add("错题本");
			subTitle.add("训练、分析、讲解、强化知识掌握情况");
			subTitle.add("查看做错的题目");

			resourceId.add(R.drawable.sub_synchronousclass);
			resourceId.add(R.drawable.sub_word);
			txtTitle.setText("同步课堂");
			break;

		case 6:/* 金币 */
			mainTitle.add("我的金币");
			mainTitle.add("摇一摇");
			mainTitle.add("幸运大转盘");

			subTitle.add("查看我的收益和兑换奖品");
			subTitle.add("摇一摇，摇金币");
			subTitle.add("幸运大转盘，幸运中奖");

			resourceId.add(R.drawable.campagin_gold);
			resourceId.add(R.drawable.campagin_shake);
			resourceId.add(R.drawable.campagin_rolling);
			txtTitle.setText("金币");
			break;
		}

	}

	/**
	 * 点击每个选项依据传递下来的标志跳转到每个二级页面
	 * 
	 * @param flag
	 *            模块标志
	 * @param position
	 *            点击的item位置
	 */
	public void switchOptions(int flag /* 模块标志 */, int position /* 位置 */) {
		// The notify variable is reused by the cases that need no extras; other cases build their
		// own Intent.
		Intent notify;
		// The outer switch picks the module by flag and the inner switch picks the row by
		// position. A position with no matching case starts nothing.
		switch (flag) {
		case 1:
			/* 家校沟通 */
			switch (position) {
			case 0:
				/* 通知作业 */
				notify = new Intent(this, NoticeList.class);
				startActivity(notify);
				break;
			case 1:
				/* 留言 */
				notify = new Intent(this, LeaspeechListActivity.class);
				startActivity(notify);
				break;
			case 2:
				/* 成绩 */
				Intent asafService_score = new Intent(this, AsafService.class);
				// Several rows open the same AsafService class. The only thing that tells them
				// apart is the code string stored under the key "asafService".
				asafService_score.putExtra("asafService", "P02");
				startActivity(asafService_score);
				break;
			case 3:
				/* 期末通知书 */
				Intent asafService_estimate_notice = new Intent(this,
						AsafService.class);
				asafService_estimate_notice.putExtra("asafService", "P06");
				startActivity(asafService_estimate_notice);
				break;
			case 4:
				/* 学生评价 */
				Intent asafService_estimate = new Intent(this,
						AsafService.class);
				asafService_estimate.putExtra("asafService", "P09");
				startActivity(asafService_estimate);
				break;
			case 5:
				/* 考勤管理 */
				Intent workcheck = new Intent(this,
						RollcEveryDayActivity.class);
				startActivity(workcheck);
				break;
			}
			break;
		case 2:
			/* 课外辅导 */
			switch (position) {
			case 0:
				/* 全科学霸 */

				Intent asafService_subject = new Intent(this, AsafService.class);
				asafService_subject.putExtra("asafService", "P12");
				startActivity(asafService_subject);
				break;
			case 1:
				/* 数字图书馆 */
				Intent asafService_library = new Intent(this, AsafService.class);
				asafService_library.putExtra("asafService", "P14");
				startActivity(asafService_library);
				break;
			case 2:
				/* 我爱记单词 */

				Intent asafService_memory_word = new Intent(this,
						AsafService.class);
				asafService_memory_word.putExtra("asafService", "P13");
				startActivity(asafService_memory_word);
				break;
			case 3:
				/* 名师视频 */
				Intent asafService_video = new Intent(this, AsafService.class);
				asafService_video.putExtra("asafService", "P15");
				startActivity(asafService_video);
				break;
			}
			break;
		case 3:
			/* 班级空间 */
			switch (position) {
			case 0:
				/* 班级相册 */
				notify = new Intent(this, ClassAlbumActivity.class);
				startActivity(notify);
				break;
			case 1:
				/* 班级网 */
				Intent asafService_calssroom = new Intent(this,
						AsafService.class);
				asafService_calssroom.putExtra("asafService", "P05");
				startActivity(asafService_calssroom);
				break;
			}
			break;
		case 4:
			/* 家长学校 */
			switch (position) {
			case 0:
				/* 父母课堂 */
				Intent bbsSubject = new Intent(SubhomePageActivity.this,
						BBSSubjectList.class);
				// Both parent-school rows open BBSSubjectList with the same cmd and action extras.
				// They differ only in the block_id and block_name pairs inside the
				// ampersand-joined parameter string.
				bbsSubject.putExtra("cmd", "ui_show");
				bbsSubject.putExtra("action", "bbs_show_subject_list");
				bbsSubject
						.putExtra("parameter", "block_id=parent_class&block_name=父母课堂");
				startActivity(bbsSubject);
				break;
			case 1:
				/* 好爸好妈微博 */
				Intent bbsSubjectList = new Intent(SubhomePageActivity.this,
						BBSSubjectList.class);
				bbsSubjectList.putExtra("cmd", "ui_show");
				bbsSubjectList.putExtra("action", "bbs_show_subject_list");
				bbsSubjectList
						.putExtra("parameter",
								"block_id=good_parent_weibo&block_name=好爸好妈微博");
				startActivity(bbsSubjectList);
				break;

			}
			break;
		case 5:
			/* 同步课堂 */
			switch (position) {
			case 0:
				/* 同步课堂 */
				Intent trainList = new Intent(SubhomePageActivity.this,
						TrainListActivity.class);
				startActivity(trainList);
				break;
			case 1:
				/* 错题本 */
				Intent wabook = new Intent(SubhomePageActivity.this,
						TxtWabookListActivity.class);
				startActivity(wabook);
				break;
			}
			break;
		case 6:
			/* 金币 */
			switch (position) {
			case 0:
				/* 我的金币*/
				Intent account = new Intent(this, AccountActivity.class);
				startActivity(account);
				break;
			case 1:
				/* 摇一摇*/
				Intent shake = new Intent(this, ShakeActivity.class);
				startActivity(shake);
				break;
			case 2:
				/* 幸运中奖*/
				Intent asafService_estimate = new Intent(this, RotaryTable.class);
				startActivity(asafService_estimate);
				break;
			}
			break;
		}
	}

	/**
	 * ViewHolder为最后一栏提供数据内容
	 */
	public static class HolderView {
		/**
		 * These fields cache one row's child views, so a recycled row skips findViewById.
		 */
		public ImageView subimageView;/* 图片 */
		public TextView subhomeTitle;/* 大标题 */
		public TextView subhomesubTitle;/* 子标题 */
	}

	/**
	 * Adapter作用于第二个主页的ListView
	 */
	private class SubHomeListViewAdapter extends BaseAdapter {

		/**
		 * The row count comes from mainTitle alone. subTitle and resourceId must be at least as
		 * long, or getView fails on the higher positions.
		 */
		@Override
		public int getCount() {
			return mainTitle.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just the position, so the id passed to onItemClick equals the
			// position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holdview;
			// A new row view is inflated only when the ListView has none to recycle. Its holder is
			// stored with setTag so that later reuse can read it back in the else branch.
			if (convertView == null) {
				holdview = new HolderView();
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.sublistview_item_layout, null);
				holdview.subimageView = (ImageView) convertView
						.findViewById(R.id.subimageView);
				holdview.subhomeTitle = (TextView) convertView
						.findViewById(R.id.subhomeTitle);
				holdview.subhomesubTitle = (TextView) convertView
						.findViewById(R.id.subhomesubTitle);
				convertView.setTag(holdview);
			} else {
				holdview = (HolderView) convertView.getTag();
			}

			// Every field is set again on each call, so a recycled row shows no leftover text or
			// icon from its earlier position.
			holdview.subhomeTitle.setText(mainTitle.get(position));
			holdview.subhomesubTitle.setText(subTitle.get(position));
			// The icon is applied as the ImageView background, not as its image source.
			holdview.subimageView.setBackgroundResource(resourceId
					.get(position));
			return convertView;

		}
	}

	/**
	 * 资源回收
	 */
	public void onDestory() {
		mainTitle.clear();
		resourceId.clear();
		subhome_listview.removeAllViews();
		subhome_listview.destroyDrawingCache();
		super.onDestroy();
	}

	@Override
	public void finish() {
		// 与addActivity成对，否则ActivityUtil.exitApplication会一直循环
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

}
