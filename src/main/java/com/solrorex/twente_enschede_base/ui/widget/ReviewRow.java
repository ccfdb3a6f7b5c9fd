/*
 * Fills a vertical review row from a Review: the grade as score text, a display name, a date
 * string and an optional description. These go into text views found after inflating the score-row
 * layout.
 */
package com.solrorex.twente_enschede_base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.api.objects.Review;
import com.solrorex.twente_enschede_base.ui.widget.components.UIETextView;

public class ReviewRow extends LinearLayout {

    private UIETextView scoreTV;
    private UIETextView nameTV;
    private UIETextView dateTV;
    private UIETextView descriptionTV;

    public ReviewRow(Context context) {
        super(context);

        init();
    }

    public ReviewRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_scorerow, this);
        setOrientation(VERTICAL);

        scoreTV = (UIETextView) findViewById(R.id.view_scorerow_scoretv);
        nameTV = (UIETextView) findViewById(R.id.view_scorerow_nametv);
        dateTV = (UIETextView) findViewById(R.id.view_scorerow_datetv);
        descriptionTV = (UIETextView) findViewById(R.id.view_scorerow_descriptiontv);

    }

    /**
     * The score is shown as plain decimal text, so 8 becomes "8".
     */
    public void setScore(int score) {
        scoreTV.setText(String.valueOf(score));
    }

    public void setName(String name) {
        nameTV.setText(name);
    }

    public void setDateString(String dateString) {
        dateTV.setText(dateString);
    }

    public void setDescription(String description) {
        // Whitespace-only text counts as empty: "  " trims to "" and hides the view. A later
        // non-empty value shows it again.
        if (description == null || description.trim().equals("")) {
            descriptionTV.setVisibility(GONE);
        } else {
            descriptionTV.setVisibility(VISIBLE);
            descriptionTV.setText(description);
        }
    }

    public void setReview(Review review) {
        setScore(review.getGrade());

        // The name falls back in order: the member's private display name, then the source's name,
        // then the unknown string resource.
        if (review.getMember() != null) {
            setName(review.getMember().getPrivateDisplayName());
        } else if (review.getSource() != null) {
            setName(review.getSource().getName());
        } else {
            setName(getResources().getString(R.string.unknown));
        }
        setDateString(review.getDateString());
        setDescription(review.getContent());
    }

}
