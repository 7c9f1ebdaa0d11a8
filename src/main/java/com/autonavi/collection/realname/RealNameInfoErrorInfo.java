/*
 * Holds one error message per field; a null field means that field passed the check.
 */
package com.autonavi.collection.realname;

/**
 * 实名认证提交时 RealNameInfoView 判错的结果
 */
public class RealNameInfoErrorInfo {
  public String name;

  public String identifier;
}
