package com.autonavi.paipai.common.enums;

/**
 * <ul>
 * <li>数据加载提示方式(对话框/Toast)</li>
 * </ul>
 */
public enum AlertType {
    /**
     * 正常(界面上没有弹框、提示)
     */
    Normal,
    /**
     * 对话框方式
     */
    Dialog,
    /**
     * Toast方式
     */
    Toast
}
