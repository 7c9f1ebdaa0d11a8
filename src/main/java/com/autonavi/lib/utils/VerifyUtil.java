/*
 * Validates phone numbers, ID numbers and email addresses by regex, and the ID check also
 * recomputes the check character; null or empty input gives false.
 */
package com.autonavi.lib.utils;

import java.util.regex.Pattern;

public class VerifyUtil {

	/**
	 * 验证手机号，国内校验规则
	 */
	public static boolean verifyTel(String tel) {
		if (tel == null || tel.equals("")) {
			return false;
		} else {
			return Pattern.compile("^(1[358]\\d{9})|(14[57]\\d{8})$").matcher(tel).matches();
		}
	}

	/**
	 * 验证国内二代身份证
	 */
	public static boolean verifyID(String id) {
		if (id != null && !id.equals("")) {
			if (!Pattern.compile("^\\d{17}[0-9X]$").matcher(id).matches()) {
				return false;
			}

			// 加权因子表
			int[] wi = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
			// 校验位对应表
			char[] ca = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };
			int sum = 0;
			
			// Once the regex has allowed 18 characters, the first 17 digits are each multiplied by
			// their weight and summed. A sum of 189 gives 189 % 11 = 2, so the last character must
			// be ca[2], 'X'.
			for (int i = 0; i < id.length() - 1; i++) {
				sum += Integer.parseInt(new StringBuilder(String.valueOf(id
						.charAt(i))).toString()) * wi[i];
			}
			// 当前校验码
			char code = ca[sum % 11];
			if (code == id.charAt(17)) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * 验证邮箱
	 */
	public static boolean verifyEmail(String email) {
		if (email == null || email.equals("")) {
			return false;
		}

		Pattern p = Pattern.compile("^\\w{1}[-a-zA-Z0-9_.]*@[a-z]+\\.[a-z]+$");
		return p.matcher(email).matches();
	}
}
