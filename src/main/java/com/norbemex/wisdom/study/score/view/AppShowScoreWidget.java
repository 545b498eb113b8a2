/*
 * Shows a score string as up to four digit images. setText clears four digit slots and places the
 * characters into them according to the string's length. setImage then shows each non-empty slot
 * with the matching digit or decimal-point drawable and hides each empty one. The slots are
 * rewritten on every call, so no digit from an earlier score survives.
 */
package com.norbemex.wisdom.study.score.view;

import android.view.View;
import android.widget.ImageView;

import com.norbemex.wisdom.study.R;

public class AppShowScoreWidget 
{
    public AppShowScoreWidget(ImageView imageView01, ImageView imageView02, ImageView imageView03, ImageView imageView04)
    {
        this.imageView01 = imageView01;
        this.imageView02 = imageView02;
        this.imageView03 = imageView03;
        this.imageView04 = imageView04;
    }
    
    /**
     * Hides all four views without clearing the slots; the next setText decides visibility again.
     */
    public void hideView()
    {
        imageView01.setVisibility(View.GONE);
        imageView02.setVisibility(View.GONE);
        imageView03.setVisibility(View.GONE);
        imageView04.setVisibility(View.GONE);
    }
    
    public void setText(String sOriginalScore)
    {
        digit1 = "";
        digit2 = "";
        digit3 = "";
        digit4 = "";
        
        // The score must be non-null. A length of 0 or above 4 matches no case, so every slot
        // stays empty and all four views are hidden.
        switch(sOriginalScore.length())
        {
        case 1:
            substring1(sOriginalScore);
            break;
        case 2:
            substring2(sOriginalScore);
            break;
        case 3:
            substring3(sOriginalScore);
            break;
        case 4:
            substring4(sOriginalScore);
        }
        
        setImage(digit1, imageView01);
        setImage(digit2, imageView02);
        setImage(digit3, imageView03);
        setImage(digit4, imageView04);
    }
    
    /**
     * A single character goes in the second view, so "7" shows only imageView02.
     */
    private void substring1(String sOriginalScore)
    {
        digit2 = sOriginalScore;
    }
    
    /**
     * "95" fills the first two views and hides the last two.
     */
    private void substring2(String sOriginalScore)
    {
        digit1 = sOriginalScore.substring(0, 1);
        digit2 = sOriginalScore.substring(1);
    }
    
    /**
     * Three characters start at the second view and leave the first hidden, so "8.5" shows 8, the
     * point and 5 in views two to four.
     */
    private void substring3(String sOriginalScore)
    {
        digit2 = sOriginalScore.substring(0, 1);
        digit3 = sOriginalScore.substring(1, 2);
        digit4 = sOriginalScore.substring(2);
    }
    
    private void substring4(String sOriginalScore)
    {
        digit1 = sOriginalScore.substring(0, 1);
        digit2 = sOriginalScore.substring(1, 2);
        digit3 = sOriginalScore.substring(2, 3);
        digit4 = sOriginalScore.substring(3);
    }
    
    /**
     * A slot that is not empty, "." or a single digit 0 to 9 fails here, because Integer.parseInt
     * throws NumberFormatException for letters or a lone sign.
     */
    private void setImage(String score, ImageView imageView)
    {
        if(score != null && !score.equals(""))
        {
            imageView.setVisibility(View.VISIBLE);
            // The decimal point is handled before parsing, since parseInt would throw on it.
            if(".".equals(score))
            {
                imageView.setBackgroundResource(R.drawable.app_fenshu_10_img);
                return;
            }
            
            switch(Integer.parseInt(score))
            {
            case 0:
                imageView.setBackgroundResource(R.drawable.app_fenshu_00_img);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.app_fenshu_01_img);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.app_fenshu_02_img);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.app_fenshu_03_img);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.app_fenshu_04_img);
                break;
            case 5:
                imageView.setBackgroundResource(R.drawable.app_fenshu_05_img);
                break;
            case 6:
                imageView.setBackgroundResource(R.drawable.app_fenshu_06_img);
                break;
            case 7:
                imageView.setBackgroundResource(R.drawable.app_fenshu_07_img);
                break;
            case 8:
                imageView.setBackgroundResource(R.drawable.app_fenshu_08_img);
                break;
            case 9:
                imageView.setBackgroundResource(R.drawable.app_fenshu_09_img);
                break;
            }
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }
    }
    
    private String digit1, digit2, digit3, digit4;
    private ImageView imageView01, imageView02, imageView03, imageView04;
}
