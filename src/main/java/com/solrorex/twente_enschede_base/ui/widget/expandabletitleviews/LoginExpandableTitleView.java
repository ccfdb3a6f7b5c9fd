/*
 * Collects an email address and a password in an expandable section and hands them to a
 * LoginListener. createContentView wires both buttons to this view's onClick, which tells them
 * apart by identity. The login button runs a blank check before calling onLoginButtonClicked, and
 * the register button calls onRegisterButtonClicked directly. With no listener set, neither tap
 * does anything beyond that check.
 */
package com.solrorex.twente_enschede_base.ui.widget.expandabletitleviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solrorex.stan.ui.widget.AbstractExpandableTitleView;
import com.solrorex.twente_enschede_base.R;

public class LoginExpandableTitleView extends AbstractExpandableTitleView implements View.OnClickListener {

    private View mLoginButton;
    private View mRegisterButton;

    private EditText mEmailET;
    private EditText mPasswordET;

    private LoginListener mLoginListener;

    public LoginExpandableTitleView(Context context) {
        super(context);
    }

    public LoginExpandableTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginExpandableTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_loginexpandabletitle_content, parent, false);
        mEmailET = (EditText) v.findViewById(R.id.view_loginexpandabletitle_content_emailet);
        mPasswordET = (EditText) v.findViewById(R.id.view_loginexpandabletitle_content_passwordet);
        mLoginButton = v.findViewById(R.id.view_loginexpandabletitle_content_loginbutton);
        mLoginButton.setOnClickListener(this);
        mRegisterButton = v.findViewById(R.id.view_loginexpandabletitle_content_registerbutton);
        mRegisterButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v == mLoginButton) {
            login();
        } else if (v == mRegisterButton) {
            if (mLoginListener != null) {
                mLoginListener.onRegisterButtonClicked();
            }
        }
    }

    private void login() {
        boolean filledIn = verifyInput();
        if (filledIn) {
            if (mLoginListener != null) {
                // The texts are passed untrimmed; only the blank check trims them.
                mLoginListener.onLoginButtonClicked(mEmailET.getText().toString(), mPasswordET.getText().toString());
            }
        }
    }

    /**
     * Both fields are checked even when the email fails, so every blank field gets its hint at
     * once. A blank field is cleared so its hint shows; for example, a password of three spaces
     * becomes empty and shows the password hint. Only the email field requests focus. The method
     * returns true only when both fields are non-blank.
     */
    private boolean verifyInput() {
        boolean emailFilledIn = !mEmailET.getText().toString().trim().equals("");
        if (!emailFilledIn) {
            mEmailET.setHint("Vul een geldig emailadres in");
            mEmailET.setText("");
            mEmailET.requestFocus();
        }

        boolean passwordFilledIn = !mPasswordET.getText().toString().trim().equals("");
        if (!passwordFilledIn) {
            mPasswordET.setHint("Vul een geldig wachtwoord in");
            mPasswordET.setText("");
        }

        return passwordFilledIn && emailFilledIn;
    }

    public void setLoginListener(LoginListener loginListener) {
        this.mLoginListener = loginListener;
    }

    public interface LoginListener {

        public void onLoginButtonClicked(String email, String password);

        public void onRegisterButtonClicked();
    }
}
