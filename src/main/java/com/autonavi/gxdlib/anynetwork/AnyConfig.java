package com.autonavi.gxdlib.anynetwork;

/**
 * 网络配置的基类，具体的网络服务继承它给出自己的常量。
 */
public class AnyConfig {
}
