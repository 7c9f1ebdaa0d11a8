package com.autonavi.gxdlib.anynetwork;

public class AnyNetwork {

    /**
     * Every call delegates here. setService must be called first, or any request throws
     * NullPointerException.
     */
    private IAnyService service;

    public AnyNetwork() {
    }

    public void setService(IAnyService service) {
        this.service = service;
    }

    /**
     * 发起同步请求
     */
    public AnyResponse syncRequest(AnyRequest request) {
        return service.syncRequest(request);
    }

    /**
     * 发起异步请求
     *
     * @param request  请求类
     * @param callback 回调接口
     * @return 请求id
     */
    public AnyRequestId asyncRequest(AnyRequest request, IAnyAsyncCallback callback) {
        return service.asyncRequest(request, callback);
    }

    /**
     * 发起异步请求
     *
     * @param request          请求类
     * @param callback         回调接口
     * @param progressCallback 进度回调
     * @return 请求id
     */
    public AnyRequestId asyncRequest(AnyRequest request, String url, IAnyAsyncProgressCallback progressCallback, IAnyAsyncCallback callback) {
        // url and progressCallback are forwarded as given; the service decides how url relates to
        // request.getUrl().
        return service.asyncRequest(request, url, progressCallback, callback);
    }


    /**
     * 根据id取消异步请求
     */
    public boolean cancelRequest(AnyRequestId id) {
        // The service's result is returned unchanged.
        return service.cancelRequest(id);
    }
}
