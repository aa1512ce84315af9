package com.selvanix.core.http;

import java.net.Proxy;

/**
 * 免流量配置
 * 
 */
public class ProxyConfig {

	/** 基础地址 */
	public static final String HOST = "http://api.flow.example";
	/** APP_KEY */
	public static final String APP_KEY = "null";
	/** APP_SECRET */
	public static final String APP_SECRET = "null";
	/** url unikey */
	public static final String URL_UNIKEY = "/v1/uerNetInfo/genUnikey";
	/** url token */
	public static final String URL_TOKEN = "/v1/token/netInfoAuthToken";
	/** url phone number */
	public static final String URL_PHONE_NUMBER = "/v1/uerNetInfo/qryUserMobile";
	/** url subscribe */
	public static final String URL_SUBSCRIBE = "/v1/product/subProduct";
	/** url unsubscribe */
	public static final String URL_UN_SUBSCRIBE = "/v1/product/unSubProduct";
	/** url subscribed */
	public static final String URL_SUBSCRIBED = "/v1/product/qrySubedProducts";

	/** url send verify 获取登录验证码 */
	public static final String URL_LOGIN_VERIFY_CODE = "/v1/verifyCode/sendLoginCode";
	/** url get token by verify code */
	public static final String URL_VERIFY_TOKEN = "/v1/token/codeAuthToken";

	/** 是否开启免流量 */
	public static final String KEY_OPEN_SERVICE = "key_open_service";
	/** key 手机号 */
	public static final String KEY_PHONE_NUMBER = "key_phone_number";
	/** key 包月 */
	public static final String KEY_SUBSCRIBE_STATUS = "key_subscribe_STATUS";
	/** key 订阅时间 */
	public static final String KEY_SUBSCRIBE_TIME = "key_subscribe_time";
	/** key 解约 */
	public static final String KEY_UN_SUBSCRIBE_TIME = "key_un_subscribe_time";
	/** key id */
	public static final String KEY_SUBSCRIBE_PRODUCT_ID = "key_subscribe_product_id";
	/** key 价格 */
	public static final String KEY_SUBSCRIBE_PRODUCT_PRICE = "key_subscribe_product_price";
	/** key 产品名 */
	public static final String KEY_SUBSCRIBE_PRODUCT_NAME = "key_subscribe_product_name";
	/** 手机号是否注册 */
	public static final String KEY_PHONE_NUMBER_REG = "key_phone_number_reg";
	/** 免流token */
	public static final String KEY_FREE_FLOW_TOKEN = "key_free_flow_token";
	/** token 过期 */
	public static final String KEY_FREE_FLOW_TOKEN_EXPIRE = "key_free_flow_token_expire";

	/** 网络代理 host(通用的) */
	public static final String NET_PROXY_HOST = "proxy.flow.example";
	/** 网络代理 port(通用的) */
	public static final int NET_PROXY_PORT = 8080;

	/** wap 代理 host */
	public static final String WAP_PROXY_HOST = "10.123.254.46";
	/** wap端口 */
	public static final int WAP_PROXY_PORT = 8080;

	/** ctwap 接入点 */
	public static final String CTWAP = "ctwap";
	/** cmwap 接入点 */
	public static final String CMWAP = "cmwap";
	/** 3gwap 接入点 */
	public static final String WAP_3G = "3gwap";
	/** uniwap 接入点 */
	public static final String UNIWAP = "uniwap";

	/**
	 * 获取代理
	 */
	public static Proxy getProxy() {
		// Null means no proxy, and newTransport then connects directly. A non-null proxy applies
		// to every transport this package builds, including the one built for the token flow.
		return proxy;
	}

	/**
	 * 获取是否正在使用免流量
	 */
	public static boolean isFreeNow() {
		// Only when this is true and getProxy is non-null does each request carry basic
		// authentication with APP_KEY and APP_SECRET.
		return freeNow;
	}

	/** 是否正在使用免流量 */
	private static boolean freeNow = false;
	/** 代理 */
	private static Proxy proxy = null;

}
