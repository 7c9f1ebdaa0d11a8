/*
 * Shows a full-size example picture from the app's bundled assets, with a small caption strip
 * along the bottom, and opens ExampleActivity when the picture is tapped. The picture is chosen by
 * a string key. The key is either read from the first ExampleView styleable attribute during init
 * or passed to setTag(String) later. setTag maps the key to an asset path under img/, decodes it
 * and stores the key on the image view. onClick then reads that key back and sends it as the "url"
 * extra.
 */
package com.sh.collectiondata.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.sh.collectiondata.ui.activity.common.ExampleActivity;
import com.sh.paipai.R;

public class ExampleView extends FrameLayout implements View.OnClickListener {

    /**
     * Fills the whole frame. Only this child gets the click listener, and its view tag holds the
     * key of the loaded image.
     */
    private ImageView iv_icon;
    /**
     * Stays null if getAssets threw in init; setTag then fails inside its try block and shows
     * nothing.
     */
    private AssetManager assetManager;

    public ExampleView(Context context) {
        super(context);
        init(null);
    }

    public ExampleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExampleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Order matters here. assetManager and iv_icon must exist before the XML key is applied
     * through setTag, and the caption is added last so the FrameLayout draws it over the image.
     */
    private void init(AttributeSet attrs) {
        try {
            assetManager = getContext().getAssets();
        } catch (Exception e) {
            System.out.println("异常信息:" + e.toString());
        }

        iv_icon = new ImageView(getContext());
        iv_icon.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(iv_icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExampleView);
            // Index 0 is the first attribute listed in R.styleable.ExampleView; getString returns
            // null when that attribute is absent from the XML.
            String tag = typedArray.getString(0);
            typedArray.recycle();

            // Passing a String picks the overload below rather than View.setTag(Object), so the
            // key drives image loading.
            setTag(tag);
        }

        TextView tv = new TextView(getContext());
        tv.setText("示例");
        tv.setTextColor(Color.parseColor("#ffffff"));
        tv.setBackgroundColor(Color.parseColor("#28000000"));
        tv.setTextSize(11);
        tv.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        // The fixed 22dp height replaces the WRAP_CONTENT given in the constructor above.
        layoutParams.height = PublicUtil.dip2px(getContext(), 22);
        addView(tv, layoutParams);
    }

    /**
     * A key matching no case leaves bitmap null. A null key makes the String switch throw
     * NullPointerException, which the catch absorbs. In both cases the image, its tag and the
     * click handler are left as they were.
     */
    public void setTag(String tag) {
        Bitmap bitmap = null;
        try {
            switch (tag) {
                case "line_runmap":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/line_runmap.jpg"));
                    break;
                case "line_ticket":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/line_ticket.jpg"));
                    break;
                case "line_struct":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/line_struct.jpg"));
                    break;
                case "line_time":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/line_time.jpg"));
                    break;
                case "exit_direct":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/exit_direct_house.jpg"));
                    break;
                case "exit_street":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/exit_street_1.jpg"));
                    break;
                case "exit_board":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/exit_board.jpg"));
                    break;
                case "exit_sketch":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/exit_sketch.jpg"));
                    break;
                case "exit_property":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/exit_property.jpg"));
                    break;
                case "flow_forward":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/flow_forward.jpg"));
                    break;
                case "flow_back":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/flow_back.jpg"));
                    break;
                case "station_forward":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/station_forward.jpg"));
                    break;
                case "station_back":
                    bitmap = BitmapFactory.decodeStream(assetManager.open("img/station_back.jpg"));
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The key is stored on the image and the listener attached only after a successful decode,
        // so a tap can start the activity only for a key that produced a picture.
        if (null != bitmap) {
            iv_icon.setImageBitmap(bitmap);

            iv_icon.setTag(tag);
            iv_icon.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // v is iv_icon, the only view registered with this listener, so its tag is the asset key
        // stored in setTag.
        String tag = v.getTag().toString();
        if (!TextUtils.isEmpty(tag)) {
            Intent intent = new Intent(getContext(), ExampleActivity.class);
            intent.putExtra("url", tag);
            // Needed because the activity is started through the application context rather than
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ConApplication.getContext().startActivity(intent);
        }
    }
}
