package com.garrolia.alipay;

public final class R {
	
}
