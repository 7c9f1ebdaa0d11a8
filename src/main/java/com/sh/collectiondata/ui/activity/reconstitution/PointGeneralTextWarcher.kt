/*
 * TextWatcher that passes the whole current text to the given callback on each change. The before
 * and after hooks do nothing, and a null text arrives as the string "null".
 */
package com.sh.collectiondata.ui.activity.reconstitution

import android.text.Editable
import android.text.TextWatcher

class PointGeneralTextWarcher : TextWatcher {

    var listenner: (String) -> Unit

    constructor(changeStr: ((String) -> Unit)) {
        listenner = changeStr
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        listenner.invoke(s.toString())
    }
}
