package com.prilano.pptake.alipay;

import java.util.Map;

/**
 * The answer of an authorization call: resultStatus and memo as for a payment, and a result
 * string of key=value parts joined by '&' that carries result_code and auth_code.
 */
public class AuthResult {
	private String resultStatus;
	private String result;
	private String memo;
	private String resultCode;
	private String authCode;

	/**
	 * @param removeBrackets when true, surrounding {} and quotes are taken off each value
	 */
	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
		memo = rawResult.get("memo");
		if (result == null) {
			return;
		}
		for (String part : result.split("&")) {
			int eq = part.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String key = part.substring(0, eq).trim();
			String value = part.substring(eq + 1);
			if (removeBrackets) {
				value = removeBrackets(value);
			}
			if (key.equals("result_code")) {
				resultCode = value;
			} else if (key.equals("auth_code")) {
				authCode = value;
			}
		}
	}

	private String removeBrackets(String value) {
		String str = value.trim();
		if (str.startsWith("{") && str.endsWith("}") && str.length() >= 2) {
			str = str.substring(1, str.length() - 1);
		}
		if (str.startsWith("\"") && str.endsWith("\"") && str.length() >= 2) {
			str = str.substring(1, str.length() - 1);
		}
		return str;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getAuthCode() {
		return authCode;
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
