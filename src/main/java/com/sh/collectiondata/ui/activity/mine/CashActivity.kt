/*
 * Shows the Alipay account and withdrawable amount handed over by the launching Intent, and lets
 * the user request a cash-out. The button opens a confirm dialog, and confirming calls cash().
 * That method shows the shared progress dialog, sends the request through AOSRequestManager and
 * closes the progress dialog in both callbacks. It then either shows a success dialog that
 * finishes the activity or toasts the failure. The account row only opens an informational dialog.
 * One ProgressDialog is created lazily and reused across attempts.
 */
package com.sh.collectiondata.ui.activity.mine

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.autonavi.paipai.common.bean.response.ResponseCash
import com.autonavi.paipai.common.entity.ResponseError
import com.autonavi.paipai.common.net.AOSRequestManager
import com.autonavi.paipai.common.net.RequestCallBack
import com.autonavi.paipai.common.utils.CommonToast
import com.sh.paipai.R

/**
 * 现金
 */
class CashActivity : Activity() {

    private var context: Context? = null
    /**
     * Created on the first showProgressDialog call and reused after that, so showProgressDialog
     * and closeProgressDialog always act on the same instance.
     */
    private var loadingPD: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cash)

        context = this

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RelativeLayout>(R.id.rl_alipay).setOnClickListener { showAlipayDialog() }
        findViewById<Button>(R.id.btn).setOnClickListener { showHintDialog() }

        // These values come straight from the caller's extras; a missing "waitCashOutSum_alipay"
        // shows as 0.0.
        findViewById<TextView>(R.id.tv_alipay).text = intent.getStringExtra("alipay")
        findViewById<TextView>(R.id.tv_money).text =
                intent.getDoubleExtra("waitCashOutSum_alipay", 0.0).toString()

        // The "waitCashOutSum_gd" balance arrives as a string. The hint replaces the layout's
        // default text only when this balance is positive, e.g. "12.5" shows the hint and "0"
        // keeps the default text.
        if (intent.getStringExtra("waitCashOutSum_gd").toDouble() > 0) {
            findViewById<TextView>(R.id.tv_hint).text =
                    "当前可提现至支付宝金额为${intent.getDoubleExtra("waitCashOutSum_alipay", 0.0)}元，其余金额请登录高德钱包提现。"
        }
    }

    /**
     * 显示支付宝信息对话框
     */
    private fun showAlipayDialog() {
        // A new dialog is built on every tap; its only button just dismisses it.
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_hint_single)
        dialog.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.tv_content).text = "如需更换支付宝账号，请前往 个人中心-协议签署 解除现有协议，并用其他支付宝账号重新签约。"
        dialog.findViewById<TextView>(R.id.tv_btn).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.tv_btn).text = "知道了"
        dialog.show()
    }

    /**
     * 显示提示对话框
     */
    private fun showHintDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_hint_double)
        dialog.findViewById<TextView>(R.id.tv_hint).text = "提现金额预计一周内到账"
        dialog.findViewById<TextView>(R.id.btn_cancel).setOnClickListener { dialog.dismiss() }
        dialog.findViewById<TextView>(R.id.btn_confirm).setOnClickListener {
            // The confirm dialog is dismissed before cash() runs, so the progress dialog is not
            // shown on top of it.
            dialog.dismiss()
            cash()
        }
        dialog.show()
    }

    /**
     * 提现
     */
    private fun cash() {
        showProgressDialog()
        AOSRequestManager.cash(object : RequestCallBack<ResponseCash> {
            override fun successCallBack(response: ResponseCash) {
                closeProgressDialog()
                // Success needs both the response flag and data.result == 1. Any other result
                // toasts the server's description.
                if (response.success && response.data.result == 1)
                    showSuccessDialog()
                else
                    CommonToast.showShortToast("提现失败:${response.data.description}")
            }

            override fun failedCallBack(error: ResponseError) {
                // The progress dialog is closed on failure too, so the screen never stays blocked
                // after an error.
                closeProgressDialog()
                CommonToast.showShortToast("提现失败:${error.msg}")
            }
        })
    }

    /**
     * 显示成功对话框
     */
    private fun showSuccessDialog() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_hint_single)
        dialog.findViewById<TextView>(R.id.tv_title).visibility = View.GONE
        dialog.findViewById<TextView>(R.id.tv_content).text = "提现成功"
        // The dialog can't be cancelled, so the user must press the button, which also finishes
        // the activity.
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_btn).setOnClickListener {
            dialog.dismiss()
            finish()
        }
        dialog.findViewById<TextView>(R.id.tv_btn).text = "知道了"
        dialog.show()
    }

    /**
     * 显示加载进度条
     */
    private fun showProgressDialog() {
        if (loadingPD == null) {
            loadingPD = ProgressDialog(this)
            loadingPD?.setMessage("请稍等...")
        }
        // Skips showing a dialog window for an activity that is already going away.
        if (!isFinishing)
            loadingPD?.show()
    }

    /**
     * 关闭加载进度条
     */
    private fun closeProgressDialog() {
        // The dismiss is skipped when the activity is finishing, for instance when the callback
        // arrives after the user has left.
        if (loadingPD != null && !isFinishing) {
            if (loadingPD!!.isShowing)
                loadingPD!!.dismiss()
        }
    }
}
