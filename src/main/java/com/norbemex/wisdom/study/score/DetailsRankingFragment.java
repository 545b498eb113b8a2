/*
 * Shows a ranking screen. The launching intent supplies the request fields, and a LoadDataTask
 * passes CSV paths to readDataInfoCsv and the parsed lists to loadDataInfo. loadData then copies
 * each star record both into the star view and into a list of string maps, which RankingAdapter
 * renders as ListView rows. rankStarListInfo, rankingListData and request are shared between the
 * activity and its inner classes, and the adapter reads rankingListData by reference. Head images
 * come from an ImageDownloader and are patched into rows by URL tag when a download completes.
 * Refresh discards the cached response and reloads, and pausing cancels a running load.
 */
package com.norbemex.wisdom.study.score;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.study.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.study.score.tools.AppUIShowTask;
import com.norbemex.wisdom.study.score.view.ScoreDetailsRankStarView;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.widget.ImageDownloader;
import com.norbemex.wisdom.study.widget.NorbemexRadiusImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 排行榜-activity
 */
public class DetailsRankingFragment extends AppActivity implements View.OnClickListener {

    /**
     * 数据库请求数据
     */
    private UIShowRequest request = new UIShowRequest();
    /**
     * 头部刷新按钮
     */
    private ImageButton btnRefresh;
    /**
     * 头部标题
     */
    private TextView txtTitle;
    /**
     * 头部标题-标题
     */
    private String titleName = Tools.getResString(R.string.score_activity_details_score_rank_titleName);
    /**
     * ListView-排行榜数据适配器
     */
    private RankingAdapter adapterRanking;
    /**
     * UIShowRequest-请求数据
     */
    private LoadDataTask loadDataTask;
    /**
     * ScoreDetailsRankStarView-明星视图
     */
    private ScoreDetailsRankStarView viewRankStar;
    /**
     * ListView-视图控件
     */
    private ListView lvRanking;
    /**
     * ArrayList<ScoreRankStarInfo>-明星原始数据
     */
    private ArrayList<ScoreRankStarInfo> rankStarListInfo;
    /**
     * ArrayList<HashMap<String, Object>>-映射明星数据
     */
    private ArrayList<HashMap<String, Object>> rankingListData;


    /**
     * 初始化参数,跟模块布局
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_details_ranking_fragment);
        // Order matters: views and the adapter must exist before the task's result reaches
        // loadData, and the request must hold the intent extras before the task is built with it.
        initView();
        initRequest();
        showCacheContent();
    }

    /**
     * 初始化模块布局
     */
    private void initView() {
        //默认导航栏
        View template = findViewById(R.id.title_template);
        btnRefresh = (ImageButton) template.findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        txtTitle = (TextView) template.findViewById(R.id.txtTitle);
        txtTitle.setText(titleName);
        View btnBack = template.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        //排行父控件
        lvRanking = (ListView) findViewById(R.id.lyRanking);
        //明星数据
        rankStarListInfo = new ArrayList<>();
        //星视图
        viewRankStar = (ScoreDetailsRankStarView) findViewById(R.id.starView);
        viewRankStar.initView();

        //排行子控件布局
        rankingListData = new ArrayList<HashMap<String, Object>>();
        // The adapter keeps this same list instance, so each load clears and refills it in place
        // rather than replacing it, and notifyDataSetChanged then shows the new rows.
        adapterRanking = new RankingAdapter(rankingListData);
        lvRanking.setAdapter(adapterRanking);
    }

    /**
     * 初始化请求数据
     */
    private void initRequest() {
        // The three extras are copied as they are into the shared request; an extra that is absent
        // leaves null in that field.
        Intent intent = getIntent();
        String cmd = intent.getStringExtra("cmd");
        String action = intent.getStringExtra("action");
        String parameter = intent.getStringExtra("parameter");
        request.setCommand(cmd);
        request.setAction(action);
        request.setParameter(parameter);

    }

