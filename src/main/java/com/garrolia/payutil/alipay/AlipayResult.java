/*
 * Keeps only the value inside resultStatus={...} from a semicolon-separated raw result; a null
 * input or a missing field leaves resultStatus null.
 */
package com.garrolia.payutil.alipay;

/**
 * PayTask的返回值：resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {
	/**9000成功，8000处理中，其它为失败*/
	public String resultStatus;

	public AlipayResult(String rawResult) {
		if (rawResult == null) return;
		for (String field : rawResult.split(";")) {
			if (field.startsWith("resultStatus={") && field.endsWith("}"))
				resultStatus = field.substring("resultStatus={".length(), field.length() - 1);
		}
	}
}
