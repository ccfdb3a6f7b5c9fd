/*
 * A panel with login and register buttons that forwards each button's click to one method of a
 * two-method listener interface.
 */
package com.solrorex.twente_enschede_base.ui.widget.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.solrorex.twente_enschede_base.R;

public class UIELoginRequiredView extends LinearLayout {
    private View mLoginBtn;
    private View mRegisterBtn;
    private OnLoginRequiredItemClickListener mOnLoginRequiredItemClickListener;

    public UIELoginRequiredView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_login_required, this);

        mLoginBtn = findViewById(R.id.view_login_required_login);
        mRegisterBtn = findViewById(R.id.view_login_required_register);
    }

    /**
     * Button handlers are attached only here, so the buttons do nothing until this is called. The
     * handlers read the field at click time, so a later call just changes where clicks go.
     */
    public void setOnItemClickListener( OnLoginRequiredItemClickListener l ) {
        mOnLoginRequiredItemClickListener = l;

        mLoginBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v ) {
                mOnLoginRequiredItemClickListener.onLoginRequiredLoginClicked();
            }
        });

        mRegisterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick( View v ) {
                mOnLoginRequiredItemClickListener.onLoginRequiredRegisterClicked();
            }
        });
    }

    /**
     * One callback per button; an implementer must handle both.
     */
    public interface OnLoginRequiredItemClickListener {
        public void onLoginRequiredLoginClicked();

        public void onLoginRequiredRegisterClicked();
    }
}
