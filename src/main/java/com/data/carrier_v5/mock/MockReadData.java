/*
 * Decides whether replay data exists by probing a fixed directory on external storage, caches the
 * answer in a static flag, and lists that directory's files for the mocks.
 */
package com.data.carrier_v5.mock;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;

public class MockReadData {

  private static final String TAG = "MockReadData";

  public static final boolean IsTestMock=false;

  private static volatile boolean mIfCanMock=IsTestMock;

  private static File mReadFile;

  private static String mMockReadDir = "/mnt/sdcard/CollectMock/tpstrack";

  private static long mTimeAfterStart = 1000;

  private static PrintStream mPs;

  private final static java.text.SimpleDateFormat TIME_LINE = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

  private static long mBaseTime =0;

  public static void startReadMock() {

  		mReadFile = new File(mMockReadDir);
  		
  		try {
  			
  			if(!mReadFile.exists()) {
          return;
        }
  			
  		}catch(Exception e) {
      }
  		
  		
  		if(!mReadFile.isDirectory()) {
  			return;
  		}

  	 	// Set only once the path exists and is a directory.
  	 	mIfCanMock = true;
  }
  
  
  /**
   * While the flag is false, every call probes the directory again; once it is true, only
   * existence is rechecked, and the flag clears if the directory is gone.
   */
  public static boolean checkMock() {
    
    if(!mIfCanMock) {
      startReadMock();
    }else {
      if(!mReadFile.exists()) {
        mIfCanMock=false;
      }
    }
    
    return mIfCanMock;
  }


  public static File[] getMockFiles() {
    if(!checkMock()) {
      return null;
    }
    
    // The order of the returned files is unspecified.
    return mReadFile.listFiles();
  }



}
