/*
 * Serializable version info from the server, read by AutoUpdate: verCode is compared with the
 * installed versionName, ifUpdate decides whether the dialog can be dismissed and url is where the
 * package is downloaded from.
 */
package com.minelin.cfb.update;

import java.io.Serializable;

/**
 * 服务器返回的最新版本信息（GetVersion）
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 最新版本号，与应用的versionName比较 */
	private String verCode;
	/** "1"为强制更新 */
	private String ifUpdate;
	/** 安装包下载地址 */
	private String url;

	public String getVerCode() {
		return verCode;
	}

	public void setVerCode(String verCode) {
		this.verCode = verCode;
	}

	public String getIfUpdate() {
		return ifUpdate;
	}

	public void setIfUpdate(String ifUpdate) {
		this.ifUpdate = ifUpdate;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
