/*
 * Pins several PublicUtil helpers with plain inputs: the mobile-number rule, distance in metres,
 * remark JSON parsing and the network-type string. A plain Application is enough. The connectivity
 * case swaps the active network through Robolectric's ConnectivityManager shadow.
 */
package com.autonavi.paipai.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.HashMap;
import java.util.List;

/** Rules of PublicUtil that the account, map and upload screens rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PublicUtilTest {

    @Test
    public void mobileNumberIsElevenDigitsStartingWithOne() {
        // Only 11 digits with a leading 1 pass. The rejected cases cover 10 and 12 digits, another
        // first digit, a letter and a leading space. Null must return false rather than throw.
        assertTrue(PublicUtil.isMobileNO("13800138000"));
        assertTrue(PublicUtil.isMobileNO("19912345678"));
        assertFalse(PublicUtil.isMobileNO("1380013800"));
        assertFalse(PublicUtil.isMobileNO("138001380001"));
        assertFalse(PublicUtil.isMobileNO("23800138000"));
        assertFalse(PublicUtil.isMobileNO("1380013800a"));
        assertFalse(PublicUtil.isMobileNO(" 13800138000"));
        assertFalse(PublicUtil.isMobileNO(null));
    }

    @Test
    public void distanceIsInMetresWithLongitudeFirst() {
        assertEquals(0, PublicUtil.getDistance(116.4, 39.9, 116.4, 39.9), 1e-6);
        // One degree along a meridian, and one degree of longitude on the equator and at 60°N.
        assertEquals(111319.5, PublicUtil.getDistance(116.0, 39.0, 116.0, 40.0), 1.0);
        assertEquals(111319.5, PublicUtil.getDistance(120.0, 0.0, 121.0, 0.0), 1.0);
        // cos 60° = 0.5 halves the degree to 55659.7 m. With latitude read first, the same call
        // would be a one-degree step along a meridian, 111319.5 m, so this row fixes the argument
        // order.
        assertEquals(55659.7, PublicUtil.getDistance(120.0, 60.0, 121.0, 60.0), 1.0);
    }

    @Test
    public void remarkJsonBecomesNestedHashMaps() {
        HashMap<String, Object> map = PublicUtil.parserToMap(
                "{\"line\":\"1号线\",\"peak\":{\"am\":\"07:00\"},\"depart\":[\"a\",\"b\"],\"x\":null}");
        // Nested objects come back as HashMap and arrays as List, and a JSON null stays as a
        // present key.
        assertEquals("1号线", map.get("line"));
        assertEquals("07:00", ((HashMap<?, ?>) map.get("peak")).get("am"));
        assertEquals(2, ((List<?>) map.get("depart")).size());
        assertTrue(map.containsKey("x"));
        // Empty and malformed input both give an empty map instead of an exception.
        assertTrue(PublicUtil.parserToMap("").isEmpty());
        assertTrue(PublicUtil.parserToMap("not json").isEmpty());
    }

    @Test
    public void networkInfoEndsWithOneOnlyOnWifi() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only the last character is asserted: 1 on Wi-Fi, and on mobile any other ending with a
        // non-empty string.
        assertTrue(PublicUtil.checkNetworkInfo(context).endsWith("1"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        String mobile = PublicUtil.checkNetworkInfo(context);
        assertFalse(mobile.isEmpty());
        assertFalse(mobile.endsWith("1"));

        // With no active network the string is empty and isNetworkConnected is false.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("", PublicUtil.checkNetworkInfo(context));
        assertFalse(PublicUtil.isNetworkConnected(context));
    }
}
