/*
 * Looks up the city list for a position. setParams takes an optional LatLng under "latLng". run
 * builds the request from base parameters, the user name and a point, and
 * BuslineRequestManager.getCityByXY calls back into this object. A successful status caches the
 * list as JSON through PrefUtils before completing; failures show a toast and complete with the
 * message text.
 */
package com.sh.collectiondata.ui.fragment.model.logic;

import android.support.annotation.NonNull;

import com.amap.api.maps.model.LatLng;
import com.autonavi.floor.android.ui.toast.KxToast;
import com.autonavi.paipai.common.ConApplication;
import com.autonavi.paipai.common.entity.ResponseError;
import com.autonavi.paipai.common.net.RequestCallBack;
import com.autonavi.paipai.common.utils.CommonReqParams;
import com.autonavi.paipai.common.utils.GsonUtils;
import com.prinefen.router.logic.BaseAsynLogic;
import com.prinefen.router.logic.annotation.Logic;
import com.sh.collectiondata.bean.response.ResponseCity;
import com.sh.collectiondata.net.BuslineRequestManager;
import com.sh.collectiondata.utils.PrefUtils;

import java.util.Map;

/**
 * 查询城市
 */
@Logic("查询城市列表")
public class CityLigic extends BaseAsynLogic implements RequestCallBack<ResponseCity> {
    /**
     * Null when the caller passed no "latLng"; run then falls back to the user's stored current
     * position.
     */
    LatLng latLng;

    @Override
    public void setParams(@NonNull Map params) {
        super.setParams(params);
        latLng = (LatLng) params.get("latLng");
    }


    @Override
    public void run() {
        Map params = CommonReqParams.getBaseParams();
        params.put("userName", ConApplication.getUserInfo().getUserName());
        // pointX carries longitude and pointY latitude, so a LatLng of (31.2, 121.5) sends pointX
        // "121.5" and pointY "31.2".
        if (latLng != null) {
            params.put("pointX", Double.toString(latLng.longitude));
            params.put("pointY", Double.toString(latLng.latitude));
        } else {
            params.put("pointX", Double.toString(ConApplication.getUserInfo().currentX));
            params.put("pointY", Double.toString(ConApplication.getUserInfo().currentY));
        }
        // isGPS is sent as "1" in both branches, including when the stored user position is used.
        params.put("isGPS", Integer.toString(1));
        BuslineRequestManager.getCityByXY(params, this);
    }

    @Override
    public void successCallBack(ResponseCity result) {
        // Only status "1" caches the city list and completes the logic with success. Any other
        // status, or a network failure, shows a toast and completes the logic with markFailure.
        if (result.status.equals("1")) {
            PrefUtils.updateCityList(GsonUtils.toJson(result.data.city));
            markSuccess(result.data.city);
        } else {
            KxToast.showShort(result.message);
            markFailure(result.message);
        }
    }

    @Override
    public void failedCallBack(ResponseError responseError) {
        KxToast.showShort(responseError.msg);
        markFailure(responseError.msg);
    }
}
