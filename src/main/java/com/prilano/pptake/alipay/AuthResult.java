package com.prilano.pptake.alipay;

import java.util.Map;

/**
 * The answer of an authorization call: resultStatus, and a result string of key=value parts
 * joined by '&' that carries result_code and auth_code.
 */
public class AuthResult {
	private String resultStatus;
	private String resultCode;
	private String authCode;

	/** removeBrackets: take the surrounding {} and quotes off each value. */
	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		resultStatus = rawResult.get("resultStatus");
		for (String part : rawResult.get("result").split("&")) {
			// A part without '=' keeps its whole text. With removeBrackets, result_code="200"
			// gives 200.
			String value = part.substring(part.indexOf('=') + 1);
			if (removeBrackets) {
				// Only the leading and trailing runs of braces and quotes go; inner ones stay.
				value = value.replaceAll("^[{\"]+|[}\"]+$", "");
			}
			// Other keys are ignored; a repeated key keeps its last value.
			if (part.startsWith("result_code=")) {
				resultCode = value;
			} else if (part.startsWith("auth_code=")) {
				authCode = value;
			}
		}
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
}
