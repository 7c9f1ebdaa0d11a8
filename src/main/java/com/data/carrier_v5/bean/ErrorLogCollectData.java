/*
 * Wraps one caught throwable with the class and method it came from and encodes it as text bytes
 * for reporting. Each call to encode() counts against a per-instance limit, and invalid input
 * yields null instead of an exception.
 */
package com.data.carrier_v5.bean;

import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorLogCollectData
{
  private String TAG = "ErrorLogData";
  private int mErrorCount = 0;
  private String className;
  private String method;
  private Throwable e;

  public ErrorLogCollectData(String className, String method, Throwable e)
  {
    this.className = className;
    this.method = method;
    this.e = e;
  }

  public byte[] encode()
  {
    if (this.mErrorCount > 5) {
      return null;
    }
    this.mErrorCount += 1;

    if (this.e == null) {
      return null;
    }

    if (TextUtils.isEmpty(this.className)) {
      return null;
    }

    if (TextUtils.isEmpty(this.method)) {
      return null;
    }
    StringWriter stringWriter = null;
    PrintWriter printWriter = null;
    try
    {
      stringWriter = new StringWriter();
      printWriter = new PrintWriter(stringWriter);
      this.e.printStackTrace(printWriter);

      String str = stringWriter.toString();

      if (TextUtils.isEmpty(str)) {
        return null;
      }

      try
      {
        str = this.className + "@@" + this.method + "@@" + str;

        byte[] bytes = str.getBytes();
        return bytes;
      }
      catch (Exception encodeException) {
        return null;
      }
    }
    catch (Throwable throwable) {
      return null;
    }
    finally {
      try {
        if (stringWriter != null) {
          stringWriter.close();
        }
        if (printWriter != null) {
          printWriter.close();
        }
      } catch (Exception closeException) {
      }
    }
  }
}
