/*
 * Collects a phone number and a four-digit SMS code, asks the server to send the code, then asks
 * it to check the code and, on success, returns the phone number to the calling activity. One
 * shared TextWatcher keeps the sign button enabled only while the phone number matches the pattern
 * and the code has four characters. sendCode stores the number in phone, and the countdown later
 * masks that value for its hint, so a send must succeed before the timer runs. Both requests show
 * the same lazily created progress dialog and close it in every callback path.
 */
package com.sh.collectiondata.ui.activity.mine

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.alibaba.fastjson.JSONObject
import com.autonavi.paipai.common.bean.response.ResponseAccountVerifyCode
import com.autonavi.paipai.common.entity.ResponseError
import com.autonavi.paipai.common.net.AOSRequestAccount
import com.autonavi.paipai.common.net.RequestCallBack
import com.autonavi.paipai.common.utils.CommonToast
import com.autonavi.paipai.common.utils.NoteUtils
import com.sh.collectiondata.ui.widget.vercode.VerificationCodeEditText
import com.sh.paipai.R

import java.io.File
import java.util.regex.Pattern

class SignVerifyActivity : Activity() {
    /**
     * Number captured when a code is requested; the countdown hint masks this value rather than
     * whatever the field holds later.
     */
    private var phone = ""
    private var loadingPD: ProgressDialog? = null
    private lateinit var context: Context
    private lateinit var tv_send: TextView
    private lateinit var et_phone: EditText
    private lateinit var et_code: VerificationCodeEditText
    private lateinit var tv_hint: TextView
    private lateinit var btn_sign: Button
    /**
     * Created in onCreate and started only after a successful send; cancelled in onDestroy so
     * ticks stop touching the views of a destroyed activity.
     */
    private lateinit var countDownTimer: CountDownTimer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_verify)
        context = this

        findViewById<ImageButton>(R.id.btn_back_common).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title_common).text="发起签约"
        et_phone = findViewById(R.id.et_phone)
        et_code = findViewById(R.id.et_code)
        tv_hint = findViewById(R.id.tv_hint)
        tv_send = findViewById(R.id.tv_send)
        btn_sign = findViewById(R.id.btn_sign)

        // A tag extra of cancel switches the screen to the termination wording and a red button;
        // the same change is applied again after the timer is built.
        intent.getStringExtra("tag")?.let {
            if (it == "cancel") {
                findViewById<TextView>(R.id.tv_title_common).text="签约信息"
                btn_sign.text = "发起解约"
                btn_sign.setBackgroundResource(R.drawable.bt_red)
            }
        }
        // The hint stays hidden until a code is sent, and the button stays disabled until the
        // watcher first sees valid input.
        tv_hint.visibility = View.GONE
        btn_sign.isEnabled=false

        tv_send.setOnClickListener {
            sendCode()
        }

        btn_sign.setOnClickListener {
            check()
        }
        val et_textListener = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Reads both fields directly, so one watcher serves both; e.g. code 1234 with
            // 13812345678 enables the button, while a three-digit code disables it.
            override fun afterTextChanged(s: Editable?) {
                btn_sign.isEnabled = et_code.text.toString().length == 4 &&
                        matchPhoneNumber(et_phone.text.toString())
            }
        }
        et_phone.addTextChangedListener(et_textListener)
        et_code.addTextChangedListener(et_textListener)
        // Runs for 60 seconds with one-second ticks; when it finishes, the send text reappears as
        // a resend link and the hint is hidden.
        countDownTimer = object : CountDownTimer(60 * 1000, 1000) {
            override fun onTick(l: Long) {
                // l is the remaining time in milliseconds, so l/1000+1 rounds up: 59000 shows 60
                // and 400 shows 1. With phone 13812345678, replaceRange(3,7) yields 138****5678.
                tv_hint.text =
                    "验证码已发送至${phone.replaceRange(3,7,"****")}\n${(l / 1000 + 1)}秒后可重新发送"
            }

            override fun onFinish() {
                tv_hint.visibility = View.GONE
                tv_send.visibility = View.VISIBLE
                tv_send.text = "重新发送"
            }
        }
        intent.getStringExtra("tag")?.let {
            if (it == "cancel") {
                findViewById<TextView>(R.id.tv_title_common).text="签约信息"
                btn_sign.setBackgroundResource(R.drawable.bt_red)
                btn_sign.text = "发起解约"
            }
        }
    }

    /**
     * 验证码发送
     */
    private fun sendCode() {
        // Saved before validation, so an invalid number still overwrites phone, but the method
        // returns before any request is made.
        phone = et_phone.text.toString()
        if (!matchPhoneNumber(phone)) {
            Toast.makeText(context, "请输入正确的手机号", Toast.LENGTH_SHORT).show()
            return
        }
        showProgressDialog()
        AOSRequestAccount.getVerifyCodeSign(phone,true,
            object : RequestCallBack<ResponseAccountVerifyCode> {
                override fun successCallBack(response: ResponseAccountVerifyCode) {
                    // Appends the raw response as JSON to a log file under external storage before
                    // any handling.
                    NoteUtils.writeToFile(Environment.getExternalStorageDirectory().absolutePath + File.separator + "CollectionData/log","network","https://api.example/ws/pp/verifycode/get/\n response\n"+JSONObject.toJSONString(response))
                 closeProgressDialog()
                    // Only code 1 starts the countdown; every other code, listed or not, just
                    // shows a toast and leaves the send link visible for another try.
                    when (response.code) {
                        1L -> {
                            CommonToast.showShortToast("验证码获取成功,请查收短信")
                            startCountDown()
                        }
                        10001L -> {
                            CommonToast.showShortToast("超出每分钟最大请求数")
                        }
                        10002L -> {
                            CommonToast.showShortToast("超出每小时最大请求数")
                        }
                        10003L -> {
                            CommonToast.showShortToast("手机未绑定")
                        }
                        else -> {
                            CommonToast.showShortToast("获取验证码失败")
                        }
                    }

                }

                override fun failedCallBack(error: ResponseError) {
                    closeProgressDialog()
                    CommonToast.showShortToast("验证码获取失败:${error.msg}")
                }
            })

    }

    /**
     * 验证码校验
     */
    private fun check() {
        val code = et_code.text.toString()
        if (code.length != 4) {
            CommonToast.showShortToast("请输入正确的验证码")
            return
        }
        showProgressDialog()
        // Checks the code against the phone field as it is now, which can differ from phone if the
        // number was edited after sending.
        AOSRequestAccount.getVerifyCheck(1,code,true,et_phone.text.toString(),
            object : RequestCallBack<ResponseAccountVerifyCode> {
                override fun successCallBack(response: ResponseAccountVerifyCode) {
                    NoteUtils.writeToFile(Environment.getExternalStorageDirectory().absolutePath + File.separator + "CollectionData/log","network","https://api.example/ws/pp/verifycode/check/\n response\n"+JSONObject.toJSONString(response))
                 closeProgressDialog()
                    // On code 1 the keyboard is hidden, the phone number is put back into the
                    // launching intent and returned with result code 1000, and the activity
                    // finishes; otherwise the server's message is shown and the screen stays open.
                    if (response.code==1L){
                        //check成功后收起软键盘
                        var imm =
                            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(window.peekDecorView().windowToken, 0)
                        intent.putExtra("phone", et_phone.text.toString())
                        setResult(1000, intent)
                        finish()
                    }else{
                        CommonToast.showShortToast("验证码验证失败:${response.cnMessage}")
                    }

                }

                override fun failedCallBack(error: ResponseError) {
                    closeProgressDialog()
                    CommonToast.showShortToast("验证码验证失败:${error.msg}")
                }
            })

    }


    /**
     * 匹配phone是否正确
     */
    private fun matchPhoneNumber(phoneNumber: String): Boolean {
        // Empty input fails early; otherwise the number must be a 1 followed by exactly ten
        // digits, e.g. 13812345678 passes and 2381234567 fails.
        if (phoneNumber.isEmpty()) {
            return false
        }
        return Pattern.matches("^1\\d{10}$", phoneNumber)
    }

    /**
     * 一分钟倒计时
     */
    private fun startCountDown() {
        tv_hint.visibility = View.VISIBLE
        tv_send.visibility = View.GONE
        et_code.requestFocus()
        countDownTimer.start()
        // Set right after start so the first second shows 60 before onTick overwrites it; phone is
        // eleven digits here because sendCode validated it, so replaceRange stays in bounds.
        tv_hint.text = "验证码已发送至${phone.replaceRange(3,7,"****")}\n60秒后可重新发送"

    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
    }


    /**
     * Creates the dialog once and reuses it for both requests; showing is skipped once the
     * activity is finishing.
     */
    private fun showProgressDialog() {
        if (loadingPD == null) {
            loadingPD = ProgressDialog(this)
            loadingPD!!.setMessage("请稍等...")
        }

        if (!isFinishing) {
            loadingPD!!.show()
        }
    }

    private fun closeProgressDialog() {
        // Dismisses only when a dialog exists, is showing, and the activity is not finishing.
        if (loadingPD != null && !isFinishing) {
            val pd = loadingPD
            if (pd != null && pd!!.isShowing()) {
                pd.dismiss()
            }
        }
    }
}
