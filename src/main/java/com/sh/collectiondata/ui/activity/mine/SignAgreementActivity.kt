/*
 * Collects a real name, ID number and Alipay account, checks them locally, then opens
 * SignVerifyActivity for a phone number before sending anything. A result code of 1000 with data
 * from that screen leads to sign(), which submits all four values through AOSRequestManager. A
 * successful reply opens the returned signCode as a URI and shows a dialog for going to Alipay or
 * confirming. checkIsSign() queries the status from that dialog and on every restart, and a status
 * of "1" ends the screen with result 1000. loadingPD, successDialog and signString are shared by
 * these steps.
 */
package com.sh.collectiondata.ui.activity.mine

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.autonavi.paipai.common.bean.response.ResponseIsSign
import com.autonavi.paipai.common.bean.response.ResponseSign
import com.autonavi.paipai.common.entity.ResponseError
import com.autonavi.paipai.common.net.AOSRequestManager
import com.autonavi.paipai.common.net.RequestCallBack
import com.autonavi.paipai.common.utils.CommonToast
import com.sh.paipai.R

class SignAgreementActivity : Activity() {
    private lateinit var context:Context
    private lateinit var et_name: EditText
    private lateinit var et_id: EditText
    private lateinit var et_alipay: EditText
    /**
     * Kept so checkIsSign can close the success dialog once the status query reports signed.
     */
    private var successDialog: Dialog?=null
    /**
     * Holds the last non-empty signCode so the dialog's Alipay button can reopen it after the
     * first automatic attempt.
     */
    private  var signString = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_agreement)
        context = this
        findViewById<ImageButton>(R.id.btn_back_common).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title_common).text = "发起签约"
        et_name = findViewById(R.id.et_name)
        et_id = findViewById(R.id.et_id)
        et_alipay = findViewById(R.id.et_alipay)
        findViewById<Button>(R.id.btn_sign).setOnClickListener { verify() }
    }

    /**
     * Checks run in a fixed order and the first failure shows a toast and returns. Nothing is
     * stored here; sign() reads the fields again later.
     */
    private fun verify() {
        val name = et_name.text.toString()
        val id = et_id.text.toString()
        val alipay = et_alipay.text.toString()
        if (name.length == 0) {
            Toast.makeText(context,"请填写真实姓名",Toast.LENGTH_SHORT).show()
            return
        }
        // Rejects one-character names; the earlier check has already handled empty input.
        if (name.length < 2) {
            Toast.makeText(context,"请输入您的真实姓名",Toast.LENGTH_SHORT).show()
            return
        }
        if (id.isEmpty()) {
            Toast.makeText(context,"请填写身份证号码", Toast.LENGTH_SHORT).show()
            return
        }
        // Only 15 or 18 characters pass. The two checks below then need at least one character,
        // which this guarantees.
        if (id.length != 15 && id.length !=18) {
            Toast.makeText(context,"请输入正确的身份证号", Toast.LENGTH_SHORT).show()
            return
        }
        // Everything but the last character must be digits; the last may also be x or X. For
        // example, seventeen digits followed by X pass, and so does a 15-character number ending
        // in X.
        val temp: String = id.substring(0, id.length - 1)
        if (!TextUtils.isDigitsOnly(temp)) {
            Toast.makeText(context,"请输入正确的身份证号", Toast.LENGTH_SHORT).show()
            return
        }
        if (!isCharValid(id[id.length-1])) {
            Toast.makeText(context,"请输入正确的身份证号", Toast.LENGTH_SHORT).show()
            return
        }
        if (alipay.isEmpty()) {
            Toast.makeText(context,"请填写支付宝账号", Toast.LENGTH_SHORT).show()
            return
        }

        // The request code is 1000, but onActivityResult tests only the result code.
        startActivityForResult(Intent(this@SignAgreementActivity, SignVerifyActivity::class.java),1000)
    }

    /**
     * With the default empty msg, signString keeps its previous value, so the button still opens
     * the last sign code.
     */
    private fun showSuccessDialog(msg:String = "") {
        if (msg.length > 0) {
            signString = msg
        }
        successDialog = Dialog(this@SignAgreementActivity)
        successDialog?.run {
            setContentView(R.layout.dialog_hint_single)
            findViewById<TextView>(R.id.tv_title).text = "实名认证发起成功"
            findViewById<TextView>(R.id.tv_title).setTextColor(getResources().getColor(R.color.green_75CD55))
            findViewById<TextView>(R.id.tv_content).visibility = View.GONE
            findViewById<TextView>(R.id.tv_btn).text = "去支付宝完成签约"
            findViewById<TextView>(R.id.tv_btn).setOnClickListener {
                goAlipay(signString)
            }
            findViewById<TextView>(R.id.tv_btn1).text = "已完成支付宝签约"
            findViewById<TextView>(R.id.tv_btn1).visibility = View.VISIBLE
            // Closes the dialog before querying, so the finish dialog or toast appears without it.
            findViewById<TextView>(R.id.tv_btn1).setOnClickListener {
                dismiss()
                checkIsSign()
            }
            findViewById<TextView>(R.id.tv_btn2).text = "取消"
            findViewById<TextView>(R.id.tv_btn2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_btn2).setTextColor(getResources().getColor(R.color.text_red))
            findViewById<TextView>(R.id.tv_btn2).setOnClickListener {
                dismiss()
            }

            // The back key cannot close the dialog; only its three buttons can.
            setCancelable(false)
            show()
        }
    }

    /**
     * Uses the same layout as the success dialog but sets only the title, message and first
     * button.
     */
    private fun showFailDialog(msg:String) {
        var dialog = Dialog(this@SignAgreementActivity)
        dialog?.setContentView(R.layout.dialog_hint_single)
        dialog?.findViewById<TextView>(R.id.tv_title)?.text = "实名认证发起失败"
        dialog?.findViewById<TextView>(R.id.tv_content)?.text = msg
        dialog?.findViewById<TextView>(R.id.tv_btn)?.setOnClickListener {
            dialog?.dismiss()
        }
        dialog?.findViewById<TextView>(R.id.tv_btn)?.text = "确定"
        dialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is ignored; the flow goes on only when the result code is 1000 and an
        // Intent came back.
        if (resultCode == 1000 && data != null) {
            sign(data?.getStringExtra("phone"))
        }
    }

    /**
     * Reads the three fields again at this point, so edits made while verifying are sent. The
     * phone number may be null.
     */
    private fun sign(phone:String?) {
        showProgressDialog()
        var name = et_name.text.toString()
        var idcard = et_id.text.toString()
        var alipay = et_alipay.text.toString()
        AOSRequestManager.sign(name,idcard,alipay,phone, object : RequestCallBack<ResponseSign> {
            override fun successCallBack(response: ResponseSign) {
                closeProgressDialog()
                // Both the success flag and status 1 are needed. The sign code is saved for the
                // dialog and then opened at once.
                if (response.success && response.data?.status == 1) {
                    showSuccessDialog(response.data.signCode)
                    goAlipay(response.data.signCode)
                } else {
                    // A null data or desc gives an empty message.
                    showFailDialog(response.data?.desc ?: "")
                }
            }
            override fun failedCallBack(error: ResponseError) {
                closeProgressDialog()
                showFailDialog(error.msg)
            }
        })
    }

    /**
     * Any exception from parsing or launching, such as having no app to handle the URI, is caught
     * and shown as a toast asking to install Alipay.
     */
    private fun goAlipay(url:String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e:Exception) {
            e.printStackTrace()
            CommonToast.showShortToast("请安装支付宝")
        }
    }

    /**
     * Confirming sets result 1000 and finishes, so the calling screen can see that signing
     * completed.
     */
    private fun showFinishDialog() {
        var dialog = Dialog(this@SignAgreementActivity)
        dialog?.setContentView(R.layout.dialog_hint_single)
        dialog?.findViewById<TextView>(R.id.tv_title)?.text = "实名认证成功"
        dialog?.findViewById<TextView>(R.id.tv_title)?.setTextColor(getResources().getColor(R.color.green_75CD55))
        dialog?.findViewById<TextView>(R.id.tv_content)?.visibility = View.GONE
        dialog?.findViewById<TextView>(R.id.tv_btn)?.setOnClickListener {
            dialog?.dismiss()
            setResult(1000)
            finish()
        }
        dialog?.findViewById<TextView>(R.id.tv_btn)?.text = "确定"
        dialog?.setCancelable(false)
        dialog?.show()
    }

    /**
     * Called from the success dialog's confirm button and from onRestart.
     */
    internal fun checkIsSign() {
        showProgressDialog()
        AOSRequestManager.isSign(object : RequestCallBack<ResponseIsSign> {
            override fun successCallBack(response:ResponseIsSign) {
                closeProgressDialog()
                //sign_status "1": signed
                if (response.success) {
                    // With the literal on the left, a null signStatus compares unequal and falls
                    // through to the not-signed toast.
                    if ("1" == response.data.signStatus) {
                        showFinishDialog()
                        // The finish dialog is shown before the success dialog is dismissed, so it
                        // takes over from the success dialog.
                        successDialog?.dismiss()
                    } else {
                        CommonToast.showShortToast("签约状态：" + "未签约")
                    }
                } else {
                    CommonToast.showShortToast("查询签约状态失败：" + response.desc)
                }
            }

            override fun failedCallBack(error:ResponseError) {
                closeProgressDialog()
                CommonToast.showShortToast("查询签约状态失败：" + error.msg)
            }
        })
    }

    /**
     * Runs each time the activity returns from being stopped, including the return from Alipay or
     * from the verify screen.
     */
    override fun onRestart() {
        super.onRestart()
        checkIsSign()
    }
    /**
     * A single ProgressDialog is created on first use and reused. It is not shown while the
     * activity is finishing.
     */
    private fun showProgressDialog() {
        if (loadingPD == null) {
            loadingPD = ProgressDialog(this)
            loadingPD?.setMessage("请稍等...")
        }
        if (!this@SignAgreementActivity.isFinishing) {
            loadingPD?.show()
        }
    }

    private var loadingPD: ProgressDialog? = null  //请求进度条
    private fun closeProgressDialog() {
        // Dismisses only a visible dialog, and only while the activity is not finishing.
        if (loadingPD != null && !this@SignAgreementActivity.isFinishing && loadingPD!!.isShowing) {
            loadingPD?.dismiss()
        }
    }

    /**
     * Accepts the digits 0 to 9 and an upper- or lower-case x.
     */
    private fun isCharValid(c: Char):Boolean {
        return (c == 'x' || c == 'X' || c in '0'..'9')
    }
}
