/*
 * Mutable description of a network request: method type, URL, string parameters, file parameters
 * and a download flag. Parameters are routed by their runtime type. Adding any File switches the
 * request type to MULTIPART.
 */
package com.autonavi.gxdlib.anynetwork;

import android.os.Build;
import android.util.ArrayMap;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The type defaults to 0, which is Method.GET.
 */
public class AnyRequest {
    /**
     * 请求方式
     */
    private int requestType;
    private String url;
    private boolean fileDownloadType = false;
    private Map<String, String> paramMap;
    private Map<String, File> fileMap;

    public AnyRequest() {
        // ArrayMap is used on API 19 and above, and HashMap below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            paramMap = new ArrayMap<>();
            fileMap = new ArrayMap<>();
        } else {
            paramMap = new HashMap<>();
            fileMap = new HashMap<>();
        }
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void addParam(String key, Object obj) {
        if (obj instanceof String) {
            paramMap.put(key, (String) obj);
        } else if (obj instanceof File) {
            fileMap.put(key, (File) obj);
            // This overrides any earlier setRequestType; a later setRequestType call can still
            // change it back.
            requestType = Method.MULTIPART;
        } else if (obj != null) {
            throw new IllegalArgumentException("unsupport type : "
                    + obj.getClass());
        }
    }

    public Map<String, String> getParamMap() {
        // Returns the live map, so changes made by the caller affect this request.
        return paramMap;
    }

    public Map<String, File> getFileMap() {
        return fileMap;
    }

    @SuppressWarnings("rawtypes")
    public void addParams(Map paramMaps) {
        for (Object obj : paramMaps.keySet()) {
            // Every key is cast to String, so a map with other key types throws
            // ClassCastException. Each value goes through addParam's type routing.
            addParam((String) obj, paramMaps.get(obj));
        }
    }

    public int getRequestType() {
        return requestType;
    }

    public boolean isFileDownloadType() {
        return fileDownloadType;
    }

    public void setFileDownloadType(boolean fileDownloadType) {
        this.fileDownloadType = fileDownloadType;
    }

    public String getUrl() {
        return url;
    }

    public interface Method {
        int GET = 0;
        int POST = 1;
        int MULTIPART = 2;
    }
}
