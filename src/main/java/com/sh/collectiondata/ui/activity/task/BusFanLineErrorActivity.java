/*
 * Runs a form for checking one bus line: the user marks the line correct or incorrect, ticks
 * judgement reasons, writes remarks and attaches photos. onCreate binds the views (initView), then
 * initData reads the line, its stored record and its type-6 photos on a pool thread and posts
 * message 1. The handler then fills the form on the main thread, decoding the record's remark JSON
 * into busFanError. save validates the form, writes it back as JSON into intelligence.remark, and
 * hands off to saveTask, which writes the record and replaces the photos. back compares the form
 * with busFanError to decide whether to ask before leaving.
 */
package com.sh.collectiondata.ui.activity.task;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.CommonToast;
import com.autonavi.paipai.common.utils.ExecutorsWork;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.StringUtils;
import com.autonavi.photosdk.entity.PhotoResult;
import com.google.gson.Gson;
import com.sh.collectiondata.ui.widget.CustomDialog;
import com.sh.collectiondata.bean.BusFanError;
import com.sh.collectiondata.bean.Busline;
import com.sh.collectiondata.bean.BuslineIntelligence;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.bean.PhotoListDto;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collectiondata.interfaces.PhotoWithoutEditEvent;
import com.sh.collectiondata.ui.activity.common.LookPhotoActivity;
import com.sh.collectiondata.ui.activity.common.TakePhotoActivity;
import com.sh.collectiondata.ui.fragment.BoxingGlideLoader;
import com.sh.collectiondata.ui.fragment.TakePhotoFragment;
import com.sh.collectiondata.ui.widget.BusTaskScrollView;
import com.sh.collectiondata.ui.widget.EmojiEditText;
import com.sh.collectiondata.ui.widget.SelectPhotoDialog;
import com.sh.collectiondata.ui.widget.boxing.BoxingMediaLoader;
import com.sh.collectiondata.utils.CollectionDataPublicUtil;
import com.sh.collectiondata.utils.HandlerUtils;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Camera results and select-photo dialog choices arrive here through the inherited and implemented
 * callbacks, and each one is forwarded to photoFragment.
 */
