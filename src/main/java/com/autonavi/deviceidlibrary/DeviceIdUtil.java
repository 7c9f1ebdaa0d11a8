/*
 * Produces a device identifier from the Wi-Fi MAC address by checking an encrypted preference
 * value first, then an encrypted file on external storage, then the hardware. A valid address
 * found this way is encrypted through AESHelper and written back to both stores, so either store
 * can restore the other. Every candidate must pass validMac before it is used.
 */
package com.autonavi.deviceidlibrary;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceIdUtil {
	public static final int SDK_VERSION = Build.VERSION.SDK_INT;
	public static final String TJ54_GET_WIFI_MAC_ADDRESS_FAILURE = "TJ54_GET_WIFI_MAC_ADDRESS_FAILURE";
	
	/**
	 * Built once at class load; the file holds one line of encrypted text.
	 */
	private static final String MAC_LOCATION = FilePathUtil.getSDPath() + File.separator + ".system" + File.separator + "driver";

	public static String getDeviceId(Context context) {
		String mac = getMacFromPref(context);
		// Example: if preferences were cleared but the file is intact, the file's address is
		// returned and copied back into preferences. When no source gives a valid address, the
		// result can still be null or empty.
		if (!validMac(mac)) {
			// 读一下MAC_LOCATION
			mac = getMacFromFile();
			if (!validMac(mac)) {
				mac = tryGetMAC(context);
			}
			// 将mac加密后存入到pref以及文件中
			writeToPrefAndFile(mac, context);
		} else {
			// 重新写一遍到文件中
	        if (validMac(mac)) {
	            // Rewrites the file from the valid preference copy in case the file was deleted.
	            writeMacToFile(AESHelper.getInstance().compressAndEncrypt(mac));
	        }
	    }
		return mac;
	}

	public static String getMacFromFile() {
		String mac = null;
		File file = new File(MAC_LOCATION);
		if (file.exists()) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				// If decryption throws, mac keeps the raw line, and callers then check it with
				// validMac.
				mac = reader.readLine();
				// 读取到的MAC，有可能是错误的，如果错误就需要重新获取
				mac = AESHelper.getInstance().decryptAndDecompress(mac);
			} catch (Exception e) {
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return mac;
	}

	// 尝试获取mac
	private static String tryGetMAC(Context context) {
		String macString = null;
		if (SDK_VERSION >= Build.VERSION_CODES.M) {
			// Android 6.0 and later read wlan0 and lowercase the result; older versions use
			// WifiInfo's string as it is, and validMac accepts either case.
			macString = getWifiMacAddressToSDK23().toLowerCase();
		} else {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null && !TextUtils.isEmpty(info.getMacAddress())) {
				macString = info.getMacAddress();
			}
		}
		return macString;
	}

	// 将mac写入到pref文件和结构文件中
	public static void writeToPrefAndFile(String mac, Context context) {
		if (validMac(mac)) {
			// Encrypted once so both stores hold the same text.
			String encodeMac = AESHelper.getInstance().compressAndEncrypt(mac);
			SharedPreferencesUtil.putStringValue(context, "gdtj_deviceid_value_pref", encodeMac);
			writeMacToFile(encodeMac);
		}
	}

	// 将mac写入到MAC_LOCATION文件中
	public static void writeMacToFile(String mac) {
		File file = new File(MAC_LOCATION);
		if(!file.getParentFile().exists() || !file.getParentFile().isDirectory()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fileWrite = null;
		try {
			// Overwrites any earlier content; the argument is already encrypted, and failures are
			// dropped.
			fileWrite = new FileOutputStream(file);
			fileWrite.write(mac.getBytes());
		} catch (Exception e) {
		} finally {
			if (fileWrite != null) {
				try {
					fileWrite.close();
				} catch (IOException e) {
				}
			}
		}
	}

	// 专门针对6.0以后的版本特殊处理，获取wlan0后面的mac地址
	public static String getWifiMacAddressToSDK23() {
		try {
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;
				byte[] macBytes = nif.getHardwareAddress();
				if (macBytes == null) {
					return "";
				}
				StringBuilder res1 = new StringBuilder();
				for (byte b : macBytes) {
					// %02X adds 256 to a negative Byte, so bytes 0x0A and -1 give "0A:FF:" before
					// the last colon is removed.
					res1.append(String.format("%02X:", b));
				}
				if (res1.length() > 0) {
					res1.deleteCharAt(res1.length() - 1);
				}
				return res1.toString();
			}
		} catch (Exception ex) {
		}
		// Empty when no wlan0 interface exists, its address is null, or enumeration throws.
		return "";
	}

	// 从pref中读取mac地址
	public static String getMacFromPref(Context context) {
		String encodeMac = SharedPreferencesUtil.getStringValue(context, "gdtj_deviceid_value_pref");
		// An absent key comes back as "" and so returns null here.
		if (TextUtils.isEmpty(encodeMac))
			return null;
		String mac = "";
		try {
			// 读取到的MAC，有可能是错误的，如果错误就需要重新获取
			mac = AESHelper.getInstance().decryptAndDecompress(encodeMac);
			if (validMac(mac)) {
				return mac;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return null;
	}

	// 校验mac地址
	private static boolean validMac(String mac) {
		// The whole string must fit the pattern, e.g. "0a:1b:2c:3d:4e:5f" passes; null fails.
		return mac != null && mac.matches("([\\d|a-f|A-F]{2}:){5}[\\d|a-f|A-F]{2}");
	}

}
