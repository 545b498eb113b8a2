/*
 * Shows a score-details screen: a sliding header of column, rank-star and line charts, followed by
 * a vertical list of detail views built from loaded rows. onCreate copies the launching intent's
 * cmd, action and parameter into one shared UIShowRequest and starts LoadDataTask with it. The
 * task reads five CSV-backed lists by index (0 to 4) and stores them in the activity's fields.
 * loadData then rebuilds the content from those fields. Taps on the built views go through
 * NorbemexOnClickListener to handleCmd, which opens another activity for recognised commands. The
 * refresh button and onPause cancel a running task, and refresh then starts a new one.
 */
package com.norbemex.wisdom.study.score;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.score.info.KnowledgePointRespone;
import com.norbemex.wisdom.study.score.info.ScoreChartInfo;
import com.norbemex.wisdom.study.score.info.ScoreDetailInfo;
import com.norbemex.wisdom.study.score.info.ScoreRankStarInfo;
import com.norbemex.wisdom.study.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.study.score.tools.AppUIShowTask;
import com.norbemex.wisdom.study.score.view.ScoreDdetailsRadarCharView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsColumnChartView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsLineChartView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsQuesAnalysisView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsRankStarView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsRankingView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsSlideView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsTextDescView;
import com.norbemex.wisdom.study.score.view.ScoreDetailsVideoView;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds the five loaded lists, the three reusable slide-header chart views and the current load
 * task, all shared between the UI callbacks and LoadDataTask.
 */
public class ScoreDetailsActivity extends AppActivity implements View.OnClickListener {
    /**
     * Height-to-width ratio for the full-size detail charts, about two thirds; on a 1080 px wide
     * screen, 1080 * 0.6666667 truncates to 720 px.
     */
    private static final float BILI = 0.6666667f;
    private Activity activity;
    private LinearLayout lyContent;
    private ImageButton btnRefresh;

    /**
     * Built once from the intent extras and reused by both the first load and every refresh, so
     * refresh asks for the same data and clears the same cache entry.
     */
    private UIShowRequest request = new UIShowRequest();
    /**
     * Kept so refresh and onPause can cancel a task still running; an AsyncTask instance can
     * execute only once, so each load needs a new one.
     */
    private LoadDataTask loadDataTask;

    /**
     * Created once in initView and kept across reloads; loadData re-adds this same instance at the
     * top of lyContent each time.
     */
    private ScoreDetailsSlideView norbemexSlideView;
    private ScoreDetailsColumnChartView viewColumnChart;
    private ScoreDetailsLineChartView viewLineChart;
    private ScoreDetailsRankStarView viewRankStar;

    /**
     * Start as empty lists so the views built before the first load see no data; LoadDataTask
     * later replaces each reference with the lists it reads.
     */
    private ArrayList<ScoreChartInfo> columnListInfo = new ArrayList<ScoreChartInfo>();
    private ArrayList<ScoreChartInfo> lineListInfo = new ArrayList<ScoreChartInfo>();
    private ArrayList<KnowledgePointRespone> radarChartInfo = new ArrayList<KnowledgePointRespone>();
    private ArrayList<ScoreRankStarInfo> rankStarListInfo = new ArrayList<ScoreRankStarInfo>();
    private ArrayList<ScoreDetailInfo> detailListInfo = new ArrayList<ScoreDetailInfo>();

    private String titleName = Tools.getResString(R.string.score_activity_details_titleName);

    /**
     * The order matters. initView must create norbemexSlideView before loadRollingImage adds it, and
     * initRequest must fill the request before showCacheContent starts the task with it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_details_fragment);
        activity = this;
        initView();
        initRequest();
        loadRollingImage();
        showCacheContent();
    }

    /**
     * Missing extras leave the corresponding request fields null; nothing here checks them.
     */
    private void initRequest() {
        String cmd = getIntent().getStringExtra("cmd");
        String action = getIntent().getStringExtra("action");
        String parameter = getIntent().getStringExtra("parameter");
        request.setCommand(cmd);
        request.setAction(action);
        request.setParameter(parameter);
    }