    /**
     * 显示缓存数据
     */
    private void showCacheContent() {
        // Despite the name, this only starts a LoadDataTask for the current request, whose parsed
        // results come back through readDataInfoCsv and loadDataInfo below.
        loadDataTask = new LoadDataTask(this, request);
        loadDataTask.execute();
    }

    /**
     * -加载数据
     */
    private void loadData() {
        //明星数据
        viewRankStar.clearData();
        //排行数据
        rankingListData.clear();
        //明星数据填充
        for (int i = 0; i < rankStarListInfo.size(); i++) {
            // Each record feeds both the star view and one ListView row, so both keep the same
            // order and count. The map keys written here are the ones getView reads back, and each
            // value must be a String because getStrData casts it.
            ScoreRankStarInfo o = (ScoreRankStarInfo) rankStarListInfo.get(i);
            viewRankStar.addData(o);
            HashMap<String, Object> mapItem = new HashMap<String, Object>();
            mapItem.put("icon", o.getHeadIcon());
            mapItem.put("name", o.getName());
            mapItem.put("rank", o.getRank());
            mapItem.put("score", o.getScore());
            mapItem.put("stu_no", o.getStuNo());
            mapItem.put("updown", o.getUpdown());
            rankingListData.add(mapItem);
        }
        //更新明星数据
        viewRankStar.refreshData();
        //更新listView数据
        adapterRanking.notifyDataSetChanged();
    }

    /**
     * 该模块点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefresh:
                // 刷新按钮
                SQLiteDBUtil.getInstance(context).delRequestCache(request);
                // The stored cache entry for this request is deleted first. A still-running task
                // is cancelled with interruption and a new task object is created, because one
                // AsyncTask instance can be executed only once.
                if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                    loadDataTask.cancel(true);
                }
                loadDataTask = new LoadDataTask(this, request);
                loadDataTask.execute();
                break;
            case R.id.btnBack:
                // 返回按钮
                finish();
                break;
        }
    }

    /**
     * 请求数据--打开页面时异步调用
     */
    private class LoadDataTask extends AppUIShowTask {
        /**
         * 构造方法,调用父类的构造
         */
        public LoadDataTask(Activity act, UIShowRequest request) {
            super(act, request);
        }

        /**
         * 读取参数数据
         */
        @Override
        protected List<?> readDataInfoCsv(String path, int indexId) {
            // indexId is ignored, so every path handed in is parsed as star ranking records.
            return AppCSVFileReader.readScoreRankStarInfoCsvInfo(path);
        }

        /**
         * 获取解析后数据
         */
        @Override
        protected void loadDataInfo(Map<Integer, List<?>> tempDataList) {
            // Only the list stored under key 0 is used, and its items must be ScoreRankStarInfo,
            // since loadData casts each one.
            rankStarListInfo = (ArrayList<ScoreRankStarInfo>) tempDataList.get(0);
            loadData();
        }

    }

    /**
     * 排行榜AdapterList数据填充
     */
    private class RankingAdapter extends BaseAdapter implements ImageDownloader.OnDownloadCompleteListener {

        private LayoutInflater mInflater;
        private ArrayList<HashMap<String, Object>> mItemList;
        private ImageDownloader imageDownloader;

        /**
         * Wraps the activity's row list by reference and registers itself for finished downloads,
         * so a row's head image can be set once it arrives.
         */
        public RankingAdapter(ArrayList<HashMap<String, Object>> itemList) {
            mItemList = itemList;
            mInflater = LayoutInflater.from(context);
            imageDownloader = new ImageDownloader(context);
            imageDownloader.setOnDownloadCompleteListener(this);
        }

