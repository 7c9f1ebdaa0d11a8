/*
 * Collects accelerometer, gyroscope and magnetic-field readings, GPS fixes, IO values and env
 * arrays from the AR Controller into a SensorGpsData slot taken from a SensorGpsBufferQueue. Each
 * filled slot is serialized into an ArSensorGpsCollect FlatBuffers record, and the bytes go to the
 * CollectorManager. start() builds the buffers and spawns a looper thread, which registers the
 * sensor listener and creates the Handler. All collecting and saving then runs as messages on that
 * thread. Each env report closes the current slot, posts a save for it and opens a new one.
 * setColProvider must be called before start(), because start() begins by starting that provider
 * and a null one makes the catch-all end start() with nothing set up.
 */
package com.data.carrier_v5.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.android.ams.ar.algorithm.Controller;
import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.SensorGpsData;
import com.data.carrier_v5.fb.FlatBufferBuilder;
import com.data.carrier_v5.fb.bean.ArSensorGpsCollect;
import com.data.carrier_v5.internal.CollectorManager;
import com.data.carrier_v5.internal.CollectorStrategy;
import com.data.carrier_v5.internal.SensorModuleManager;
import com.data.carrier_v5.queue.SensorGpsBufferQueue;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * @Description: 包含GPS数据收集
 */
public class SensorDataProvider extends AbstractProvider {

    private static final String TAG = "SensorDataProvider";
    /**
     * Message codes dispatched by the Handler's switch in ListenerRunnable; MSG_SAVE_COLLECT
     * carries a slot index in arg1 and MSG_IO_AT_COLLECT carries two byte values in arg1 and arg2.
     */
    private static final int MSG_GPS_COLLECT = 0;
    private static final int MSG_ENV_COLLECT = 1;
    private static final int MSG_SOPT_COLLECT = 2;
    private static final int MSG_SAVE_COLLECT = 3;
    private static final int MSG_SAVE_SP_TIMES = 4;
    private static final int MSG_IO_AT_COLLECT = 5;
    /**
     * Once env_data_all_count exceeds this, cleanAllData stops collection instead of resetting the
     * builder, so at most about 56 records are saved per run.
     */
    private static final int ENV_DATA_MAX_LEN = 55;
    /**
     * With a value of 1, every env report closes the current slot and triggers a save.
     */
    private static final int ENV_DATA_ONCE_LEN = 1;
    /**
     * Backing store of 9216 bytes that the FlatBufferBuilder reuses for every record.
     */
    private static final int BYTEBUFFER_SIZE = 1024 * 9;
    private static final int DURATION_TIME_DELAY = 3000;//采集持续时间额外延长3秒后停止

    private AbstractProvider mStateDetectProvider;
    private SensorGpsBufferQueue mBufferQueue;
    /**
     * Guards replacement of mSensorGpsData, because sensor callbacks write into the slot while
     * collectEnvData swaps it for a new one.
     */
    private Object mLock = new Object();
    private ByteBuffer mBytebuffer;
    private FlatBufferBuilder mFBBuilder;
    private Thread mListenerThread;
    private ListenerRunnable mListenerRunnable;
    private Looper mListenerThreadLoop;
    private Handler mMessageHandler;
    private CollectorManager mCollectorManager;
    private SensorModuleManager mSensorModuleManager;
    private Controller mController;
    /**
     * Volatile because they are read from callers' threads in sendMsgToSensorData(Location);
     * isStoped is only ever set to true, so after stop() that method never restarts collection.
     */
    private volatile boolean isStarted;
    private volatile boolean isStoped;
    private CollectorStrategy mCollectorStrategy;
    /**
     * env_data_count counts reports since the last slot closed; env_data_all_count counts reports
     * for the whole run and is what cleanAllData checks.
     */
    private int env_data_count;
    private int env_data_all_count;
    private SensorGpsData mSensorGpsData;
    private long durationTime;
    /**
     * Delay before the MSG_SAVE_SP_TIMES message persists the usage flag; the constructor caps it.
     */
    private long saveTime = 30 * 1000;
    /**
     * Stays false until one slot has had all three sensor arrays; before that, a slot without them
     * stops collection, and afterwards such a slot is only discarded.
     */
    private boolean isFirstSave;
    private SharedPreferences mSharedPreferences;

