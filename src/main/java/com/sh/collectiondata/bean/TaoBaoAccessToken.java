/*
 * Holds an access token with its refresh token, token type, user id and nick, open_uid, and
 * lifetimes and expiry times for the access, refresh, r1, r2, w1 and w2 tokens. Lifetimes are ints
 * and expiry times are longs; nothing here computes one from the other.
 */
package com.sh.collectiondata.bean;

public class TaoBaoAccessToken {
	public String access_token;
	/**
	 * access_token的失效时间
	 */
	public long expire_time;
	public String refresh_token;
	public String token_type;
	/**
	 * 淘宝ID
	 */
	public String taobao_user_id;
	/**
	 * 淘宝昵称
	 */
	public String taobao_user_nick;
	/**
	 * access_token的有效期
	 */
	public int expires_in;
	public String open_uid;
	/**
	 * refresh_token的有效期
	 */
	public int re_expires_in;
	/**
	 * refresh_token的失效时间
	 */
	public long refresh_token_valid_time;
	/**
	 * r1_access_token的有效期
	 */
	public int r1_expires_in;
	/**
	 * r1_access_token的失效时间
	 */
	public long r1_valid;
	/**
	 * r2_access_token的有效期
	 */
	public int r2_expires_in;
	/**
	 * r2_access_token的失效时间
	 */
	public long r2_valid;
	/**
	 * w1_access_token的有效期
	 */
	public int w1_expires_in;
	/**
	 * w1_access_token的失效时间
	 */
	public long w1_valid;
	/**
	 * w2_access_token的有效期
	 */
	public int w2_expires_in;
	/**
	 * w2_access_token的失效时间
	 */
	public long w2_valid;
}
