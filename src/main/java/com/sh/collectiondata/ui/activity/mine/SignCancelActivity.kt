/*
 * Shows the current user's signing details in masked form and lets them cancel the signing after a
 * verification step. onCreate disables the sign button and calls checkIsSign, which fills the
 * fields and enables the button only when the status is signed. The button opens
 * SignVerifyActivity. onActivityResult then runs unSign, which ends in a success dialog or a
 * toast. showAgreement sends the unmasked values kept in the field tags to the sign request. All
 * three requests share one lazily created progress dialog.
 */
package com.sh.collectiondata.ui.activity.mine

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.autonavi.paipai.common.bean.response.ResponseIsSign
import com.autonavi.paipai.common.bean.response.ResponseSign
import com.autonavi.paipai.common.bean.response.ResponseUnSign
import com.autonavi.paipai.common.entity.ResponseError
import com.autonavi.paipai.common.net.AOSRequestManager
import com.autonavi.paipai.common.net.RequestCallBack
import com.autonavi.paipai.common.utils.CommonToast
import com.sh.paipai.R

class SignCancelActivity : Activity() {

    private lateinit var context: Context
    private lateinit var et_name: EditText
    private lateinit var et_id: EditText
    private lateinit var et_alipay: EditText
    private lateinit var et_phone: EditText
    /**
     * Doubles as the "data loaded" flag: it is enabled only after checkIsSign has stored the raw
     * values in the field tags.
     */
    private lateinit var btn_sign: Button