    public SensorDataProvider(Context context, CollectorManager collectorManager, long durationTime,
                              SharedPreferences sharedPreferences) {
        super(context);
        mCollectorManager = collectorManager;
        mSharedPreferences = sharedPreferences;
        // The automatic stop is posted this long after the thread starts, e.g. a requested 10000
        // ms becomes 13000 ms.
        this.durationTime = durationTime + DURATION_TIME_DELAY;
        // Compared with the unextended parameter, e.g. 10000 gives saveTime 10000 while 60000
        // keeps 30000.
        saveTime = saveTime > durationTime ? durationTime : saveTime;
    }

    @Override
    public void start() {
        synchronized (this) {
            try {
                // Called on every start(), before the guard, so repeated calls restart the
                // state-detect provider even when collection is already running.
                mStateDetectProvider.start();
                if (isStarted) {
                    return;
                } else {
                    isStarted = true;
                }

                // Created only when absent; stop() nulls these, so a later start allocates fresh
                // ones.
                if (null == mBytebuffer) {
                    mBytebuffer = ByteBuffer.allocate(BYTEBUFFER_SIZE);
                    mBytebuffer.order(ByteOrder.LITTLE_ENDIAN);
                }

                if (null == mFBBuilder) {
                    mFBBuilder = new FlatBufferBuilder(mBytebuffer);
                }
                if (null == mBufferQueue) {
                    mBufferQueue = new SensorGpsBufferQueue();
                    // The first slot is requested here; later slots are requested by
                    // collectEnvData as each one is queued.
                    mSensorGpsData = (SensorGpsData) mBufferQueue.requestBuffer();
                }
                mSensorModuleManager = SensorModuleManager.getInstance(mContext);
                // The Handler is created asynchronously on the new thread, so messages sent before
                // it exists are dropped by the null checks in the sendMsgToSensorData overloads.
                startListenerThread();
                if (mController == null) {
                    // Created once; when init succeeds the Controller is started, and when it
                    // fails this provider stops itself.
                    mController = Controller.getInstance(mContext, new Controller.ArStatusCallback() {
                        @Override
                        public void onInitResult(boolean success) {
                            if (success) {
                                mController.start();
                            } else {
                                SensorDataProvider.this.stop();
                            }
                        }
                    });

                    mController.setSensorMode(Controller.SensorMode.disable);
                }
                // Each env array reported by the Controller is forwarded to the listener thread as
                // MSG_ENV_COLLECT; a missing "env" entry becomes null, which collectEnvData
                // ignores.
                mController.addListener(new Controller.Listener() {

                    @Override
                    public void onArReport(int type, Bundle data) {
                        double[] env = data.getDoubleArray("env");
                        sendMsgToSensorData(env);
                    }
                });
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void stop() {
        synchronized (this) {
            try {
                // Setting isStoped keeps sendMsgToSensorData(Location) from calling start() again
                // after this point.
                isStarted = false;
                isStoped = true;
                // Unregisters the same listener instance that ListenerRunnable registered for
                // these three sensor types.
                if (mSensorModuleManager != null) {
                    mSensorModuleManager.removeSensor(Sensor.TYPE_ACCELEROMETER, mListener);
                    mSensorModuleManager.removeSensor(Sensor.TYPE_GYROSCOPE, mListener);
                    mSensorModuleManager.removeSensor(Sensor.TYPE_MAGNETIC_FIELD, mListener);
                }

                if (null != mController) {
                    mController.destroy();
                    mController = null;
                }

                // Only works with a StateDetectProvider; passing this lets that provider know
                // which client is stopping.
                if (null != mStateDetectProvider) {
                    ((StateDetectProvider) mStateDetectProvider).stop(SensorDataProvider.this);
                }

                // Quitting the looper makes Looper.loop return, which ends ListenerRunnable.run;
                // stop() may itself be running on that thread via MSG_SOPT_COLLECT.
                if (null != mListenerThreadLoop) {
                    mListenerThreadLoop.quit();
                    mListenerThreadLoop = null;
                }

                if (null != mListenerThread) {
                    mListenerThread.interrupt();
                    mListenerThread = null;
                    mListenerRunnable = null;
                }

                // Without a Handler, every sendMsgToSensorData overload silently drops new
                // messages.
                mMessageHandler = null;
                mFBBuilder = null;
                mBytebuffer = null;
                mBufferQueue = null;
                mSensorGpsData = null;

            } catch (Throwable e1) {
            }
        }
    }

    @Override
    public BaseData getProviderData() {
        // Always null; collected data leaves only through CollectorManager in saveSensorGpsData.
        return null;
    }

    @Override
    public void setColProvider(AbstractProvider stateDetectProvider) {
        mStateDetectProvider = stateDetectProvider;
    }

    /**
     * Copies each reading into the current slot under mLock; when no slot exists (after stop, or
     * when the queue has none free) the reading is dropped.
     */
    private SensorModuleManager.Listener mListener = new SensorModuleManager.Listener() {

        @Override
        public void onSensorChanged(int type, float[] values) {

            if (type == Sensor.TYPE_ACCELEROMETER) {
                synchronized (mLock) {
                    if (null == mSensorGpsData) {
                        return;
                    }
                    mSensorGpsData.setAccArray(values);
                }
            } else if (type == Sensor.TYPE_GYROSCOPE) {
                synchronized (mLock) {
                    if (null == mSensorGpsData) {
                        return;
                    }
                    mSensorGpsData.setGryArray(values);
                }
            } else if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                synchronized (mLock) {
                    if (null == mSensorGpsData) {
                        return;
                    }
                    mSensorGpsData.setMagArray(values);
                }
            }
        }
    };

    /**
     * While not started, the call starts collection and this location is discarded; once started,
     * locations are posted to the listener thread.
     */
    public void sendMsgToSensorData(Location location) {
        try {
            if (isStoped) {
                return;
            }
            if (!isStarted) {
                start();
            } else {
                Handler handler = mMessageHandler;
                if (handler != null) {
                    Message msg = handler.obtainMessage(MSG_GPS_COLLECT);
                    msg.obj = location;
                    handler.sendMessage(msg);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Does no state check and relies on mMessageHandler being null before start and after stop.
     */
    public void sendMsgToSensorData(double[] env) {
        Handler handler = mMessageHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_ENV_COLLECT);
            msg.obj = env;
            handler.sendMessage(msg);
        }
    }

    public void sendMsgToSensorData(int msgType, int runout) {
        Handler handler = mMessageHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(msgType);
            msg.arg1 = runout;
            handler.sendMessage(msg);
        }
    }

    /**
     * The bytes are widened into arg1 and arg2 and narrowed back to byte in the Handler before
     * collectIoMsData.
     */
    public void sendMsgToSensorData(byte old_len, byte new_len) {
        Handler handler = mMessageHandler;
        if (handler != null) {
            Message msg = handler.obtainMessage(MSG_IO_AT_COLLECT);
            msg.arg1 = old_len;
            msg.arg2 = new_len;
            handler.sendMessage(msg);
        }
    }

    /**
     * Starts a new thread on every call; start()'s isStarted guard limits this to once per run.
     */
    public void startListenerThread() {
        mListenerRunnable = new ListenerRunnable();
        mListenerThread = new Thread(mListenerRunnable, "SEORThread");
        mListenerThread.start();
    }

    private class ListenerRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // prepare() must come before the no-argument Handler below, which binds to the
                // looper of the thread that creates it.
                Looper.prepare();
                mListenerThreadLoop = Looper.myLooper();
                mSensorModuleManager.requestSensor(Sensor.TYPE_ACCELEROMETER, 1, mListener);
                mSensorModuleManager.requestSensor(Sensor.TYPE_GYROSCOPE, 1, mListener);
                mSensorModuleManager.requestSensor(Sensor.TYPE_MAGNETIC_FIELD, 1, mListener);

                // stop() nulls the Handler, so each run creates a new one bound to its own thread.
                if (mMessageHandler == null) {
                    mMessageHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            switch (msg.what) {
                                case MSG_GPS_COLLECT:
                                    collectGpsData((Location) msg.obj);
                                    break;
                                case MSG_ENV_COLLECT:
                                    collectEnvData((double[]) msg.obj);
                                    break;
                                case MSG_SOPT_COLLECT:
                                    stop();
                                    break;
                                case MSG_SAVE_COLLECT:
                                    saveSensorGpsData(msg.arg1);
                                    break;
                                case MSG_SAVE_SP_TIMES:
                                    mSharedPreferences.edit().putBoolean("SHARED_KEY_SN_ISUSED",
                                            CollectorStrategy.sensorCollectIsUsered).commit();
                                    break;
                                case MSG_IO_AT_COLLECT:
                                    collectIoMsData((byte) msg.arg1, (byte) msg.arg2);
                                    break;
                            }
                        }
                    };
                }
                // Schedules the automatic stop and the later write of the usage flag; both are
                // lost if the looper quits first.
                Message msgStop = mMessageHandler.obtainMessage(MSG_SOPT_COLLECT);
                mMessageHandler.sendMessageDelayed(msgStop, durationTime);

                Message msgSaveSpTimes = mMessageHandler.obtainMessage(MSG_SAVE_SP_TIMES);
                mMessageHandler.sendMessageDelayed(msgSaveSpTimes, saveTime);

                // Blocks here processing messages until stop() quits the looper.
                Looper.loop();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called after each save or discarded slot; the 56th env report is the first where
     * env_data_all_count exceeds 55 and stops collection.
     */
    private void cleanAllData() {
        if (env_data_all_count > ENV_DATA_MAX_LEN) {
            stop();
            return;
        }
        mFBBuilder.init(mBytebuffer);
    }

    private void collectGpsData(Location location) {
        if (null == location || null == mSensorGpsData) {
            return;
        }
        mSensorGpsData.setGpsArray(location);
    }

    private void collectIoMsData(byte old_len, byte new_len) {
        if (null == mSensorGpsData) {
            return;
        }
        mSensorGpsData.setIoAtArray(old_len, new_len);
    }

    /**
     * Trace: env_data_count becomes 1, reaches ENV_DATA_ONCE_LEN and resets to 0; the slot is
     * queued, a save is posted with its index, and a new slot is requested. An index of -1 or a
     * failed queue leaves mSensorGpsData null, which drops all further data.
     */
    private void collectEnvData(double[] env) {
        if (null == env || null == mSensorGpsData) {
            return;
        }
        mSensorGpsData.setEnvArray(env);
        env_data_count++;
        env_data_all_count++;
        if (env_data_count >= ENV_DATA_ONCE_LEN) {
            env_data_count = 0;
            if (mBufferQueue.queueBuffer(mSensorGpsData.indexInBuffer)) {
                int runout = mSensorGpsData.indexInBuffer;
                sendMsgToSensorData(MSG_SAVE_COLLECT, runout);
                synchronized (mLock) {
                    mSensorGpsData = (SensorGpsData) mBufferQueue.requestBuffer();
                    // The data counts of the new slot are cleared before the -1 check, under the
                    // same lock the sensor callbacks use.
                    mSensorGpsData.cleaDataCount();
                }
                if (-1 == mSensorGpsData.indexInBuffer) {
                    mSensorGpsData = null;
                    return;
                }
            } else {
                mSensorGpsData = null;
                return;
            }
        }
    }

    /**
     * Runs on the listener thread after collectEnvData queued the slot at index runout. Vectors
     * are built into the shared builder, finished, copied out and sent; then the builder is reset
     * or collection stops.
     */
    private void saveSensorGpsData(int runout) {
        SensorGpsData sensorGpsData = (SensorGpsData) mBufferQueue.getEntry(runout).getValue();
        if (null == sensorGpsData) {
            return;
        }
        int acc_data = 0;
        int gyr_data = 0;
        int mag_data = 0;
        int env_data = 0;
        int lon_data = 0;
        int lat_data = 0;
        int spd_data = 0;
        int dir_data = 0;
        int acu_data = 0;
        int atd_data = 0;
        int source_data = 0;
        // Accelerometer, gyroscope and magnetometer data are required in this order; the first one
        // missing decides between stopping (no successful record yet) and discarding the slot.
        float[] acc_temp = sensorGpsData.getAccArray();
        if (null == acc_temp || acc_temp.length <= 0) {
            if (!isFirstSave) {
                stop();
            } else {
                mBufferQueue.dequeueBuffer(runout);
                cleanAllData();
            }
            return;
        } else {
            // The count arguments limit each vector to the samples recorded in this slot.
            acc_data = ArSensorGpsCollect.createAccVector(mFBBuilder, acc_temp, sensorGpsData.acc_buffer_count);
        }
        float[] gyr_temp = sensorGpsData.getGryArray();
        if (null == gyr_temp || gyr_temp.length <= 0) {
            if (!isFirstSave) {
                stop();
            } else {
                mBufferQueue.dequeueBuffer(runout);
                cleanAllData();
            }
            return;
        } else {
            gyr_data = ArSensorGpsCollect.createGyrVector(mFBBuilder, gyr_temp, sensorGpsData.gyr_buffer_count);
        }
        float[] mag_temp = sensorGpsData.getMagArray();
        if (null == mag_temp || mag_temp.length <= 0) {
            if (!isFirstSave) {
                stop();
            } else {
                mBufferQueue.dequeueBuffer(runout);
                cleanAllData();
            }
            return;
        } else {
            mag_data = ArSensorGpsCollect.createMagVector(mFBBuilder, mag_temp, sensorGpsData.mag_buffer_count);
        }
        isFirstSave = true;
        double[] env_temp = sensorGpsData.getEnvArray();
        // The env vector always takes 16 values, whatever the length of the reported array.
        env_data = ArSensorGpsCollect.createEnvVector(mFBBuilder, env_temp, 16);
        int[] lon_temp = sensorGpsData.getLonArray();
        // Each GPS-derived vector is sized by gps_data_count, so all seven stay the same length.
        lon_data = ArSensorGpsCollect.createLonVector(mFBBuilder, lon_temp, sensorGpsData.gps_data_count);
        int[] lat_temp = sensorGpsData.getLatArray();
        lat_data = ArSensorGpsCollect.createLatVector(mFBBuilder, lat_temp, sensorGpsData.gps_data_count);
        int[] spd_temp = sensorGpsData.getSpeedArray();
        spd_data = ArSensorGpsCollect.createSpeedVector(mFBBuilder, spd_temp, sensorGpsData.gps_data_count);
        short[] dir_temp = sensorGpsData.getDirectionArray();
        dir_data = ArSensorGpsCollect.createDirectionVector(mFBBuilder, dir_temp, sensorGpsData.gps_data_count);
        int[] acu_temp = sensorGpsData.getAccurayArray();
        acu_data = ArSensorGpsCollect.createAccurayVector(mFBBuilder, acu_temp, sensorGpsData.gps_data_count);
        byte[] atd_temp = sensorGpsData.getAttitudeArray();
        atd_data = ArSensorGpsCollect.createAttitudeVector(mFBBuilder, atd_temp, sensorGpsData.gps_data_count);
        byte[] source_temp = sensorGpsData.getIodArray();
        source_data = ArSensorGpsCollect.createIodVector(mFBBuilder, source_temp, sensorGpsData.gps_data_count);
        // Uses the monotonic time since boot rather than wall-clock time.
        long time = SystemClock.elapsedRealtime();
        int cusor = ArSensorGpsCollect.createArSensorGpsCollect(mFBBuilder, time, acc_data, gyr_data, mag_data,
                env_data, lon_data, lat_data, spd_data, dir_data, acu_data, atd_data, source_data);
        mFBBuilder.finish(cusor);
        // The slot index is released after finish(); the record bytes now live only in the
        // builder, which sizedByteArray copies out.
        mBufferQueue.dequeueBuffer(runout);
        byte[] arDataCollection = mFBBuilder.sizedByteArray();
        // Message code 11 tells the CollectorManager's thread that the payload is a serialized
        // sensor and GPS record.
        mCollectorManager.sendMsgToManagerThread(11, arDataCollection);
        cleanAllData();
    }
}