public class BusFanLineErrorActivity extends TakePhotoActivity implements PhotoWithoutEditEvent, SelectPhotoDialog
		.SelectPhotoDialogInter {

	private BusTaskScrollView busTaskScrollViewContainer;
	private ImageView imgBack;//back
	private TextView textViewLineName;//线路详细信息：名称
	private TextView textViewLineNext;//线路详细信息：下一站方向
	private TextView textViewLineStartend;//线路详细信息：起点终点
	private TextView textViewLineInfo;//线路详细信息：列表信息

	private CheckBox checkBoxCorrect;//线路是否正确：正确
	private CheckBox checkBoxIncorrect;//线路是否正确：不正确
	private EmojiEditText emojiEditTextCorrectRemark;//不正确 问题描述
	private ImageView imgCorrectRemark;//不正确 问题描述 描述必填
	private CheckBox checkBoxJudgePhone;//判断依据
	private CheckBox checkBoxJudgeGoever;//判断依据
	private CheckBox checkBoxJudgeNoway;//判断依据
	private CheckBox checkBoxJudgeInthere;//判断依据
	private CheckBox checkBoxJudgeBynet;//判断依据：根据网上查询
	private CheckBox checkBoxJudgeBybus;//判断依据
	private CheckBox checkBoxJudgeOther;//判断依据：其他

	private EmojiEditText emojiEditTextJudgeRemark;//判断依据：描述
	private ImageView imgReasonRemark;//判断依据：问题描述 描述是否必填
	private TextView textViewNumCorrect;//不正确描述该栏内输入文字计算
	private TextView textViewNumJudge;//判断依据描述该栏内输入的文字数

	private ProgressDialog loadingPD;

	private TakePhotoFragment photoFragment;
	private Busline busline;
	/**
	 * Maps the stored reason codes "1" to "7" to their checkboxes and is used only when restoring
	 * a record. The codes do not follow screen order: "4" is the by-bus box and "5" is the
	 * in-there box.
	 */
	private HashMap<String, CheckBox> reasonMap;
	//智能挖掘的保存的线路信息
	private BuslineIntelligence intelligence;
	/**
	 * The decoded remark of intelligence. back() compares the form against it, so it must be
	 * refreshed whenever the stored record changes.
	 */
	private BusFanError busFanError;
	/**
	 * Written on the pool thread before message 1 is sent, and read only in the handler.
	 */
	private List<Photo> old_photo;//从数据库拿拍照照片

	private String myId;
	/**
	 * Kept across instance state so that a recreated activity does not call initPhotos on the
	 * fragment a second time.
	 */
	private boolean notFirstLoadPhoto;

	private SelectPhotoDialog selectPhotoDialog;

	private Dialog alertDialog;//退出确认对话框

	/**
	 * Posted from the saveTask worker only after the line status has been set to submitted.
	 */
	static final int TAG_SUBMIT_TASK_SUCCESS = 6;

	/**
	 * Created as a field on the main thread, so both messages run there. Message 1 comes from
	 * initData and from nothing else; TAG_SUBMIT_TASK_SUCCESS comes from saveTask.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {//从数据库或json中读取并加载数据
				textViewLineName.setText(busline.buslineName);
				textViewLineNext.setText(busline.nextStopName + "方向");
				textViewLineStartend.setText(busline.startStopName + "→" + busline.endStopName);
				StringBuffer strbufferLineInfo = new StringBuffer();
				String stime = StringUtils.formatTime(busline.startStopTime);
				String etime = StringUtils.formatTime(busline.endStopTime);
				// The time range is added only when both formatted times are non-empty and the
				// start is not the literal text "null". For example, with no times, interval "10"
				// and type "1", the info reads "10分钟/趟 • 全程".
				if (!TextUtils.isEmpty(stime) && !TextUtils.isEmpty(etime) && !"null".equals(stime)) {
					strbufferLineInfo.append(stime).append(" ~ ").append(StringUtils.formatTime(etime));
				}
				if (strbufferLineInfo.length() > 0) strbufferLineInfo.append(" • ");
				if (!TextUtils.isEmpty(busline.intervalTime)) {
					strbufferLineInfo.append(busline.intervalTime).append("分钟/趟").append(" • ");
				}
				if (TextUtils.isEmpty(busline.buslineType)) {
					strbufferLineInfo.append("");
				} else if ("0".equals(busline.buslineType)) {
					strbufferLineInfo.append("区间");
				} else {
					strbufferLineInfo.append("全程");
				}
				textViewLineInfo.setText(strbufferLineInfo.toString());
				if (intelligence != null) {
					Log.i("devuser", "BusFanLineErrorActivity --> handleMessage--> remark:" + intelligence.remark);
					Gson gson = new Gson();
					// Gson returns null for a null remark, so a record with no remark skips all
					// restoring below.
					busFanError = gson.fromJson(intelligence.remark, BusFanError.class);
					if (busFanError != null) {
						int lineCorrect = busFanError.getLineCorrect();
						// 1 means correct and 2 means incorrect, matching what save writes. Any
						// other value leaves both boxes as they are.
						switch (lineCorrect) {
							case 1:
								checkBoxCorrect.setChecked(true);
								checkBoxIncorrect.setChecked(false);
								imgCorrectRemark.setVisibility(View.INVISIBLE);
								break;
							case 2:
								checkBoxCorrect.setChecked(false);
								checkBoxIncorrect.setChecked(true);
								String correctRemark = busFanError.getLineCorrectRemark();
								emojiEditTextCorrectRemark.setText(correctRemark);
								imgCorrectRemark.setVisibility(View.VISIBLE);
								break;
							default:
								break;
						}
						// The line remark is restored again here whatever lineCorrect was, so text
						// typed under a correct line is also kept.
						String correctRemark = busFanError.getLineCorrectRemark();
						emojiEditTextCorrectRemark.setText(correctRemark);
						if (!TextUtils.isEmpty(busFanError.getJudgeReason())) {//如果有判断依据再循环一次
							// The reasons are stored as codes joined by ';'. For example, "1;6"
							// checks the phone and by-net boxes, and each setChecked fires
							// checkBoxListner, which updates the required marker.
							String[] judgeArray = busFanError.getJudgeReason().split(";");
							for (String s : judgeArray) {
								CheckBox checkBox = reasonMap.get(s);
								(checkBox).setChecked(true);
								if ("1".equals(s) || "6".equals(s) || "7".equals(s)) {
									emojiEditTextJudgeRemark.setText(busFanError.getReasonRemark());
								}
							}
						}
						// The reason remark is set unconditionally, so the per-code assignment
						// inside the loop never decides the final text.
						correctRemark = busFanError.getReasonRemark();
						emojiEditTextJudgeRemark.setText(correctRemark);
						ArrayList<HashMap<String, Object>> points = busFanError.getPoints();
						// A non-empty points list shows the location entry in blue; an empty or
						// missing list shows it in gray.
						if (points != null && points.size() > 0) {
							ImageView iv_point = (ImageView) findViewById(R.id.iv_location);
							TextView tv_point = (TextView) findViewById(R.id.tv_point);
							iv_point.setImageResource(R.drawable.location_blue);
							tv_point.setTextColor(getResources().getColor(R.color.text_blue));
						} else {
							ImageView iv_point = (ImageView) findViewById(R.id.iv_location);
							TextView tv_point = (TextView) findViewById(R.id.tv_point);
							iv_point.setImageResource(R.drawable.location_gray);
							tv_point.setTextColor(getResources().getColor(R.color.text_gray_heavy));
						}
					}
				}
				// Photo type 6 here matches the type used by the PhotoDB query in initData and the
				// type stamped in saveTask.
				if (!notFirstLoadPhoto) {
					photoFragment.path = CollectionDataPublicUtil.getImagePath(busline, ConApplication.getUserInfo());
					photoFragment.photoType = 6;

					//从数据库中获取照片
					if (old_photo != null && old_photo.size() > 0) {
						photoFragment.setPhotoList(old_photo);
					}

					photoFragment.maxPhotoNum = 100;//不加限制理论最大数
					photoFragment.initPhotos();
					notFirstLoadPhoto = true;//上载照片只在第一次加载 避免反复加载
				}
			} else if (msg.what == TAG_SUBMIT_TASK_SUCCESS) {

				// Broadcasts the "StartUpLoadTask" action so a receiver can start the upload, then
				// closes the screen.
				Intent intent = new Intent("StartUpLoadTask");
				sendBroadcast(intent);

				CommonToast.showShortToast("任务正在提交，请在我的任务查看详情");
				finish();
			}
		}
	};

	/**
	 * Makes the correct and incorrect boxes behave as a pair, and keeps the required markers in
	 * step. save() reads those markers' visibility as the rule for whether a remark is required.
	 * Unchecking "correct" does nothing, so both boxes can end up unchecked, and save then rejects
	 * the form.
	 */
	private CompoundButton.OnCheckedChangeListener checkBoxListner = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
				case R.id.cb_line_correct:
					// Unchecking the other box re-enters this listener. For example, checking
					// correct while incorrect is ticked runs the incorrect-false branch, which
					// hides the marker, and then this line hides it again.
					if (isChecked) {
						checkBoxIncorrect.setChecked(false);
						imgCorrectRemark.setVisibility(View.INVISIBLE);
					}
					break;
				case R.id.cb_line_incorrect:
					if (isChecked) {
						checkBoxCorrect.setChecked(false);
						imgCorrectRemark.setVisibility(View.VISIBLE);
					} else {
						imgCorrectRemark.setVisibility(View.INVISIBLE);
					}
					break;
				// Only the phone, other and by-net reasons require a description. The state of all
				// three is re-read, so the marker stays visible while any one of them is checked.
				case R.id.cb_judge_phone:
				case R.id.cb_judge_other:
				case R.id.cb_judge_bynet:
					if (checkBoxJudgeOther.isChecked() || checkBoxJudgePhone.isChecked() || checkBoxJudgeBynet.isChecked()) {
						imgReasonRemark.setVisibility(View.VISIBLE);
					} else {
						imgReasonRemark.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bus_fan_line_error);
		BoxingGlideLoader glideLoader = new BoxingGlideLoader();
		BoxingMediaLoader.getInstance().init(glideLoader);
		// Read before initData because message 1 checks this flag.
		if (savedInstanceState != null) {
			notFirstLoadPhoto = savedInstanceState.getBoolean("notFirstLoadPhoto");
		}
		ConApplication.activityList.add(this);
		// myId keys the line lookup, the photo queries and every screen this activity starts.
		myId = getIntent().getStringExtra("myId");
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConApplication.activityList.remove(this);
	}

	@Override
	public void onTakePhotoResult(PhotoResult result) {
		photoFragment.onTakePhotoResult(result);
	}


	@Override
	public void onCannelTakePhoto() {
		// The photo list is marked finished before the fragment handles the cancel.
		photoFragment.isPhotoListFinnished = true;
		photoFragment.onCannelTakePhoto();
	}

	/**
	 * Must run before initData, because reasonMap stores the checkbox references assigned here.
	 */
	private void initView() {
		photoFragment = (TakePhotoFragment) getSupportFragmentManager().findFragmentById(R.id.fm_photo);
		imgBack = (ImageView) findViewById(R.id.iv_back);
		busTaskScrollViewContainer = (BusTaskScrollView) findViewById(R.id.sv_container);
		textViewLineName = (TextView) findViewById(R.id.tv_line_name);
		textViewLineNext = (TextView) findViewById(R.id.tv_line_next);
		textViewLineStartend = (TextView) findViewById(R.id.tv_line_start_end);
		textViewLineInfo = (TextView) findViewById(R.id.tv_line_info);

		checkBoxCorrect = (CheckBox) findViewById(R.id.cb_line_correct);
		checkBoxIncorrect = (CheckBox) findViewById(R.id.cb_line_incorrect);
		emojiEditTextCorrectRemark = (EmojiEditText) findViewById(R.id.et_line_correct_remark);
		imgCorrectRemark = (ImageView) findViewById(R.id.iv_correct_remark);
		emojiEditTextCorrectRemark.clearFocus();
		checkBoxCorrect.setOnCheckedChangeListener(checkBoxListner);
		checkBoxIncorrect.setOnCheckedChangeListener(checkBoxListner);

		checkBoxJudgePhone = (CheckBox) findViewById(R.id.cb_judge_phone);
		checkBoxJudgeGoever = (CheckBox) findViewById(R.id.cb_judge_goever);
		checkBoxJudgeNoway = (CheckBox) findViewById(R.id.cb_judge_noway);
		checkBoxJudgeInthere = (CheckBox) findViewById(R.id.cb_judge_inthere);
		checkBoxJudgeBynet = (CheckBox) findViewById(R.id.cb_judge_bynet);
		checkBoxJudgeBybus = (CheckBox) findViewById(R.id.cb_judge_bybus);
		checkBoxJudgeOther = (CheckBox) findViewById(R.id.cb_judge_other);
		checkBoxJudgePhone.setOnCheckedChangeListener(checkBoxListner);
		checkBoxJudgeGoever.setOnCheckedChangeListener(checkBoxListner);
		checkBoxJudgeNoway.setOnCheckedChangeListener(checkBoxListner);
		checkBoxJudgeInthere.setOnCheckedChangeListener(checkBoxListner);
		checkBoxJudgeBynet.setOnCheckedChangeListener(checkBoxListner);
		checkBoxJudgeBybus.setOnCheckedChangeListener(checkBoxListner);
		checkBoxJudgeOther.setOnCheckedChangeListener(checkBoxListner);
		emojiEditTextJudgeRemark = (EmojiEditText) findViewById(R.id.et_judge_remark);
		emojiEditTextJudgeRemark.clearFocus();
		imgReasonRemark = (ImageView) findViewById(R.id.iv_judge_remark);
		textViewNumCorrect = (TextView) findViewById(R.id.tv_num_correct);
		textViewNumJudge = (TextView) findViewById(R.id.tv_num_judge);

		busTaskScrollViewContainer.setImageView(imgBack, R.drawable.back_310_white);
		// The selection dialog is created lazily once and reused. Its two choices come back
		// through clickSelectPhoto and clickTakePhoto.
		photoFragment.setOnClickCameraCallBack(new TakePhotoFragment.OnClickCameraCallBack() {
			@Override
			public void onClickNotify() {
				if (selectPhotoDialog == null) {
					selectPhotoDialog = new SelectPhotoDialog(BusFanLineErrorActivity.this, R.style
							.Dialog_Fullscreen);
					selectPhotoDialog.setSelectPhotoDialogInter(BusFanLineErrorActivity.this);
				}
				selectPhotoDialog.show();
			}
		});

		//添加描述输入计数器
		emojiEditTextJudgeRemark.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the current length over 2000. For example, 15 characters shows "15/2000".
				// The limit is only displayed here, not enforced.
				int l = s.length();
				textViewNumJudge.setText(l + "/2000");
			}
		});

		emojiEditTextCorrectRemark.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int l = s.length();
				textViewNumCorrect.setText(l + "/2000");
			}
		});
	}

	private void initData() {
		reasonMap = new HashMap<>();
		reasonMap.put("1", checkBoxJudgePhone);
		reasonMap.put("2", checkBoxJudgeGoever);
		reasonMap.put("3", checkBoxJudgeNoway);
		reasonMap.put("5", checkBoxJudgeInthere);
		reasonMap.put("6", checkBoxJudgeBynet);
		reasonMap.put("4", checkBoxJudgeBybus);
		reasonMap.put("7", checkBoxJudgeOther);

		// The database reads run on the pool thread, and all view work waits for message 1 on the
		// handler.
		ExecutorsWork.pool.execute(new Runnable() {
			@Override
			public void run() {//单独把读取数据库操作单独放在子线程 避免卡壳
				busline = DBManager.getInstance(ConApplication.context).getBuslineByMyId(myId);
				// The record is looked up by the line's row id and username, the same pair that
				// save copies into a new record.
				intelligence = DBManager.getInstance(ConApplication.context).queryIntelligence(busline.id, busline
						.username);
				PhotoDB photoDB = new PhotoDB(ConApplication.context);
				old_photo = photoDB.getPicsByMyIdAndType(myId, 6);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("notFirstLoadPhoto", notFirstLoadPhoto);
	}

	/**
	 * 保存任务
	 *
	 * @param photos             任务照片
	 * @param needReturnActivity 保存后是否关闭页面
	 * @param toSubmit           是否是提交操作
	 * @param localOrUpdate      0 新增记录，1 更新记录，其他只保存照片
	 */
	private void saveTask(final List<Photo> photos, final boolean needReturnActivity, final boolean toSubmit, int
			localOrUpdate) {

		// Mode 0 adds a record and mode 1 updates it, both with 7 as shown. Before updating, the
		// old archive named user_buslineId_myId.zip (for example "u_B_M.zip") is deleted. Any
		// other mode, such as the -1 passed from onActivityResult, only stores photos. The record
		// write runs on the calling thread; only the photo work is moved to the pool.
		if (localOrUpdate == 0) {
			DBManager.getInstance(ConApplication.context).addIntelligence(busline, intelligence, 7);
		} else if (localOrUpdate == 1) {
			String zippath = CollectionDataPublicUtil.getBuslineTaskPath(busline) + File.separator + ConApplication
					.getUserInfo()
					.getUserName() + "_" + busline.buslineId + "_" + busline.myId + ".zip";
			File zip = new File(zippath);
			if (zip.exists()) zip.delete();//找到旧任务 删除对应压缩包
			DBManager.getInstance(ConApplication.context).updateIntelligence(intelligence, 7);
		}
		// The spinner is dismissed in the non-submit branch below; in the submit branch the
		// activity finishes instead.
		initLoadingDialog();
		ExecutorsWork.pool.submit(new Runnable() {
			@Override
			public void run() {
				// 保存图片信息
				ArrayList<Photo> photoList = new ArrayList<>();
				for (Photo photo : photos) {
					// Photos with an empty fileName are dropped, and the rest are stamped with
					// type 6 before saving.
					if (!TextUtils.isEmpty(photo.fileName)) {
						photo.photoType = 6;
						photoList.add(photo);
					}

					Log.i("devuser", "BusFanLineErrorActivity --> saveLocal--> " + photo.photoType + " " +
							photo.fileName);
				}
				PhotoDB photoDB = new PhotoDB(ConApplication.context);
				// All stored photos for myId are deleted and the given list is saved, so the list
				// must be complete. An empty list leaves no photos stored.
				photoDB.deleteByMyId(myId);
				if (photoList.size() > 0) {
					photoDB.savePhotoList(photoList, "", myId);
				}
				if (toSubmit) {
					// Sets the line status to 1 before notifying the handler, which then
					// broadcasts and finishes.
					DBManager.getInstance(ConApplication.context).updateLineStatusByMyId(busline.myId, 1);
					HandlerUtils.sengMsgToHandler(handler, TAG_SUBMIT_TASK_SUCCESS);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The check skips dismissing the dialog and finishing if the activity
							// is already finishing.
							if (!isFinishing()) {
								loadingPD.dismiss();
								if (needReturnActivity) {
									finish();
								}
							}
						}
					});
				}
			}
		});
	}

	/***
	 *点击保存
	 ***/
	public void saveLocal(View v) {//保存
		// saveLocal and submit differ only in whether save submits the task.
		save(false);
	}

	public void submit(View v) {
		save(true);
	}

	private void save(boolean isSubmit) {
		// The checks run in a fixed order; the first one that fails shows a toast and returns
		// without saving anything.
		if (!checkBoxCorrect.isChecked() && !checkBoxIncorrect.isChecked()) {
			CommonToast.showShortToast("请验证线路是否正确");
			return;
		}
		if (imgCorrectRemark.getVisibility() == View.VISIBLE && TextUtils.isEmpty(emojiEditTextCorrectRemark.getText()
				.toString())) {
			CommonToast.showShortToast("问题描述不能为空");
			return;
		}
		if (!checkBoxJudgePhone.isChecked() && !checkBoxJudgeGoever.isChecked() && !checkBoxJudgeNoway.isChecked()
				&& !checkBoxJudgeInthere.isChecked() && !checkBoxJudgeBynet.isChecked() && !checkBoxJudgeBybus
				.isChecked() && !checkBoxJudgeOther
				.isChecked()) {
			CommonToast.showShortToast("填写判断依据");
			return;
		}
		if (imgReasonRemark.getVisibility() == View.VISIBLE && TextUtils.isEmpty(emojiEditTextJudgeRemark.getText()
				.toString())) {
			CommonToast.showShortToast("依据描述不能为空");
			return;
		}

		// Decoding the stored remark again keeps fields this form does not edit, such as the
		// points list, when the remark is rewritten.
		if (intelligence != null && !TextUtils.isEmpty(intelligence.remark)) {//有数据的UPDATE
			Gson gson = new Gson();
			busFanError = gson.fromJson(intelligence.remark, BusFanError.class);
		}

		if (busFanError == null) {//没有数据的add
			busFanError = new BusFanError();
		}

		// Stores 1 for correct, 2 for incorrect, and 0 when neither is checked.
		busFanError.setLineCorrect(checkBoxCorrect.isChecked() ? 1 : checkBoxIncorrect.isChecked() ? 2 : 0);// 1->正确
		// 2->错误
		busFanError.setLineCorrectRemark(emojiEditTextCorrectRemark.getText().toString());
		// Codes are appended in the fixed order 1,2,3,5,6,4,7 and joined by ';'. For example,
		// phone, by-bus and other give "1;4;7". back() builds the string in the same order so the
		// two can be compared.
		StringBuilder judgeString = new StringBuilder();
		if (checkBoxJudgePhone.isChecked()) judgeString.append("1");
		if (checkBoxJudgeGoever.isChecked()) {
			if (judgeString.length() == 0) {
				judgeString.append("2");
			} else {
				judgeString.append(";2");
			}
		}
		if (checkBoxJudgeNoway.isChecked()) {
			if (judgeString.length() == 0) {
				judgeString.append("3");
			} else {
				judgeString.append(";3");
			}
		}
		if (checkBoxJudgeInthere.isChecked()) {
			if (judgeString.length() == 0) {
				judgeString.append("5");
			} else {
				judgeString.append(";5");
			}
		}
		if (checkBoxJudgeBynet.isChecked()) {
			if (judgeString.length() == 0) {
				judgeString.append("6");
			} else {
				judgeString.append(";6");
			}
		}
		if (checkBoxJudgeBybus.isChecked()) {
			if (judgeString.length() == 0) {
				judgeString.append("4");
			} else {
				judgeString.append(";4");
			}
		}
		if (checkBoxJudgeOther.isChecked()) {
			if (judgeString.length() == 0) {
				judgeString.append("7");
			} else {
				judgeString.append(";7");
			}
		}
		if (!TextUtils.isEmpty(judgeString.toString())) busFanError.setJudgeReason(judgeString.toString());
		busFanError.setReasonRemark(emojiEditTextJudgeRemark.getText().toString());

		// With no record yet, a new one is filled from the line and added in mode 0; otherwise the
		// existing record is updated in mode 1. In both cases the screen closes after saving.
		if (intelligence == null) {//如果这条线没有任何UPDATE记录，就ADD
			intelligence = new BuslineIntelligence();
			intelligence.bus_id = busline.id;
			intelligence.username = busline.username;
			intelligence.buslineName = busline.buslineName;
			intelligence.remark = new Gson().toJson(busFanError);
			saveTask(photoFragment.getPhotoList(), true, isSubmit, 0);
		} else {
			intelligence.remark = new Gson().toJson(busFanError);
			saveTask(photoFragment.getPhotoList(), true, isSubmit, 1);
		}
	}

	/***
	 *点击地图图标
	 ***/
	public void toMap(View v) {
		// Passes this class name as activity_name together with myId.
		Intent intent = new Intent(this, BusFanDoTaskActivity.class);
		intent.putExtra("myId", myId);
		intent.putExtra("activity_name", BusFanLineErrorActivity.class.getName());
		startActivity(intent);
	}

	/***
	 *点击填点行为
	 ***/
	public void clickPoint(View v) {
		Intent intent = new Intent(this, BusFanPointActivity.class);
		intent.putExtra("myId", myId);
		// The result comes back in onActivityResult under request code 273.
		startActivityForResult(intent, 273);
	}

	@Override
	public void onClickPhoto(Photo photo) {//查看photo
		if (photo == null) {
			return;
		}
		PhotoListDto listDto = new PhotoListDto();
		listDto.list = photoFragment.getPhotoList();
		String photoList = GsonUtils.toJson(listDto);
		Intent intent = new Intent(this, LookPhotoActivity.class);
		intent.putExtra("photoList", photoList);
		intent.putExtra("currentIndexs", photoFragment.getPhotoList().indexOf(photo));
		intent.putExtra("AllowEdit", 1);
		intent.putExtra("soureActivity", getClass().getName());
		startActivityForResult(intent, 65);
	}

	/***
	 *点击back
	 ***/
	private void back() {
		// Each stage runs only while no change has been found. When no record was loaded, the
		// baseline is an empty BusFanError, so any filled field counts as an edit.
		boolean edited = false;
		if (busFanError == null) {//没有数据就新建
			busFanError = new BusFanError();
		}

		// With a baseline of 0, any checked box counts as an edit. With a baseline of 1,
		// unchecking correct counts, which includes switching to incorrect.
		if (busFanError.getLineCorrect() == 0) {//缓存里没有数据
			if (checkBoxCorrect.isChecked() || checkBoxIncorrect.isChecked()) edited = true;
		} else {
			switch (busFanError.getLineCorrect()) {
				case 1:
					if (!checkBoxCorrect.isChecked()) edited = true;
					break;
				case 2:
					if (!checkBoxIncorrect.isChecked()) edited = true;
					break;
				default:
					break;
			}
		}
		if (!edited) {
			// A non-empty stored remark must match the text exactly; with an empty stored remark,
			// any typed text counts as an edit.
			if (!TextUtils.isEmpty(busFanError.getLineCorrectRemark())) {
				if (!busFanError.getLineCorrectRemark().equals(emojiEditTextCorrectRemark.getText().toString())) edited =
						true;
			} else {
				if (!TextUtils.isEmpty(emojiEditTextCorrectRemark.getText().toString())) edited = true;
			}
		}
		if (!edited) {
			// Uses the same code order as save, so a "1;6" built here matches a stored "1;6".
			StringBuilder judgeString = new StringBuilder();
			if (checkBoxJudgePhone.isChecked()) judgeString.append("1");
			if (checkBoxJudgeGoever.isChecked()) {
				if (judgeString.length() == 0) {
					judgeString.append("2");
				} else {
					judgeString.append(";2");
				}
			}
			if (checkBoxJudgeNoway.isChecked()) {
				if (judgeString.length() == 0) {
					judgeString.append("3");
				} else {
					judgeString.append(";3");
				}
			}
			if (checkBoxJudgeInthere.isChecked()) {
				if (judgeString.length() == 0) {
					judgeString.append("5");
				} else {
					judgeString.append(";5");
				}
			}
			if (checkBoxJudgeBynet.isChecked()) {
				if (judgeString.length() == 0) {
					judgeString.append("6");
				} else {
					judgeString.append(";6");
				}
			}
			if (checkBoxJudgeBybus.isChecked()) {
				if (judgeString.length() == 0) {
					judgeString.append("4");
				} else {
					judgeString.append(";4");
				}
			}
			if (checkBoxJudgeOther.isChecked()) {
				if (judgeString.length() == 0) {
					judgeString.append("7");
				} else {
					judgeString.append(";7");
				}
			}
			// A null stored reason is treated as "", so no boxes checked against no stored record
			// counts as unchanged.
			String stringPre = busFanError.getJudgeReason() == null ? "" : busFanError.getJudgeReason();
			if (!judgeString.toString().equals(stringPre)) {
				edited = true;
			}
		}
		if (!edited) {
			String stringPre = busFanError.getReasonRemark() == null ? "" : busFanError.getReasonRemark();
			if (!emojiEditTextJudgeRemark.getText().toString().equals(stringPre)) edited = true;
		}

		if (!edited) {
			for (Photo p : photoFragment.getPhotoList()) {
				// A photo whose id is 0 or less has not yet been written to the database, so its
				// presence counts as an edit.
				if (p.id <= 0) {//如果遍历所有照片均发现有新添加照片即没有保存 视为更改过
					Log.i("devuser", "BusFanLineErrorActivity --> back--> p.id:" + p.id);
					edited = true;
					break;
				}
			}
		}
		if (edited) {
			initDialog();
		} else {//点了之后如果没有修改做的操作 直接返回上一层
			// For task_type 0, BusFanDoTaskActivity is reopened for this line before finishing.
			// The exit button in initDialog does the same.
			if (busline.task_type == 0) {
				Intent intent = new Intent(this, BusFanDoTaskActivity.class);
				intent.putExtra("myId", busline.myId);
				startActivity(intent);
			}
			finish();
		}
	}

	/***
	 *点击back
	 ***/
	public void back(View v) {
		back();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/***
	 *弹出退出对话框
	 ***/
	private void initDialog() {
		// The dialog is built once and reused. Its exit button follows the same path as an
		// unchanged back, and cancel only dismisses it.
		if (alertDialog == null) {
			alertDialog = CustomDialog.createCustomDialog(BusFanLineErrorActivity.this, "退出页面您此次已编辑内容将不会被保存，是否退出?", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (busline.task_type == 0) {
						Intent intent = new Intent(BusFanLineErrorActivity.this, BusFanDoTaskActivity.class);
						intent.putExtra("myId", busline.myId);
						startActivity(intent);
					}
					finish();

				}
			}, "退出", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			}, "取消", false, null);
		}
		alertDialog.show();
	}

	/***
	 *初始化进度对话框
	 ***/
	private void initLoadingDialog() {
		// A new dialog is made on each call. It cannot be cancelled, so the user cannot dismiss it
		// while the save worker runs.
		loadingPD = new ProgressDialog(BusFanLineErrorActivity.this);
		loadingPD.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingPD.setCancelable(false);
		loadingPD.setTitle("正在保存...");
		loadingPD.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A null result changes nothing. Otherwise the icon reflects have_point, and the record is
		// read again so that intelligence and the back() baseline include what the point screen
		// stored.
		if (requestCode == 273) {//点了提交点 返回页面厚显示点样式 及时更新缓存
			if (data == null) {
				return;
			}
			if (data.getBooleanExtra("have_point", false)) {
				ImageView iv_point = (ImageView) findViewById(R.id.iv_location);
				TextView tv_point = (TextView) findViewById(R.id.tv_point);
				iv_point.setImageResource(R.drawable.icon_busfan_select_map_selected);
				tv_point.setTextColor(getResources().getColor(R.color.text_blue));
			} else {
				ImageView iv_point = (ImageView) findViewById(R.id.iv_location);
				TextView tv_point = (TextView) findViewById(R.id.tv_point);
				iv_point.setImageResource(R.drawable.icon_busfan_select_map_normal);
				tv_point.setTextColor(getResources().getColor(R.color.text_gray_heavy));
			}
			if (busline == null) busline = DBManager.getInstance(ConApplication.context).getBuslineByMyId(myId);
			intelligence = DBManager.getInstance(ConApplication.context).queryIntelligence(busline.id, busline
					.username);
			if (intelligence != null) {
				Gson gson = new Gson();
				busFanError = gson.fromJson(intelligence.remark, BusFanError.class);
			}

		} else if (requestCode == 65601 && resultCode == 0) {
			super.onActivityResult(requestCode, resultCode, data);
			Gson gson = new Gson();
			List<Photo> photos = gson.fromJson(data.getStringExtra("photoList"), PhotoListDto.class).list;
			saveTask(photos, false, false, -1);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void clickSelectPhoto() {
		// Action 1 selects an existing photo, and action 0 below opens the camera.
		photoFragment.handleAction(1);
	}

	@Override
	public void clickTakePhoto() {
		photoFragment.handleAction(0);
	}
}
