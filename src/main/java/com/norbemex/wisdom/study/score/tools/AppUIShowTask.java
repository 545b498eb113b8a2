/*
 * Adds a title bar to the base UI show task. The constructor finds the title text and refresh
 * button inside title_template, and a title attribute sets the title text. While the task runs,
 * the refresh button is disabled and plays a load animation, and adLoading carries that state from
 * onPreExecute to onPostExecute.
 */
package com.norbemex.wisdom.study.score.tools;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.campaign.article.NorbemexUIShowTask;
import com.norbemex.wisdom.study.message.info.TemplateAttrCsvInfo;
import com.norbemex.wisdom.study.message.request.UIShowRequest;

public abstract class AppUIShowTask extends NorbemexUIShowTask 
{
    private Activity activity = null;
    
    public AppUIShowTask(Activity activity, UIShowRequest uiShowRequest) 
    {
        super(activity, uiShowRequest);
        this.activity = activity;
        initView();
    }
    
    private void initView()
    {
        // The activity layout must contain title_template, or titleTemplate is null and the next
        // line throws.
        View titleTemplate = activity.findViewById(R.id.title_template);
        txtTitle = (TextView) titleTemplate.findViewById(R.id.txtTitle);
        btnRefresh = (ImageButton) titleTemplate.findViewById(R.id.btnRefresh);
    }
    
    @Override
    public void loadTemplateAttrInfo(TemplateAttrCsvInfo templateAttrCsvInfo)
    {
        // Only the title key changes the title text, but every attribute, including the title, is
        // still passed on to the superclass.
        if(templateAttrCsvInfo.getKey().equals("标题") && txtTitle != null)
        {
            txtTitle.setText(templateAttrCsvInfo.getValue());
        }
        super.loadTemplateAttrInfo(templateAttrCsvInfo);
    }
    
    @Override
    protected void onPreExecute() 
    {
        // A cancelled task skips the animation and leaves adLoading null, so onPostExecute leaves
        // the button alone.
        if(!isCancelled())
        {
            if(btnRefresh != null)
            {
                btnRefresh.setEnabled(false);
                btnRefresh.setBackgroundResource(R.anim.app_refresh_load_anim);
                btnRefresh.setImageDrawable(null);
                
                // The cast holds because the animation resource was just set as this button's
                // background.
                adLoading = (AnimationDrawable) btnRefresh.getBackground();
                adLoading.start();
            }
        }
        super.onPreExecute();
    }
    
    @Override
    protected void onPostExecute(Boolean result) 
    {
        super.onPostExecute(result);
        // Restores the button only when the animation was started here, and clearing adLoading
        // makes a repeat call do nothing.
        if(adLoading != null)
        {
            adLoading.stop();
            adLoading = null;
            if(btnRefresh != null)
            {
                btnRefresh.setBackgroundResource(R.drawable.app_title_refresh_selector);
                btnRefresh.setImageDrawable(activity.getResources().getDrawable(R.drawable.app_title_refresh_icon));
                btnRefresh.setEnabled(true);
            }
        }
    }
    
    private AnimationDrawable adLoading;
    TextView txtTitle;
    ImageButton btnRefresh;
}
