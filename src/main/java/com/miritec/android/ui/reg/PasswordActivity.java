/*
 * Asks a returning user for a password or a numeric PIN, depending on the intent's "type" extra,
 * and hands login to listener classes that reach its state through the static accessors. A
 * LoginHelper is created in onCreate before any listener can use it. The title greets the user by
 * first name when one is supplied, and onActivityResult either ends at the main screen or passes a
 * successful result back to the caller.
 */
package com.miritec.android.ui.reg;

import com.belroria.android.friendlocator.R;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miritec.android.utils.Analytics;
import com.miritec.BaseActivity;
import com.miritec.ForgotPasswordListener;
import com.miritec.LoginClickListener;
import com.miritec.LoginEditorListener;
import com.miritec.LoginHelper;
import com.miritec.ShowHideListener;
import com.miritec.android.ui.signin.IntroActivity;

public class PasswordActivity extends BaseActivity {
 
    private TextView forgotPasswordView;
    private LoginHelper loginHelper;
    /**
     * Read from the "type" extra with default 1, so a missing extra means password login.
     */
    private int loginType;

    // accessors used by the listener classes
    public static int getLoginType(PasswordActivity activity) {
        return activity.loginType;
    }

    /**
     * Lets listener classes replace the helper created in onCreate; the new one is returned for
     * chaining.
     */
    public static LoginHelper setLoginHelper(PasswordActivity activity, LoginHelper loginHelper) {
        activity.loginHelper = loginHelper;
        return loginHelper;
    }

    public static LoginHelper getLoginHelper(PasswordActivity activity) {
        return activity.loginHelper;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.createWithLayout(savedInstanceState, R.layout.reg_pw);
        
        loginHelper = new LoginHelper(this);
        if (getIntent().hasExtra("com.miritec.ui.FIRST_NAME")) {
            TextView txtTitle = (TextView) findViewById(R.id.txt_title);
            txtTitle.setText(String.format("Welcome back %s, please enter your password",
                    getIntent().getStringExtra("com.miritec.ui.FIRST_NAME")));
        }

        forgotPasswordView = (TextView) findViewById(R.id.txt_forgotpasswd);
        forgotPasswordView.setOnClickListener(new ForgotPasswordListener(this));

        View loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new LoginClickListener(this));
        
        // 1 means password login, anything else a numeric PIN
        loginType = getIntent().getIntExtra("type", 1);
    	
        EditText pwField = (EditText) findViewById(R.id.edit_password);
        if(loginType == 1) {
        	pwField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        pwField.setHint("Password");
        }
        else {
        	// Any type other than 1, for example 2, switches the field to a masked numeric keypad
        	// with a PIN hint.
        	pwField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
	        pwField.setHint("PIN number");
        }        
        pwField.setOnEditorActionListener(new LoginEditorListener(this));
        
        final String showPasswordStr = (String) getResources().getString(R.string.show_password);
        View showHideButton = findViewById(R.id.show_hide);
        // The show/hide listener gets the field directly, plus the "show password" label text to
        // work with.
        showHideButton.setOnClickListener(new ShowHideListener(this, showPasswordStr, pwField));
    }
    
    @Override
    protected void onStart() {	    	
    	super.onStart();

    	Analytics.track("login-pw");
	}
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        
        // Request 1239 always ends at the main screen, whatever its result code.
        if(requestCode == 1239) {
        	IntroActivity.finishToMain(this);
        }
        else {
        	// For any other request, only OK is passed back, and the screen closes with no
        	// transition animation; other results leave it open.
        	if (resultCode == RESULT_OK){
	        	setResult(RESULT_OK);
	            finish();
	            overridePendingTransition(0, 0);
	        }
        }
    }
    
}
