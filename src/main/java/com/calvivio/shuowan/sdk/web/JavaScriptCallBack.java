/*
 * Methods the page calls on the "client" object: navigation, gift results, opening links,
 * downloads and logout.
 */
package com.calvivio.shuowan.sdk.web;

/**
 * 网页通过 "client" 调用的客户端接口
 */
public interface JavaScriptCallBack {

	void back();

	void close();

	void getGift(boolean closeAfter, String gift);

	void openUrl(String url);

	void download(String url, String multiUrl);

	void onLogout();

	void fastDownload(String url, String[] info);
}
