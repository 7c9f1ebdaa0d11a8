/*
 * Reads image paths from MediaStore into images, newest first, and builds its layout in code. Grid
 * taps toggle paths in selected, the grid tints the picked cells, and the button shows their
 * count. The done button wraps the picked paths as BaseMedia, in the order they were picked, and
 * returns them with RESULT_OK under Boxing.EXTRA_SELECTED_MEDIA.
 */
package com.sh.collectiondata.ui.widget.boxing.view;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sh.collectiondata.ui.widget.boxing.Boxing;
import com.sh.collectiondata.ui.widget.boxing.BoxingMediaLoader;
import com.sh.collectiondata.ui.widget.boxing.model.entity.BaseMedia;
import com.sh.paipai.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 图片选择器: the device's images (MediaStore) in a grid; taps pick and unpick, "完成" returns the picked
 * files (Boxing.getResult).
 */
public class BoxingActivity extends Activity {
    private final List<String> images = new ArrayList<>();
    /**
     * A LinkedHashSet keeps the tap order and holds each path once, so the result lists the paths
     * in the order they were picked.
     */
    private final Set<String> selected = new LinkedHashSet<>();
    private Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The query runs before any view exists, so images is complete when the adapter first
        // reads it.
        loadImages();
        // The grid has four columns of square cells: a 1080 px wide screen gives 270 px cells and
        // 33 px of title padding.
        int size = getResources().getDisplayMetrics().widthPixels / 4;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(images.isEmpty() ? "没有图片" : "选择图片");
        title.setGravity(Gravity.CENTER);
        title.setTextSize(17);
        title.setPadding(0, size / 8, 0, size / 8);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setAdapter(new ImageAdapter(size));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // remove returns false when the path was not picked, so one tap adds a path and
                // the next tap removes it.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
                // btnDone is created further down, but this code runs only on a tap, after
                // onCreate has finished.
                btnDone.setText("完成(" + selected.size() + ")");
            }
        });
        // Zero height with weight 1 lets the grid fill the space between the title and the button.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        btnDone = new Button(this);
        btnDone.setText("完成(0)");
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming with nothing picked still returns RESULT_OK, with an empty list.
                ArrayList<BaseMedia> medias = new ArrayList<>();
                for (String path : selected) {
                    medias.add(new BaseMedia(path));
                }
                Intent data = new Intent();
                data.putExtra(Boxing.EXTRA_SELECTED_MEDIA, medias);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(btnDone, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void loadImages() {
        Cursor cursor = null;
        try {
            // Reads only the DATA column, the file path, sorted newest first by DATE_ADDED.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
        } catch (RuntimeException e) {
            // A failing query leaves images with whatever rows were read, possibly none, and the
            // title then reports no images.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private class ImageAdapter extends BaseAdapter {
        private final int size;

        ImageAdapter(int size) {
            this.size = size;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iv = (ImageView) convertView;
            if (iv == null) {
                iv = new ImageView(BoxingActivity.this);
                iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The placeholder is set only on a new cell, so a recycled cell keeps its previous
                // image until the loader replaces it.
                iv.setImageResource(R.drawable.ic_boxing_default_image);
            }
            String path = images.get(position);
            BoxingMediaLoader.getInstance().displayThumbnail(iv, path, size, size);
            // The clear filter on unpicked cells is needed because a recycled cell may still carry
            // the tint from another path.
            iv.setColorFilter(selected.contains(path) ? Color.argb(96, 51, 133, 255) : Color.TRANSPARENT);
            return iv;
        }
    }
}
