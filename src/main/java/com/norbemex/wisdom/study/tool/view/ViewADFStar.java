/*
 * Builds a score panel from the view_score_star layout and fills it with the first-place name and
 * score that addData stored.
 */
package com.norbemex.wisdom.study.tool.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.study.R;
import com.norbemex.wisdom.study.util.DeviceUtil;

public class ViewADFStar extends NorbemexViewBase {

    private String name1;
    private String score1;
    private String head1;
    private TextView txtNameFirst;
    private TextView txtScoreFirst;
    private ImageView imgHeadFirst;

    public ViewADFStar(Activity activity) {
        super(activity);
    }

    /**
     * Keeps only entries whose num is 1 and ignores any other num. A later call with 1 overwrites
     * the earlier values.
     */
    public void addData(String head, String name, String score, int num) {
        if (num == 1) {
            this.name1 = name;
            this.score1 = score;
            this.head1 = head;
        }
    }

    /**
     * Inflates a fresh view on each call, sized to the full screen width and half that height,
     * e.g. 1080 by 540. Call addData first, or the texts are left empty.
     */
    public View getView() {
        View retView = mActivity.getLayoutInflater().inflate(R.layout.view_score_star, null);
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(DeviceUtil.getScreenWidth(mActivity), DeviceUtil
                .getScreenWidth(mActivity) / 2);
        retView.setLayoutParams(lpView);
        imgHeadFirst = (ImageView) retView.findViewById(R.id.imgHeadFirst);
        txtNameFirst = (TextView) retView.findViewById(R.id.txtNameFirst);
        txtScoreFirst = (TextView) retView.findViewById(R.id.txtScoreFirst);

        txtNameFirst.setText(name1);
        txtScoreFirst.setText(score1);
        return retView;
    }
}
