/*
 * Bill-detail wallet reply: a list of income sources, one ad entry, a source_md5 string, a total,
 * words text and a list of trade logs. All are bound by Gson and exposed through plain getters and
 * setters, while code and result parsing come from ResponseWallet.
 */
package com.autonavi.paipai.common.bean.response;

import com.autonavi.paipai.common.bean.responsecontent.ContentBillDetailSource;
import com.autonavi.paipai.common.bean.responsecontent.ContentBillDetailSourceAD;
import com.autonavi.paipai.common.bean.responsecontent.ContentTradeLog;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResponseWalletBills extends ResponseWallet {
    @SerializedName("sources")
    List<ContentBillDetailSource> sources;
    @SerializedName("source_ad")
    ContentBillDetailSourceAD source_ad;
    @SerializedName("source_md5")
    String source_md5;
    /**
     * total is text, not a number, so parse it before doing arithmetic.
     */
    @SerializedName("total")
    String total;
    @SerializedName("words")
    String words;
    /**
     * Entries are ContentTradeLog, whose amounts and times stay strings for the caller to parse.
     */
    @SerializedName("tradelogs")
    List<ContentTradeLog> tradelogs;
    public List<ContentBillDetailSource> getSources() {
        return sources;
    }

    public void setSources(List<ContentBillDetailSource> sources) {
        this.sources = sources;
    }

    public String getSource_md5() {
        return source_md5;
    }

    public void setSource_md5(String source_md5) {
        this.source_md5 = source_md5;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public List<ContentTradeLog> getTradelogs() {
        return tradelogs;
    }

    public void setTradelogs(List<ContentTradeLog> tradelogs) {
        this.tradelogs = tradelogs;
    }

    public ContentBillDetailSourceAD getSource_ad() {
        return source_ad;
    }

    public void setSource_ad(ContentBillDetailSourceAD source_ad) {
        this.source_ad = source_ad;
    }
}