    /**
     * Wires both title-bar buttons to this activity's onClick, which tells them apart by view id.
     */
    private void initView() {
        this.lyContent = (LinearLayout) super.findViewById(R.id.lyContent);
        norbemexSlideView = new ScoreDetailsSlideView(activity);
        View viewTitle = super.findViewById(R.id.title_template);
        this.btnRefresh = (ImageButton) viewTitle.findViewById(R.id.btnRefresh);
        this.btnRefresh.setOnClickListener(this);
        ((TextView) viewTitle.findViewById(R.id.txtTitle)).setText(titleName);
        viewTitle.findViewById(R.id.btnBack).setOnClickListener(this);
    }

    /**
     * Starts the first load right after the slide header exists, so the header shows first and is
     * filled only when loadData runs.
     */
    private void showCacheContent() {
        loadDataTask = new LoadDataTask((Activity) this.context, request);
        loadDataTask.execute();
    }

    /**
     * Builds the slide pages in a fixed order: column chart, rank stars, line chart. Their data
     * stays empty here; loadData fills these same three objects when a title_rolling_graph_bar row
     * arrives.
     */
    private void loadRollingImage() {
        lyContent.removeAllViews();
        viewColumnChart = new ScoreDetailsColumnChartView(activity);
        viewColumnChart.setHasLabels(false);
        // The page is added before its background and label settings are applied; the settings act
        // on the chart object, which stays the same after it is added.
        norbemexSlideView.addSlideView(viewColumnChart.getView());
        viewColumnChart.setLyTextDecGone(true);
        viewColumnChart.setcolumnChartBackground("#58576f");
        viewRankStar = new ScoreDetailsRankStarView(activity);
        norbemexSlideView.addSlideView(viewRankStar.getView());
        viewLineChart = new ScoreDetailsLineChartView(activity);
        viewLineChart.setHasLabels(false);
        norbemexSlideView.addSlideView(viewLineChart.getView());
        viewLineChart.setLineChartBackground("#58576f");
        viewLineChart.setLyTextDecGone(true);
        // Sliding starts before any data is loaded, so the pages may cycle while still empty.
        norbemexSlideView.startSlide();
        lyContent.addView(norbemexSlideView);
    }

