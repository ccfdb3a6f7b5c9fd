/*
 * Shows a numeric score split across two text views from the inflated score layout: the whole part
 * followed by a comma in the big view, and one decimal digit in the small view. A score of exactly
 * zero shows a dash instead. Call setScore only after construction, since init fills both view
 * fields.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;

public class UIEScoreView extends LinearLayout {

    private UIETextView scoreBigTV;
    private UIETextView scoreSmallTV;


    public UIEScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the score layout directly into this LinearLayout, then caches its two text views
     * for setScore.
     */
    public void init(){
        LayoutInflater inflater = (LayoutInflater)  getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_score, this);

        scoreBigTV = (UIETextView) findViewById(R.id.view_score_bigtv);
        scoreSmallTV = (UIETextView) findViewById(R.id.view_score_smalltv);

    }


    public void setScore(double score){

        if(score != 0) {

            String scoreBigString = "";
            String scoreSmallString = "";


            // Ten is shown as "10" with an empty small view, not as "10," and "0".
            if(score == 10) {
                scoreBigString = "10";

            }else{

                // For example, 7.5 becomes "7.5", which gives "7," and "5". Only the first decimal
                // digit is kept, so 7.56 shows "7," and "5".
                String scoreString = String.valueOf(score);
                scoreBigString = scoreString.substring(0, scoreString.indexOf("."));
                scoreBigString = scoreBigString.concat(",");

                scoreSmallString = scoreString.substring(scoreString.indexOf(".")+1, scoreString.indexOf(".")+2);
            }

            scoreBigTV.setText(scoreBigString);
            scoreSmallTV.setText(scoreSmallString);

        }else{
            scoreBigTV.setText("-");
            scoreSmallTV.setText("");
        }

    }
}
