/*
 * Shows the answer details of one question as a stack of coloured text bars with optional images,
 * and lets the user add a fill-in question to the wrong-answer book through a network post. The
 * intent extras cmd, action and parameter build the request, and the parameter query string also
 * supplies the exam and fill-in question UIDs used by the post and by the video player. A
 * LoadDataTask reads the request's CSV data and rebuilds lyContent from detailInfoList each time
 * the window gains focus or refresh is pressed. When the downloader reports a finished file,
 * onDownloadComplete finds the image view whose tag is that URL and sizes it to the bitmap.
 */
package com.norbemex.wisdom.study.score;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.Tools;
import com.norbemex.wisdom.study.message.info.TrainAnswerDetailCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;
import com.norbemex.wisdom.study.message.response.BaseResponse;
import com.norbemex.wisdom.study.score.info.QuesErrorAppendInfo;
import com.norbemex.wisdom.study.score.tools.AppCSVFileReader;
import com.norbemex.wisdom.study.score.tools.AppUIShowTask;
import com.norbemex.wisdom.study.score.tools.NorbemexImageUtil;
import com.norbemex.wisdom.study.util.DeviceUtil;
import com.norbemex.wisdom.study.util.NetworkUtil;
import com.norbemex.wisdom.study.util.SQLiteDBUtil;
import com.norbemex.wisdom.study.util.NorbemexAppUtil;
import com.norbemex.wisdom.study.util.NorbemexFileDownloader;
import com.norbemex.wisdom.study.util.XMLHandlerUtil;
import com.norbemex.wisdom.study.widget.NorbemexImageTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QuesDetailsActivity extends AppActivity implements NorbemexFileDownloader.OnDownloadCompleteListener,View.OnClickListener{
    private ImageButton btnRefresh;
    private Button btnWabookAppendFillin;  //添加错题本按钮
    private NorbemexFileDownloader imageDownloader;
    private ArrayList<TrainAnswerDetailCsvInfo> detailInfoList;
    private LoadDataTask loadDataTask;
    private UIShowRequest request=new UIShowRequest();
    private LinearLayout lyMainContent,lyBackgound,lyContent;
    private int nImgMaxWidth=640;
    /**
     * Starts at 8 but is replaced in loadData by 8dp converted to pixels, so the padding scales
     * with screen density.
     */
    int nPadding=8;
    private TxtWabookAppendFillinTask txtWabookAppendFillinTask;//添加错题本任务
    /**
     * Both stay empty strings unless the parameter extra contains the matching key.
     */
    private String examUid="",fillinQuesUid="";//试卷UID,填空题UID
    private ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_ques_detail_activity);
        initView();
        initRequest();
    }
    private void initView(){
        View titleTemplate = (View) findViewById(R.id.title_template);
        btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
        btnRefresh.setOnClickListener(this);
        TextView txtTitle = (TextView) titleTemplate.findViewById(R.id.txtTitle);
        txtTitle.setText(Tools.getResString(R.string.ques_details_title));
        titleTemplate.findViewById(R.id.btnBack).setOnClickListener(this);
        lyMainContent=(LinearLayout) findViewById(R.id.lyMainContent);
        imageDownloader=new NorbemexFileDownloader(context);
        imageDownloader.setOnDownloadCompleteListener(this);
        btnWabookAppendFillin=(Button) findViewById(R.id.btnWabookAppendFillin);
        btnWabookAppendFillin.setOnClickListener(this);
        btnWabookAppendFillin.setVisibility(View.VISIBLE);
        lyBackgound=(LinearLayout)findViewById(R.id.lyBackgound);
        lyContent=(LinearLayout)findViewById(R.id.lyContent);
    }
    private void initRequest(){
        // The parameter extra must be present, because it is split below without a null check.
        String cmd = getIntent().getStringExtra("cmd");
        String action = getIntent().getStringExtra("action");
        String parameter = getIntent().getStringExtra("parameter");
        request.setCommand(cmd);
        request.setAction(action);
        request.setParameter(parameter);

        // For example, "exam_uid=E1&fillin_ques_uid=F2" gives examUid "E1" and fillinQuesUid "F2".
        // A pair like "a=b=c" splits into three parts and is skipped, and a repeated key
        // overwrites the earlier value.
        String[] sParams=parameter.split("&");
        for(String s:sParams){
            String[] strs=s.split("=");
            if (strs.length==2){
                if (strs[0].equals("exam_uid")) {
                    examUid = strs[1];
                }else if(strs[0].equals("fillin_ques_uid")){
                    fillinQuesUid=strs[1];
                }
            }
        }
    }
    /**
     * Starts a fresh load every time it is called; the field keeps only the newest task.
     */
    private void showCacheContent(){
        loadDataTask=new LoadDataTask(this, request);
        loadDataTask.execute();
    }

    private void loadData(){
        // Clearing first keeps repeated loads, one per focus gain, from stacking duplicate bars.
        lyContent.removeAllViews();
        nPadding= NorbemexAppUtil.dpTopx(context,8);
        // With a density of 2, nPadding is 16px and the width is the screen width minus 32.
        nImgMaxWidth=DeviceUtil.getScreenWidth(context)-nPadding*2;
        for (int i=0;i<detailInfoList.size();i++){
            TrainAnswerDetailCsvInfo info=detailInfoList.get(i);

            TextView txtBar= new TextView(context);
            ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            txtBar.setLayoutParams(lp);
            txtBar.setPadding(nPadding,nPadding,nPadding,nPadding);
            // Colours are stored without the leading '#', so "FF0000" becomes "#FF0000";
            // parseColor throws IllegalArgumentException on a malformed value.
            txtBar.setBackgroundColor(Color.parseColor("#"+info.getBarColor()));
            txtBar.setTextColor(Color.parseColor("#"+info.getFontColor()));
            txtBar.setTextSize(18);
            // HTML collapses raw newlines and runs of spaces, so LF becomes <br> and each double
            // space becomes two full-width spaces to keep indentation. The [%blank%] placeholder
            // becomes a green underlined gap of three full-width spaces that marks the blank.
            String txtHtml=info.getBarText().replace("\r","").replace("\n","<br>").replace("  ","　　").replace("[%blank%]","<font color='green'><u>　　　</u></font>");
            txtBar.setText(Html.fromHtml(txtHtml));
            lyContent.addView(txtBar);

            // The image row uses the same background colour as the text bar, so the two read as
            // one block; it is added only when the row has an image URL.
            LinearLayout lyImgBar=new LinearLayout(context);
            lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lyImgBar.setLayoutParams(lp);
            lyImgBar.setBackgroundColor(Color.parseColor("#"+info.getBarColor()));
            lyImgBar.setPadding(nPadding, nPadding, nPadding, nPadding);

            // getImgUrl must not be null; an empty string means the row has no image.
            if(!info.getImgUrl().equals("")){
                NorbemexImageTextView imgBar=new NorbemexImageTextView(context);
                String imageUrl=info.getImgUrl();
                Bitmap bitmap=imageDownloader.getBitmap(imageUrl);
                // The URL tag is what onDownloadComplete searches for to attach a bitmap later.
                imgBar.setTag(imageUrl);
                // If the bitmap is not available yet, the view is added without sizing and is
                // filled in when the download completes.
                if (bitmap != null) {
                    NorbemexImageUtil.setImageLParams(imgBar,bitmap);
                }

                // Only a video URL longer than five characters counts; shorter or empty values get
                // no play overlay and no click handler.
                if(info.getVideoUrl().length()>5){
                    imgBar.setPlayBmp(BitmapFactory.decodeResource(getResources(), R.drawable.app_videoplay_view_bt_play));
                    imgBar.setOnClickListener(new ImageViewClickListener(imageUrl,info.getVideoUrl()));
                    imgBar.postInvalidate();
                }

                lyImgBar.addView(imgBar);
                lyContent.addView(lyImgBar);
            }
        }
        lyMainContent.setVisibility(View.VISIBLE);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btnRefresh:
                // The cached response is deleted so the new task cannot reuse it.
                SQLiteDBUtil.getInstance(context).delRequestCache(request);
                if (loadDataTask!=null){
                    if(loadDataTask.getStatus()== AsyncTask.Status.RUNNING){
                        // cancel(false) marks the old task cancelled without interrupting its
                        // thread.
                        loadDataTask.cancel(false);
                    }
                }
                loadDataTask=new LoadDataTask(this, request);
                loadDataTask.execute();
                break;
            case R.id.btnWabookAppendFillin:
                if(txtWabookAppendFillinTask!=null){
                    if(txtWabookAppendFillinTask.getStatus()== AsyncTask.Status.RUNNING){
                        // cancel(true) may interrupt the thread of a post that is still running.
                        txtWabookAppendFillinTask.cancel(true);
                    }
                }
                txtWabookAppendFillinTask=new TxtWabookAppendFillinTask();
                txtWabookAppendFillinTask.execute();
                break;
        }
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Focus returns after another activity or a dialog closes, so each of these events reloads
        // the content.
        if(hasFocus){
            showCacheContent();
        }
        super.onWindowFocusChanged(hasFocus);
    }

    private class LoadDataTask extends AppUIShowTask {

        public LoadDataTask(Activity activity, UIShowRequest request) {
            super(activity, request);
        }
        @Override
        protected List<?> readDataInfoCsv(String filePath, int dataStyle) {
            return AppCSVFileReader.readTrainAnswerDetailCsvInfo(filePath);
        }
        @Override
        protected void loadDataInfo(Map<Integer, List<?>> tempDataList) {
            // loadData needs a non-null list, so the map must hold key 0; other keys are not used.
            detailInfoList= (ArrayList<TrainAnswerDetailCsvInfo>)tempDataList.get(0);
            loadData();
        }
    }
    @Override
    public void onDownloadComplete(String sUrl, String sPath) {
        View view =lyContent.findViewWithTag(sUrl);
        if(view!=null) {
            Bitmap bitmap = imageDownloader.getBitmapByPath(sUrl, sPath);
            if (bitmap != null) {
                // The cast holds because only NorbemexImageTextView views carry a URL tag in
                // lyContent.
                ImageView imageView = (ImageView) view;
                NorbemexImageUtil.setImageLParams(imageView,bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }
    //========================== 内部类  ===================================
    private class ImageViewClickListener implements View.OnClickListener {
        String videoUrl = "";
        String imageUrl = "";

        public ImageViewClickListener(String imageUrl,String videoUrl) {
            this.videoUrl = videoUrl;
            this.imageUrl=imageUrl;
        }

        @Override
        public void onClick(View v) {
            // Passes the video, the cover image and both UIDs, so the player has what it needs to
            // act on the same question.
            Intent intent = new Intent(context, VideoPlayOLActivity.class);
            intent.putExtra("videoUrl", videoUrl);
            intent.putExtra("examUid", examUid);
            intent.putExtra("imageUrl",imageUrl);
            intent.putExtra("fillinQuesUid", fillinQuesUid);
            startActivity(intent);
        }
    }
    private class TxtWabookAppendFillinTask extends AsyncTask<Object, Object, BaseResponse> {

        @Override
        protected void onPreExecute() {
            if(!isCancelled()) {
                //显示进度框
                pd = ProgressDialog.show(context, null, "正在加入错题本...", true, false);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // A cancelled AsyncTask skips onPostExecute, so the dialog has to be
                        // dismissed here.
                        TxtWabookAppendFillinTask.this.cancel(true);//取消添加任务
                        pd.dismiss();
                        pd = null;
                    }
                });
            }
        }
        @Override
        protected BaseResponse doInBackground(Object... params) {
            BaseResponse baseResponse = null;
            if (!isCancelled()) {
                QuesErrorAppendInfo requestInfo=new QuesErrorAppendInfo();
                requestInfo.setExamUid(examUid);
                requestInfo.setFillinUid(fillinQuesUid);

                // An empty service URL skips the post and leaves the result null, which is
                // reported as a connection error.
                String sServiceUrl = NetworkUtil.getServiceUrl(context,requestInfo.getTransCode(),"");
                if(!sServiceUrl.equals("")) {
                    baseResponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(context, sServiceUrl, requestInfo.toXMLString(context)));
                    if(baseResponse!=null){
                        // Only one redirect is followed. The new URL is saved for this transaction
                        // code so later posts go straight to it, and the request is posted once
                        // more; a redirect in the second response is not followed.
                        if(!baseResponse.getRedirectUrl().equals("")){//获取到新的重定向Url
                            sServiceUrl = baseResponse.getRedirectUrl();
                            NetworkUtil.setServiceUrl(context, requestInfo.getTransCode(), "", sServiceUrl);
                            baseResponse = XMLHandlerUtil.getBaseResponse(NetworkUtil.getPostResponse(context, sServiceUrl, requestInfo.toXMLString(context)));
                        }
                    }
                }
            }
            return baseResponse;
        }
        @Override
        protected void onPostExecute(BaseResponse result) {
            if(!isCancelled()) {
                if (pd != null) {
                    pd.dismiss();
                }
                // Null covers an empty service URL and a response that XMLHandlerUtil could not
                // turn into a BaseResponse.
                if (result == null) {
                    Toast.makeText(context, "网络连接异常。", Toast.LENGTH_LONG).show();
                } else {
                    if(result!=null) {
                        // The pop message is shown first and then either the error or the success
                        // toast, so one response can produce two toasts.
                        if (!result.getPopMsg().equals("")) {
                            Toast.makeText(context, result.getPopMsg(), Toast.LENGTH_LONG).show();
                        }
                    }
                    // A non-empty error code shows the server's error string; only an empty error
                    // code counts as success.
                    if(result!=null&& !result.getErrorCode().equals("")){
                        Toast.makeText(context, result.getErrorString(), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(context, "添加成功。", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
