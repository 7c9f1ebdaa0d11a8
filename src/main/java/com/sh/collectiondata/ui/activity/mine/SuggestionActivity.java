/*
 * Collects a free-text suggestion, keeps a live character counter and the submit button's enabled
 * state in step with what is typed, and on submit checks the trimmed length and the network before
 * showing a "submitting" spinner. The init override wires the views, the text watcher and the
 * click handler. onCreate only sets the analytics page name.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.paipai.common.utils.UmengUtil;
import com.sh.collectiondata.ui.activity.common.BaseActivity;
import com.sh.paipai.R;

public class SuggestionActivity extends BaseActivity{
	private TextView mContentCharnum;
	private Button	 m_ButtonSubmit;
	private EditText m_SuggestView;
	private ProgressDialog progressDialog = null;
	/**
	 * True while the suggestion box holds at least one character; the watcher copies it into the
	 * submit button's enabled state, so the button is off for an empty box.
	 */
	private boolean contenthasinput =  false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUMengActivityPageName("Suggestion");
	}
	
	@Override
	public void finishLifecycle() {
		finish();
	}
	
	/**
	 * Creates the dialog only when none exists and reuses it otherwise; with isShow false it
	 * dismisses and cancels the dialog, and does nothing if it is null.
	 */
	public void showWaiting( String msg,boolean isShow){
		if (isShow) {
			if (progressDialog == null ) {
				progressDialog = new ProgressDialog(SuggestionActivity.this);
			} 
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(false);
			progressDialog.setCancelable(true);
			progressDialog.setMessage(msg);
			progressDialog.show();
		}else{
			if (progressDialog != null ) {
				progressDialog.dismiss();
				progressDialog.cancel();
			}
		}
		
	}

	@Override
	protected void init() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Must run before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_suggestion);
		m_ButtonSubmit 		= (Button)findViewById(R.id.button_suggest_submit);
		m_SuggestView		= (EditText)findViewById(R.id.edittext_suggest_view);
		mContentCharnum		= (TextView)findViewById(R.id.textview_charnum_suggest_content);
		// The counter starts at 0 because the box is empty when the view is built.
		mContentCharnum.setText(getString(R.string.suggestion_content_charnum, 0));
		m_SuggestView.addTextChangedListener(new MyTextWatch(R.id.edittext_suggest_view));
		progressDialog = new ProgressDialog(SuggestionActivity.this);
		m_ButtonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UmengUtil.onEvent(SuggestionActivity.this, "FeedBack_Commit");
				String text = m_SuggestView.getText().toString();
				// Empty text returns without any message. Since that case has already returned,
				// the next condition reduces to trimmed length under 4 or over 200, so "  ab  "
				// (trimmed length 2) shows the prompt toast.
				if(TextUtils.isEmpty(text)){
					return;
				}
				else if(!TextUtils.isEmpty(text) && text.trim().length() < 4 || text.trim().length() > 200)
				{
					CommonToast.showShortToast(R.string.please_input_your_content);
					return;
				}
				if(PublicUtil.isNetworkConnected(SuggestionActivity.this)){
					submitSuggestion(text);
				}else{
					CommonToast.showShortToast(R.string.no_network);
				}
			}
		});
		initTitle(R.string.feedback);
	}

	private void submitSuggestion(String text) {
		// Only displays the spinner with the submitting text; the dialog is cancelable, so the
		// user can close it.
		showWaiting(getText(R.string.submitting).toString(),true);
	}
	/**
	 * Watcher bound to one view id; every branch checks that id, and here only the suggestion box
	 * is registered.
	 */
	private class MyTextWatch implements TextWatcher{
        private int id;
        public MyTextWatch(int id){
            super();
            this.id=id;
        }
        @Override
        public void afterTextChanged(Editable arg0) {
 
        }
 
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
			// len counts raw characters, spaces included, unlike the trimmed check in the click
			// handler.
			int len = s.length();
			if (len > 0) {
				if (id == R.id.edittext_suggest_view) {
					contenthasinput = true;
				}
			} else {
				if (id == R.id.edittext_suggest_view) {
					contenthasinput = false;
				}
			}
			m_ButtonSubmit.setEnabled(contenthasinput);
			if (id == R.id.edittext_suggest_view) {
				// Outside 4 to 199 characters the HTML variant of the counter string is used, e.g.
				// len 3 or len 200; len 50 gets the plain variant.
				if (len < 4 || len >= 200) {
					mContentCharnum.setText(Html.fromHtml(getString(
							R.string.suggestion_content_charnum_html, len)));
				} else {
					mContentCharnum.setText(getString(
							R.string.suggestion_content_charnum, len));
				}
			}
        	
		}
	}
}
