package com.autonavi.paipai.common.network;

/**
 * 表示服务器返回错误的异常
 */
public class ServerErrorException extends Throwable {
}
