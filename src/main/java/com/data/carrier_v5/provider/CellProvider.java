/*
 * Gathers serving and neighbouring cell identities and signal strength, for GSM-family or CDMA
 * phones, and packs them into reusable GTWData or CDMAData objects. start runs a thread with its
 * own Looper whose listener keeps lastCellLocation, bService and cellSignal current; stop
 * unregisters it and ends that thread. collectCell compares each position fix with the last
 * recorded one and, when distance or serving cell changed, records the cell that getProviderData
 * later reports, while getProviderBySkipData reads the live cell instead. On API 18 and later, the
 * full cell list is converted into CgiInfo entries with an age from CellAgeEstimator.
 */
package com.data.carrier_v5.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.data.carrier_v5.bean.BaseData;
import com.data.carrier_v5.bean.CDMAData;
import com.data.carrier_v5.bean.CgiInfo;
import com.data.carrier_v5.bean.GTWData;
import com.data.carrier_v5.internal.CollectorManager;
import com.data.carrier_v5.internal.CollectorStrategy;
import com.data.carrier_v5.utils.CellAgeEstimator;
import com.data.carrier_v5.utils.Constants;
import com.data.carrier_v5.utils.Reflect;

import java.util.ArrayList;
import java.util.List;

/**
 * Cell information collection class
 */
public class CellProvider extends AbstractProvider {

    private final static String TAG = "CellProvider";

    /**
     * Null when the system has no telephony service, and set to null again by stop; most query
     * methods check it first and return null or an empty result.
     */
    private TelephonyManager telephonyManager = null;
    /**
     * The listener thread and its Looper are created together in start and cleared together by
     * releaseLooper.
     */
    private Thread startListenThread = null;
    private Looper startListenThreadLooper = null;
    private CellListener innerCellListener = null;
    private CollectorManager mCollectorManager = null;
    private NmeaProvider mNmeaProvider = null;

    /**
     * bService follows the latest service state from the listener; bCdmaDevice is fixed once in
     * the constructor from the phone type and picks the CDMA or GSM branch everywhere.
     */
    private boolean bService = false, bCdmaDevice = false;
    /**
     * mcc and mnc are parsed from the network operator string, 0 when it cannot be split;
     * cellSignal holds the latest strength in dBm, or -1 for an unknown GSM reading.
     */
    private int mcc, mnc, cellSignal = 0;
    private String mNetworkOperator;

    /**
     * Written by the listener, by collectCell, by isCellEnabled and by getMainCellLocation;
     * getProviderData reports whatever value it holds at the time.
     */
    private CellLocation lastCellLocation = null;
    /**
     * Reused by handNewApiCgi on every call and returned as is, so callers hold a list that the
     * next call clears and refills.
     */
    private ArrayList<CgiInfo> mCellList = new ArrayList<CgiInfo>();

    /**
     * Position and cell snapshot of the last collected sample; collectCell measures the next
     * distance and cell change against these, not against the last fix seen.
     */
    private Location mLastLocation;
    private CustomCellLocation mLastCustomCellLocation;

    /**
     * Gives each CgiInfo its freshness and is told which cells are still present so it can drop
     * the rest; stop destroys it.
     */
    private CellAgeEstimator mHandCellAge = new CellAgeEstimator();

    /**
     * The neighbour loops break only once the count exceeds this value, so up to 16 neighbours are
     * kept: after the sixteenth add the count is 16, which is greater than 15.
     */
    private final static int MAX_SCAN_CELLS = 15;

    /**
     * Result objects of getProviderData, cleared and refilled on each call rather than allocated.
     */
    private GTWData mGtw = new GTWData();
    private CDMAData mCdma = new CDMAData();
    private List<NeighboringCellInfo> mListNeighbors = new ArrayList<NeighboringCellInfo>();

    /**
     * A separate set for getProviderBySkipData, so its result does not overwrite the one
     * getProviderData handed out.
     */
    private GTWData mGtwSkip = new GTWData();
    private CDMAData mCdmaSkip = new CDMAData();
    private List<NeighboringCellInfo> mListNeighborsSkip = new ArrayList<NeighboringCellInfo>();

    /**
     * provider must be a NmeaProvider or the cast throws. Without telephony the constructor
     * returns early, leaving the collector manager null so that getProviderData returns null.
     */
    public CellProvider(Context context, CollectorManager collectorManager, AbstractProvider provider) {
        super(context);

        telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == telephonyManager) {
            return;
        }

        // Reads mcc and mnc once here; they are read again each time the listener sees the phone
        // come into service.
        getMccMnc(telephonyManager);

        bCdmaDevice = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;