    /**
     * A single instance is created on first use and reused by every request in this screen.
     */
    private var loadingPD: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_cancel)
        context = this
        findViewById<ImageButton>(R.id.btn_back_common).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }

        })
        val headerContent: TextView =this!!.findViewById<TextView>(R.id.tv_title_common)
        headerContent.setText("签约信息")
        et_name = findViewById(R.id.et_name)
        et_id = findViewById(R.id.et_id)
        et_alipay = findViewById(R.id.et_alipay)
        et_phone = findViewById(R.id.et_phone)
        findViewById<TextView>(R.id.tv_agreement).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showAgreement()
            }
        })
        btn_sign = findViewById(R.id.btn_sign)
        btn_sign.setOnClickListener(object :View.OnClickListener {
            override fun onClick(p0: View?) {
                var intent: Intent =
                    Intent(this@SignCancelActivity, SignVerifyActivity::class.java)
                // The "cancel" extra is read by SignVerifyActivity; it is not interpreted here.
                intent.putExtra("tag", "cancel")
                startActivityForResult(intent, 1000)
            }

        })
        // Keeping the button disabled until the signed state is confirmed also blocks
        // showAgreement, which would otherwise read tags that were never set.
        btn_sign.isEnabled = false
        checkIsSign()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked, not requestCode; any other result, such as the user backing
        // out, does nothing.
        if (resultCode == 1000) {
            unSign()
        }
    }

    private fun unSign() {
        showProgressDialog()
        AOSRequestManager.unSign(object : RequestCallBack<ResponseUnSign> {
            override fun successCallBack(response: ResponseUnSign) {
                closeProgressDialog()
                // Both the success flag and status 1 are required. A missing data object makes
                // status null and takes the else branch, with desc falling back to an empty
                // string.
                if (response.success && response.data?.status == 1) {
                    showSuccessDialog()
                } else {
                    CommonToast.showShortToast("解约失败：" + (response.data?.desc ?: ""))
                }
            }

            override fun failedCallBack(error: ResponseError) {
                closeProgressDialog()
                CommonToast.showShortToast("解约失败：" + error.msg)
            }
        })
    }

    /**
     * The dialog cannot be cancelled, so its button is the only way out, and that button also
     * finishes this activity.
     */
    private fun showSuccessDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_hint_single)
        var tv_title = dialog.findViewById<TextView>(R.id.tv_title)
        tv_title.setText("解约成功")
        dialog.findViewById<TextView>(R.id.tv_title )
            .setTextColor(resources.getColor(R.color.green_75CD55))
        var tv_content = dialog.findViewById<TextView>(R.id.tv_content)
        tv_content.setText("如您需提现任务奖励，需重新签约")
        dialog.findViewById<TextView>(R.id.tv_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dialog.dismiss()
                finish()
            }

        })
        var tv_btn = dialog.findViewById<TextView>(R.id.tv_btn)
        tv_btn.setText("确定")
        dialog.setCancelable(false)
        dialog.show()
    }

    //查询签约信息
    private fun checkIsSign() {
        showProgressDialog()
        AOSRequestManager.isSign(object : RequestCallBack<ResponseIsSign> {
            override fun successCallBack(response: ResponseIsSign) {
                closeProgressDialog()
                if (response.success) {
                    // signStatus is compared as the string "1"; any other value toasts and closes
                    // the screen.
                    if ("1" == response.data!!.signStatus) {
                        et_name.setText(desensitizedName(response.data!!.realName))
                        // Each field's text is masked while its tag keeps the raw value;
                        // showAgreement reads the tags.
                        et_name.tag = response.data!!.realName
                        et_id.setText(desensitizedIdNumber(response.data!!.idCardNo))
                        et_id.tag = response.data!!.idCardNo
                        et_alipay.setText(desensitizedAlipay(response.data!!.alipayAccountNo))
                        et_alipay.tag = response.data!!.alipayAccountNo
                        // This masks characters 3 to 6. For example, "13812345678" becomes
                        // "138****5678". A null mobile leaves the text null.
                        et_phone.setText(response.data!!.mobile?.replaceRange(3, 7, "****"))
                        et_phone.tag = response.data!!.mobile
                        btn_sign.isEnabled = true
                    } else {
                        CommonToast.showShortToast("签约状态：未签约")
                        finish()
                    }
                } else {
                    // When the query returns success=false, the screen stays open with the button
                    // still disabled.
                    CommonToast.showShortToast("查询签约状态失败：" + response.desc)
                }
            }

            override fun failedCallBack(error: ResponseError) {
                closeProgressDialog()
                CommonToast.showShortToast("查询签约状态失败：" + error.msg)
            }
        })
    }

    private fun showAgreement() {
        // This guard is what ensures the tags below have been filled by checkIsSign.
        if (!btn_sign.isEnabled) return
        showProgressDialog()
        var name = et_name.tag.toString()
        var idNumber = et_id.tag.toString()
        var alipayAccount = et_alipay.tag.toString()
        var phone = et_phone.tag.toString()
        AOSRequestManager.sign(
            name,
            idNumber,
            alipayAccount,
            phone,
            object : RequestCallBack<ResponseSign> {
                override fun successCallBack(response: ResponseSign) {
                    closeProgressDialog()
                    if (response.success && response.data?.status == 1) {
                        // On success, signCode is handed to goAlipay, which opens it as a URI.
                        goAlipay(response.data!!.signCode!!)
                    } else {
                        CommonToast.showShortToast(response.data?.desc ?: "")
                    }
                }

                override fun failedCallBack(error: ResponseError) {
                    closeProgressDialog()
                    CommonToast.showShortToast(error.msg)
                }
            })
    }

    private fun goAlipay(url: String) {
        // startActivity throws when no installed app can handle the VIEW intent for this URI; any
        // exception is caught and turned into a toast.
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            val uri = Uri.parse(url)
            intent.data = uri
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            CommonToast.showShortToast("请安装支付宝")
        }
    }

    /**
     * Keeps only the last character. For "abcde", the builder holds "e", then four "*" are
     * prepended, giving "****e".
     */
    private fun desensitizedName(name: String): String {
        if (name.isNotEmpty()) {
            return StringBuilder().apply {
                append(name.last())
                repeat(name.length - 1) {
                    insert(0, "*")
                }
            }.toString()
        }
        return ""
    }

    /**
     * Keeps the last four characters. An 18-character number becomes 14 "*" followed by its last
     * four.
     */
    private fun desensitizedIdNumber(str: String): String {
        if (str.isNotEmpty()) {
            return StringBuilder().apply {
                append(str.substring(str.length - 4, str.length))
                repeat(str.length - 4) {
                    insert(0, "*")
                }
            }.toString()
        }
        return ""
    }

    /**
     * Keeps the first and last characters. For "abcdef", the builder holds "af", then four "*" are
     * inserted at index 1, giving "a****f".
     */
    private fun desensitizedAlipay(str: String): String {
        if (str.isNotEmpty()) {
            return StringBuilder().apply {
                append(str.first())
                append(str.last())
                repeat(str.length - 2) {
                    this.insert(1, "*")
                }
            }.toString()
        }
        return ""
    }


    /**
     * The dialog is not shown while the activity is finishing, because its window would be going
     * away.
     */
    private fun showProgressDialog() {
        if (loadingPD == null) {
            loadingPD = ProgressDialog(this)
            loadingPD!!.setMessage("请稍等...")
        }
        if (!this.isFinishing) {
            loadingPD!!.show()
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing, and only while the activity is not
     * finishing.
     */
    private fun closeProgressDialog() {
        if (this.loadingPD != null && !this.isFinishing && this.loadingPD!!.isShowing) {
            this.loadingPD!!.dismiss()
        }
    }

}
