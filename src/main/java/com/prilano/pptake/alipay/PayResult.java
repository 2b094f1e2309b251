package com.prilano.pptake.alipay;

import java.util.Map;

/**
 * The answer of PayTask.payV2: resultStatus ("9000" paid) and result (what the server must verify).
 */
public class PayResult {
	private String resultStatus;
	private String result;

	/**
	 * A missing key leaves its field null.
	 */
	public PayResult(Map<String, String> rawResult) {
		resultStatus = rawResult.get("resultStatus");
		result = rawResult.get("result");
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
