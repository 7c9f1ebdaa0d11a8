/*
 * Renders one station-board row: a title, either a fixed base-info label or the board's key name
 * with any leading letter prefix split off into a tag badge, plus a colored status label, and it
 * keeps the board object as the view's tag.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.paipai.R;

/**
 * 站点的item
 */
public class SubwayItemView extends LinearLayout {
    private TextView tv_name, tv_info, tv_tag;

    public SubwayItemView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_subway, null);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_info = (TextView) view.findViewById(R.id.tv_info);
        tv_tag = (TextView) view.findViewById(R.id.tv_tag);
        addView(view);
        setBackgroundColor(getResources().getColor(R.color.bg_white));
        setGravity(Gravity.CENTER);
    }

    public void setData(StopBoard boardObj) {
        String tag;
        if (boardObj.subwayInfoType == 0) {
            tv_name.setText("站点基础信息");
            tv_tag.setVisibility(View.GONE);
        } else {
            tv_tag.setVisibility(View.GONE);
            // A key name that starts with a letter is split in two: the first one or two
            // characters become the visible tag, two when PublicUtil.SecondIsLetterAndNumber
            // accepts the name, and the rest becomes the title. For example, with a one-character
            // tag "B口" shows tag "B" and title "口". Any other key name hides the tag.
            if (PublicUtil.FirstIsLetter(boardObj.keyName)) {
                if (PublicUtil.SecondIsLetterAndNumber(boardObj.keyName)) {
                    tag = boardObj.keyName.substring(0, 2);
                } else {
                    tag = boardObj.keyName.substring(0, 1);
                }
                tv_tag.setVisibility(View.VISIBLE);
                tv_tag.setText(tag);
                tv_name.setText(boardObj.keyName.substring(tag.length(), boardObj.keyName.length()));
            } else {
                tv_tag.setVisibility(View.GONE);
                tv_name.setText(boardObj.keyName);
            }
        }
        // Status 1 shows completed in orange and 2 shows in progress in blue; any other value
        // clears the text but leaves the last color set.
        if (boardObj.boardStatus == 1) {
            tv_info.setText("已完成");
            tv_info.setTextColor(Color.parseColor("#ff7c34"));
        } else if (boardObj.boardStatus == 2) {
            tv_info.setText("进行中");
            tv_info.setTextColor(Color.parseColor("#4692f9"));
        } else {
            tv_info.setText("");
        }

        // The bean is stored as the view's tag so click handlers can read it back from the view.
        setTag(boardObj);
    }
}
