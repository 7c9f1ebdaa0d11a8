/*
 * Shows the disclaimer text with fourteen section titles enlarged and painted black, and stores
 * agreement before opening the guide screen. onCreate loads the full text and the fourteen title
 * strings, finds where each title first appears, and attaches a size span and a colour span over
 * that range. The agree button writes the first-start flag to the "statement" preferences and
 * opens Guide1Activity; the back button just closes the screen.
 */
package com.sh.collectiondata.ui.activity.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.sh.collectiondata.ui.activity.common.BaseActivity;
import com.sh.paipai.R;

// 免责声明界面
public class StatementActivity1 extends BaseActivity implements View.OnClickListener {

    private TextView tv;
    private SharedPreferences.Editor editor;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tv1 lives in activity_statement1, which init() sets as the content view, so this lookup
        // needs that layout to be in place by now.
        tv = (TextView) findViewById(R.id.tv1);
        // Uses the "statement" preferences file, which is separate from the "init_info" file
        // StatementActivity writes, so the two screens keep separate first-start flags.
        sp = getSharedPreferences("statement", MODE_APPEND);
        editor = sp.edit();

        String content = getResources().getString(R.string.inform);
        String s1 = getResources().getString(R.string.title1);
        String s2 = getResources().getString(R.string.title2);
        String s3 = getResources().getString(R.string.title3);
        String s4 = getResources().getString(R.string.title4);
        String s5 = getResources().getString(R.string.title5);
        String s6 = getResources().getString(R.string.title6);
        String s7 = getResources().getString(R.string.title7);
        String s8 = getResources().getString(R.string.title8);
        String s9 = getResources().getString(R.string.title9);
        String s10 = getResources().getString(R.string.title10);
        String s11 = getResources().getString(R.string.title11);
        String s12 = getResources().getString(R.string.title12);
        String s13 = getResources().getString(R.string.title13);
        String s14 = getResources().getString(R.string.title14);

        // indexOf finds only the first occurrence. A title that is missing from the text gives -1,
        // and the matching setSpan then throws, so every title string must appear in the inform
        // text.
        int i1 = content.indexOf(s1);
        int i2 = content.indexOf(s2);
        int i3 = content.indexOf(s3);
        int i4 = content.indexOf(s4);
        int i5 = content.indexOf(s5);
        int i6 = content.indexOf(s6);
        int i7 = content.indexOf(s7);
        int i8 = content.indexOf(s8);
        int i9 = content.indexOf(s9);
        int i10 = content.indexOf(s10);
        int i11 = content.indexOf(s11);
        int i12 = content.indexOf(s12);
        int i13 = content.indexOf(s13);
        int i14 = content.indexOf(s14);
        // One span object per title is needed: attaching the same span instance a second time
        // moves it rather than adding another range.
        RelativeSizeSpan r1 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r2 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r3 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r4 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r5 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r6 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r7 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r8 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r9 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r10 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r11 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r12 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r13 = new RelativeSizeSpan(1.2f);
        RelativeSizeSpan r14 = new RelativeSizeSpan(1.2f);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Each range starts at the title's index and ends after its length; a 4-character title at
        // index 10 covers 10 to 14 and is drawn at 1.2 times the normal size.
        style.setSpan(r1, i1, i1 + s1.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // A new colour span is made for every title for the same reason the size spans are
        // separate objects.
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i1, i1 + s1.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r2, i2, i2 + s2.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i2, i2 + s2.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r3, i3, i3 + s3.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i3, i3 + s3.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r4, i4, i4 + s4.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i4, i4 + s4.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r5, i5, i5 + s5.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i5, i5 + s5.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r6, i6, i6 + s6.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i6, i6 + s6.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r7, i7, i7 + s7.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i7, i7 + s7.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r8, i8, i8 + s8.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i8, i8 + s8.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r9, i9, i9 + s9.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i9, i9 + s9.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r10, i10, i10 + s10.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i10, i10 + s10.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r11, i11, i11 + s11.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i11, i11 + s11.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r12, i12, i12 + s12.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i12, i12 + s12.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r13, i13, i13 + s13.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i13, i13 + s13.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(r14, i14, i14 + s14.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), i14, i14 + s14.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The styled builder is set as a whole, so all fourteen titles appear at once.
        tv.setText(style);

        setUMengActivityPageName("AboutStatementActivity");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agree_btn) {
            // commit writes the flag synchronously before the guide screen is launched; this
            // screen then finishes, so back from the guide does not return here.
            editor.putBoolean("first_start", false);
            editor.commit();
            Intent intent = new Intent();
            intent.setClass(this, Guide1Activity.class);
            startActivity(intent);
            finish();
        } else if (v.getId() == R.id.btn_back) {

            // Leaves without touching the stored flag, so the disclaimer is still treated as not
            // agreed.
            finish();
        }
    }

    @Override
    protected void init() {
        // Sets the layout that onCreate's lookups and styling rely on, together with the statement
        // title.
        setContentView(R.layout.activity_statement1);
        initTitle(R.string.statement);
    }

    @Override
    public void finishLifecycle() {
        // Closes only this activity; nothing else is cleaned up here.
        finish();
    }
}
