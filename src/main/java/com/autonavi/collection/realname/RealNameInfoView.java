/*
 * Full-screen real-name verification form that checks input locally, hands valid input to an
 * ISubmitDelegate and shows the outcome. show stores the delegate and attaches the view, which
 * must happen before any submit click. A passing submit sets isSubmitting and locks the form until
 * notifySubmitFinish is called, which restores or finalizes the form and opens the result panel.
 * The back key and the back arrow close overlays one at a time, and the success callback fires
 * when the form is dismissed after a successful submission.
 */
package com.autonavi.collection.realname;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 实名认证页面
 */
public class RealNameInfoView extends ConstraintLayout {

  private ImageView mBackImageView;

  private EditText  mUserNameEditText;

  private EditText  mIdentifierEditText;

  private Button    mSubmitButton;

  private TextView  mErrorNameTextView;

  private TextView  mErrorIDTextView;

  private TextView  mHintTextView;

  private WebView   mWebView;

  private Group     mWebViewGroup;

  private Button    mWebViewConfirmButton;

  private View      mSubmitResultBGView;

  private Button    mSubmitResultConfirmButton;

  private Group     mSubmitResultGroup;

  private TextView  mSubmitResultTextView;

  private RealNameInfoPresenter mPresenter;

  /**
   * Set only in show; onSubmitButtonClick calls it, so show must run before a submit.
   */
  private ISubmitDelegate  mSubmitDelegate;

  private OnVerifySuccessCallback mOnSuccessCallback;

  /**
   * Guards init so that the layout is inflated at most once per instance.
   */
  private boolean mIsInitialed;

  /**
   * True from a passing submit click until notifySubmitFinish; it blocks repeat submits, the
   * privacy page and leaving by back.
   */
  private boolean isSubmitting;

  /**
   * Set by notifySubmitFinish; it decides whether dismissing the form fires mOnSuccessCallback.
   */
  private boolean mIsSubmitSuccess;

  public RealNameInfoView(Context context) {
    super(context);
    init();
  }

  public RealNameInfoView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public RealNameInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  public void show(@NonNull ViewGroup container, @NonNull ISubmitDelegate delegate) {
    mSubmitDelegate = delegate;
    // Fills the container so that the form covers everything beneath it.
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    container.addView(this);
  }

  /**
   * 在提交结束时需要调用这个方法来通知界面在提交中和已完成之间切换
   * @param isSuccess 提交是否成功
   * @param msg 提交所得的文案
   */
  public void notifySubmitFinish(boolean isSuccess, String msg) {
    // On success the form stays locked with a success label; on failure it becomes editable again
    // so the user can retry.
    hideLoading(isSuccess);
    isSubmitting = false;
    mIsSubmitSuccess = isSuccess;
    mSubmitResultGroup.setVisibility(VISIBLE);
    mSubmitResultTextView.setText(msg);
  }

  public void setOnSuccessCallback(OnVerifySuccessCallback onSuccessCallback) {
    mOnSuccessCallback = onSuccessCallback;
  }