    /**
     * Rebuilds the whole list below the header from the current fields, one view per row of
     * detailListInfo, in row order. A row whose display mode matches none of the branches adds
     * nothing.
     */
    private void loadData() {
        // Clearing first stops a reload from stacking a second copy of every detail view; the
        // header is then put back as the first child.
        lyContent.removeAllViews();
        lyContent.addView(norbemexSlideView);
        // Each row carries its own cmd, action and parameter, so every view built for it gets a
        // listener that dispatches that row's command.
        for (int listItem = 0; listItem < detailListInfo.size(); listItem++) {
            final ScoreDetailInfo info = detailListInfo.get(listItem);
            // OnClickListener
            NorbemexOnClickListener viewClickListener = new NorbemexOnClickListener(
                    info.getCmd(), 
                    info.getAction(), 
                    info.getActionParameter());
            // This mode adds no new view: it refills the three existing header charts in place
            // (clearData, addData per item, refreshData), so their slides show the loaded column,
            // rank-star and line data.
            if (info.getDisplayMode().equals("title_rolling_graph_bar")) {
                viewRankStar.clearData();
                for (int i = 0; i < rankStarListInfo.size(); i++) {
                    viewRankStar.addData(rankStarListInfo.get(i));
                }
                viewRankStar.refreshData();

                viewColumnChart.clearData();
                for (int i = 0; i < columnListInfo.size(); i++) {
                    viewColumnChart.addData(columnListInfo.get(i));
                }
                viewColumnChart.refreshData();

                viewLineChart.clearData();
                for (int i = 0; i < lineListInfo.size(); i++) {
                    viewLineChart.addData(lineListInfo.get(i));
                }
                viewLineChart.refreshData();
            } else if (info.getDisplayMode().equals("title_classic")) {
                ScoreDetailsTextDescView viewTextDesc = new ScoreDetailsTextDescView(activity);
                View textDescContent = viewTextDesc.getView();
                lyContent.addView(textDescContent);
                viewTextDesc.setDescText(info.getDescText());
                viewTextDesc.setSubTitle(info.getSubTitle());
                viewTextDesc.setTitle(info.getTitle());
            } else if (info.getDisplayMode().equals("title_graph_bar")) {
                UIShowRequest request = new UIShowRequest();
                request.setCommand(info.getCmd());
                request.setAction(info.getAction());
                request.setParameter(info.getActionParameter());
                myOnclick(request, 0);
                // It's the column chart init
                ScoreDetailsColumnChartView viewColumnChartDetail = new ScoreDetailsColumnChartView(activity);
                viewColumnChartDetail.setHasLabels(true);
                // Uses BILI so the chart height follows screen width; see the worked value on
                // BILI.
                viewColumnChartDetail.setHeight((int) (DeviceUtil.getScreenWidth(activity)*BILI));
                lyContent.addView(viewColumnChartDetail.getView());
                viewColumnChartDetail.setcolumnChartBackground("#ffffff");
                // The listener goes on the wrapper, its pater view and the chart view, so a tap on
                // any of them runs the row's command.
                viewColumnChartDetail.setOnClickListener(viewClickListener);
                viewColumnChartDetail.getPaterView().setOnClickListener(viewClickListener);
                viewColumnChartDetail.getchartView().setOnClickListener(viewClickListener);
                for (int i = 0; i < columnListInfo.size(); i++) {
                    viewColumnChartDetail.addData(columnListInfo.get(i));
                }
                viewColumnChartDetail.refreshData();
            } else if (info.getDisplayMode().equals("title_graph_three_pic")) {
                // It's the ranking chart init
                ScoreDetailsRankingView viewRankingDetal = new ScoreDetailsRankingView(activity);
                // Filled from the same rankStarListInfo as the header's rank-star slide, so both
                // show one data set.
                lyContent.addView(viewRankingDetal.getView());
                viewRankingDetal.setOnClickListener(viewClickListener);
                viewRankingDetal.getRetView().setOnClickListener(viewClickListener);
                for (int i = 0; i < rankStarListInfo.size(); i++) {
                    viewRankingDetal.addData(rankStarListInfo.get(i));
                }
                viewRankingDetal.refreshData();
            } else if (info.getDisplayMode().equals("title_graph_line")) {
                // It's the line chart init
                ScoreDetailsLineChartView viewLineChartDetail = new ScoreDetailsLineChartView(activity);
                viewLineChartDetail.setHeight((int) (DeviceUtil.getScreenWidth(activity)*BILI));
                lyContent.addView(viewLineChartDetail.getView());
                viewLineChartDetail.setBackgroundColor("#ffffff");
                viewLineChartDetail.setOnClickListener(viewClickListener);
                viewLineChartDetail.getPaterView().setOnClickListener(viewClickListener);
                viewLineChartDetail.getchartView().setOnClickListener(viewClickListener);
                for (int i = 0; i < lineListInfo.size(); i++) {
                    viewLineChartDetail.addData(lineListInfo.get(i));
                }
                viewLineChartDetail.refreshData();
            } else if (info.getDisplayMode().equals("title_desc")) {
                // It's the ques init
                ScoreDetailsQuesAnalysisView viewQuesAnalysis = new ScoreDetailsQuesAnalysisView(activity);
                lyContent.addView(viewQuesAnalysis.getView());
                viewQuesAnalysis.setTitle(info.getTitle());
                viewQuesAnalysis.setSubTitle(info.getSubTitle());
                viewQuesAnalysis.setOnClickListener(viewClickListener);
                viewQuesAnalysis.getRetView().setOnClickListener(viewClickListener);
            } else if (info.getDisplayMode().equals("title_one_pic")) {
                // It's the video init
                ScoreDetailsVideoView viewScoreDetailVideo = new ScoreDetailsVideoView(activity);
                lyContent.addView(viewScoreDetailVideo.getView());
                viewScoreDetailVideo.setTitle(info.getTitle());
                viewScoreDetailVideo.setImageBg(info.getExInfo01());
                viewScoreDetailVideo.setOnClickListener(viewClickListener);
                viewScoreDetailVideo.getRetView().setOnClickListener(viewClickListener);
            } else if (info.getDisplayMode().equals("title_graph_radar")) {
                // It's the radar charts init
                ScoreDdetailsRadarCharView radarCharView = new ScoreDdetailsRadarCharView(activity);
                lyContent.addView(radarCharView.getView());
                // Gets the whole radarChartInfo list at once instead of item by item like the
                // other charts.
                radarCharView.loadData(radarChartInfo);
                radarCharView.setClickable(true);
                radarCharView.setOnClickListener(viewClickListener);
                radarCharView.getRetView().setOnClickListener(viewClickListener);
                radarCharView.getchartView().setOnClickListener(viewClickListener);
            }
        }
    }

