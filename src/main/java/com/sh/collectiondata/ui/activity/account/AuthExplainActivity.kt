/*
 * Explains real-name authentication and tax filing, and lets the user either postpone it or open
 * the agreement screen. Every exit shown here, whether the back button, the hardware back key, the
 * later text or a result code of 1000 from the agreement, goes through later(), which opens
 * MainTabActivity2 and finishes this activity.
 */
package com.sh.collectiondata.ui.activity.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView

import com.sh.collectiondata.ui.activity.MainTabActivity2
import com.sh.collectiondata.ui.activity.mine.SignAgreementActivity
import com.sh.paipai.R

import kotlinx.android.synthetic.main.activity_auth_explain.*

class AuthExplainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth_explain)

        btn_back_common.setOnClickListener {
            later()
        }

        findViewById<TextView>(R.id.tv_title_common).text = "实名认证及税务申报说明"

        tv_later.setOnClickListener {
            later()
        }

        tv_look.setOnClickListener{
            var intent = Intent(this, SignAgreementActivity::class.java)
            intent.putExtra("tag", "auth")
            // Request code 1000 is sent, but onActivityResult checks only the result code, so
            // SignAgreementActivity must return result 1000 for the user to move on.
            startActivityForResult(intent, 1000)
        }
    }

    private fun later() {
        var intent = Intent()
        intent.setClass(this, MainTabActivity2::class.java)
        startActivity(intent)
        finish()
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        return when(keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                later()
                true
            }
            else -> {
                super.onKeyUp(keyCode, event)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == 1000){
            later()
        }
    }

}
