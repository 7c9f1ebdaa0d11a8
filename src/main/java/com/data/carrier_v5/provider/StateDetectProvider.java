/*
 * Estimates two states once per second from device sensors and hands both to the linked
 * sensor-data and fused-location providers. start() registers light, proximity and accelerometer
 * listeners and starts a worker thread whose runnable reposts itself every DELAY_TIME ms. Each
 * tick scores GPS signal strength, GPS sky coverage, Wi-Fi connection and ambient light, then
 * votes them into mInOutState. It also matches the mean accelerometer vector to the nearest of
 * eight reference vectors for mMobilePostureState. Linked providers are registered through
 * setColProvider, and the work stops once stop(provider) has removed the last tracked provider.
 */
package com.data.carrier_v5.provider;

import android.content.Context;
import android.hardware.Sensor;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.DetectStateData;
import com.data.carrier_v5.internal.SensorModuleManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/*
* 获取某些状态标识数据的类
*/
public class StateDetectProvider extends AbstractProvider {

    private static final String TAG="StateDetectProvider";

    /**
     * Guards creation of the single shared instance in getInstance.
     */
    private static Object mLock = new Object();

    private static StateDetectProvider mInstance = null;

    private DetectStateData mStateData = new DetectStateData();

    private GpsProvider mGpsProvider = null;
    private ColFusedLocationProvider mFusedLocationProvider = null;
    private GpsStatusListener mGpsStatusListener = null;
    private SensorDataProvider mSensorDataProvider = null;

    private HandlerThread mHandlerThread = null;
    private Handler mHandler = null;
    private static final int DELAY_TIME = 1000;

    /**
     * Each score uses -2 to mean "no vote". The fields start at 0, so before the first GPS status
     * arrives the two GPS scores still vote 0.
     */
    private int snr_score, wifi_score, osr_score, light_score;
    /**
     * One flag per sky region: index 0 for satellites above 60 degrees of elevation, and indices 1
     * to 4 for the four 90-degree azimuth quadrants.
     */
    private int[] regions = new int[5];

    private Context mContext = null;
    private WifiManager mWifiManager = null;
    private Calendar mCalendar = null;

    private float light_intensity, proximity;

    private ArrayList<Integer> acc_x_buff;
    private ArrayList<Integer> acc_y_buff;
    private ArrayList<Integer> acc_z_buff;
    /**
     * Each buffer keeps at most this many of the newest samples.
     */
    private int acc_buff_size=50;

    /**
     * These values are computed at the end of updateMobilePosture, so each posture match uses the
     * means and variance from the previous tick.
     */
    private int acc_x_mean, acc_y_mean, acc_z_mean, acc_x_var;
    /**
     * The three arrays give, per label index, a reference acceleration vector in hundredths of
     * m/s²; 980 corresponds to 9.8 m/s² of gravity on a single axis.
     */
    private int[] typical_x={0,0,0,0,0,400,-400,0};
    private int[] typical_y={0,980,-980,330,-330,0,0,0};
    private int[] typical_z={-980,0,0,840,840,820,820,980};
    private byte[] labels={0,1,2,3,4,5,6,7};

    private SensorModuleManager mSensorModuleManager = null;

    /**
     * Tracks linked providers that still need this one running; a GpsProvider is never added, so
     * it does not keep the detection alive.
     */
    private HashMap<AbstractProvider,Integer> mProviderCache=new HashMap<AbstractProvider,Integer>();

    private boolean mIsStart=false;

