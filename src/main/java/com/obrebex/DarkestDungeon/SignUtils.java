/*
 * Splits an ampersand-separated string into a map holding only the transdata, signtype and sign
 * values, each taken after the first "=".
 */
package com.obrebex.DarkestDungeon;

import java.util.HashMap;
import java.util.Map;

/**
 * 计费接口返回数据解析示例
 * 
 */
public class SignUtils {

	private static String sign;
	private static String transdata;
	private static String signtype;

	/**
	 * 获取支付计费回调参数的各个字段
	 * 
	 * @param str
	 *            需解析的数据
	 * @return 参数的各个字段
	 */
	public static Map<String, String> getParmters(String str) {
		transdata = "transdata";
		sign = "sign";
		signtype = "signtype";
		Map<String, String> params = new HashMap<String, String>();
		String[] arr = str.split("&");
		for (String temp : arr) {
			if (temp.startsWith(transdata)) {
				params.put(transdata,
						temp.substring(temp.indexOf("=") + 1, temp.length()));
			} else if (temp.startsWith(signtype)) {
				params.put(signtype,
						temp.substring(temp.indexOf("=") + 1, temp.length()));
			} else if (temp.startsWith(sign)) {
				params.put(sign,
						temp.substring(temp.indexOf("=") + 1, temp.length()));
			}
		}
		return params;
	}
}