        @Override
        public int getCount() {
            return mItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return mItemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        private String getStrData(int position, String key) {
            // A missing key yields null, and a non-String value throws ClassCastException here.
            String result = (String) mItemList.get(position).get(key);
            return result;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Rows are inflated once and then recycled. The holder kept as the view tag avoids
            // repeating the findViewById lookups when a row is reused.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.score_details_ranking_item,
                        parent, false);

                holder = new ViewHolder();

                holder.txtRank = (TextView) convertView.findViewById(R.id.tv_index);
                holder.imgHead = (NorbemexRadiusImageView) convertView.findViewById(R.id.iv_head);
                holder.txtName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.txtStuNo = (TextView) convertView.findViewById(R.id.tv_stu_number);
                holder.txtScore = (TextView) convertView.findViewById(R.id.tv_score);
                holder.txtUpdown = (TextView) convertView.findViewById(R.id.tv_progress);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String sRank = getStrData(position, "rank");
            holder.txtRank.setText(sRank);
            String sStuNo = getStrData(position, "stu_no");
            holder.txtStuNo.setText(sStuNo);
            String sName = getStrData(position, "name");
            holder.txtName.setText(sName);
            String sScore = getStrData(position, "score");
            holder.txtScore.setText(sScore + "分");

            String sIcon = getStrData(position, "icon");
            // Tagging the image with its URL lets onDownloadComplete find the row still showing
            // this icon. A recycled row is retagged with its new URL, so a late result for its old
            // URL no longer matches it. sIcon must be non-null or equals throws; an empty value
            // shows the default head.
            holder.imgHead.setTag(sIcon);
            if (sIcon.equals("")) {
                holder.imgHead.setImageDrawable(getResources().getDrawable(R.drawable.app_default_head_icon));
            } else {
                // The drawable returned now is shown at once, and onDownloadComplete may replace
                // it when the downloader reports this URL.
                Drawable cachedImage = imageDownloader.getImageDrawable(sIcon);
                holder.imgHead.setImageDrawable(cachedImage);
            }

            // 排名上下解析
            Drawable Up = getResources().getDrawable(R.drawable.score_details_ranking_up);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to the minimum size first; otherwise the arrow has no area to show.
            Up.setBounds(0, 0, Up.getMinimumWidth(), Up.getMinimumHeight());
            Drawable Lower = getResources().getDrawable(R.drawable.score_details_ranking_lower);
            Lower.setBounds(0, 0, Lower.getMinimumWidth(), Lower.getMinimumHeight());
            String sUpDown = getStrData(position, "updown");
            // A leading sign picks the arrow and colour, and replace strips every such sign: "+3"
            // shows "3" with the up arrow, and "-2" shows "2" with the lower arrow. Any other
            // value, empty included, clears the arrow and text so a recycled row keeps no stale
            // change.
            if (sUpDown.startsWith("+")) {
                holder.txtUpdown.setCompoundDrawables(null, null, Up, null);
                sUpDown = sUpDown.replace("+", "");
                holder.txtUpdown.setText(sUpDown);
                holder.txtUpdown.setTextColor(Color.parseColor("#14b50c"));
            } else if (sUpDown.startsWith("-")) {
                holder.txtUpdown.setCompoundDrawables(null, null, Lower, null);
                sUpDown = sUpDown.replace("-", "");
                holder.txtUpdown.setText(sUpDown);
                holder.txtUpdown.setTextColor(Color.parseColor("#e61818"));
            } else {
                holder.txtUpdown.setCompoundDrawables(null, null, null, null);
                holder.txtUpdown.setText("");
            }

            return convertView;
        }

        @Override
        public void onDownloadComplete(String url, Drawable drawable) {
            // Searches the list's current children for a view tagged with this URL. If that row
            // has scrolled away or been reused for another icon, nothing matches and the drawable
            // is not applied.
            ImageView imgHead = (ImageView) lvRanking.findViewWithTag(url);
            if (imgHead != null) {
                imgHead.setImageDrawable(drawable);
            }
        }

        private class ViewHolder {
            NorbemexRadiusImageView imgHead;
            TextView txtName;
            TextView txtRank;
            TextView txtScore;
            TextView txtStuNo;
            TextView txtUpdown;
        }
    }

    @Override
    public void onPause() {
        // Only a task whose status is RUNNING is cancelled; a pending or finished one is left as
        // it is.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
        }
        super.onPause();
    }
}
