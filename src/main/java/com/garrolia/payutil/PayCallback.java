/*
 * Single-method callback through which the pay helpers report a PayStatus.
 */
package com.garrolia.payutil;

/**
 * 支付回调函数
 * 
 */
public interface PayCallback {
	
	public void callback(PayStatus status);
	
}
