/*
 * Shows a list of photos in a swipeable pager and lets the user delete the current one or retake
 * it with the photo SDK; the list arrives as JSON in the launching intent or from saved state.
 * Edits go back to the activity named by soureActivity as JSON in the result intent, sent when the
 * list is emptied by deletion, on back, or after a retake completes. A retake registers the
 * orientation sensor and a FileObserver on the target directory. Sensor callbacks keep direction
 * and angle current, the observer copies them and a location when a file is modified, and
 * onTakePhotoResult writes the new file, location and angles into the photo at reTakeIndex.
 */
package com.sh.collection.busline.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.FileObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.autonavi.collection.location.MLocationManager;
import com.autonavi.collection.location.Point;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.autonavi.photosdk.entity.PhotoParams;
import com.autonavi.photosdk.entity.PhotoResult;
import com.autonavi.photosdk.entity.PhotoSize;
import com.autonavi.photosdk.utils.FilesUtils;
import com.sh.collection.busline.bean.Photo;
import com.sh.collection.busline.bean.PhotoListDto;
import com.sh.collectiondata.ui.widget.photoview.HackyViewPager;
import com.sh.collectiondata.ui.widget.photoview.PhotoView;
import com.sh.paipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LookPhotoActivity extends BasePhotoActivity2 implements ViewPager.OnPageChangeListener, SensorEventListener, View.OnClickListener{
	
	private static final String ISLOCKED_ARG = "isLocked";
	private HackyViewPager mViewPager;
	TextView tv_index;
	/**
	 * Backs the pager, so list order is page order; deletion and retake change it in place.
	 */
	private List<Photo> photoList = new ArrayList<Photo>();
	SamplePagerAdapter adapter;
	AQuery query = new AQuery(this);
	Button bt_reTakePhoto;
	Button bt_delete;
	ImageView iv_back;
	/**
	 * Pager position of the photo being retaken; -1 means no retake is pending, and
	 * onTakePhotoResult then returns early.
	 */
	int reTakeIndex = -1;
	int currentIndexs = -1;
	/**
	 * A value of 1 makes the screen view-only by hiding both edit buttons.
	 */
	int allowEdit = -1;
	String soureActivity = "";
	String path;
	/**
	 * 1 while a retake is in progress, which hides the window; set to 0 when the capture returns
	 * without RESULT_OK.
	 */
	int takeType = -1;
    SensorManager sm;
	Point location;
	float direction;
	float angle;
	private FileObserver observer = null;

	/**
	 * Angle and direction captured for the retaken photo, taken either from the SDK result or from
	 * the observer's snapshot.
	 */
	float currentAngle;
	float currentDirection;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_look_photo);
		sm = (SensorManager) getSystemService(SENSOR_SERVICE);
		String ListDto = "";
		// Saved state uses the key "Dto" rather than "photoList", and it also restores reTakeIndex
		// and takeType so a retake can finish after recreation; currentIndexs is not saved.
		if (savedInstanceState!= null) {
			ListDto = savedInstanceState.getString("Dto");
			soureActivity = savedInstanceState.getString("soureActivity");
			path = savedInstanceState.getString("path");
			reTakeIndex = savedInstanceState.getInt("reTakeIndex",-1);
			takeType= savedInstanceState.getInt("takeType",-1);
			allowEdit = savedInstanceState.getInt("AllowEdit", -1);
		}else{
       	    Intent intent = getIntent();
    		ListDto = intent.getStringExtra("photoList");
    		soureActivity = intent.getStringExtra("soureActivity");
    		path = intent.getStringExtra("path");
     		currentIndexs = intent.getIntExtra("currentIndexs",-1);
     		allowEdit = intent.getIntExtra("AllowEdit", -1);
		}
		     // Only non-empty text containing "{" is parsed; otherwise, or when Gson yields null
		     // or an empty list, photoList stays empty.
		     if(!TextUtils.isEmpty(ListDto)){
		            	 if(ListDto.contains("{")){
		                     PhotoListDto list = GsonUtils.fromJson(ListDto, PhotoListDto.class);   	                    
		                     if(null!=list){		                     
		                    	 List<Photo>  mList = list.list;	                         
			                     if(mList!=null && mList.size()>0)
			                         photoList.addAll(mList);
		                     }
		                 }
                     }
 
		mViewPager = (HackyViewPager) findViewById(R.id.view_pager);
		tv_index = (TextView)findViewById(R.id.tv_index);
		mViewPager.setOnPageChangeListener(this);
		bt_delete = (Button)findViewById(R.id.bt_delete);
		bt_reTakePhoto = (Button)findViewById(R.id.bt_reTakePhoto);
		iv_back = (ImageView)findViewById(R.id.iv_back);
		bt_delete.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		bt_reTakePhoto.setOnClickListener(this);
		adapter = new SamplePagerAdapter();
		mViewPager.setAdapter(adapter);	
		// The label is 1-based, e.g. currentIndexs 2 with 5 photos shows "3/5"; an empty list
		// shows "1/0".
		if(currentIndexs>-1){
		mViewPager.setCurrentItem(currentIndexs);
		tv_index.setText((currentIndexs+1)+"/"+photoList.size());
		}else{
			tv_index.setText(1+"/"+photoList.size());
		}
		// Only a restored state can reach this with takeType 1, since the intent branch never sets
		// it. Assigning flags replaces any existing ones with keep-screen-on, and alpha 0 makes
		// the window invisible while the camera is pending.
		if(takeType==1){
			 Window window = getWindow();  
			 WindowManager.LayoutParams wlp = window.getAttributes();  
			 wlp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;  
			 wlp.alpha =0.0f;
			 window.setAttributes(wlp);
		}
		if(allowEdit == 1){
			bt_reTakePhoto.setVisibility(View.GONE);
			bt_delete.setVisibility(View.GONE);
		}
   
	}


	
	@Override
	protected void onResume() {	
		super.onResume();
	    // The transparent window is reapplied on each resume for as long as a retake is pending.
	    if(takeType==1){
			 Window window = getWindow();  
			 WindowManager.LayoutParams wlp = window.getAttributes();  
			 wlp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;  
			 wlp.alpha =0.0f;
			 window.setAttributes(wlp);}
	} 
	
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // A cancelled or failed capture clears takeType and restores full opacity.
	        if (resultCode != RESULT_OK) {
				takeType = 0;
				Window window = getWindow();  
				WindowManager.LayoutParams wlp = window.getAttributes();  
				wlp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;  
				wlp.alpha =1.0f;
				window.setAttributes(wlp);  
	        }
	    }

	  @Override
	public void onClick(View v) {
	    	Intent intent;
	    	switch(v.getId()){
	    	case R.id.bt_reTakePhoto:
	    		// A retake needs a target directory; without one the click does nothing.
	    		if(TextUtils.isEmpty(path)){
	    			return;
	    		}
	    		// Orientation readings at game rate feed onSensorChanged until onTakePhotoResult
	    		// unregisters the listener.
	    		if(null!=sm){
	        	    Sensor s = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	        	    sm.registerListener(this, s, SensorManager.SENSOR_DELAY_GAME);
	    		}
	    		takeType = 1;
	    		reTakeIndex = mViewPager.getCurrentItem();
				PhotoParams pp = new PhotoParams();
				pp.isOnlyPhoto = 1;
				pp.fileName = System.currentTimeMillis()+".jpg";
				pp.path = path;
				pp.photoSize = PhotoSize.M;
				startTakePhoto(pp);
				// The observer watches the same directory the SDK writes to; only the first call
				// creates it.
				setFilePath(path);
				location = null;
				break;
	    		
	    	case R.id.bt_delete:
	    		// The photo is removed only when the index is in range. Reassigning the adapter
	    		// makes the pager rebuild its pages for the shorter list.
	    		int index = mViewPager.getCurrentItem();
	    			if ((photoList.size() > index)) {
	    				Photo picturePoint = photoList.get(index);	
	    				photoList.remove(index);
	    			}	    		
	    		mViewPager.setAdapter(adapter);
	    		// With no photos left, the empty list is returned and the activity finishes. If
	    		// Class.forName fails, the exception is swallowed and the activity stays open.
	    		if(null==photoList||photoList.size()==0){
       	       	 PhotoListDto list = new PhotoListDto();
       	       	 list.list = photoList;
	       		 String ListDto = GsonUtils.toJson(list);
		   			try {
		   				intent = new Intent(LookPhotoActivity.this, Class.forName(soureActivity));
		   				intent.putExtra("photoList", ListDto);
		   				setResult(0, intent);
		   				finish();
		   			} catch (Exception e) {
		   				
		   			}		    			
	    		}else{
		    		// With more than one photo left the pager moves back one page, e.g. deleting
		    		// index 2 of 4 selects index 1 and shows "2/3"; deleting index 0 stays on page
		    		// 0.
		    		if(photoList.size()==1){
		    			mViewPager.setCurrentItem(0);
		    			tv_index.setText(1+"/"+photoList.size());
		    		}else{
		    			if(index>0){		    			
		    				mViewPager.setCurrentItem(index-1);
		    				tv_index.setText((index)+"/"+photoList.size());
		    			}else if(index==0){
		    				tv_index.setText(1+"/"+photoList.size());
		    			}
		    		}}
	    		break;
	    	case R.id.iv_back:
	    		pressKeyBack();
	    		break;
	    	}
	    }
	 
	    private boolean isViewPagerActive() {
	        return (mViewPager != null && mViewPager instanceof HackyViewPager);
	    }

	    @Override
	    public void onPageScrollStateChanged(int arg0) {

	    }

	    @Override
	    public void onPageScrolled(int arg0, float arg1, int arg2) {

	    }
	   
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	       super.onSaveInstanceState(outState);
       	     PhotoListDto list = new PhotoListDto();
       	     list.list = photoList;
       		 String ListDto = GsonUtils.toJson(list);
       		 outState.putString("Dto", ListDto);
       		 outState.putString("soureActivity", soureActivity);
    		 outState.putString("path", path);
    		 outState.putInt("reTakeIndex", reTakeIndex);
    		 outState.putInt("takeType", takeType);
    		 outState.putInt("AllowEdit", allowEdit);
	    }
 

	    /**
	     * Builds one PhotoView per position and loads its photo file through AQuery, passing 1200
	     * and the file's byte count.
	     */
	    class SamplePagerAdapter extends PagerAdapter {

	        @Override
	        public int getCount() {
	            return photoList.size();
	        }

	        @Override
	        public View instantiateItem(ViewGroup container, int position) {
	            PhotoView photoView = new PhotoView(container.getContext());
	    		Photo pt = photoList.get(position);	    		
	    			if (query != null) {
	    				query.id(photoView).image(new File(pt.fileName), 1200, FilesUtils.getByteCount(pt.fileName));
	    			}

	            container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT,
	                    ViewGroup.LayoutParams.FILL_PARENT);
	            return photoView;
	        }

	        @Override
	        public void destroyItem(ViewGroup container, int position, Object object) {
	            // instantiateItem returns the view itself as the page key, so removal and
	            // isViewFromObject compare by identity.
	            container.removeView((View) object);
	        }

	        @Override
	        public boolean isViewFromObject(View view, Object object) {
	            return view == object;
	        }

	    }
	    
		public void onCannelTakePhoto() {
	    }

		@Override
		public void onTakePhotoResult(PhotoResult result) {
		     if(null!=sm){
				 sm.unregisterListener(this);
			 }
			 if(TextUtils.isEmpty(soureActivity)){
				 return;
			 }
			 if(reTakeIndex==-1){
				 return;
			 }
			Photo tempPoint = null;
			if (photoList.size() > reTakeIndex) {
					tempPoint = photoList.get(reTakeIndex);
			}
			if(tempPoint==null){
				return;
			}
			if(tempPoint!=null && !TextUtils.isEmpty(tempPoint.fileName)){
				File file = new File(tempPoint.fileName);
				if(file.exists()){
					file.delete();
				}
			}
			// This local shadows the field; only a non-null SDK location replaces the field and
			// the captured angle and direction.
			Point location = (Point) result.getLocation();
			if(location != null){
				this.location = location;
				currentAngle = result.getAngle();
				currentDirection = result.getOrientation();
			}

			tempPoint.fileName= result.getSourceFileName();
	    	// A real-time fix overrides any location from the result or the observer; only
	    	// currentAngle and currentDirection survive from them.
	    	this.location = MLocationManager.getInstance(LookPhotoActivity.this.getApplicationContext()).getRealTimeLocation(true);
			if(null!=this.location){
				 tempPoint.accuracy = (int) this.location.getAccuary();
				 tempPoint.x = this.location.getLongitude();
				 tempPoint.y = this.location.getLatitude();
				 tempPoint.speed = this.location.getSpeed();
				 tempPoint.time = this.location.getTime();
				 tempPoint.angle = (int)currentAngle;
				 tempPoint.orientation = (int)currentDirection;
	    	}else{
	    		tempPoint.accuracy = 0;
				 tempPoint.x = 0;
				 tempPoint.y = 0;
				 tempPoint.time = System.currentTimeMillis();
	    	}
 	    	 // The result carries the full list, the UUID of the replaced photo and the SDK score,
 	    	 // with result code 0.
 	    	 PhotoListDto list = new PhotoListDto();
	       	 list.list = photoList;
		       String ListDto = GsonUtils.toJson(list);
				  Intent intent = null;
					try {
						intent = new Intent(LookPhotoActivity.this, Class.forName(soureActivity));
		                intent.putExtra("photoList",ListDto);
		                intent.putExtra("UUID",tempPoint.UUID);
		                intent.putExtra("Score",result.getScore());
		                setResult(0, intent); 
		    	        finish();
					} catch (Exception e) {
						
					}
	      


		}



	@Override
	public void onPageSelected(int position) {
		tv_index.setText((position+1)+"/"+photoList.size());
	}
   
	/**
	 * If soureActivity cannot be resolved, the exception is swallowed and the activity stays open
	 * without a result.
	 */
	public void pressKeyBack(){
 	       PhotoListDto list = new PhotoListDto();
    	   list.list = photoList;
    	   String ListDto = GsonUtils.toJson(list);
			  Intent intent = null;
			try {
				intent = new Intent(LookPhotoActivity.this, Class.forName(soureActivity));
	    	    intent.putExtra("photoList",ListDto);
	    	    setResult(0, intent); 
	    	    finish();
			} catch (Exception e) {
			}

	}
	
	/**
	 * Android delivers FileObserver events on their own thread. CREATE is ignored, and MODIFY
	 * events are skipped while PublicUtil.isFastDoubleClick returns true. Otherwise the event
	 * snapshots a real-time location plus the latest sensor angle and direction as the camera
	 * writes its file.
	 */
	public void setFilePath(String filePath){
		if(null==observer){
			observer = new FileObserver(filePath) {		
				@Override
				public void onEvent(int event, String path) {
					switch (event) {
					case FileObserver.CREATE:
						break;
					case FileObserver.MODIFY:
						if(PublicUtil.isFastDoubleClick()){
							return;
						}
			 	    	location = MLocationManager.getInstance(LookPhotoActivity.this.getApplicationContext()).getRealTimeLocation(true);
						currentAngle = angle;
						currentDirection = direction;
					}
				}
			};
			observer.startWatching();
		}
	}



	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float azimuth = event.values[SensorManager.DATA_X];			
			float pitch = event.values[SensorManager.DATA_Y];
			float roll = event.values[SensorManager.DATA_Z];
			if(Math.abs(roll)>45.0f){	
				if(roll>0){
					direction=azimuth+90.0f;					
					if(direction>360.0f){
						direction = direction-360.0f;
					}			
					if(pitch<0&&pitch>-90){						
						angle =-(90.0f-roll);
					}else if (pitch<-90&&pitch>-180) {
						angle = 90.0f-roll;
					}
				}else {
					direction=azimuth-90.0f;					
					if(direction<0.0f){
						direction = direction+360.0f;
					}
					if(pitch>0&&pitch<90){							
						angle =-(90.0f+roll);
					}else if (pitch>90&&pitch<180) {
						angle =90.0f+roll;
					}
				}	
			}else{	

			direction=azimuth;	
			if(pitch>-90&&pitch<90){
			if(pitch<0){
				angle = -90-pitch;
			}else {
				angle = pitch+(-90);
			}
			}else if(pitch>-180&&pitch<-90){
				angle =-(90+pitch);
			}else if (pitch>90&&pitch<180) {
				angle =-(90-pitch);
			}
			}
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}


}
