/*
 * Carries the SDK setup values. cpid and gameid are fixed at init, while the upload host and puid
 * are set afterward.
 */
package com.seldaria.jmdata.config;

/**
 * SDK初始化配置
 */
public class JMConfiguration {
	/**
	 * The fields are package-private so GlobalSettingImpl, in the same package, reads them
	 * directly; unset ones stay null.
	 */
	String cpid;
	String gameid;
	String analyticsUploadHost;
	String puid;

	private JMConfiguration(String cpid, String gameid) {
		this.cpid = cpid;
		this.gameid = gameid;
	}

	public static JMConfiguration init(String cpid, String gameid) {
		return new JMConfiguration(cpid, gameid);
	}

	/** 统计上传地址，以"/"结尾 */
	public void setAnalyticsUploadHost(String host) {
		this.analyticsUploadHost = host;
	}

	public void setPUID(String puid) {
		this.puid = puid;
	}
}
