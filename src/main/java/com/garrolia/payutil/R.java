package com.garrolia.payutil;

/**
 * 这只是声明，请务必在app的string.xml（或strings.xml）中定义以下常量的值
 */
public final class R {
	public static final class string {
		/**
		 * 支付宝partner
		 */
		public final static int alipay_partner = 2131165223,
			/**
			 * 支付宝rsa_private
			 */
			alipay_rsa_private = 2131165224,
			/**
			 * 支付宝seller
			 */
			alipay_seller = 2131165225,
			/**
			 * 应用名称
			 */
			app_name = 2131165226,
			/**
			 * 微信app_id
			 */
			wechat_pay_app_id = 2131165337,
			/**
			 * 微信mch_id
			 */
			wechat_pay_mch_id = 2131165339,
			/**
			 * 微信api_key
			 */
			wechat_pay_api_key = 2131165336,
			/**
			 * 如未安装微信提示语
			 */
			wechat_pay_not_installed = 2131165340,
			/**
			 * 请求失败提示语
			 */
			wechat_pay_request_failed = 2131165341;
	}
	
	public static final class layout{
		public final static int show_sign_layout = 2130903198;
	}
}