    private SensorModuleManager.Listener mListener = new SensorModuleManager.Listener() {
        @Override
        public void onSensorChanged(int sensorType, float[] data) {
            // Light and proximity keep only their latest value, while the accelerometer appends to
            // the rolling buffers.
            if (sensorType == Sensor.TYPE_LIGHT) {
                light_intensity = data[0];
            } else if (sensorType == Sensor.TYPE_PROXIMITY) {
                proximity = data[0];
            } else if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                // Readings are scaled by 100 and truncated, so 9.81 is stored as 981; once the
                // buffer exceeds 50 entries, the oldest sample is dropped.
                acc_x_buff.add((int) (data[0] * 100));
                if (acc_x_buff.size() > acc_buff_size)
                    acc_x_buff.remove(0);
                acc_y_buff.add((int) (data[1] * 100));
                if (acc_y_buff.size() > acc_buff_size)
                    acc_y_buff.remove(0);
                acc_z_buff.add((int) (data[2] * 100));
                if (acc_z_buff.size() > acc_buff_size)
                    acc_z_buff.remove(0);
            }
        }
    };

    private StateDetectProvider(Context context){
        super(context);
        mContext=context;
    }

    /**
     * Returns null if no instance exists yet and the context is null; the application context is
     * kept so that an activity is not held.
     */
    public static StateDetectProvider getInstance(Context context){
        if(null==mInstance){
            synchronized (mLock){
                if(null==mInstance&&null!=context){
                    mInstance=new StateDetectProvider(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    @Override
    public BaseData getProviderData(){
        // The detected states are never returned here; they are only pushed to the linked
        // providers in updateStateData.
        return null;
    }

    @Override
    public void setColProvider(AbstractProvider provider){
        if(provider instanceof GpsProvider){
            mGpsProvider = (GpsProvider)provider;
            if(null!=mGpsProvider){
                // The listener is fetched here and fetched again in updateGpsScore while it is
                // still null.
                mGpsStatusListener=mGpsProvider.getGpsStatusListener();
            }
        }
        if (provider instanceof SensorDataProvider){
            mSensorDataProvider = (SensorDataProvider)provider;
            // A duplicate registration returns early, which also skips the fused-location check
            // below for that call.
            if(mProviderCache.containsKey(mSensorDataProvider)){
                return;
            }else{
                mProviderCache.put(mSensorDataProvider,0);
            }
        }
        if (provider instanceof ColFusedLocationProvider){
            mFusedLocationProvider = (ColFusedLocationProvider)provider;
            if(mProviderCache.containsKey(mFusedLocationProvider)){
                return;
            }else{
                mProviderCache.put(mFusedLocationProvider,0);
            }
        }
    }

    @Override
    public void start(){
        // Repeated calls are ignored until destroy clears mIsStart.
        if(mIsStart){
            return;
        }
        mCalendar=Calendar.getInstance();
        mWifiManager=(WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

        acc_x_buff = new ArrayList<Integer>();
        acc_y_buff = new ArrayList<Integer>();
        acc_z_buff = new ArrayList<Integer>();

        mSensorModuleManager = SensorModuleManager.getInstance(mContext);
        mSensorModuleManager.requestSensor(Sensor.TYPE_LIGHT,1,mListener);
        mSensorModuleManager.requestSensor(Sensor.TYPE_PROXIMITY,1,mListener);
        mSensorModuleManager.requestSensor(Sensor.TYPE_ACCELEROMETER,1,mListener);

        // The handler is created on the worker thread's own looper once it is ready, so every tick
        // runs off the caller's thread; the first tick fires one second later.
        mHandlerThread=new HandlerThread("StateDetectProvider") {
            @Override
            protected void onLooperPrepared() {
                try {
                    if (mHandlerThread != null) {
                        mHandler = new Handler(mHandlerThread.getLooper());
                        mHandler.postDelayed(mRunnable, DELAY_TIME);
                    }
                }catch (Exception e){
                }
            }
        };
        mHandlerThread.start();
        mIsStart=true;
    }

    @Override
    public void stop(){
        destroy();
    }

    /**
     * Removes the instance held in the matching field, not necessarily the argument, and tears
     * everything down once no tracked provider remains.
     */
    public void stop(AbstractProvider provider){
        if(provider instanceof SensorDataProvider){
            mProviderCache.remove(mSensorDataProvider);
            mSensorDataProvider=null;
        }else if(provider instanceof ColFusedLocationProvider){
            mProviderCache.remove(mFusedLocationProvider);
            mFusedLocationProvider = null;
        }
        if(mProviderCache.isEmpty()){
            destroy();
        }
    }

    /**
     * Releases the buffers, sensor registrations, handler and thread, and clears the provider
     * cache. mIsStart is reset even if a step throws, so start() can run again afterwards.
     */
    private void destroy(){
        try {
            if(!mIsStart){
                return;
            }
            if(null!=acc_x_buff){
                acc_x_buff.clear();
            }
            if(null!=acc_y_buff) {
                acc_y_buff.clear();
            }
            if(null!=acc_z_buff) {
                acc_z_buff.clear();
            }
            acc_x_buff = null;
            acc_y_buff = null;
            acc_z_buff = null;

            mSensorModuleManager.removeSensor(Sensor.TYPE_LIGHT, mListener);
            mSensorModuleManager.removeSensor(Sensor.TYPE_PROXIMITY, mListener);
            mSensorModuleManager.removeSensor(Sensor.TYPE_ACCELEROMETER, mListener);
            mSensorModuleManager = null;

            if (null != mHandler) {
                // Removing the pending runnable and nulling mHandler together stop the
                // self-reposting loop.
                mHandler.removeCallbacks(mRunnable);
            }
            mHandler = null;
            if (null != mHandlerThread) {
                mHandlerThread.quit();
                mHandlerThread.interrupt();
            }
            mHandlerThread = null;

            mProviderCache.clear();
            if(mIsStart) {
                mIsStart=false;
            }
        }catch (Exception e){
            if(mIsStart) {
                mIsStart=false;
            }
        }
    }

    /**
     * Reposts itself only while mHandler is non-null, so nulling the handler in destroy ends the
     * loop after the current tick.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                updateStateData();
                if (null != mHandler) {
                    mHandler.postDelayed(mRunnable, DELAY_TIME);
                }
            }catch (Exception e){
            }
        }
    };

    /**
     * All four scores must be refreshed before the vote, and the posture is computed before both
     * states are sent; any exception skips the rest of that tick.
     */
    private void updateStateData(){
        try {
            updateGpsScore();
            updateWifiScore();
            updateSensorScore();
            mStateData.mInOutState=updateTotalScore();
            mStateData.mMobilePostureState=updateMobilePosture();
            if(null!=mSensorDataProvider){
                mSensorDataProvider.sendMsgToSensorData(mStateData.mInOutState,mStateData.mMobilePostureState);
            }
            if(null!=mFusedLocationProvider){
                mFusedLocationProvider.receiveMsgFromStateProvider(mStateData.mInOutState,mStateData.mMobilePostureState);
            }
        }catch (Exception e){
        }
    }

    /**
     * Returns -1 when the previous tick's x variance exceeds 200000, which is a standard deviation
     * above about 447 units. Otherwise it returns the label of the nearest reference vector.
     */
    private byte updateMobilePosture() {
        int class_idx = findClosestModel();
        byte result_label = labels[class_idx];
        if(acc_x_var>200000)
            result_label=-1;

        // The size check avoids division by zero before any accelerometer sample arrives; all
        // three buffers grow together in the listener.
        if (acc_z_buff.size() > 0) {
            int x_sum = 0;
            int y_sum = 0;
            int z_sum = 0;

            for (int value : acc_x_buff) {
                x_sum += value;
            }
            for (int value : acc_y_buff) {
                y_sum += value;
            }
            for (int value : acc_z_buff) {
                z_sum += value;
            }

            acc_x_mean = x_sum / acc_x_buff.size();
            acc_y_mean = y_sum / acc_y_buff.size();
            acc_z_mean = z_sum / acc_z_buff.size();

            int x_err = 0;
            for (int value : acc_x_buff) {
                x_err = x_err + (value - acc_x_mean) * (value - acc_x_mean);
            }
            acc_x_var = x_err / acc_x_buff.size();
        }
        return result_label;
    }

    /**
     * Returns 1, 2 or -1 from the sum of the non-abstaining scores, or 0 when every score is -2.
     */
    private byte updateTotalScore() {
        double down_class_line = 1.5;
        double up_class_line = 1.5;
        int vote_sum = 0;
        int vote_num = 0;
        if (snr_score != -2) {
            vote_num++;
            vote_sum += snr_score;
        }
        if (osr_score != -2) {
            vote_num++;
            vote_sum += osr_score;
        }
        if (wifi_score != -2) {
            vote_num++;
            vote_sum += wifi_score;
        }
        if (light_score != -2) {
            vote_num++;
            vote_sum += light_score;
        }
        if (vote_num > 3)
            vote_num = 3;
        down_class_line = down_class_line * vote_num / 3.0;
        up_class_line = up_class_line * vote_num / 3.0;
        // 0 when no classifier voted
        byte result = 0;
        if (vote_num != 0) {
            if (vote_sum >= up_class_line)
                result = 1;
            else if (vote_sum < -down_class_line)
                result = 2;
            else
                result = -1;
        }
        return result;
    }

    private void updateSensorScore() {
        light_score = lightClassifier(light_intensity, proximity);
    }

    private void updateWifiScore() {
        wifi_score = wifiClassifier();
    }

    /**
     * Leaves snr_score and osr_score unchanged when no listener or status is available.
     */
    private void updateGpsScore() {
        try {
            if(null==mGpsStatusListener && null!=mGpsProvider){
                mGpsStatusListener=mGpsProvider.getGpsStatusListener();
            }
            if(null!=mGpsStatusListener){
                resetRegions();
                GpsStatus status = mGpsStatusListener.getGpsStatus();
                if (null != status) {
                    Iterable<GpsSatellite> satellites = status.getSatellites();
                    Iterator<GpsSatellite> sat = satellites.iterator();
                    float snr_sum = 0;
                    int sat_num = 0;

                    while (sat.hasNext()) {
                        GpsSatellite temp_sat = sat.next();
                        float snr = temp_sat.getSnr();
                        float azi = temp_sat.getAzimuth();
                        float ele = temp_sat.getElevation();

                        // Only satellites with an SNR above 1 and a non-trivial azimuth or
                        // elevation are counted; only those with an SNR of at least 20 mark a
                        // region.
                        if (snr > 1 && (azi > 1 || ele > 1)) {
                            sat_num++;
                            snr_sum += snr;

                            if (snr >= 20) {
                                if (ele > 60)
                                    regions[0] = 1;
                                else {
                                    // Clamping keeps the index at 4 or below. For example, an
                                    // azimuth of 200 gives 200/90 = 2, which marks region 3.
                                    if (azi >= 360)
                                        azi = 359;
                                    regions[(int) (azi / 90) + 1] = 1;
                                }
                            }
                        }
                    }
                    snr_score = gpsSNRClassifier(snr_sum, sat_num);
                    // The coverage ratio is in fifths: 0 or 1 region scores -1, 2 or 3 regions
                    // score 0, and 4 or 5 regions score 1.
                    osr_score = gpsOSRClassifier(countRegions() / 5.0f);
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * Never votes positive: being connected gives -1, and anything else, including an exception,
     * gives -2 (no vote).
     */
    private int wifiClassifier() {
        try {
            if (checkWifiOnAndConnected())
                return -1;
            else
                return -2;
        }catch (Exception e){
        }
        return -2;
    }

    /**
     * Votes only between hours 7 and 17 inclusive and when proximity is at least 5; otherwise it
     * returns -2.
     */
    private int lightClassifier(float light, float proxi) {
        int score = -2;
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        if (hour <= 17 && hour >= 7) {
            if (proxi >= 5) {
                if (light >= 2000)
                    score = 1;
                else if (light >= 600 && light < 2000)
                    score = 0;
                else
                    score = -1;
            }
        }
        return score;
    }

    private int countRegions() {
        int count = 0;
        for (int i = 0; i < 5; i++) {
            count += regions[i];
        }
        return count;
    }

    private boolean checkWifiOnAndConnected() {
        if(null==mWifiManager){
            return false;
        }
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();

            int networkId = wifiInfo.getNetworkId();
            // A network id of -1 means enabled but not associated with any network.
            return networkId != -1;
        } else {
            return false;
        }
    }

    /**
     * Nearest reference by Euclidean distance; for example, means of (0, 0, -980) match index 0 at
     * distance 0. Index 5 is returned only if every distance is at least 100000.
     */
    private int findClosestModel() {
        double min_dis = 100000;
        int min_idx = 5;
        for (int i = 0; i < labels.length; i++) {
            double dis = Math.sqrt((typical_x[i] - acc_x_mean) * (typical_x[i] - acc_x_mean) + (typical_y[i] - acc_y_mean) * (typical_y[i] - acc_y_mean) + (typical_z[i] - acc_z_mean) * (typical_z[i] - acc_z_mean));
            if (dis < min_dis) {
                min_dis = dis;
                min_idx = i;
            }
        }
        return min_idx;
    }

    private void resetRegions() {
        for (int i = 0; i < 5; i++) {
            regions[i] = 0;
        }
    }

    private int gpsOSRClassifier(float ratio) {
        int score = -1;
        if (ratio < 0.3)
            score = -1;
        else if (ratio >= 0.3 && ratio < 0.7)
            score = 0;
        else
            score = 1;
        return score;
    }

    /**
     * Fewer than 5 usable satellites scores -1. For example, 6 satellites with an SNR sum of 150
     * average 25, which scores 1.
     */
    private int gpsSNRClassifier(float snr_sum, int sat_num) {
        int score = -1;
        if (sat_num < 5)
            score = -1;
        else {
            float average_snr = snr_sum / sat_num;
            if (average_snr < 10)
                score = -1;
            else if (average_snr >= 10 && average_snr < 20)
                score = 0;
            else
                score = 1;
        }
        return score;
    }
}
