/*
 * Binds one stop-board entry, read from a map, into a row: the line name, first and last stops,
 * the next stop when there is one, and either a four-column photo grid or a panel for a line
 * marked as not existing. The constructor builds the grid and its adapter once over a list the
 * holder owns. setData refills that list in place and notifies the adapter, so the same adapter
 * serves every row this holder is recycled into.
 */
package com.sh.collectiondata.adapter.view_holder;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.adapter.ItemPhotoAdapter;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopBoard;
import com.sh.collectiondata.ui.widget.CommonItemDecoration;
import com.sh.collectiondata.ui.widget.ItemHorizontalRecycleView;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContentHolder extends RecyclerView.ViewHolder {
    private TextView lineInfoTextView;
    private TextView startStopTextView;
    private TextView endStopTextView;
    private TextView nextStopTextView;
    private TextView nextStopIconTextView;
    private LinearLayout photoContainerLayout;
    public TextView tv_no_line;
    private ItemHorizontalRecycleView photoRecyclerView;
    private LinearLayout notExistLineContainerLayout;
    public TextView tv_exist_line;
    private TextView notExistLineTextView;
    public TextView tv_no_line_edit;
    private List<StationPhoto> photoList;
    private ItemPhotoAdapter adapter;

    public ContentHolder(View itemView, Activity activity, ItemPhotoAdapter.OnItemPhotoClickListener onItemPhotoClickListener) {
        super(itemView);
        lineInfoTextView = itemView.findViewById(R.id.tv_line);
        startStopTextView = itemView.findViewById(R.id.tv_start_stop);
        endStopTextView = itemView.findViewById(R.id.tv_end_stop);
        nextStopTextView = itemView.findViewById(R.id.tv_next_stop);
        nextStopIconTextView = itemView.findViewById(R.id.tv_next_stop_icon);
        photoContainerLayout = itemView.findViewById(R.id.ll_photo_container);
        tv_no_line = itemView.findViewById(R.id.tv_no_line);
        photoRecyclerView = itemView.findViewById(R.id.rv_photos);

        notExistLineContainerLayout = itemView.findViewById(R.id.ll_no_line_container);
        tv_exist_line = itemView.findViewById(R.id.tv_exist_line);
        notExistLineTextView = itemView.findViewById(R.id.et_no_line);
        tv_no_line_edit = itemView.findViewById(R.id.tv_no_line_edit);

        // Four columns, vertical and not reversed; the decoration adds white spacing of 5 dp,
        // converted to pixels for this activity.
        GridLayoutManager gridLayoutManager =
                new GridLayoutManager(itemView.getContext(), 4, RecyclerView.VERTICAL, false);
        photoRecyclerView.setLayoutManager(gridLayoutManager);

        photoRecyclerView.addItemDecoration(new CommonItemDecoration(Color.parseColor("#ffffff"),
                itemView.getContext(),
                PublicUtil.dip2px(activity, 5)));

        // The adapter keeps this list, so later updates must change its contents rather than
        // replace the field.
        photoList = new ArrayList<>();
        boolean isTask = true;
        adapter = new ItemPhotoAdapter(photoList, 5, isTask);
        photoRecyclerView.setAdapter(adapter);
        adapter.setItemPhotoClickListener(onItemPhotoClickListener);
    }

    /**
     * Expects the map to hold a StopBoard under "stop_board" and, for lines other than type 2, an
     * optional photo list under "photos".
     */
    public void setData(HashMap<String, Object> map, int parentPosition) {
        StopBoard stopBoard = (StopBoard) map.get("stop_board");
        lineInfoTextView.setText(stopBoard.keyName);
        startStopTextView.setText(stopBoard.firstStopName);
        endStopTextView.setText(stopBoard.lastStopName);
        // An empty next stop swaps the label text for a no-next-stop message and hides the stop
        // name view.
        if (TextUtils.isEmpty(stopBoard.nextStopName)) {
            nextStopIconTextView.setText("没有下一站");
            nextStopTextView.setVisibility(View.GONE);
        } else {
            nextStopIconTextView.setText("下一站");
            nextStopTextView.setVisibility(View.VISIBLE);
            nextStopTextView.setText(stopBoard.nextStopName);
        }
        // lineType 2 shows the not-existing panel with its remark and hides the photos; a remark
        // of "-1" is treated like an empty one and shows blank text.
        if (stopBoard.lineType == 2) {
            notExistLineContainerLayout.setVisibility(View.VISIBLE);
            photoContainerLayout.setVisibility(View.GONE);
            if (TextUtils.isEmpty(stopBoard.remark) || stopBoard.remark.equals("-1")) {
                notExistLineTextView.setText("");
            } else {
                notExistLineTextView.setText(stopBoard.remark);
            }
        } else {
            notExistLineContainerLayout.setVisibility(View.GONE);
            photoContainerLayout.setVisibility(View.VISIBLE);

            List<StationPhoto> photos = (ArrayList<StationPhoto>) map.get("photos");
            // Clearing first keeps photos of a previously bound row from remaining, and a missing
            // photo entry leaves the grid empty.
            photoList.clear();
            if (photos != null) {
                photoList.addAll(photos);
            }

            // The row's position in the outer list is passed to the photo adapter before the grid
            // is refreshed.
            adapter.setParent_position(parentPosition);
            adapter.notifyDataSetChanged();
        }
    }

}
