/*
 * Wraps an inflated search layout, an auto-complete text field plus a clear button, and reports
 * clears and keyword searches to a caller-supplied SearchListerner. The listeners wired in init
 * keep the clear button shown only while the trimmed text is non-empty. An Enter key press runs
 * actionSearch. actionSearch either warns about empty input with an alert, or hands the trimmed
 * keyword to the listener and then drops focus and hides the keyboard. Every listener call is
 * null-checked, so the bar works with no listener set.
 */
package com.sh.collectiondata.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.sh.paipai.R;

public class SearchBar extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "SearchBar";

	private View mChildView = null;
	private Context mContext = null;
	private Button mBtnClear = null;
	private AutoCompleteTextView mEditSearch = null;

	/**
	 * Null until setSearchListerner is called; each callback site checks for null and skips the
	 * call when it is unset.
	 */
	private SearchListerner searchListerner = null;

	public SearchBar(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public SearchBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		// Inflated with a null root and then added with explicit MATCH_PARENT params, so the
		// params of the layout's own root are not applied here.
		mChildView = LayoutInflater.from(mContext).inflate(R.layout.layout_search, null);
		addView(mChildView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mBtnClear = (Button) mChildView.findViewById(R.id.btn_search_clear);
		mEditSearch = (AutoCompleteTextView) mChildView.findViewById(R.id.et_search);
		mBtnClear.setOnClickListener(this);
		mEditSearch.setOnFocusChangeListener(focusListener);
		mEditSearch.addTextChangedListener(watcher);
		mEditSearch.setOnKeyListener(keyListener);
		// Returning false lets the text field still handle the touch itself; this only turns the
		// cursor back on after reSetSearch or hideSoftInput turned it off.
		mEditSearch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mEditSearch.setCursorVisible(true);
				return false;
			}
		});
		// Starts hidden because the field starts empty; the watcher shows it once text appears.
		mBtnClear.setVisibility(View.GONE);

	}

	/** 处理点击事件 */
	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_search_clear) {
			// Emptying the text also runs the watcher, which already calls btnClickClear, so the
			// listener receives btnClickClear twice for one tap on this button.
			this.mEditSearch.setText("");
			if (this.getSearchListerner() != null) {
				getSearchListerner().btnClickClear();
			}
			this.showSoftInput();
		}
	}

	private OnFocusChangeListener focusListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only acts when the field gains focus; losing focus leaves the button as it was.
			if (v == mEditSearch && hasFocus && getEditString().equals("")) {
				mBtnClear.setVisibility(View.GONE);
			} else if (v == mEditSearch && hasFocus && !getEditString().equals("")) {
				mBtnClear.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * EditText内容的输入监听
	 */
	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
			// Reads the trimmed text, so input of only spaces counts as empty: it hides the button
			// and reports a clear to the listener.
			if (getEditString().equals("")) {
				mBtnClear.setVisibility(View.GONE);
				if (getSearchListerner() != null) {
					getSearchListerner().btnClickClear();
				}
			} else {
				mBtnClear.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * EditText 监听回车按钮，触发 ActionSearch 方法
	 */
	private OnKeyListener keyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Matching only ACTION_DOWN means one Enter press, which sends a down and an up event,
			// searches once; returning true consumes that event so the field does not handle it
			// itself.
			if (keyCode == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				actionSearch();
				return true;
			}
			return false;
		}
	};

	/** 获取String */
	private String getEditString() {
		return mEditSearch.getText().toString().trim();
	}

	/**
	 * 软件盘search及点击搜索弹出的事件
	 */
	private void actionSearch() {
		if (getEditString().equals("")) {
			// 空
			new AlertDialog.Builder(mContext)
					.setTitle(getResources().getText(R.string.alert))
					.setMessage(getResources().getText(R.string.search_hint))
					.setPositiveButton(getResources().getText(R.string.confirm), null)
					.show();
		} else {
			if (this.getSearchListerner() != null) {
				this.getSearchListerner().searchByKeyWord(this.getEditString());
			}
			/**
			 * 点击搜索后需手动 Focus 清除
			 */
			this.editClearFocus();
			InputMethodManager mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the field's window token so the keyboard attached to this window is the one
			// hidden.
			mInputMethodManager.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
		}
	}

	private void editClearFocus() {
		this.mEditSearch.clearFocus();
	}

	private void cancelSearch() {
		if (this.getSearchListerner() != null) {
			this.getSearchListerner().cancelSearch();
		}
	}

	/***
	 * 界面复原默认界面
	 */
	public void reSetSearch() {
		// 输入框复原
		this.mEditSearch.setText("");
		// The empty text set just above also reaches the watcher, so resetting sends btnClickClear
		// to the listener; the cursor stays hidden until the next touch or showSoftInput.
		this.mEditSearch.setCursorVisible(false);
	}

	public AutoCompleteTextView getAutoCompleteTextView() {
		return mEditSearch;
	}

	public SearchListerner getSearchListerner() {
		return searchListerner;
	}

	public void setSearchListerner(SearchListerner searchListerner) {
		this.searchListerner = searchListerner;
	}

	/**
	 * 让软键盘显示
	 */
	public void showSoftInput() {
		this.mEditSearch.setCursorVisible(true);
		InputMethodManager m = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state rather than forcing it open, so if
		// the keyboard is already showing this call can hide it.
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * 将软键盘收起
	 */
	public void hideSoftInput() {
		this.mEditSearch.setCursorVisible(false);
		InputMethodManager m = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		m.hideSoftInputFromWindow(mEditSearch.getWindowToken(), 0);
	}

	/**
	 * Callbacks the bar sends out: btnClickClear when the text becomes empty or the clear button
	 * is tapped, and searchByKeyWord with the trimmed text when Enter is pressed on non-empty
	 * input.
	 */
	public interface SearchListerner {
		void btnClickClear();

		void cancelSearch();

		void searchByKeyWord(String keyWord);
	}
}