    /**
     * Supplies the two hooks the shared AppUIShowTask base calls: readDataInfoCsv parses one CSV
     * text for a given index, and loadDataInfo receives the results keyed by those indexes.
     */
    private class LoadDataTask extends AppUIShowTask {
        public LoadDataTask(Activity activity, UIShowRequest request) {
            super(activity, request);
        }

        /**
         * Casts each map entry back by the index readDataInfoCsv used, 0 details, 1 column, 2 rank
         * stars, 3 line, 4 radar. Only the ArrayList part is checked at run time, because generics
         * are erased.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void loadDataInfo(Map<Integer, List<?>> tempDataList) {
            // All five fields are replaced before loadData runs, since loadData reads every one of
            // them.
            detailListInfo = (ArrayList<ScoreDetailInfo>) tempDataList.get(0);
            columnListInfo = (ArrayList<ScoreChartInfo>) tempDataList.get(1);
            rankStarListInfo = (ArrayList<ScoreRankStarInfo>) tempDataList.get(2);
            lineListInfo = (ArrayList<ScoreChartInfo>) tempDataList.get(3);
            radarChartInfo = (ArrayList<KnowledgePointRespone>) tempDataList.get(4);
            loadData();
        }

        /**
         * The index picks the parser and must match the keys loadDataInfo reads. Column (1) and
         * line (3) use different parsers but both yield ScoreChartInfo lists.
         */
        @Override
        protected List<?> readDataInfoCsv(String fileString, int index) {
            List<?> infoList = null;
            switch (index) {
            case 0:
                infoList = AppCSVFileReader.readScoreDetailCsvInfo(fileString);
                break;
            case 1:
                infoList = AppCSVFileReader.readScoreColumnGraphCsvInfo(fileString);
                break;
            case 2:
                infoList = AppCSVFileReader.readScoreRankStarInfoCsvInfo(fileString);
                break;
            case 3:
                infoList = AppCSVFileReader.readScoreLineGraphCsvInfo(fileString);
                break;
            case 4:
                infoList = AppCSVFileReader.readRadarInfoCsv(fileString);
                break;
            // Any index outside 0 to 4 returns null.
            default:
                break;
            }
            return infoList;
        }

    }

