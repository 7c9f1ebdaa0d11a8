/*
 * Decodes a Base64 string, runs it through Cryptor.RC4Crypt and prints the result as text.
 */
@file:JvmName("BusLineCtrlKt")

package com.sh.collectiondata.ui.activity.busline

import com.autonavi.lib.security.Cryptor
import com.autonavi.paipai.common.utils.Base64

fun main() {
    val bytes = Cryptor.RC4Crypt(Base64.decode(""))
    println(String(bytes))
}
