/*
 * Wallet reply adding a words string and a ContentWallet with the balance breakdown. Code and
 * result are still parsed from strings by ResponseWallet.
 */
package com.autonavi.paipai.common.bean.response;

import com.autonavi.paipai.common.bean.responsecontent.ContentWallet;
import com.google.gson.annotations.SerializedName;

public class ResponseWalletAmount extends ResponseWallet {
    @SerializedName("words")
    String words;
    @SerializedName("wallet")
    ContentWallet wallet;

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public ContentWallet getWallet() {
        return wallet;
    }

    public void setWallet(ContentWallet wallet) {
        this.wallet = wallet;
    }
}
