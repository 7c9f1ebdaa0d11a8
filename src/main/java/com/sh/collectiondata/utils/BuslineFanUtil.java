/*
 * Validates and writes a bus line correction report. checkBusFanErrorResult parses the
 * intelligence record's remark JSON into the busFanError field, and generateBuslineJsonFile builds
 * the upload JSON from that field plus photos and device details, so the check must run first on
 * the same instance. The JSON text is RC4-encrypted and Base64-encoded before it is saved.
 * checkPhoto separately confirms that the recorded photos exist and match their stored CRC32.
 */
package com.sh.collectiondata.utils;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.lib.security.Cryptor;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.utils.Base64;
import com.autonavi.paipai.common.utils.CRC;
import com.autonavi.paipai.common.utils.PublicUtil;
import com.google.gson.Gson;
import com.sh.collectiondata.bean.BuslineIntelligence;
import com.sh.collectiondata.bean.Photo;
import com.sh.collectiondata.db.busline.DBManager;
import com.sh.collectiondata.db.busline.PhotoDB;
import com.sh.collection.busline.utils.IOUtils;
import com.sh.collectiondata.bean.BusFanError;
import com.sh.collectiondata.bean.Busline;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuslineFanUtil {

    private BusFanError busFanError;

    /**
     * 检查搜索结果数据
     */
    public int checkBusFanErrorResult(Busline mTask) {
        // Looks up the record by the task's own username field, not by the logged-in user.
        BuslineIntelligence intelligence = DBManager.getInstance(ConApplication.context).queryIntelligence(mTask.id, mTask.username);
        if (intelligence == null || TextUtils.isEmpty(intelligence.remark))
            return -7;
        // Malformed remark JSON makes Gson throw instead of returning -7.
        busFanError = new Gson().fromJson(intelligence.remark,BusFanError.class);
        // A lineCorrect of 0 or an empty judge reason counts as incomplete.
        if (busFanError.getLineCorrect()==0||TextUtils.isEmpty(busFanError.getJudgeReason()))
            return -7;
        if (busFanError.getLineCorrect()==2&&TextUtils.isEmpty(busFanError.getLineCorrectRemark()))
            return -7;
        // contains matches a digit anywhere in the reason string, so "2,7" or "16" both require a
        // reason remark while "2,3" does not.
        if ((busFanError.getJudgeReason().contains("1")||busFanError.getJudgeReason().contains("6")||
                busFanError.getJudgeReason().contains("7"))&&TextUtils.isEmpty(busFanError.getReasonRemark()))
            return -7;
        return 0;
    }

    public boolean generateBuslineJsonFile(Context mContext, String path, Busline busline, String userName) {
        // Without a prior call to checkBusFanErrorResult, no file is written.
        if (busFanError == null)
            return false;
        JSONObject jbuslines = new JSONObject();
        // 公交id大id
        String lineId = null;
        try {
            lineId = busline.buslineId.toString();
            jbuslines.put("lineId", lineId);
            // stationNum is the number of entries in points, or 0 when points is null.
            int stopNum = busFanError.getPoints() == null ? 0 : busFanError.getPoints().size();
            jbuslines.put("stationNum", stopNum);
            jbuslines.put("myId", busline.myId);
            jbuslines.put("lineName", busline.buslineName);
            JSONObject terminal = new JSONObject();
            terminal.put("brand", PublicUtil.getMobileBrand());
            terminal.put("model", PublicUtil.getMobileModel());
            terminal.put("OS_Version", PublicUtil.getMobileOSVersion(mContext));
            terminal.put("APP_Version", PublicUtil.getVersion(mContext));
            terminal.put("APP_VersionCode", PublicUtil.getVersionCode(mContext));
            terminal.put("SIM", PublicUtil.getSimCardInfo(mContext));
            terminal.put("IMEI", PublicUtil.getImei(mContext));
            jbuslines.put("phoneInfo", terminal);
            jbuslines.put("userName", userName);
            jbuslines.put("adcode", busline.adcode);
            jbuslines.put("is_mock_gps", "0");
            jbuslines.put("collResult", busFanError.getLineCorrect());
            // Optional remarks are added only when non-empty, so otherwise these keys are absent.
            if (!TextUtils.isEmpty(busFanError.getLineCorrectRemark())){
                jbuslines.put("collComment", busFanError.getLineCorrectRemark());
            }
            jbuslines.put("judgeWay", busFanError.getJudgeReason());
            if (!TextUtils.isEmpty(busFanError.getReasonRemark())){
                jbuslines.put("judgeDetail", busFanError.getReasonRemark());
            }
            PhotoDB photoDB = new PhotoDB(ConApplication.context);
            // Lists photos of type code 6, the same set that checkPhoto verifies.
            List<Photo> photoList = photoDB.getErrorPics(busline.myId, 6);
            JSONArray picLists = new JSONArray();
            for (Photo photo : photoList) {
                JSONObject busCollPicList = new JSONObject();
                busCollPicList.put("x", photo.x);
                busCollPicList.put("y", photo.y);
                // picCode carries only the file name, without its folder.
                busCollPicList.put("picCode", getSimpleFileName(photo.fileName));
                busCollPicList.put("picTime", photo.time);
                picLists.put(busCollPicList);
            }
            jbuslines.put("busCollPicList", picLists);
            ArrayList<HashMap<String, Object>> points = busFanError.getPoints();
            JSONArray stationList = new JSONArray();
            if (points != null && points.size() > 0) {
                for (HashMap<String, Object> maps : points) {
                    JSONObject stationJsonObj = new JSONObject();
                    // Point maps use the keys lng, lat and title; org.json's put drops a key whose
                    // value is null, so a missing entry leaves that field out.
                    stationJsonObj.put("x", maps.get("lng"));
                    stationJsonObj.put("y", maps.get("lat"));
                    stationJsonObj.put("name", maps.get("title"));
                    stationList.put(stationJsonObj);
                }
            }
            jbuslines.put("stations", stationList);
        } catch (JSONException e1) {
            return false;
        }
        String jbuslinesex = jbuslines.toString();
        boolean isSucceed = IOUtils.saveTextValue(path, encodeRC4String(jbuslinesex), false);
        return isSucceed;
    }

    /**
     * 将字符串RC4加密后再Base64编码
     *
     * @param value 要加密的字符串
     */
    public static String encodeRC4String(String value) {
        // getBytes uses the platform default charset; the Base64 output is ASCII, so turning it
        // back into a String loses nothing.
        byte[] bystr = value.getBytes();
        byte[] rc4bystr = Cryptor.RC4Crypt(bystr);
        byte[] B64bystr = Base64.encode(rc4bystr);
        return new String(B64bystr);
    }

    private String getSimpleFileName(String path) {
        // Takes the text after the last slash, e.g. "/sd/pics/p1.jpg" gives "p1.jpg"; with no
        // slash lastIndexOf is -1 and the whole path is returned.
        if (TextUtils.isEmpty(path)) return "";
        return path.substring(path.lastIndexOf("/") + 1);
    }


    /**
     * 检查当前照片的完整性
     */
    public int checkPhoto(Busline mTask) {
        // Returns 1 when all photos check out or the pics folder does not exist, -1 when no type 6
        // photos are recorded or a listed file is missing, -2 on a CRC32 mismatch, and 0 on any
        // exception.
        int result = 1;
        try {
            // The same folder as getBuslineTaskPath plus pics, built here directly from
            // getBuslineRootDir.
            String path = CollectionDataPublicUtil.getBuslineRootDir() + File.separator + ConApplication.getUserInfo().getUserName() + "_" + mTask.buslineId + "_" + mTask.myId + File.separator + "pics";
            File file = new File(path);
            if (file.exists()) {
                PhotoDB photoDB = new PhotoDB(ConApplication.context);
                List<Photo> tempPhoto = photoDB.getErrorPics(mTask.myId, 6);
                if (tempPhoto == null || tempPhoto.size() == 0)
                    return -1;
                for (Photo temps : tempPhoto) {
                    if (!TextUtils.isEmpty(temps.fileName)) {
                        File tempFiles = new File(temps.fileName);
                        if (!tempFiles.exists())
                            return -1;
                        // CRC is compared only for photos with a stored value, and photos with an
                        // empty file name are skipped entirely.
                        if (!TextUtils.isEmpty(temps.crc)) {
                            String crc32 = CRC.getCRC32(temps.fileName);
                            if (!crc32.equals(temps.crc))
                                return -2;
                        }
                    }
                }

            }
        } catch (Exception e) {
            return 0;
        }
        return result;
    }

}
