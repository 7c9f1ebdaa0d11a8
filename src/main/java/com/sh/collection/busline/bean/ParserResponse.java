/*
 * Maps a BaseResponse to an int state in two static methods with the same logic, differing only in
 * the response subclass they expect. A null response gives -3. A non-empty code equal to
 * BusLineResponse.CODE_SUCCESS on the expected subclass gives 0. Any other case gives -6, and a
 * failed code also fills in an empty desc.
 */
package com.sh.collection.busline.bean;

import android.text.TextUtils;

import com.autonavi.paipai.common.bean.response.BaseResponse;
import com.sh.collection.busline.bean.response.ReponseToBeCheckTask;
import com.sh.collection.busline.bean.response.ReponseToBeSubmitTask;

public class ParserResponse {
    
    /**
     * 解析任务提交对象的数据
     * @param response
     * @return 0 - 成功，-3 - 无响应，-6 - 失败
     */
    public static int praserToBeSubmitTask(BaseResponse response) {
        // -1 is only a starting value; every path reassigns it, so callers only ever see 0, -3 or
        // -6.
        int state = -1;
        if(response == null){
            state = -3;
            return state;
        }
        // TextUtils.isEmpty covers a null code as well, so equals is never called on null; the
        // comparison is exact and case-sensitive.
        if(!TextUtils.isEmpty(response.code) && response.code.equals(BusLineResponse.CODE_SUCCESS)){
            /*
             * 判断对象是否为指定的类型
             */
            if(ReponseToBeSubmitTask.class.isInstance(response)){
                // The success code alone is not enough: a response that is not a
                // ReponseToBeSubmitTask instance gives -6 and keeps its desc unchanged.
                state = 0;
            }else{
                state = -6;
            }
        }else{
            // Mutates the response: an empty or null desc gets a default failure text, and a
            // non-empty desc is kept.
            if(TextUtils.isEmpty(response.desc)) response.desc = "读取数据失败";
            state = -6;
        }
        return state;
    }
    
    /**
     * 解析任务校验对象的数据
     * @param response
     * @return 0 - 成功
     */
    public static int praserToBeCheckTask(BaseResponse response) {
        // Same flow as the submit parser, but the expected type is ReponseToBeCheckTask: null
        // gives -3, the success code on that type gives 0, and anything else gives -6.
        int state = -1;
        if(response == null){
            state = -3;
            return state;
        }
        if(!TextUtils.isEmpty(response.code) && response.code.equals(BusLineResponse.CODE_SUCCESS)){
            /*
             * 判断对象是否为指定的类型
             */
            if(ReponseToBeCheckTask.class.isInstance(response)){
                state = 0;
            }else{
                state = -6;
            }
        }else{
            // Only the wrong-code path fills desc; the success-code, wrong-type path above leaves
            // desc as it was.
            if(TextUtils.isEmpty(response.desc)) response.desc = "读取数据失败";
            state = -6;
        }
        return state;
    }
}