        mNmeaProvider = (NmeaProvider) provider;
        mCollectorManager = collectorManager;
    }

    @Override
    public void start() {
        // Ends any listener thread from an earlier start, so repeated calls keep only one thread
        // and one registered listener.
        releaseLooper();

        startListenThread = new Thread("") {
            @Override
            public void run() {
                try {
                    // The listener is created after Looper.prepare, so PhoneStateListener binds to
                    // this thread's Looper and its callbacks arrive on this thread.
                    Looper.prepare();
                    startListenThreadLooper = Looper.myLooper();

                    innerCellListener = new CellListener();
                    addPhoneStateCellLocationListener(innerCellListener);

                    try {
                        mNmeaProvider.addGpsStatusListener();
                    } catch (Exception e) {
                    }

                    // Blocks until releaseLooper quits this Looper; the finally block then
                    // unregisters the cell listener and the GPS status listener from this same
                    // thread.
                    Looper.loop();
                } catch (Exception e) {
                } finally {
                    try {
                        if (null != innerCellListener) {
                            removePhoneStateCellLocationListener(innerCellListener);
                            innerCellListener = null;
                        }
                        if (null != mNmeaProvider) {
                            mNmeaProvider.removeGpsStatusListener();
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
        startListenThread.start();
    }

    @Override
    public void stop() {
        // Unregisters the listeners before quitting the Looper, then clears the collector manager
        // and telephony so later getProviderData calls return null and telephony-dependent queries
        // find no manager.
        try {
            if (null != innerCellListener) {
                removePhoneStateCellLocationListener(innerCellListener);
                innerCellListener = null;
            }
            mNmeaProvider.removeGpsStatusListener();
            releaseLooper();
            mCollectorManager = null;
            telephonyManager = null;
            mHandCellAge.destroy();
        } catch (Exception e) {
        }
    }

    /*
     * Current base station information
     */
    @Override
    public BaseData getProviderData() {

        // Null after stop, or when the constructor found no telephony service.
        if (null == mCollectorManager) {
            return null;
        }

        boolean isCdma = isCdmaDevice();
        if (true != isCdma) {
            mGtw.clear();

            // Copied to a local so a listener update between the type check and the casts cannot
            // swap the object being read.
            CellLocation task = lastCellLocation;
            if ((null != task) && (task instanceof GsmCellLocation)) {
                // The LAC is narrowed to a short, so values above 32767 wrap negative: 40000
                // becomes -25536.
                mGtw.lac = (short) ((GsmCellLocation) task).getLac();
                mGtw.cid = ((GsmCellLocation) task).getCid();
            }
            // -128 when isCellEnabled reports no usable cell, otherwise the last dBm value from
            // the listener.
            mGtw.rssi = getCellSignal();
            // On API 18 and later the full cell list from getAllCellInfo is attached when one is
            // available.
            if (Constants.SDK_VERSION >= 18) {
                ArrayList<CgiInfo> mCgiList = handNewApiCgi();
                if (null != mCgiList) {
                    mGtw.mNewCellList = handNewApiCgi();
                }
            }
            // A null list happens only when telephony is gone, and then the whole result is null;
            // no SIM or no platform neighbours give an empty list and a zero count.
            List<NeighboringCellInfo> listNeibhbor = getNeighboringInfo();
            if (null != listNeibhbor) {
                // Fits in a byte because the neighbour list holds at most 16 entries.
                mGtw.neighbourNum = ((byte) listNeibhbor.size());
                for (int ii = 0; ii < listNeibhbor.size(); ii++) {
                    GTWData.CellInfo mCellInfo = mGtw.new CellInfo();
                    mCellInfo.lac = (short) listNeibhbor.get(ii).getLac();
                    mCellInfo.cid = listNeibhbor.get(ii).getCid();
                    mCellInfo.rssi = (byte) listNeibhbor.get(ii).getRssi();

                    mGtw.vNeighbours.add(mCellInfo);
                }
            } else {
                return null;
            }

            return mGtw;
        } else {
            // Identities, signal and cell list are filled only when the stored location is a
            // CdmaCellLocation; otherwise the cleared object is returned as is.
            mCdma.clear();

            CellLocation task = lastCellLocation;
            if ((null != task) && (task instanceof CdmaCellLocation)) {
                mCdma.sid = (short) ((CdmaCellLocation) task).getSystemId();
                mCdma.nid = (short) ((CdmaCellLocation) task).getNetworkId();
                mCdma.bsid = ((CdmaCellLocation) task).getBaseStationId();
                mCdma.lon = ((CdmaCellLocation) task).getBaseStationLongitude();
                mCdma.lat = ((CdmaCellLocation) task).getBaseStationLatitude();
                mCdma.rssi = getCellSignal();
                
                if (Constants.SDK_VERSION >= 18) {
                    ArrayList<CgiInfo> mCgiList = handNewApiCgi();
                    if (null != mCgiList) {
                        mCdma.mNewCellList = handNewApiCgi();
                    }
                }
            }

            return mCdma;
        }
    }

    /**
     * Get the current base station information skip collected by
     * 
     * @return
     */
    public BaseData getProviderBySkipData() {

        // Unlike getProviderData, this reads the live serving cell through getMainCellLocation,
        // which also overwrites lastCellLocation, and falls back to the stored cell only when that
        // yields null. No full cell list is attached on this path.
        boolean isCdma = isCdmaDevice();
        CellLocation cellLocation = getMainCellLocation();

        if (null == cellLocation) {
            cellLocation = lastCellLocation;
        }

        if (true != isCdma) {
            mGtwSkip.clear();

            if ((null != cellLocation) && (cellLocation instanceof GsmCellLocation)) {
                mGtwSkip.lac = (short) ((GsmCellLocation) cellLocation).getLac();
                mGtwSkip.cid = ((GsmCellLocation) cellLocation).getCid();
            }
            mGtwSkip.rssi = getCellSignal();

            // Uses the skip neighbour list so it does not clear the list that getProviderData last
            // returned.
            List<NeighboringCellInfo> listNeibhbor = getNeighboringInfoBySkip();
            if (null != listNeibhbor) {
                mGtwSkip.neighbourNum = ((byte) listNeibhbor.size());
                for (int ii = 0; ii < listNeibhbor.size(); ii++) {
                    GTWData.CellInfo mCellInfo = mGtwSkip.new CellInfo();
                    mCellInfo.lac = (short) listNeibhbor.get(ii).getLac();
                    mCellInfo.cid = listNeibhbor.get(ii).getCid();
                    mCellInfo.rssi = (byte) listNeibhbor.get(ii).getRssi();

                    mGtwSkip.vNeighbours.add(mCellInfo);
                }
            } else {
                return null;
            }

            return mGtwSkip;
        } else {
            mCdmaSkip.clear();
            if ((null != cellLocation) && (cellLocation instanceof CdmaCellLocation)) {
                mCdmaSkip.sid = (short) ((CdmaCellLocation) cellLocation).getSystemId();
                mCdmaSkip.nid = (short) ((CdmaCellLocation) cellLocation).getNetworkId();
                mCdmaSkip.bsid = ((CdmaCellLocation) cellLocation).getBaseStationId();
                mCdmaSkip.lon = ((CdmaCellLocation) cellLocation).getBaseStationLongitude();
                mCdmaSkip.lat = ((CdmaCellLocation) cellLocation).getBaseStationLatitude();
                mCdmaSkip.rssi = getCellSignal();
            }

            return mCdmaSkip;
        }
    }

    /**
     * Changes in the basis of collecting station information
     * 
     * @return
     */
    @Override
    public boolean collectCell(Location location) {
        // Returns true when this fix should be recorded: always for the first fix, otherwise when
        // it is farther than the strategy's minimum from the last collected fix or the serving
        // cell differs. Null fix, no current cell or an unset CDMA network id all return false.
        boolean collect = false;

        final CellLocation cl = getMainCellLocation();
        if (null == cl) { // Cannot be obtained, or the phone did not open the base station.
            return collect;
        }

        if (null == location) {
            return collect;
        }

        // A CDMA network id of -1 rejects the sample; for a GSM location that field stays at
        // Integer.MAX_VALUE and passes.
        CustomCellLocation lastCustomCellLocation = new CustomCellLocation(cl);
        if (lastCustomCellLocation.cdmaNetworkId == -1)
            // the available CDMA cellLocation should never be -1
            return collect;

        if (null != mLastLocation) { // Location already collected
            // Location.distanceTo gives metres. With a minimum of 50, a move of 30 m yields false
            // here, and the sample is then collected only if the cell snapshot differs.
            collect = location.distanceTo(mLastLocation) > CollectorStrategy.getInstance(mContext).minDistatnceCell;

            if (collect == false) {
                if (mLastCustomCellLocation != null) {
                    collect = !mLastCustomCellLocation.compare(lastCustomCellLocation);
                }
            }
        } else { // Base station has not been collected
            collect = true;
        }

        // The baseline moves only when a sample is collected, so many short moves add up until one
        // passes the minimum distance from the last recorded point.
        if (collect) {
            mLastCustomCellLocation = lastCustomCellLocation;

            mLastLocation = location;

            lastCellLocation = cl;
        }
        return collect;
    }

    public int getMcc() {
        return mcc;
    }

    public int getMnc() {
        return mnc;
    }
    
    public String getNetworkOperator(){
          return  mNetworkOperator;
    }

    /**
     * SIM cards ready to open, and the cell phone network signal strength,
     * return true
     * 
     * @return
     */
    private boolean isCellEnabled() {
        // A ready SIM with service counts at once; otherwise any non-null location from
        // TelephonyManager.getCellLocation also counts and is stored in lastCellLocation as a side
        // effect.
        if (null != telephonyManager) {
            if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY && bService) {
                return true;
            }
        }

        if (null != telephonyManager) {
            CellLocation mCeLocation = null;

            try {
                mCeLocation = telephonyManager.getCellLocation();
            } catch (Exception exception) {
                // Failures from getCellLocation are logged and treated as no location.
                mCollectorManager.collectErrorLog(TAG, "isCellEnabled", exception);
            }

            if (null != mCeLocation) {
                lastCellLocation = mCeLocation;

                return true;
            }
        }

        return false;
    }

    /*
     * Get the current base station information / CDMA base station information
     */
    private CellLocation getMainCellLocation() {
        // Returns null in airplane mode, when the airplane setting cannot be read, or when
        // isCellEnabled reports no cell.
        CellLocation location = null;
        boolean isAirplaneModeOn = false;

        try {
            isAirplaneModeOn = (Settings.System.getInt(mContext.getContentResolver(),
                    "airplane_mode_on", 0) == 1);
        } catch (Exception e) {
            return location;
        }

        if (isAirplaneModeOn) { // Airplane mode can not collect cell information and wifi information
            return location;
        }

        if (isCellEnabled()) {
            // The stored location is kept only if cgiUseful accepts it; otherwise a fresh one is
            // built from getAllCellInfo.
            if (!cgiUseful(lastCellLocation)) {
                location = getReflMainCellLocation();
                // The check result is ignored, so the rebuilt location is stored and returned even
                // when it is null or fails the check.
                cgiUseful(location);
            } else {
                location = lastCellLocation;
            }
            lastCellLocation = location;
        } else {
            // SIM card is not ready and no cell location is available
            return location;
        }

        return location;
    }

    /**
     * -128, the smallest byte, marks no usable cell; dBm readings fit the byte range.
     */
    private byte getCellSignal() {
        if (isCellEnabled()) {
            return (byte) cellSignal;
        } else {
            return -128;
        }
    }

    private List<NeighboringCellInfo> getNeighboringInfo() {
        // The shared list is cleared first, so a list returned earlier is emptied by this call.
        mListNeighbors.clear();

        if (null == telephonyManager) {
            return null;
        }

        // No SIM gives an empty list rather than null; null is kept for missing telephony, which
        // the callers turn into a null result.
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) { // no SIM card
            return mListNeighbors;
        }

        int cellNumber = 0;
        // Android 10 and later no longer list neighbouring cells here (null).
        List<NeighboringCellInfo> neighbors = telephonyManager.getNeighboringCellInfo();
        if (neighbors == null) {
            return mListNeighbors;
        }

        for (NeighboringCellInfo temp : neighbors) {
            if (cellNumber > MAX_SCAN_CELLS) {
                break;
            }

            // Neighbours with LAC 0 or 65535, or CID 65535 or 268435455, are skipped and do not
            // count toward the cap.
            if (temp.getLac() != 0 && temp.getLac() != 65535 && temp.getCid() != 65535 && temp.getCid() != 268435455) {
                mListNeighbors.add(temp);
                cellNumber++;
            }
        }

        return mListNeighbors;
    }

    private List<NeighboringCellInfo> getNeighboringInfoBySkip() {
        // Same filtering and cap as getNeighboringInfo, but into its own list so the skip path
        // leaves the main list untouched.
        mListNeighborsSkip.clear();

        if (null == telephonyManager) {
            return null;
        }

        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) { // no SIM card
            return mListNeighborsSkip;
        }

        int cellNumber = 0;
        // Android 10 and later no longer list neighbouring cells here (null).
        List<NeighboringCellInfo> neighbors = telephonyManager.getNeighboringCellInfo();
        if (neighbors == null) {
            return mListNeighborsSkip;
        }

        for (NeighboringCellInfo temp : neighbors) {
            if (cellNumber > MAX_SCAN_CELLS) {
                break;
            }

            if (temp.getLac() != 0 && temp.getLac() != 65535 && temp.getCid() != 65535 && temp.getCid() != 268435455) {
                mListNeighborsSkip.add(temp);
                cellNumber++;
            }
        }

        return mListNeighborsSkip;
    }

    /**
     * Determine if CDMA equipment
     * 
     * @return
     */
    private boolean isCdmaDevice() {
        return bCdmaDevice;
    }

    /**
     * The base station information is entered
     * 
     * @return
     */
    private boolean cgiUseful(CellLocation location) {
        // Returns true unless a check below rejects the location; null is rejected.
        boolean rtnCgi = false;
        int loc = 0;

        if (null == location) {
            return rtnCgi;
        }

        loc = getCellLocT(location, mContext);

        switch (loc) {
            case 1:// GSM
                GsmCellLocation gsmCell = (GsmCellLocation) location;
                // A GSM LAC must lie in 1..65535 and the CID must not be -1, 0 or 0xffff and must
                // be below 0xfffffff. For example LAC 70000 is rejected because it exceeds 0xffff.
                if ((gsmCell.getLac() == -1 || gsmCell.getLac() == 0 || gsmCell.getLac() > 0xffff)) {
                    return rtnCgi;
                }

                if ((gsmCell.getCid() == -1 || gsmCell.getCid() == 0 || gsmCell.getCid() == 0xffff
                        || gsmCell.getCid() >= 0xfffffff)) {
                    return rtnCgi;
                }
                break;

            case 2:// CDMA
                // CDMA ids are read by reflection: the system id must be positive, network and
                // base station ids non-negative. If a reflective call throws, the error is logged
                // and the location is accepted.
                try {
                    if ((Reflect.invokeIntMethod(location, "getSystemId") <= 0)
                            || (Reflect.invokeIntMethod(location, "getNetworkId") < 0)) {
                        return rtnCgi;
                    }

                    if (Reflect.invokeIntMethod(location, "getBaseStationId") < 0) {
                        return rtnCgi;
                    }

                } catch (Exception e) {
                    mCollectorManager.collectErrorLog(TAG, "cgiUseful", e);
                }
                break;
            // Type 9, returned in airplane mode or when the CDMA class cannot be loaded, skips all
            // checks and is accepted.
            default:
                break;
        }

        rtnCgi = true;

        return rtnCgi;
    }

    private static int getCellLocT(CellLocation location, Context context) {
        // 1 for a GSM location, 2 for any other non-null location once the CDMA class loads, and 9
        // in airplane mode, for null, or when that class is missing. An unreadable airplane
        // setting counts as off.
        int cellType = 9;
        boolean isAirplaneModeOn = false;

        try {
            isAirplaneModeOn = (Settings.System.getInt(context.getContentResolver(),
                    "airplane_mode_on", 0) == 1);
        } catch (Exception localException) {
        }

        if (!isAirplaneModeOn) {
            if (null != location) {
                if (location instanceof GsmCellLocation) {
                cellType = 1;
                } else {
                    try {
                        Class.forName("android.telephony.cdma.CdmaCellLocation");
                        cellType = 2;
                    } catch (Exception e) {
                    }
                }
            }
        }

        return cellType;
    }

    private CellLocation getReflMainCellLocation() {
        CellLocation cellLocation = null;

        try {
            if (null != telephonyManager) {
                List<?> mCellInfo = null;

                // getAllCellInfo is called by reflection; a missing method is ignored quietly and
                // other failures are logged, both leaving the result null.
                mCellInfo = (List<?>) Reflect.invokeMethod(telephonyManager, "getAllCellInfo");

                if (null != mCellInfo) {
                    cellLocation = cellInfo(mCellInfo);
                }
            }

        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
            mCollectorManager.collectErrorLog(TAG, "getReflMainCellLocation", e);
        }

        return cellLocation;
    }

    /*
     * Returns the location of the first usable cell in the list
     */
    private CellLocation cellInfo(List<?> cellInfo) {
        // Walks the list and stops at the first entry whose cell identity can be read: CDMA
        // entries become a CdmaCellLocation, while GSM, WCDMA and LTE entries all become a
        // GsmCellLocation.
        CellLocation cellLocation = null;
        CdmaCellLocation cdmaCellLocation = null;

        if ((null == cellInfo) || (cellInfo.isEmpty())) {
            return cellLocation;
        }

        ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        int netCell = 0;
        boolean loadError = false, loadR = false;

        for (int ii = 0; ii < cellInfo.size(); ii++) {
            Object infoLte = cellInfo.get(ii);
            if (null == infoLte) {
                continue;
            }

            Class<?> clsCellInfoGsm = null, clsCellInfoWcdma = null, clsCellInfoLte = null, clsCellInfoCdma = null;
            try {
                // The four CellInfo classes are looked up by name for every entry; if any is
                // missing, loadR stays false and every entry is skipped, giving null.
                clsCellInfoGsm = classLoader.loadClass("android.telephony.CellInfoGsm");
                clsCellInfoWcdma = classLoader.loadClass("android.telephony.CellInfoWcdma");
                clsCellInfoLte = classLoader.loadClass("android.telephony.CellInfoLte");
                clsCellInfoCdma = classLoader.loadClass("android.telephony.CellInfoCdma");
                loadError = false;
            } catch (ClassNotFoundException e) {
                loadError = true;
            }

            loadR = false;
            if (false == loadError) {
                if (clsCellInfoGsm.isInstance(infoLte)) {
                    loadR = true;
                    netCell = 1;
                } else if (clsCellInfoWcdma.isInstance(infoLte)) {
                    loadR = true;
                    netCell = 2;
                } else if (clsCellInfoLte.isInstance(infoLte)) {
                    loadR = true;
                    netCell = 3;
                } else if (clsCellInfoCdma.isInstance(infoLte)) {
                    loadR = true;
                    netCell = 4;
                } else {
                    netCell = 0;
                }
            }

            // Entries of other cell types are skipped here.
            if (true != loadR) {
                continue;
            }

            try {
                Object cc = null;
                if (netCell == 1) {
                    cc = Reflect.invokeMethod(clsCellInfoGsm.cast(infoLte), "getCellIdentity");
                } else if (netCell == 2) {
                    cc = Reflect.invokeMethod(clsCellInfoWcdma.cast(infoLte), "getCellIdentity");
                } else if (netCell == 3) {
                    cc = Reflect.invokeMethod(clsCellInfoLte.cast(infoLte), "getCellIdentity");
                } else if (netCell == 4) {
                    cc = Reflect.invokeMethod(clsCellInfoCdma.cast(infoLte), "getCellIdentity");
                }
                
                int lac = 0, cid = 0;
                
                if (null != cc) {
                    if (netCell == 4) {
                        cdmaCellLocation = new CdmaCellLocation();

                        int sid = Reflect.invokeIntMethod(cc, "getSystemId");
                        int nid = Reflect.invokeIntMethod(cc, "getNetworkId");
                        int bid = Reflect.invokeIntMethod(cc, "getBasestationId");
                        int lon = Reflect.invokeIntMethod(cc, "getLongitude");
                        int lat = Reflect.invokeIntMethod(cc, "getLatitude");

                        // Arguments follow the platform order: base station id, latitude,
                        // longitude, system id, network id.
                        cdmaCellLocation.setCellLocationData(bid, lat, lon, sid, nid);
                        break;
                    } else if (netCell == 3) {
                        // For LTE the tracking area code and cell identity stand in for LAC and
                        // CID.
                        lac = Reflect.invokeIntMethod(cc, "getTac");
                        cid = Reflect.invokeIntMethod(cc, "getCi");
                    } else {
                        lac = Reflect.invokeIntMethod(cc, "getLac");
                        cid = Reflect.invokeIntMethod(cc, "getCid");
                    }
                } else {
                    continue;
                }

                GsmCellLocation gsmLocation = new GsmCellLocation();
                cellLocation = gsmLocation;
                gsmLocation.setLacAndCid(lac, cid);
                break;
            } catch (Exception e) {
            }
        }

        // netCell holds the type of the last entry that was classified. If a CDMA entry fails and
        // a later GSM entry succeeds, netCell is 1 and the GSM location is returned.
        return netCell == 4 ? cdmaCellLocation : cellLocation;
    }

    private void addPhoneStateCellLocationListener(PhoneStateListener listener) {
        if (null == telephonyManager) {
            return;
        }

        // Subscribes to the three events handled by CellListener: cell location, signal strength
        // and service state.
        int events = PhoneStateListener.LISTEN_CELL_LOCATION | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                | PhoneStateListener.LISTEN_SERVICE_STATE;

        telephonyManager.listen(listener, events);
    }

    private void removePhoneStateCellLocationListener(PhoneStateListener listener) {
        if (null == telephonyManager) {
            return;
        }

        // LISTEN_NONE removes every subscription of this listener.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    private void getMccMnc(TelephonyManager teleManager) {
        if (null == teleManager) {
            return;
        }

        // With operator string 12345, the length exceeds 4, so mcc becomes 123 and the digits
        // after index 3 give mnc 45. Strings of four characters or fewer, or with non-digits,
        // leave both at 0.
        mNetworkOperator = teleManager.getNetworkOperator();
        String[] strnet = {"0", "0"};
        int i = 0;

        if (TextUtils.isDigitsOnly(mNetworkOperator)) {
            if (mNetworkOperator.length() > 4) {
                strnet[0] = mNetworkOperator.substring(0, 3);

                char[] mnc = mNetworkOperator.substring(3).toCharArray();
                for (i = 0; i < mnc.length; i++) {
                    if (!Character.isDigit(mnc[i])) {
                        break;
                    }
                }

                strnet[1] = mNetworkOperator.substring(3, 3 + i);
            }
        }

        mcc = Integer.parseInt(strnet[0]);
        mnc = Integer.parseInt(strnet[1]);
    }

    /**
     * Runs on the listener thread's Looper and writes the shared fields that the query methods
     * read from other threads.
     */
    private class CellListener extends PhoneStateListener {

        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            try {
                int serState = serviceState.getState();
                // Only in-service counts as service; the operator codes are read again here so a
                // network change updates mcc and mnc.
                if (serState == ServiceState.STATE_IN_SERVICE) {
                    bService = true;
                    getMccMnc(telephonyManager);
                } else {
                    bService = false;
                }
                super.onServiceStateChanged(serviceState);
            } catch (Exception e) {
            }
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            try {
                // Stored without checks; cgiUseful decides later whether it is used.
                lastCellLocation = location;
                super.onCellLocationChanged(location);
            } catch (Exception e) {
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            try {
                if (bCdmaDevice) {
                    // CDMA devices report dBm directly.
                    cellSignal = signalStrength.getCdmaDbm();
                } else {
                    cellSignal = signalStrength.getGsmSignalStrength();
                    // GSM reports ASU, where 99 means unknown and becomes -1; otherwise dBm is 2 *
                    // ASU - 113, so ASU 20 gives -73 dBm.
                    if (cellSignal == 99) {
                        cellSignal = -1;
                    } else {
                        cellSignal = cellSignal * 2 - 113;
                    }
                }
                super.onSignalStrengthsChanged(signalStrength);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Quitting the Looper ends Looper.loop in the listener thread, which then unregisters its
     * listeners in its finally block.
     */
    private void releaseLooper() {
        try {
            if (null != startListenThreadLooper) {
                startListenThreadLooper.quit();
                startListenThreadLooper = null;
            }

            if (null != startListenThread) {
                startListenThread.interrupt();
                startListenThread = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Snapshot of a cell's ids used by collectCell to detect a cell change; fields not set by the
     * location type stay at Integer.MAX_VALUE.
     */
    private class CustomCellLocation {

        int cdmaSystemId;
        int cdmaNetworkId;
        int cdmaBaseStationId;

        int gsmLac;
        int gsmCid;

        CustomCellLocation(CellLocation location) {
            cdmaSystemId = Integer.MAX_VALUE;
            cdmaNetworkId = Integer.MAX_VALUE;
            cdmaBaseStationId = Integer.MAX_VALUE;

            gsmLac = Integer.MAX_VALUE;
            gsmCid = Integer.MAX_VALUE;

            if (null != location) {
                load(location);
            }
        }

        private void load(CellLocation location) {
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsmLocation = (GsmCellLocation) location;
                gsmCid = gsmLocation.getCid();
                gsmLac = gsmLocation.getLac();
            } else if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaLocation = (CdmaCellLocation) location;
                cdmaBaseStationId = cdmaLocation.getBaseStationId();
                cdmaNetworkId = cdmaLocation.getNetworkId();
                cdmaSystemId = cdmaLocation.getSystemId();
            }
        }

        boolean compare(CustomCellLocation customCellLocation) {
            // All five fields must match, so a GSM snapshot never equals a CDMA one, whose unused
            // fields hold different values.
            return customCellLocation.gsmCid == gsmCid && customCellLocation.gsmLac == gsmLac
                    && customCellLocation.cdmaBaseStationId == cdmaBaseStationId
                    && customCellLocation.cdmaNetworkId == cdmaNetworkId
                    && customCellLocation.cdmaSystemId == cdmaSystemId;
        }
    }

    @SuppressLint("NewApi")
    private ArrayList<CgiInfo> handNewApiCgi() {
        // Fills the shared mCellList from getAllCellInfo, marking registered cells as serving
        // cells. The list is cleared only when the platform returns a non-empty list, so a null or
        // empty result returns the previous entries if there are any.
        if (null == telephonyManager) {
            return null;
        }

        ArrayList<CgiInfo> mCells = mCellList;
        
        List<CellInfo> currentcellinfoList = telephonyManager.getAllCellInfo();
        try {
            if ((currentcellinfoList != null)) {

                int size = currentcellinfoList.size();
                if (size != 0) {
                    mCells.clear();

                    for (int i = 0; i < size; ++i) {
                        CellInfo cinfo = currentcellinfoList.get(i);
                        
                        boolean isregged = false;
                        // A registered cell is passed to the converters as the serving cell.
                        if (currentcellinfoList.get(i).isRegistered()) {
                            isregged = true;
                        }

                        if (cinfo instanceof android.telephony.CellInfoCdma) {
                            CellInfoCdma cdma = (CellInfoCdma) cinfo;
                            if (isregged) {
                                mCells.add(cellInfoCdmaToCgi(cdma, true));
                            } else {
                                mCells.add(cellInfoCdmaToCgi(cdma, false));
                            }

                        } else if (cinfo instanceof android.telephony.CellInfoGsm) {
                            CellInfoGsm g = (CellInfoGsm) cinfo;
                            if (isregged) {
                                mCells.add(cellInfoGsmToCgi(g, true));
                            } else {
                                mCells.add(cellInfoGsmToCgi(g, false));
                            }

                        } else if (cinfo instanceof android.telephony.CellInfoWcdma) {
                            CellInfoWcdma w = (CellInfoWcdma) cinfo;
                            if (isregged) {
                                mCells.add(cellInfoWcdmaToCgi(w, true));
                            } else {
                                mCells.add(cellInfoWcdmaToCgi(w, false));
                            }

                        } else if (cinfo instanceof android.telephony.CellInfoLte) {
                            CellInfoLte l = (CellInfoLte) cinfo;
                            if (isregged) {
                                mCells.add(cellInfoLteToCgi(l, true));
                            } else {
                                mCells.add(cellInfoLteToCgi(l, false));
                            }
                        }

                    }
                }
            }

            // The age estimator sees the final list so it can drop cells no longer present; an
            // empty list gives null.
            if (mCells != null && mCells.size() > 0) {
                mHandCellAge.mayGcUnusedCgi(mCells);

                return mCells;
            }

        } catch (Throwable throwable) {
            // Even on failure the estimator is handed the current list before null is returned.
            try {
                mHandCellAge.mayGcUnusedCgi(mCells);
            } catch (Exception ex) {
            }

            return null;
        }

        return null;
    }

    @SuppressLint("NewApi")
    private CgiInfo cellInfoCdmaToCgi(CellInfoCdma cellInfoCdma, boolean isServingCell) {
        CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();
        CgiInfo cgi = new CgiInfo((byte) 2, isServingCell);

        cgi.mSid = identityCdma.getSystemId();
        cgi.mNid = identityCdma.getNetworkId();
        cgi.mBid = identityCdma.getBasestationId();
        cgi.mLat = identityCdma.getLatitude();
        cgi.mLon = identityCdma.getLongitude();
        cgi.mSig = cellInfoCdma.getCellSignalStrength().getCdmaDbm();
        cgi.mAsuLevel = cellInfoCdma.getCellSignalStrength().getAsuLevel();

        // Freshness is computed after the ids are filled, since the estimator receives the
        // completed CgiInfo.
        cgi.mFreshness = (short) mHandCellAge.getCellAge(cgi);
        
        return cgi;
    }

    @SuppressLint("NewApi")
    private CgiInfo cellInfoGsmToCgi(CellInfoGsm cellInfoGsm, boolean isServingCell) {
        CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
        CgiInfo cgi = new CgiInfo((byte) 1, isServingCell);

        cgi.mMcc = identityGsm.getMcc();
        cgi.mMnc = identityGsm.getMnc();
        cgi.mLac = identityGsm.getLac();
        cgi.mCid = identityGsm.getCid();
        cgi.mPsc = identityGsm.getPsc();

        cgi.mSig = cellInfoGsm.getCellSignalStrength().getDbm();
        cgi.mAsuLevel = cellInfoGsm.getCellSignalStrength().getAsuLevel();

        if (Constants.SDK_VERSION >= 24) {
            cgi.mArfcn = identityGsm.getArfcn();
            cgi.mBsic = identityGsm.getBsic();
        }

        cgi.mFreshness = (short) mHandCellAge.getCellAge(cgi);
        return cgi;
    }

    @SuppressLint("NewApi")
    private CgiInfo cellInfoWcdmaToCgi(CellInfoWcdma cellInfoWcdma, boolean isServingCell) {
        CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();
        CgiInfo cgi = new CgiInfo((byte) 4, isServingCell);

        cgi.mMcc = identityWcdma.getMcc();
        cgi.mMnc = identityWcdma.getMnc();
        cgi.mLac = identityWcdma.getLac();
        cgi.mCid = identityWcdma.getCid();
        cgi.mPsc = identityWcdma.getPsc();

        cgi.mSig = cellInfoWcdma.getCellSignalStrength().getDbm();
        cgi.mAsuLevel = cellInfoWcdma.getCellSignalStrength().getAsuLevel();

        if (Constants.SDK_VERSION >= 24) {
            cgi.mUarfcn = identityWcdma.getUarfcn();
        }

        cgi.mFreshness = (short) mHandCellAge.getCellAge(cgi);
        return cgi;
    }

    @SuppressLint("NewApi")
    private CgiInfo cellInfoLteToCgi(CellInfoLte cellInfoLte, boolean isServingCell) {
        CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
        CgiInfo cgi = new CgiInfo((byte) 3, isServingCell);

        cgi.mMcc = identityLte.getMcc();
        cgi.mMnc = identityLte.getMnc();
        cgi.mLac = identityLte.getTac();
        cgi.mCid = identityLte.getCi();
        cgi.mPci = identityLte.getPci();

        cgi.mSig = cellInfoLte.getCellSignalStrength().getDbm();
        cgi.mAsuLevel = cellInfoLte.getCellSignalStrength().getAsuLevel();

        if (Constants.SDK_VERSION >= 24) {
            cgi.mEarfcn = identityLte.getEarfcn();
        }

        cgi.mFreshness = (short) mHandCellAge.getCellAge(cgi);
        return cgi;
    }
}
