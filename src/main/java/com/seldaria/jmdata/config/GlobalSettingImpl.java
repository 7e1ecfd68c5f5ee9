/*
 * Singleton holding the JMConfiguration given to inject; every getter reads it, so inject must run
 * first.
 */
package com.seldaria.jmdata.config;

import android.content.Context;

import com.seldaria.jmdata.DebugInfoUtil;
import com.seldaria.jmdata.WitchsHttpHeaderManager;

/**
 * 全局配置，保存初始化时传入的配置
 */
public class GlobalSettingImpl {
	private static final GlobalSettingImpl instance = new GlobalSettingImpl();
	// 设置后覆盖配置中的上传地址（本地调试服务器）
	private static final String PROP_UPLOAD_HOST = "jmdata.upload.host";

	private JMConfiguration configuration;

	private GlobalSettingImpl() {
	}

	public static GlobalSettingImpl getInstance() {
		return instance;
	}

	public void inject(Context context, JMConfiguration configuration) {
		this.configuration = configuration;
		// inject also initializes the header manager and debug info with the same context.
		WitchsHttpHeaderManager.instance.init(context);
		DebugInfoUtil.init(context);
	}

	public String getCpid() {
		return configuration.cpid;
	}

	public String getGameid() {
		return configuration.gameid;
	}

	public String getPuid() {
		return configuration.puid;
	}

	public String getUploadHost() {
		// When this system property is set, it wins over the configured host.
		String host = System.getProperty(PROP_UPLOAD_HOST);
		if (host != null) {
			return host;
		}
		return configuration.analyticsUploadHost;
	}

	public boolean isFingerInfoEncrypt() {
		// Always true, whatever the configuration.
		return true;
	}
}
