/*
 * Google Play prefixes for market: search and details URIs and a web details URL, plus the store
 * app package. A package name is appended to a prefix.
 */
package com.cs.dynamictheme.constants;

public interface MarketConstant {

	/** 打开google play的scheme协议 */
	public static final String BY_PKGNAME = "market://search?q=pname:";

	/** 应用详情页面 */
	public static final String APP_DETAIL = "market://details?id=";

	public static final String PACKAGE = "com.android.vending";
	
	
    public static final String BROWSER_APP_DETAIL = "https://play.google.com/store/apps/details?id=";
}
