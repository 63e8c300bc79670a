package com.garrolia.payutil;

/**
 * 支付结果
 */
public enum PayStatus {
	ok			/* 支付成功 */
	,waiting	/* 支付结果待确认 */
	,failed		/* 支付失败 */
	,dataError;	/* 数据错误 */
}
