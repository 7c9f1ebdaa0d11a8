/*
 * Converts request data to and from its transport form. A map or JSON string is passed through
 * Cryptor.RC4Crypt and then Base64-encoded. Decoding runs the same two steps in reverse order,
 * using the same RC4Crypt call.
 */
package com.autonavi.paipai.common.utils;

import com.autonavi.lib.security.Cryptor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class Encrypt {
	private static final String TAG = "Encrypt_req";

	/**
	 * 这里添加Map传来的JSON字符串加密
	 * 流程是：先用RC4进行加密，再进行Base64编码
	 */
	public static String endcodeMapData(Map<String, String> params) {
		// The map is written out as one JSON object string before it is encrypted.
		JSONObject object = new JSONObject(params);
		String paramsJson = object.toString();
		byte[] doSign = Cryptor.RC4Crypt(paramsJson.getBytes());
		doSign = Base64.encode(doSign);
		return new String(doSign);
	}

	/**
	 * 这里添加JSON字符串加密
	 * 流程是：先用RC4进行加密，再进行Base64编码
	 */
	public static String endcodeJsonData(String paramsJson) {
		// ******下面为对请求参数加密
		byte[] doSign = Base64.encode(Cryptor.RC4Crypt(paramsJson.getBytes()));
		return new String(doSign);
	}

	/**
	 * 这里是对JSON字符串解密的 流程是：先将参数进行Base64解密，在用RC4进行解密
	 */
	public static String decodeJsonData(String paramsJson) {

		// Base64 is undone first because encoding applied it last.
		byte[] encryString = Base64.decode(paramsJson.getBytes());
		byte[] doSign = Cryptor.RC4Crypt(encryString);
		return new String(doSign);
	}

	public static void testDecodeJsonData() {
		String paramsJson = "";
		paramsJson = decodeJsonData(paramsJson);
		System.out.println(paramsJson);

	}

	public static void testTime() {
		Date d = new Date(1477152000392L);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		System.out.println(sdf.format(d));

	}

}
