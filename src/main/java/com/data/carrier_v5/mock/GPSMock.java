/*
 * Replays recorded positions from mock files to registered LocationListeners, behind methods
 * shaped like LocationManager's. The constructor starts a looper thread and blocks until its
 * Handler exists. The first requestLocationUpdates starts a reader thread. For each line of each
 * file, the reader posts a dispatch onto the looper two seconds later and waits on mLock. The
 * dispatch parses the line, delivers the Location to every listener and notifies the reader, which
 * then reads the next line. removeUpdates drops the pending dispatch, interrupts the reader and
 * clears all listeners. The remaining query methods return fixed values.
 */
package com.data.carrier_v5.mock;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class GPSMock {

  private final Context mContext;

  /**
   * Single shared instance, created lazily by getInstance.
   */
  private static GPSMock mGPSMock;

  /**
   * Bound to the looper thread started in the constructor; volatile because it is assigned on that
   * thread and read from others.
   */
  volatile Handler mHandler = null;

  private static final String TAG = "GPSMock";

  /**
   * Static and shared: it guards singleton creation and also carries the wait/notify handshake
   * between the reader thread and the dispatch runnable.
   */
  private static Object mLock = new Object();

  private static long mBaseTime = 0;

  /**
   * Line handed from the reader thread to the dispatch runnable; it stays put while dispatch is
   * pending because the reader is blocked in wait until notified.
   */
  private volatile String mline = null;

  private Looper mLooper = null;

  private volatile Thread mThread = null;

  private volatile Runnable mPostRunnable = null;

  private volatile File[] mFiles = null;


  /**
   * Double-checked creation under mLock; only the first caller's context is kept, and later
   * contexts are ignored.
   */
  public static GPSMock getInstance(Context icontext) {

    if (null == mGPSMock) {

      synchronized (mLock) {

        if (null == mGPSMock) {
          mGPSMock = new GPSMock(icontext);
        }

      }
    }


    return mGPSMock;

  }


  /**
   * Modified on the caller's thread and iterated on the looper thread by dispatchLocation.
   */
  private ArrayList<LocationListener> mListeners = new ArrayList<LocationListener>();



  /**
   * Starts a looper thread whose Handler receives the delayed dispatches. The constructor waits
   * until that thread has created mHandler.
   */
  public GPSMock(Context icontext) {
    mContext = icontext;
    final CountDownLatch handlerReady = new CountDownLatch(1);

    new Thread(new Runnable() {
      @Override
      public void run() {
        Looper.prepare();
        mLooper = Looper.myLooper();
        mHandler = new Handler(mLooper);
        handlerReady.countDown();
        Looper.loop();
      }

    }).start();
    try {
      // If the waiting thread is interrupted, the flag is restored and the constructor returns
      // without further waiting, so mHandler may still be null at that point.
      handlerReady.await();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }


  }



  public static final String GPS_ENABLED_CHANGE_ACTION = "android.location.GPS_ENABLED_CHANGE";
  public static final String GPS_FIX_CHANGE_ACTION = "android.location.GPS_FIX_CHANGE";
  public static final String PROVIDERS_CHANGED_ACTION = "android.location.PROVIDERS_CHANGED";
  public static final String MODE_CHANGED_ACTION = "android.location.MODE_CHANGED";
  public static final String EXTRA_GPS_ENABLED = "enabled";

  public static final String KEY_LOCATION_CHANGED = "location";

  public static final String KEY_PROXIMITY_ENTERING = "entering";

  public static final String KEY_STATUS_CHANGED = "status";

  public static final String HIGH_POWER_REQUEST_CHANGE_ACTION =
      "android.location.HIGH_POWER_REQUEST_CHANGE";

  public static final String KEY_PROVIDER_ENABLED = "providerEnabled";

  public static final String NETWORK_PROVIDER = "network";

  public static final String GPS_PROVIDER = "gps";

  public static final String PASSIVE_PROVIDER = "passive";
  public static final String FUSED_PROVIDER = "fused";


  /**
   * Only the listener and minTime are used; a null provider or listener throws
   * IllegalArgumentException, and minDistance is ignored.
   */
  public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
    checkProvider(provider);
    checkListener(listener);
    requestLocationUpdates(listener, minTime);
  }


  /**
   * Replay starts before the first listener is added; later listeners join that replay, since
   * each dispatch goes to every listener.
   */
  private void requestLocationUpdates(LocationListener listener, long minTime) {
    mBaseTime = minTime;
    // Only the first listener starts the reader; adding the same listener twice makes it receive
    // each location twice.
    if (mListeners.isEmpty()) {
      this.startMock();
    }
    mListeners.add(listener);

  }

  /**
   * Clears every listener, not only the one passed; stopMock runs before the null check, so a null
   * argument still stops the replay before throwing.
   */
  public void removeUpdates(LocationListener listener) {
    this.stopMock();
    checkListener(listener);
    mListeners.clear();
  }


  private void startMock() {

    // Null when the mock directory is absent, in which case no reader starts and listeners receive
    // nothing.
    mFiles = MockReadData.getMockFiles();
    if (null != mFiles && mFiles.length > 0) {

      mThread = new Thread(mReadRunnable);
      mThread.start();
      return;
    }


  }

  private void stopMock() {

    mHandler.removeCallbacks(mPostRunnable);
    if (null != mThread) {
      // Interrupting the reader while it waits in mLock.wait throws InterruptedException there,
      // which ends the replay.
      mThread.interrupt();
    }


  }


  /**
   * Reads the mock files line by line and dispatches each line as a location, waiting for the
   * dispatch before reading the next line.
   */
  Runnable mReadRunnable = new Runnable() {

    @Override
    public void run() {

      // The reader holds mLock for the whole replay; wait releases it so the dispatch runnable on
      // the looper can acquire it.
      synchronized (mLock) {
        try {


          // Created once and reused, so stopMock's removeCallbacks matches the instance that was
          // posted.
          if (null == mPostRunnable) {

            mPostRunnable = new Runnable() {

              @Override
              public void run() {

                synchronized (mLock) {
                  // Runs on the looper thread and parses whatever line the reader left in mline.
                  dispatchLocation(getLocation(mline));

                  // Wakes the reader so it reads and posts the next line.
                  mLock.notify();

                }

              }

            };

          }

          // Files are taken in the order listFiles returned them.
          for (File file : mFiles) {
            BufferedReader breader = new BufferedReader(new FileReader(file));

            while ((mline = breader.readLine()) != null) {
              Log.e(TAG, "read:" + mline);

              // Lines are paced at about two seconds each regardless of their time field, so a
              // 10-line file takes at least 20 seconds.
              mHandler.postDelayed(mPostRunnable, 2000);

              if (!Thread.currentThread().isInterrupted()) {
                mLock.wait();
              }

            }
            breader.close();
          }



        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        } catch (InterruptedException e) {
          // Ends the replay and restores the interrupt flag.
          e.printStackTrace();
          Thread.currentThread().interrupt();
        }



      }


    }
  };


  private void dispatchLocation(Location location) {
    Log.e(TAG, "dispatchLocation:");
    for (int i = 0; i < mListeners.size(); i++) {
      mListeners.get(i).onLocationChanged(location);
    }

  }

  // line format: time#longitude#latitude
  private Location getLocation(String line) {
    // Example: "1000#116.3#39.9" gives time 1000, longitude 116.3, latitude 39.9. Fewer than three
    // fields throw ArrayIndexOutOfBoundsException, and non-numeric fields throw
    // NumberFormatException, on the looper thread.
    Location location = new Location(GPS_PROVIDER);

    String[] array = line.split("#");
    location.setTime(Long.parseLong(array[0]));
    location.setLongitude(Double.parseDouble(array[1]));
    location.setLatitude(Double.parseDouble(array[2]));


    return location;
  }



  /**
   * From here on, the listener and query methods register nothing and answer with false, null or a
   * fixed value.
   */
  public boolean addGpsStatusListener(GpsStatus.Listener listener) {
    return false;
  }

  public boolean addNmeaListener(GpsStatus.NmeaListener listener) {
    return false;
  }

  public List<String> getAllProviders() {
    return null;
  }

  public List<String> getProviders(boolean enabledOnly) {
    return null;
  }

  public List<String> getProviders(Criteria criteria, boolean enabledOnly) {

    checkCriteria(criteria);
    return null;

  }

  /**
   * After the null check, it returns "gps" whatever the criteria.
   */
  public String getBestProvider(Criteria criteria, boolean enabled) {

    checkCriteria(criteria);
    return GPS_PROVIDER;
  }

  public LocationProvider getProvider(String provider) {
    return null;
  }

  /**
   * Only "gps" is reported as enabled; a null provider throws.
   */
  public boolean isProviderEnabled(String provider) {
    checkProvider(provider);
    return provider.equals(GPS_PROVIDER);
  }

  public Location getLastKnownLocation(String provider) {
    checkProvider(provider);
    return null;

  }

  public void removeNmeaListener(GpsStatus.NmeaListener listener) {
  }

  public void removeGpsStatusListener(GpsStatus.Listener listener) {
  }

  /**
   * Returns the caller's object unchanged.
   */
  public GpsStatus getGpsStatus(GpsStatus status) {
    return status;
  }

  public Location getLastLocation() {
    return null;
  }

  public boolean sendNiResponse(int notifId, int userResponse) {
    return false;
  }

  public boolean sendExtraCommand(String provider, String command, Bundle extras) {
    return false;
  }



  /**
   * Each check throws IllegalArgumentException on null, with "null" in the message.
   */
  private static void checkProvider(String provider) {
    if (provider == null) {
      throw new IllegalArgumentException("invalid provider: " + provider);
    }
  }

  private static void checkCriteria(Criteria criteria) {
    if (criteria == null) {
      throw new IllegalArgumentException("invalid criteria: " + criteria);
    }
  }

  private static void checkListener(LocationListener listener) {
    if (listener == null) {
      throw new IllegalArgumentException("invalid listener: " + listener);
    }
  };

  private void checkPendingIntent(PendingIntent intent) {
    if (intent == null) {
      throw new IllegalArgumentException("invalid pending intent: " + intent);
    }
  };


}
