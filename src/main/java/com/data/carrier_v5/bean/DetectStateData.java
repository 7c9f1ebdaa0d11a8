/*
 * Detection result holding an indoor/outdoor state and a phone-posture state. Both use -1 as the
 * initial and cleared value; clear() leaves the inherited cell list untouched.
 */
package com.data.carrier_v5.bean;

public class DetectStateData extends BaseData {
    public byte		mInOutState;

    public byte		mMobilePostureState;

    public DetectStateData() {
        mInOutState = -1;
        mMobilePostureState = -1;
    }

    @Override
    public void clear() {
        mInOutState = -1;
        mMobilePostureState = -1;
    }
}