  private void init() {
    if (mIsInitialed) {
      return;
    }

    // Becomes true here; each constructor calls init once, so the guard only matters if init runs
    // again.
    mIsInitialed = !mIsInitialed;
    LayoutInflater.from(getContext()).inflate(R.layout.view_real_name_info_submit, this, true);
    mPresenter = new RealNameInfoPresenter();
    findSubViews();
    initSubViews();
    // Takes focus so that the key listener receives the back key.
    catchBackEvent();

    // 阻止点击穿透
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });
  }

  private void findSubViews() {
    mBackImageView = findViewById(R.id.back_image_view);
    mUserNameEditText = findViewById(R.id.user_name_edit_text);
    mIdentifierEditText = findViewById(R.id.identifier_edit_text);
    mSubmitButton = findViewById(R.id.submit_button);
    mErrorNameTextView = findViewById(R.id.hint_when_name_error_text_view);
    mErrorIDTextView = findViewById(R.id.hint_when_id_error_text_view);
    mHintTextView = findViewById(R.id.hint_text_view);
    mWebView = findViewById(R.id.web_view);
    mWebViewGroup = findViewById(R.id.web_view_group);
    mWebViewConfirmButton = findViewById(R.id.web_view_agree_button);
    mSubmitResultBGView = findViewById(R.id.submit_result_bg);
    mSubmitResultTextView = findViewById(R.id.submit_result_text_view);
    mSubmitResultConfirmButton = findViewById(R.id.submit_result_confirm_button);
    mSubmitResultGroup = findViewById(R.id.submit_result_group);
  }

  private void initSubViews() {
    mBackImageView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackEvent();
      }
    });

    // 提交
    mSubmitButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onSubmitButtonClick();
      }
    });
    // Starts disabled; the text watcher enables it once both fields have text.
    mSubmitButton.setEnabled(false);

    // 关闭 WebView 的按钮
    mWebViewConfirmButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mWebViewGroup.setVisibility(GONE);
      }
    });

    String text = getContext().getString(R.string.real_name_verify_hint);
    SpannableStringBuilder builder = new SpannableStringBuilder();
    builder.append(text);
    ClickableSpan clickSpan = new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        onPrivacyProtocolClick();
      }
    };
    // The span covers the nine characters of the bracketed policy title, so only that part of the
    // hint opens the privacy page.
    int spanFrom = text.indexOf("《高德隐私权政策》");
    builder.setSpan(clickSpan, spanFrom, spanFrom + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    mHintTextView.setText(builder);
    mHintTextView.setMovementMethod(LinkMovementMethod.getInstance());

    // Loads the policy page up front; it stays hidden until the span is clicked.
    mWebView.loadUrl("https://privacy-policy.example/h5/publish/238/index.html");

    mSubmitResultConfirmButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Success closes the form and notifies the callback; failure only hides the panel, because
        // hideLoading has already re-enabled the inputs.
        if (mIsSubmitSuccess) {
          dismiss();
          if (mOnSuccessCallback != null) {
            mOnSuccessCallback.onSuccess();
          }
        } else {
          // 提交失败则恢复界面
          dismissSubmitResultGroup();
        }
      }
    });

    // 这个用来阻止点击事件穿透到下方的布局
    mSubmitResultBGView.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
      }
    });

    TextWatcher textWatcher = new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        updateSubmitButtonStatus();
      }
    };
    mUserNameEditText.addTextChangedListener(textWatcher);
    mIdentifierEditText.addTextChangedListener(textWatcher);
  }

  private void updateSubmitButtonStatus() {
    // Null or empty text in either field keeps the button disabled; for example, a filled name
    // with an empty number gives a disabled button.
    boolean isNoInput = (mUserNameEditText.getText() == null || mIdentifierEditText.getText() == null)
            || mUserNameEditText.getText().toString().isEmpty() || mIdentifierEditText.getText().toString().isEmpty();
    mSubmitButton.setEnabled(!isNoInput);
  }

  // 验证结果正确后实名认证请求才进行提交
  private void onSubmitButtonClick() {
    if (isSubmitting) {
      return;
    }
    String userName = mUserNameEditText.getText().toString();
    String identifier = mIdentifierEditText.getText().toString();
    RealNameInfoErrorInfo errorInfo = mPresenter.check(userName, identifier);
    // Any non-null message blocks submission, while error labels are updated either way so that
    // stale errors disappear.
    boolean isError = (errorInfo.name != null || errorInfo.identifier != null);
    updateErrorMessage(errorInfo);
    if (!isError) {
      // Flags the submit and locks the form before the delegate runs, so a second click during the
      // request returns early.
      isSubmitting = !isSubmitting;
      showLoading();
      mSubmitDelegate.trySubmit(this, userName, identifier);
    }
  }

  private void onPrivacyProtocolClick() {
    // The policy page does not open while a request is pending.
    if (isSubmitting) {
      return;
    }
    mWebViewGroup.setVisibility(VISIBLE);
  }

  // 实名认证页面捕获 Back 事件
  private void catchBackEvent() {
    // Focus is needed for the key listener to see the back key; the dismiss helpers call this
    // again to take focus back after an overlay closes.
    setFocusableInTouchMode(true);
    requestFocus();
    setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(View v, int keyCode, KeyEvent event) {
        // 拦截 Back 事件
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
          RealNameInfoView.this.onBackEvent();
          return true;
        }
        return false;
      }
    });
  }

  // 按内部界面的情况响应 Back 事件的表现
  private void onBackEvent() {
    // Closes the topmost layer first: the web page, then the result panel. While submitting it
    // only shows a toast; otherwise it leaves and reports success if the last submit succeeded.
    if (mWebViewGroup.getVisibility() == VISIBLE) {
      dismissWebGroup();
    } else if (mSubmitResultGroup.getVisibility() == VISIBLE) {
      dismissSubmitResultGroup();
    } else if (isSubmitting) {
      Toast.makeText(getContext(), "请等待提交结束(^_^)", Toast.LENGTH_SHORT).show();
    } else {
      dismiss();
      if (mIsSubmitSuccess && mOnSuccessCallback != null) {
        mOnSuccessCallback.onSuccess();
      }
    }
  }

  private void updateErrorMessage(RealNameInfoErrorInfo errorInfo) {
    if (errorInfo.name != null) {
      mErrorNameTextView.setText(errorInfo.name);
      mErrorNameTextView.setVisibility(VISIBLE);
    } else {
      mErrorNameTextView.setVisibility(GONE);
    }
    if (errorInfo.identifier != null) {
      mErrorIDTextView.setText(errorInfo.identifier);
      mErrorIDTextView.setVisibility(VISIBLE);
    } else {
      mErrorIDTextView.setVisibility(GONE);
    }
  }

  private void showLoading() {
    mSubmitButton.setText("提交中...");
    mSubmitButton.setEnabled(false);
    mUserNameEditText.setEnabled(false);
    mIdentifierEditText.setEnabled(false);
  }

  private void hideLoading(boolean isSuccess) {
    // After success the button shows a done label and everything stays disabled; after failure the
    // original button text returns.
    mSubmitButton.setText(isSuccess ? "认证成功" : "同意并提交");
    mSubmitButton.setEnabled(isSuccess ? false : true);
    mUserNameEditText.setEnabled(isSuccess ? false : true);
    mIdentifierEditText.setEnabled(isSuccess ? false : true);
  }

  private void dismiss() {
    // Does nothing when the view has no ViewGroup parent, for example on a second dismiss.
    if (!(getParent() instanceof ViewGroup)) return;
    ((ViewGroup) getParent()).removeView(RealNameInfoView.this);
  }

  private void dismissWebGroup() {
    mWebViewGroup.setVisibility(GONE);
    catchBackEvent();
  }

  private void dismissSubmitResultGroup() {
    mSubmitResultGroup.setVisibility(GONE);
    catchBackEvent();
  }

  /**
   * Called when the form is dismissed after a successful submission, either through the result
   * panel's confirm button or through the back action.
   */
  public interface OnVerifySuccessCallback {
    void onSuccess();
  }
}