    /**
     * Maps a tapped row's command to a screen. Only cmd "ui_show" with one of the listed actions
     * starts an activity, and it passes the same three extra keys that initRequest reads here. Any
     * other combination does nothing.
     */
    private void handleCmd(String cmd, String action, String parameter) {
        UIShowRequest request = new UIShowRequest();
        // Rows without a command make their views do nothing when tapped.
        if (cmd == null || cmd.equals("")) {
            return;
        }
        request.setCommand(cmd);
        request.setAction(action);
        request.setParameter(parameter);
        // Checks run top to bottom and the first match wins; each match starts exactly one
        // activity.
        if (cmd.equals("ui_show") && action.equals("idf_more_detail_section")) {
            Intent intent = new Intent(this, DetailsStatisticsActivity.class);
            intent.putExtra("cmd", cmd);
            intent.putExtra("action", action);
            intent.putExtra("parameter", parameter);
            startActivity(intent);
        } else if (cmd.equals("ui_show") && action.equals("idf_more_detail_rank")) {
            Intent intent = new Intent(this, DetailsRankingFragment.class);
            intent.putExtra("cmd", cmd);
            intent.putExtra("action", action);
            intent.putExtra("parameter", parameter);
            startActivity(intent);
        } else if (cmd.equals("ui_show") && action.equals("idf_more_detail_trend")) {
            Intent intent = new Intent(this, DetailsTrendActivity.class);
            intent.putExtra("cmd", cmd);
            intent.putExtra("action", action);
            intent.putExtra("parameter", parameter);
            startActivity(intent);
        } else if (cmd.equals("ui_show") && action.equals("idf_ques_score_list")) {
            Intent intent = new Intent(this, DetailsQuesActivity.class);
            intent.putExtra("cmd", cmd);
            intent.putExtra("action", action);
            intent.putExtra("parameter", parameter);
            startActivity(intent);
        } else if (cmd.equals("ui_show") && action.equals("idf_ques_score_list")) {
            Intent intent = new Intent(this, DetailsQuesActivity.class);
            intent.putExtra("cmd", cmd);
            intent.putExtra("action", action);
            intent.putExtra("parameter", parameter);
            startActivity(intent);
        } else if (cmd.equals("ui_show") && action.equals("idf_more_detail_kbn")) {
            Intent intent = new Intent(this, KnowledgePointActivity.class);
            intent.putExtra("cmd", cmd);
            intent.putExtra("action", action);
            intent.putExtra("parameter", parameter);
            startActivity(intent);
        }
    }

    /**
     * Per-view listener that stores one row's command triple and forwards it to handleCmd on
     * click.
     */
    private class NorbemexOnClickListener implements View.OnClickListener {
        private String cmd = "";
        private String action = "";
        private String parameter = "";

        /**
         * The field defaults are always replaced here, so rows with null values pass null on to
         * handleCmd.
         */
        public NorbemexOnClickListener(String cmd, String action, String parameter) {
            this.cmd = cmd;
            this.action = action;
            this.parameter = parameter;
        }

        /**
         * Runs the stored command on the outer activity, so many views can share one routing
         * method.
         */
        @Override
        public void onClick(View view) {
            handleCmd(cmd, action, parameter);
        }
    }
    
    private void myOnclick(UIShowRequest request, int flag) {

    }

    @Override
    public void onClick(View v) {
        // Only the two title-bar buttons register this listener; other ids fall through without
        // action.
        switch (v.getId()) {
        case R.id.btnRefresh:
            // Clears the request's entry through SQLiteDBUtil before the new task starts, so the
            // reload does not take its data from that entry.
            SQLiteDBUtil.getInstance(this).delRequestCache(request);
            // Only a task still in RUNNING is cancelled; a finished or pending one is left alone
            // and simply replaced.
            if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                loadDataTask.cancel(true);
            }
            // A new task instance is needed because an AsyncTask cannot be executed twice; it
            // reuses the shared request.
            loadDataTask = new LoadDataTask(this, request);
            loadDataTask.execute();
            break;
        case R.id.btnBack:
            finish();
            break;
        }
    }

    /**
     * Stops an in-flight load when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        // cancel(true) may interrupt the background work; a task that has already finished is not
        // touched.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
        }
        super.onPause();
    }

}
