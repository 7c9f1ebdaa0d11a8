/*
 * One cell observation whose radio type selects both which fields are meaningful and how build()
 * serializes it. The PRIO_* constants use the same codes, 1 to 4, that build() and toString()
 * emit. build() turns the object into a compact big-endian binary record for upload, and
 * toString() gives a comma-separated text form of every field. The get* overrides expose the
 * stored values through the Cgi parent type.
 */
package com.data.carrier_v5.bean;

import com.data.carrier_v5.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CgiInfo extends Cgi
{
  public static final byte PRIO_GSM = 1;
  public static final byte PRIO_CDMA = 2;
  public static final byte PRIO_LTE = 3;
  public static final byte PRIO_WCDMA = 4;
  public int mMcc = 0;
  public int mMnc = 0;
  public int mLac = 0;
  public int mCid = 0;
  public int mLat = 0;
  public int mLon = 0;
  public int mSid = 0;
  public int mSig = 0;
  public int mNid = 0;
  public int mBid = 0;
  public int mPsc = 0;
  public int mArfcn = 0;
  public int mBsic = 0;
  public byte mType = 0;
  public int mPci = 0;
  public int mEarfcn = 0;
  public int mUarfcn = 0;
  public int mAsuLevel = 0;
  public Short mFreshness = Short.valueOf((short)0);
  /**
   * Every record is stamped with the SDK version at construction, and build() writes this byte
   * right after the type code.
   */
  public byte mApiVer = (byte)Constants.SDK_VERSION;
  /**
   * Kept locally because build() and toString() read it; the same value is also passed to the
   * parent constructor.
   */
  private boolean mIsMainCell = false;

  public CgiInfo(byte type, boolean isMainCell)
  {
    super(type, isMainCell);
    this.mType = type;
    this.mIsMainCell = isMainCell;
  }

  /**
   * Each record starts with the type byte, the API version byte and the main-cell flag. The
   * type-specific ints follow, and the freshness short comes last. DataOutputStream writes them
   * big-endian. Sizes are 33 bytes for type 2 (7 ints) and 37 bytes for types 1, 3 and 4 (8 ints
   * each). Any other type yields an empty array, not null. Null is returned only when writing
   * throws, for example when mFreshness is null.
   */
  public byte[] build() {
    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
    DataOutputStream dataStream = new DataOutputStream(byteStream);
    try
    {
      dataStream.flush();
      // Type 2 carries sid/nid/bid and lat/lon instead of mcc/mnc/lac/cid.
      if (this.mType == 2) {
        dataStream.write(2);
        dataStream.writeByte(this.mApiVer);
        dataStream.writeBoolean(this.mIsMainCell);
        dataStream.writeInt(this.mSid);
        dataStream.writeInt(this.mNid);
        dataStream.writeInt(this.mBid);
        dataStream.writeInt(this.mLat);
        dataStream.writeInt(this.mLon);
        dataStream.writeInt(this.mSig);
        dataStream.writeInt(this.mAsuLevel);
        dataStream.writeShort(this.mFreshness.shortValue());
      } else if (this.mType == 4) {
        dataStream.write(4);
        dataStream.writeByte(this.mApiVer);
        dataStream.writeBoolean(this.mIsMainCell);
        dataStream.writeInt(this.mMcc);
        dataStream.writeInt(this.mMnc);
        dataStream.writeInt(this.mLac);
        dataStream.writeInt(this.mCid);
        dataStream.writeInt(this.mPsc);
        dataStream.writeInt(this.mSig);
        dataStream.writeInt(this.mUarfcn);
        dataStream.writeInt(this.mAsuLevel);
        dataStream.writeShort(this.mFreshness.shortValue());
      } else if (this.mType == 3) {
        dataStream.write(3);
        dataStream.writeByte(this.mApiVer);
        dataStream.writeBoolean(this.mIsMainCell);
        dataStream.writeInt(this.mMcc);
        dataStream.writeInt(this.mMnc);
        dataStream.writeInt(this.mLac);
        dataStream.writeInt(this.mCid);
        dataStream.writeInt(this.mPci);
        dataStream.writeInt(this.mSig);
        dataStream.writeInt(this.mEarfcn);
        dataStream.writeInt(this.mAsuLevel);
        dataStream.writeShort(this.mFreshness.shortValue());
      } else if (this.mType == 1) {
        dataStream.write(1);
        dataStream.writeByte(this.mApiVer);
        dataStream.writeBoolean(this.mIsMainCell);
        dataStream.writeInt(this.mMcc);
        dataStream.writeInt(this.mMnc);
        dataStream.writeInt(this.mLac);
        dataStream.writeInt(this.mCid);
        dataStream.writeInt(this.mSig);
        dataStream.writeInt(this.mArfcn);
        dataStream.writeInt(this.mBsic);
        dataStream.writeInt(this.mAsuLevel);
        dataStream.writeShort(this.mFreshness.shortValue());
      }

      byte[] bytes = byteStream.toByteArray();

      return bytes; } catch (Exception e) {
      return null;
    }
    finally
    {
      try
      {
        dataStream.flush();
        dataStream.close(); } catch (IOException e) {
      }
      try {
        byteStream.close(); } catch (IOException e) {
      }
    }
  }

  @Override
  public int getLac()
  {
    return this.mLac;
  }

  @Override
  public int getCid() {
    return this.mCid;
  }

  @Override
  public int getNid() {
    return this.mNid;
  }

  @Override
  public int getBid() {
    return this.mBid;
  }

  @Override
  public int getSig() {
    return this.mSig;
  }
  /**
   * Every field is printed in a fixed order whatever the type, comma separated and terminated by
   * ";". A reader must therefore parse by position, with 22 values per entry. Container toString()
   * methods then join these with "#".
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append(this.mType);
    builder.append(",");
    builder.append(this.mIsMainCell);
    builder.append(",");
    builder.append(this.mMcc);
    builder.append(",");
    builder.append(this.mMnc);
    builder.append(",");
    builder.append(this.mLac);
    builder.append(",");
    builder.append(this.mCid);
    builder.append(",");
    builder.append(this.mLat);
    builder.append(",");
    builder.append(this.mLon);
    builder.append(",");
    builder.append(this.mSid);
    builder.append(",");
    builder.append(this.mSig);
    builder.append(",");
    builder.append(this.mNid);
    builder.append(",");
    builder.append(this.mBid);
    builder.append(",");
    builder.append(this.mPsc);
    builder.append(",");
    builder.append(this.mArfcn);
    builder.append(",");
    builder.append(this.mBsic);
    builder.append(",");
    builder.append(this.mPci);
    builder.append(",");
    builder.append(this.mEarfcn);
    builder.append(",");
    builder.append(this.mUarfcn);
    builder.append(",");
    builder.append(this.mAsuLevel);
    builder.append(",");
    builder.append(this.mFreshness);
    builder.append(",");
    builder.append(this.mApiVer);
    builder.append(";");
    String str = builder.toString();
    builder.delete(0, builder.length());

    return str;
  }
}
