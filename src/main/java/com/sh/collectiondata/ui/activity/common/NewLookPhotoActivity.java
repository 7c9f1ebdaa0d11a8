/*
 * Shows a swipeable full-screen pager of photos from saved state or the launching intent, with
 * bottom-bar actions supplied by a LookPhotoBehavior picked from the type string. onCreate reads
 * the images, type and index, creates the behavior, then builds the views, so the views can
 * consult the behavior from the start. index follows the pager and tells the edit, crop and
 * crop-result code which photo is current. Retake results arrive in onTakePhotoResult, and a low
 * score prompts another retake. back() returns the possibly changed list to the caller with result
 * code 1112.
 */
package com.sh.collectiondata.ui.activity.common;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.soundcloud.android.crop.Crop;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.LogUtil;
import com.autonavi.paipai.common.utils.NoteUtils;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.entity.WaterParams;
import com.autonavi.photosdk.interfaces.PhotoCreatedCallBack;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.busstationcollection.common.BasePhotoActivity;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.bean.StationPhoto;
import com.sh.collectiondata.bean.StopTask;
import com.sh.collectiondata.db.station.DBManager;
import com.sh.collectiondata.ui.behavior.LookPhotoBehavior.BuslineDoLookPhotoBehavior;
import com.sh.collectiondata.ui.behavior.LookPhotoBehavior.BuslineStopLookPhotoBehavior;
import com.sh.collectiondata.ui.behavior.LookPhotoBehavior.LookPhotoBehavior;
import com.sh.collectiondata.ui.behavior.LookPhotoBehavior.StationLookPhotoBehavior;
import com.sh.collectiondata.ui.behavior.LookPhotoBehavior.SubwayBaseLookPhotoBehavior;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.ui.widget.photoview.HackyViewPager;
import com.sh.collectiondata.ui.widget.photoview.OnPhotoTapListener;
import com.sh.collectiondata.ui.widget.photoview.PhotoView;
import com.sh.collectiondata.utils.AqueryUtil;
import com.sh.paipai.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NewLookPhotoActivity extends BasePhotoActivity implements ViewPager.OnPageChangeListener, LookPhotoBehavior.LookPhotoOpreateInterface {
    /**
     * back() passes the same number, 1112, to setResult, so the caller can compare the result code
     * with this constant.
     */
    public static final int LOOK_PHOTO_CODE = 1112;
    /**
     * Page currently on screen. onPageSelected keeps it current and onSaveInstanceState saves it;
     * the edit button and the crop result both read it to find the photo being worked on.
     */
    private int index = 0;
    /**
     * Chooses the behavior class and how MyAdapter reads each element: "station", "subway",
     * "busline_stop" or "busline_do" lists hold photo beans. In "net_image" lists each element is
     * a URL string, and the bottom bar is hidden.
     */
    private String type;


    private RelativeLayout rl_header;
    private ImageView btn_back;
    private TextView tv_title;
    private View black_bkg;
    private TextView tv_delete;
    private LinearLayout ll_delete;
    private TextView tv_retake;
    private LinearLayout ll_retake;
    private HackyViewPager vp_container;
    private TextView tv_edit;


    /**
     * One list object is shared with the adapter and the behavior, so changes the behavior makes
     * to it show up after notifyDataSetChanged. Elements are StationPhoto, Photo or String
     * depending on type.
     */
    private ArrayList images;
    private LookPhotoBehavior lookPhotoBehavior;
    private RelativeLayout rl_bottom;
    private AQuery aQuery;
    private MyAdapter adapter;
    /**
     * Held in a field so the listeners built in showRetakePhotoDialog can cancel the dialog that
     * contains them.
     */
    private Dialog reTakePhotoDialog = null;
    /**
     * Created lazily by initAnimation and reused on every toolbar toggle.
     */
    private AlphaAnimation showAnimation;
    private AlphaAnimation hiddenAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored values take priority over the intent; they come from the keys written by
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            index = savedInstanceState.getInt("index", 0);
            type = savedInstanceState.getString("type", "");
            images = (ArrayList) savedInstanceState.getSerializable("images");
        }
        // The intent's list is used only when none was restored from saved state. If neither has
        // a list, images stays null and the activity finishes below.
        if (images == null) {
            images = (ArrayList) getIntent().getSerializableExtra("images");
        }

        // type falls back to the intent extra when it was not restored or was restored as an empty
        // string.
        if (type == null || type.equals("")) {
            type = getIntent().getStringExtra("type");
        }

        // A restored index of 0 looks the same as no restored index, so the intent value is used
        // then. For example, restored 0 with an intent index of 3 reopens the pager at page 3.
        if (index == 0) {
            index = getIntent().getIntExtra("index", 0);
        }

        // isCompress is inherited from BasePhotoActivity and is true when the caller did not pass
        // the extra.
        isCompress = getIntent().getBooleanExtra("compress", true);

        // Finishing here, before setContentView, keeps initView from running when neither source
        // supplied photos.
        if (images == null || images.size() == 0) {
            finish();
            return;
        }
        setContentView(R.layout.activity_station_new_look_photo);
        // The behavior must exist before initView, which ends by calling resetLeftAndRight and
        // reads the behavior there.
        initLookPhotoBehavior(savedInstanceState);
        initView();
    }

    @Override
    public void pressKeyBack() {
        back();
    }

    @Override
    public void onTakePhotoResult(PhotoResult photoParams) {
        // Only the station, subway and busline_do behaviors turn a result into a stored photo,
        // using the location inherited from BasePhotoActivity. A null return means nothing to
        // refresh. "busline_stop" and any other type ignore the result.
        switch (type) {
            case "station":
                StationPhoto stationPhoto = ((StationLookPhotoBehavior) lookPhotoBehavior).dealPhotoResult(photoParams, location);
                if (stationPhoto == null) {
                    return;
                }
                notifyPhoto(photoParams, stationPhoto.UUID, stationPhoto.fileName);
                break;
            case "subway":
                SubwayBaseLookPhotoBehavior subway = (SubwayBaseLookPhotoBehavior) lookPhotoBehavior;
                StationPhoto subwayStationPhoto = subway.dealPhotoResult(photoParams, location);
                if (subwayStationPhoto == null) return;
                notifyPhoto(photoParams, subwayStationPhoto.UUID, subwayStationPhoto.fileName);
                break;
            case "busline_stop":
                break;
            case "busline_do":
                Photo busDoPhoto = ((BuslineDoLookPhotoBehavior) lookPhotoBehavior).dealPhotoResult(photoParams, location);
                if (busDoPhoto == null) return;
                notifyPhoto(photoParams, busDoPhoto.UUID, busDoPhoto.fileName);
                break;

        }
    }

    /**
     * Refreshes the pager first so the new image shows, then checks quality. A result with an
     * empty UUID or a score of 0 stops here; otherwise a score below 100 opens the retake prompt.
     * For example, 85 prompts, while 0 and 100 do not.
     */
    private void notifyPhoto(PhotoResult photoParams, String UUID, String fileName) {
        adapter.notifyDataSetChanged();
        if (!TextUtils.isEmpty(photoParams.getUUID())) {
            if (photoParams.getScore() == 0) {
                return;
            }
            LogUtil.i("Test", "当前照片得分:" + photoParams.getScore());
            if (photoParams.getScore() < 100) {
                showRetakePhotoDialog(UUID, fileName);
            } else if (photoParams.getScore() < 100) {
                showRetakePhotoDialog(UUID, fileName);
            }
        }
    }

    /**
     * Confirm takes a new photo named with the current millis plus ".jpg", in the folder of the
     * unclear file and under its UUID, then closes the dialog; cancel only closes it. The
     * isFinishing checks keep the dialog from being shown or cancelled on a closing activity.
     */
    private void showRetakePhotoDialog(final String UUID, final String filaName) {
        if (isFinishing()) {
            return;
        }
        reTakePhotoDialog = CustomDialog.createCustomDialog(this, "照片不清晰,请重新拍摄",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        PhotoParams params = new PhotoParams();
                        params.waterParams = new WaterParams();
                        params.fileName = System.currentTimeMillis() + ".jpg";
                        params.photoSize = PhotoSize.M;
                        params.path = new File(filaName).getParent();
                        params.UUID = UUID;
                        startTakePhoto(params);
                        if (!isFinishing()) {
                            reTakePhotoDialog.cancel();
                        }
                    }
                }, "确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (!isFinishing()) {
                            reTakePhotoDialog.cancel();
                        }
                    }
                }, "取消", false, null);
        if (!isFinishing()) {
            reTakePhotoDialog.show();
        }
    }

    @Override
    public void onCannelTakePhoto() {

    }


    private void initView() {
        rl_header = (RelativeLayout) findViewById(R.id.rl_header);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        black_bkg = findViewById(R.id.black_bkg);
        tv_delete = (TextView) findViewById(R.id.tv_delete);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        tv_retake = (TextView) findViewById(R.id.tv_retake);
        ll_retake = (LinearLayout) findViewById(R.id.ll_retake);
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        vp_container = (HackyViewPager) findViewById(R.id.vp_container);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        aQuery = new AQuery(this);
        // The adapter holds the same images list, so changes made elsewhere appear after
        // notifyDataSetChanged.
        adapter = new MyAdapter(aQuery, images, type);
        vp_container.setAdapter(adapter);
        vp_container.addOnPageChangeListener(this);
        vp_container.setCurrentItem(index);
        // The counter is 1-based; for example, index 2 of 5 images reads "3/5".
        tv_title.setText((index + 1) + "/" + images.size());
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        // The edit button's visibility depends only on element 0's photoType, not on the page
        // shown, and it stays hidden for other values.
        if (type.equals("station") && images.get(0) instanceof StationPhoto) {
            if (((StationPhoto) images.get(0)).photoType == 27) {
                tv_edit.setVisibility(View.VISIBLE);
            }
        }
        if (type.equals("busline_do") && images.get(0) instanceof Photo) {
            if (((Photo) images.get(0)).photoType == 106 || ((Photo) images.get(0)).photoType == 102) {
                tv_edit.setVisibility(View.VISIBLE);
            }
        }

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crops whichever photo is on screen. A String element matches neither branch, so
                // nothing happens.
                if (images.get(index) instanceof StationPhoto) {
                    toCrop(((StationPhoto) images.get(index)).fileName);
                } else if (images.get(index) instanceof Photo) {
                    toCrop(((Photo) images.get(index)).fileName);
                }
            }
        });

        if (type.equals("net_image")) {
            rl_bottom.setVisibility(View.GONE);
        }

        resetLeftAndRight(index);
    }

    /**
     * Loads the photo through AQuery at a target width of 1200 and writes the decoded bitmap as a
     * quality-100 JPEG to a fixed-name 123.jpg in the same folder. It then starts the Crop screen,
     * reading that copy and writing to the original path without "_gd0". onActivityResult deletes
     * 123.jpg afterwards.
     */
    private void toCrop(final String filePath) {
        AQuery aQuery = AqueryUtil.getInstance(ConApplication.context).id(new ImageView(this));
        aQuery.image(new File(filePath), false, 1200, new BitmapAjaxCallback() {
            @Override
            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                super.callback(url, iv, bm, status);
                try {
                    File outFile = new File(new File(filePath).getParent() + "/123.jpg");
                    FileOutputStream out = new FileOutputStream(outFile);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    // For example, ".../a_gd0.jpg" becomes ".../a.jpg". This is the same name
                    // onActivityResult builds for the new photo.
                    String path = filePath.replace("_gd0", "");
                    Crop.of(Uri.fromFile(outFile), Uri.fromFile(new File(path))).start(NewLookPhotoActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, FilesUtils.getByteCount(filePath));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // request code of the crop screen
        if (requestCode == 6709) {
            // source and UUID come from the photo at index, the one that was cropped. The
            // temporary 123.jpg is deleted whatever the crop result, so a cancelled crop leaves no
            // copy behind.
            String source = "";
            String UUID = "";
            if (images.get(index) instanceof StationPhoto) {
                source = ((StationPhoto) images.get(index)).fileName;
                UUID = ((StationPhoto) images.get(index)).UUID;
            } else if (images.get(index) instanceof Photo) {
                source = ((Photo) images.get(index)).fileName;
                UUID = ((Photo) images.get(index)).UUID;
            }
            final File file = new File(source);
            File file123 = new File(file.getParent() + "/123.jpg");
            if (file123.exists()) {
                file123.delete();
            }
            // On success the old file is deleted, and FilesUtils.createEncryptPhoto receives
            // params that name the cropped file (path, fileName without "_gd0", allPath) and keep
            // the photo's UUID.
            if (resultCode == RESULT_OK) {
                PhotoParams p = new PhotoParams();
                p.fileName = file.getName().replace("_gd0", "");
                p.photoSize = PhotoSize.M;
                p.allPath = file.getParent() + "/" + p.fileName;
                p.path = file.getParent();
                p.UUID = UUID;
                if (file.exists()) {
                     file.delete();
                }
                FilesUtils.createEncryptPhoto(p, new PhotoCreatedCallBack() {
                    @Override
                    public void callBack(PhotoResult photoResult) {
                        // Status 0 with a source file name counts as success. A StationPhoto gets
                        // its database row updated, a log line records whether the file exists,
                        // and the pager reloads.
                        if (photoResult.getStatus() == 0) {
                            if (!TextUtils.isEmpty(photoResult.getSourceFileName())) {
                                if (images.get(index) instanceof StationPhoto) {
                                    DBManager.updateStopPhoto((StationPhoto) images.get(index));
                                }
                                NoteUtils.writeToFile(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "CollectionData/log", "photo", "lookPhoto REQUEST_CROP  " + photoResult.getSourceFileName() + "--" + new File(photoResult.getSourceFileName()).exists());
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        }
    }


    /**
     * Each behavior gets the shared list and this activity as its operate callback. The station
     * behavior reads a StopTask and busline_stop reads a Busline from the "task" extra. Any other
     * type, such as "net_image", leaves lookPhotoBehavior null, which onPageSelected and
     * resetLeftAndRight check for.
     */
    private void initLookPhotoBehavior(Bundle savedInstanceState) {
        switch (type) {
            case "station":
                lookPhotoBehavior = new com.sh.collectiondata.ui.behavior.LookPhotoBehavior.StationLookPhotoBehavior(images, this, (StopTask) getIntent().getSerializableExtra("task"), getIntent().getBooleanExtra("needLocation", false), this);
                // Puts the behavior's retake position back when the saved bundle carries that key.
                if (savedInstanceState != null && savedInstanceState.containsKey("reTakePosition")) {
                    Log.d("liuji", "onSaveInstanceState:" + ((StationLookPhotoBehavior) lookPhotoBehavior).getReTakePosition());
                    ((StationLookPhotoBehavior) lookPhotoBehavior).setReTakePosition(savedInstanceState.getInt("reTakePosition", -1));
                }
                break;
            case "subway":
                lookPhotoBehavior = new SubwayBaseLookPhotoBehavior(images, this, this);
                break;
            case "busline_stop":
                lookPhotoBehavior = new com.sh.collectiondata.ui.behavior.LookPhotoBehavior.BuslineStopLookPhotoBehavior(images, this, this, (Busline) getIntent().getSerializableExtra("task"));
                break;
            case "busline_do":
                lookPhotoBehavior = new com.sh.collectiondata.ui.behavior.LookPhotoBehavior.BuslineDoLookPhotoBehavior(images, this, this);
                if (savedInstanceState != null && savedInstanceState.containsKey("reTakePosition")) {
                    Log.d("liuji", "onSaveInstanceState:" + ((StationLookPhotoBehavior) lookPhotoBehavior).getReTakePosition());
                    ((BuslineDoLookPhotoBehavior) lookPhotoBehavior).setReTakePosition(savedInstanceState.getInt("reTakePosition", -1));
                }
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Updates index and the counter, then shows the bottom bar only when the behavior offers a
     * left or right action for this page. In that case the buttons are rebound to this position.
     */
    @Override
    public void onPageSelected(int position) {
        index = position;
        tv_title.setText((position + 1) + "/" + images.size());
        if (lookPhotoBehavior == null) {
            rl_bottom.setVisibility(View.GONE);
            return;
        }
        if (lookPhotoBehavior.showLeft(position) || lookPhotoBehavior.showRight(position)) {
            rl_bottom.setVisibility(View.VISIBLE);
            resetLeftAndRight(position);
        } else {
            rl_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    public void afterOpreateRight(int position) {
    }

    /**
     * Runs after the behavior's left action has changed the shared list. Every page is rebuilt,
     * because getItemPosition returns POSITION_NONE, and the counter is recomputed from the
     * current item. Once the list is empty, back() returns the empty list and closes.
     */
    @Override
    public void afterOpreateLeft(int position) {
        adapter.notifyDataSetChanged();
        tv_title.setText((vp_container.getCurrentItem() + 1) + "/"
                + images.size());
        if (images.size() == 0) {
            back();
        }
    }

    /**
     * Builds one PhotoView per page. File-backed types load a local file with a target width of
     * 1200; net_image loads the element as a URL. A tap toggles the header and toolbar for that
     * page's position.
     */
    private class MyAdapter extends PagerAdapter {
        private AQuery aQuery;
        private List images;
        private String type;

        public MyAdapter(AQuery aQuery, List images, String type) {
            this.aQuery = aQuery;
            this.images = images;
            this.type = type;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            PhotoView photoView;
            // For "net_image" fileName stays null, and the URL branch below does not use it.
            String fileName = null;
            if (type.equals("station")) {
                fileName = ((StationPhoto) images.get(position)).fileName;
            } else if (type.equals("subway")) {
                fileName = ((StationPhoto) images.get(position)).fileName;
            } else if (type.equals("busline_stop")) {
                fileName = ((Photo) images.get(position)).fileName;
            } else if (type.equals("busline_do")) {
                fileName = ((Photo) images.get(position)).fileName;
            }

            photoView = new PhotoView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (aQuery != null) {
                if (type.equals("net_image")) {
                    aQuery.id(photoView).image((String) images.get(position), false, true);
                } else {
                    aQuery.id(photoView).image(new File(fileName), 1200, FilesUtils.getByteCount(fileName));
                }

            }
            // -1 is MATCH_PARENT, so each page fills the pager in both directions.
            container.addView(photoView, -1, -1);
            photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(ImageView imageView, float x, float y) {
                    if (rl_header.getVisibility() == View.GONE) {
                        showTitleAndToolBar(position);
                    } else {
                        hideTitleAndToolBar(position);
                    }
                }
            });
            return photoView;
        }

        /**
         * POSITION_NONE makes the pager destroy and re-instantiate every page on
         * notifyDataSetChanged, so removed or retaken photos leave no stale views.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * Fades the header in and the black background out. The bottom bar fades in only when the
     * behavior has an action for this position.
     */
    private void showTitleAndToolBar(int position) {
        initAnimation();
        rl_header.setVisibility(View.VISIBLE);
        rl_header.clearAnimation();
        rl_header.startAnimation(showAnimation);

        black_bkg.setVisibility(View.GONE);
        black_bkg.clearAnimation();
        black_bkg.startAnimation(hiddenAnimation);

        // "net_image" has no behavior, so returning here keeps the null lookPhotoBehavior from
        // being used.
        if (type.equals("net_image")) {
            return;
        }

        if (lookPhotoBehavior.showLeft(position) || lookPhotoBehavior.showRight(position)) {
            rl_bottom.setVisibility(View.VISIBLE);
            rl_bottom.clearAnimation();
            rl_bottom.startAnimation(showAnimation);
        }
    }

    /**
     * Mirror of showTitleAndToolBar: the header fades out, the black background fades in, and the
     * bottom bar hides only if it could have been shown.
     */
    private void hideTitleAndToolBar(int position) {
        initAnimation();
        rl_header.setVisibility(View.GONE);
        rl_header.clearAnimation();
        rl_header.startAnimation(hiddenAnimation);

        black_bkg.setVisibility(View.VISIBLE);
        black_bkg.clearAnimation();
        black_bkg.startAnimation(showAnimation);

        if (type.equals("net_image")) {
            return;
        }
        if (lookPhotoBehavior.showLeft(position) || lookPhotoBehavior.showRight(position)) {
            rl_bottom.setVisibility(View.GONE);
            rl_bottom.clearAnimation();
            rl_bottom.startAnimation(hiddenAnimation);
        }
    }

    /**
     * Both fades last 500 ms. setFillAfter keeps the final alpha after each animation ends.
     */
    private void initAnimation() {
        if (hiddenAnimation == null) {
            hiddenAnimation = new AlphaAnimation(1, 0);
            hiddenAnimation.setDuration(500);
            hiddenAnimation.setFillAfter(true);
        }
        if (showAnimation == null) {
            showAnimation = new AlphaAnimation(0, 1);
            showAnimation.setDuration(500);
            showAnimation.setFillAfter(true);
        }
    }


    /**
     * Puts the current list into the launching intent and returns it, so the caller sees any
     * removals or retakes.
     */
    private void back() {
        Intent dele = getIntent();
        dele.putExtra("images", images);
        setResult(1112, dele);
        finish();
    }

    /**
     * Labels and listeners depend on the position, so they are fetched from the behavior again for
     * each page. A side with no action is hidden, and the whole bar hides when neither side has
     * one.
     */
    private void resetLeftAndRight(int position) {
        if (lookPhotoBehavior == null) {
            return;
        }
        if (lookPhotoBehavior.showLeft(position)) {
            ll_delete.setVisibility(View.VISIBLE);
            tv_delete.setText(lookPhotoBehavior.getLeftText(position));
            ll_delete.setOnClickListener(lookPhotoBehavior.getLeftClickListener(position));
        } else {
            ll_delete.setVisibility(View.GONE);
        }

        if (lookPhotoBehavior.showRight(position)) {
            ll_retake.setVisibility(View.VISIBLE);
            tv_retake.setText(lookPhotoBehavior.getRightText(position));
            ll_retake.setOnClickListener(lookPhotoBehavior.getRightClickListener(position));
        } else {
            ll_retake.setVisibility(View.GONE);
        }

        if (lookPhotoBehavior.showLeft(position) || lookPhotoBehavior.showRight(position)) {
            rl_bottom.setVisibility(View.VISIBLE);
        } else {
            rl_bottom.setVisibility(View.GONE);
        }
    }


    /**
     * Saves the three values that onCreate reads back first when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", index);
        outState.putSerializable("images", images);
        outState.putString("type", type);
    }
}
