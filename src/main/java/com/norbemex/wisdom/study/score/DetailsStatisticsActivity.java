/*
 * Shows one student's exam statistics. A LoadDataTask built from the intent's request parses
 * score-section records into scoreDisList and hands over template attributes, which fill the exam
 * name, class average, personal score and beaten-share labels. loadData then draws a column chart
 * of head counts per section, a pie chart of the same counts, and one legend row per section.
 * colorList links the three: the column chart fills it with one colour per section in list order,
 * and the pie and legend read it back by the same index, so the column chart must be built first.
 * Refresh deletes the cached response and starts a new task, and pausing cancels a running one.
 */
package com.norbemex.wisdom.study.score;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.score.info.ScoreDisCsvInfo;
import com.norbemex.wisdom.study.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.study.score.tools.AppUIShowTask;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/**
 * 个人成绩统计--Activity
 *
 */
public class DetailsStatisticsActivity extends AppActivity implements View.OnClickListener {

    /**
     * 条形图
     */
    private ColumnChartView lineChart;
    /**
     * 条形数据
     */
    private ColumnChartData lineData;
    /**
     * 标题
     */
    private TextView tv_title_data;
    /**
     * 饼状图
     */
    private PieChartView pieChart;
    /**
     * 饼状图数据
     */
    private PieChartData pieData;
    /**
     * 班级均分
     */
    private TextView tv_pingJunFen;
    /**
     * 个人得分
     */
    private TextView tv_deFen;
    /**
     * 占比
     */
    private TextView tv_proportion;
    /**
     * 图例容器
     */
    private LinearLayout ll_examplechar;
    /**
     * 自己图例
     */
    private TextView tv_legend;
    /**
     * 分数段
     */
    private List<AxisValue> axisValues = new ArrayList<AxisValue>();
    /**
     * 数据库请求数据
     */
    private UIShowRequest request = new UIShowRequest();
    /**
     * 刷新按钮
     */
    private ImageButton btnRefresh;
    /**
     * 请求数据
     */
    private LoadDataTask loadDataTask;

