/*
 * Validates a real name and an identity number, setting a message on each failing field and
 * leaving valid fields null.
 */
package com.autonavi.collection.realname;

import android.text.TextUtils;

public class RealNameInfoPresenter {
  public RealNameInfoErrorInfo check(String name, String identifier) {
    RealNameInfoErrorInfo result = new RealNameInfoErrorInfo();
    if (TextUtils.isEmpty(name)) {
      result.name = "请输入您的真实姓名";
      return result;
    } else if (TextUtils.isEmpty(identifier)) {
      result.identifier = "请输入您的真实身份证号";
      return result;
    } else {
      // A name that is too short does not return early, so name "A" with a 16-character number
      // yields both errors.
      if (name.length() < 2) {
        result.name = "请输入您的真实姓名";
      }
      if (identifier.length() != 15 && identifier.length() != 18) {
        result.identifier = "请输入正确的身份证号";
        return result;
      } else {
        // Every character except the last must be a digit, and the last may also be x or X, so 17
        // digits followed by X passes.
        if (!TextUtils.isDigitsOnly(identifier.substring(0, identifier.length() - 1))) {
          result.identifier = "请输入正确的身份证号";
        }
        if (!isCharValid(identifier.charAt(identifier.length() - 1))) {
          result.identifier = "请输入正确的身份证号";
        }
      }
    }
    return result;
  }

  private boolean isCharValid(char c) {
    return c == 'x' || c == 'X' || (c >= '0' && c <= '9');
  }
}