    /**
     * 分数段和人数集合
     */
    private ArrayList<ScoreDisCsvInfo> scoreDisList = new ArrayList<ScoreDisCsvInfo>();
    /**
     * 颜色集合
     */
    private ArrayList<Integer> colorList = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_details_statistics_fragment);
        // Views must be bound and the request filled before the task starts, since its results
        // write straight into these views.
        initView();
        initRequest();
        showCsvData();
    }

    /**
     * 初始化模块布局
     */
    private void initView() {
        //默认导航栏
        View template = findViewById(R.id.title_template);
        btnRefresh = (ImageButton) template.findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        TextView txtTitle = (TextView) template.findViewById(R.id.txtTitle);
        txtTitle.setText(Tools.getResString(R.string.score_details_statistic_activity_text_title));
        View btnBack = template.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        //自己图例
        tv_legend = (TextView) findViewById(R.id.tv_legend);
        //考试名称
        tv_title_data = (TextView) findViewById(R.id.tv_title_data);
        //班级均分
        tv_pingJunFen = (TextView) findViewById(R.id.tv_pingJunFen);
        //个人得分
        tv_deFen = (TextView) findViewById(R.id.tv_deFen);
        //占比
        tv_proportion = (TextView) findViewById(R.id.tv_proportion);

        // The column chart gets the full screen width and two thirds of it as height; for example,
        // a 1080-pixel-wide screen gives 1080 by 720.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(context), DeviceUtil.getScreenWidth(context) * 2 / 3);
        //条形图
        lineChart = (ColumnChartView) findViewById(R.id.line_chart);
        lineChart.setLayoutParams(param);
        //饼状图
        pieChart = (PieChartView) findViewById(R.id.pie_chart);
        //图例
        ll_examplechar = (LinearLayout) findViewById(R.id.ll_examplechar);

    }

    /**
     * 初始化动作数据
     */
    private void initRequest() {
        Intent intent = getIntent();
        String cmd = intent.getStringExtra("cmd");
        String action = intent.getStringExtra("action");
        String parameter = intent.getStringExtra("parameter");
        request.setCommand(cmd);
        request.setAction(action);
        request.setParameter(parameter);
    }

    /**
     * 显示数据,创建线程获取数据
     */
    private void showCsvData() {
        // Each call builds a new task for the shared request, and its parsed lists come back
        // through readDataInfoCsv and loadDataInfo.
        loadDataTask = new LoadDataTask(this, request);
        loadDataTask.execute();
    }

    /**
     * 加载图,.
     */
    private void loadData() {
        //条形图
        loadColumnChartData();
        //饼状图
        loadPieChartData();
        //加载例子图
        loadExampleCharData();


    }

    /**
     * 条形图
     */
    private void loadColumnChartData() {
        //条形图数据显示
        lineChart.setValueSelectionEnabled(true);
        //x轴清空
        axisValues.clear();
        //清空颜色集合
        colorList.clear();
        //所有的柱子组装到此集合中
        List<Column> columns = new ArrayList<Column>();
        //每根柱子上的子柱子
        List<SubcolumnValue> values;
        // i is the x-axis position of each column, and it is also the index at which that
        // section's colour lands in colorList.
        int i = 0;
        for (ScoreDisCsvInfo scoreDis : scoreDisList) {
            //x轴显示数据
            axisValues.add(new AxisValue(i, scoreDis.getScoreSection().toCharArray()));
            values = new ArrayList<SubcolumnValue>();
            //每根柱子的子柱子数量
            int subcolumns = 1;
            // With one subcolumn per section, exactly one colour is added per section, keeping
            // colorList aligned index for index with scoreDisList.
            for (int j = 0; j < subcolumns; ++j) {
                int color = getColors(scoreDis.getScoreSection());
                // The head count of the section becomes the column height.
                values.add(new SubcolumnValue(Float.valueOf(scoreDis.getpNumber()), color));
                colorList.add(color);
                if ("Y".equals(scoreDis.getSelf())) {
                    // The user's own section lends its colour to the legend swatch. That view's
                    // background must be a GradientDrawable, or the cast throws.
                    GradientDrawable myGrad = (GradientDrawable) tv_legend.getBackground();
                    myGrad.setColor(color);
                }

            }
            Column column = new Column(values);
            column.setHasLabels(true);
            if ("Y".equals(scoreDis.getSelf())) {
                column.setHasLabelsOnlyForSelected(true);
            } else {
                column.setHasLabelsOnlyForSelected(true);
            }
            columns.add(column);
            i++;
        }
        //对柱子适配数据
        lineData = new ColumnChartData(columns);
        //设置x轴
        Axis axisX = new Axis();
        // Auto generation is off so the axis shows exactly the section labels added above, one per
        // column index.
        axisX.setAutoGenerated(false);
        axisX.setValues(axisValues);
        axisX.setTextColor(Color.WHITE);
        Axis axisY = new Axis().setHasLines(true);
        //设置坐标轴名称
        axisX.setName(Tools.getResString(R.string.score_details_statistic_activity_text_ColumnChartView_score));
        axisY.setName(Tools.getResString(R.string.score_details_statistic_activity_text_ColumnChartView_number));
        axisY.setTextColor(Color.WHITE);
        lineData.setAxisXBottom(axisX);
        lineData.setValueLabelsTextColor(Color.WHITE);
        lineData.setValueLabelBackgroundEnabled(false);
        lineData.setValueLabelBackgroundAuto(false);
        lineData.setAxisYLeft(axisY);
        //给图形设置列
        lineChart.setColumnChartData(lineData);
        lineChart.setSelected(true);


    }

    /**
     * 获得色值,避免重复
     *
     * @return 颜色值
     */
    private int getColor() {
        //循环控制器
        int counter = 0;
        while (true) {
            //获得颜色值
            int color = ChartUtils.pickColor();
            //色值是否未被使用
            boolean state = true;
            for (Integer col : colorList) {
                if (col == color) {
                    //色值状态--已使用
                    state = false;
                }
            }
            //随机50次
            if (state || counter > 50) {
                return color;
            } else {
                counter++;
            }
        }
    }

    /**
     * 获得指定的色值
     *
     * @return 颜色值
     */
    private int getColors(String scoreSection) {
        // Maps a section string to one of twenty fixed colours, chosen by the section's number
        // divided by ten.
        String[] colorsList = {"#FF0000", "#FF6A6A", "#DDA0DD", "#c55ae0", "#9400d3", "#87cefa", "#1e90ff", "#0079a1"
                , "#7fffd4", "#00fa9a", "#00FFFF", "#00bfff", "#B3EE3A", "#00CD00", "#008B45", "#ffff5a", "#FFFF00"
                , "#ffa54f", "#EE7600", "#CD3700"};
        // The "~" is removed, the remaining digits are parsed as a single integer, and that
        // integer is divided by ten: "5~9" becomes 59, giving index 5. Any index past the last
        // entry uses the final colour, and a section with other non-digit characters throws
        // NumberFormatException.
        int j = Integer.parseInt(scoreSection.replace("~", "")) / 10;
        int no = 0;
        if (j < colorsList.length) {
            no = Color.parseColor(colorsList[j]);
        } else {
            no = Color.parseColor(colorsList[colorsList.length - 1]);
        }
        return no;
    }

    /**
     * -饼状图
     */
    @SuppressWarnings("unused")
    private void loadPieChartData() {
        // 饼图占满视图
        pieChart.setCircleFillRatio(1f);
        //饼状数量
        List<SliceValue> values = new ArrayList<SliceValue>();
        //索引
        int i = 0;
        for (ScoreDisCsvInfo scoreDis : scoreDisList) {
            // Slices reuse colorList by position, so this must run after loadColumnChartData for
            // the same scoreDisList, or get(i) can go out of range.
            SliceValue sliceValue = new SliceValue(Float.valueOf(scoreDis.getpNumber()), colorList.get(i));
            values.add(sliceValue);
            i++;
        }
        pieData = new PieChartData(values);
        //不显示标签
        pieData.setHasLabels(false);
        //仅选中时显示标签
        pieData.setHasLabelsOnlyForSelected(true);
        //值在内面布局
        pieData.setHasLabelsOutside(false);
        //设置中间圆形
        pieData.setHasCenterCircle(true);
        //将数据放置在饼状图上
        pieChart.setPieChartData(pieData);
    }

    /**
     * 图形例子加载
     */
    @SuppressWarnings("deprecation")
    private void loadExampleCharData() {
        //清空图例数据
        ll_examplechar.removeAllViews();
        //循环图列数据
        int i = 0;
        // removeAllViews above means a refresh rebuilds the legend instead of appending to it.
        // Each row holds a colour swatch, a head count and a ratio, with sizes converted from dp
        // through Tools.dpToPx.
        for (ScoreDisCsvInfo scoreDis : scoreDisList) {
            //布局
            LinearLayout ll_examplecharitem = new LinearLayout(context);
            //分数段
            TextView tv_scoreSection = new TextView(context);
            //人数
            TextView tv_pNumber = new TextView(context);
            //占比
            TextView tv_ratio = new TextView(context);

            //布局容器
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, Tools.dpToPx(5), 0, 0);
            ll_examplecharitem.setLayoutParams(params);
            ll_examplecharitem.setOrientation(LinearLayout.HORIZONTAL);
            ll_examplecharitem.setGravity(Gravity.CENTER_VERTICAL);
            //文本容器
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.setMargins(Tools.dpToPx(5), 0, 0, 0);

            //分数段
            tv_scoreSection.setBackgroundColor(colorList.get(i));
            // The swatch takes colorList at the same index i as this section's column, so legend
            // and charts match.
            tv_scoreSection.setWidth(Tools.dpToPx(40));
            tv_scoreSection.setTextColor(Color.WHITE);
            tv_scoreSection.setGravity(Gravity.CENTER);
            tv_scoreSection.setPadding(Tools.dpToPx(3), Tools.dpToPx(3), Tools.dpToPx(3), Tools.dpToPx(3));
            tv_scoreSection.setText(scoreDis.getScoreSection());
            //人数
            tv_pNumber.setText(scoreDis.getpNumber() + "人");
            //占比
            tv_ratio.setText("占比" + scoreDis.getRatio());

            tv_pNumber.setTextColor(Color.BLACK);
            tv_ratio.setTextColor(Color.BLACK);

            // params2 gives each of the three texts a small left margin inside the horizontal row.
            ll_examplecharitem.addView(tv_scoreSection, params2);
            ll_examplecharitem.addView(tv_pNumber, params2);
            ll_examplecharitem.addView(tv_ratio, params2);

            //自己用户时默认添加头像
            if ("Y".equals(scoreDis.getSelf())) {
                //头像
                LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(Tools.dpToPx(15), Tools.dpToPx(15));
                // Only the user's own section gets the small marker icon after its texts.
                ImageView ivHead = new ImageView(context);
                params3.setMargins(Tools.dpToPx(5), 0, 0, 0);
                ivHead.setLayoutParams(params3);
                ivHead.setImageResource(R.drawable.me_legend);
                ivHead.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ll_examplecharitem.addView(ivHead);
            }
            ll_examplechar.addView(ll_examplecharitem);
            //循环数累加
            i++;
        }


    }


    /**
     * 返回或页面刷新
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRefresh:
                // 刷新按钮
                SQLiteDBUtil.getInstance(context).delRequestCache(request);
                // The cache entry for this request is deleted first. A running task is cancelled
                // and a new one created, since one AsyncTask instance can be executed only once.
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

        public LoadDataTask(Activity act, UIShowRequest request) {
            super(act, request);
        }

        @Override
        protected List<?> readDataInfoCsv(String path, int indexId) {
            // indexId is ignored, so every path handed in is parsed as score-section records.
            return AppCSVFileReader.readScoreDisCsv(path);
        }

        /**
         * 读取数据
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void loadDataInfo(Map<Integer, List<?>> tempDataList) {
            // The list under key 0 replaces scoreDisList before loadData runs. Its items must be
            // ScoreDisCsvInfo, because the chart loops read them as that type.
            scoreDisList = (ArrayList<ScoreDisCsvInfo>) tempDataList.get(0);
            loadData();
        }

        /**
         * 读取模板属性信息
         * @param csvInfo 模板属性
         */
        @Override
        public void loadTemplateAttrInfo(TemplateAttrCsvInfo csvInfo) {
            // Each attribute is matched by its exact key text: exam name, class average, personal
            // score and the beaten share each go to their own label, and any other key is ignored.
            // getKey must be non-null.
            if (csvInfo.getKey().equals("考试名称")) {
                tv_title_data.setText(csvInfo.getValue());
            } else if (csvInfo.getKey().equals("班级均分")) {
                tv_pingJunFen.setText(csvInfo.getValue());
            } else if (csvInfo.getKey().equals("个人得分")) {
                tv_deFen.setText(csvInfo.getValue());
            } else if (csvInfo.getKey().equals("击败")) {
                tv_proportion.setText(csvInfo.getValue());
            }

        }
    }


    @Override
    public void onPause() {
        // Only a task whose status is RUNNING is cancelled, with interruption; a pending or
        // finished one is left as it is.
        if (loadDataTask != null && loadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadDataTask.cancel(true);
        }
        super.onPause();
    }

}
