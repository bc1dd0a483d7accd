/*
 * Turns a login string into connection settings. Text without a slash is a plain user name and
 * gets the production base URL and client id. Text of the form 'user/environment' takes its URL
 * and client id from the environment code. Every field starts as an empty string, so an
 * unrecognized environment leaves baseUrl and clientId empty.
 */
package com.privebex.android.truetarget.domain;

import java.util.Locale;

public class BuildSettings {
	private String userName = "";
	private String environment = "";
	private String baseUrl = "";
	private String clientId = "";
	
	private BuildSettings(){}
	
	/**
	 * Input must be non-null. Only the first two slash-separated parts are used, and 'bob/' leaves
	 * environment empty because split drops trailing empty strings. Branches are tried in order,
	 * so 'c16' gets the dev settings before the c-number rule can match it.
	 */
	public static BuildSettings getBuildSettings(String userNameAndSettings) {
		BuildSettings settings = new BuildSettings();
		
		if (userNameAndSettings.contains("/")) {
			String[] userAndSettings = userNameAndSettings.split("/");
			settings.userName = userAndSettings[0];
			if (userAndSettings.length > 1) {
				settings.environment = userAndSettings[1];
			}
			if (settings.environment.equalsIgnoreCase("dev") || settings.environment.equalsIgnoreCase("c16")) {
				settings.baseUrl = "https://dev.autoportal.example";
				settings.clientId = "YOUR_DEFAULT_CLIENT_ID";
			} else if (settings.environment.equalsIgnoreCase("cae")) {
				settings.baseUrl = "https://cae.autoportal.example";
				settings.clientId = "YOUR_CAE_CLIENT_ID";
			} else if (settings.environment.matches("c\\d+")) {
				int cloudNum = Integer.parseInt(settings.environment.substring(1));
				settings.baseUrl = String.format(Locale.ROOT, "https://cloud%d.autoportal.example", cloudNum);
				settings.clientId = "YOUR_DEFAULT_CLIENT_ID";

				// Pads a single digit, so 'c7' is stored as 'c07'. 'c007' keeps its text because
				// only two-character codes are rewritten.
				if (settings.environment.length() == 2) settings.environment = "c0"+cloudNum; //force 2 digit #s
			} else if (settings.environment.equalsIgnoreCase("saws")) {
				settings.baseUrl = "https://stage.autoportal.example";
				settings.clientId = "YOUR_DEFAULT_CLIENT_ID";
			} else if (settings.environment.equalsIgnoreCase("qae")) {
				settings.baseUrl = "https://qae.autoportal.example";
				settings.clientId = "YOUR_QAE_CLIENT_ID";
			} else if (settings.environment.equalsIgnoreCase("lv")) {
				settings.baseUrl = "http://172.16.103.5";
				settings.clientId = "YOUR_DEFAULT_CLIENT_ID";
			}
		} else {
			settings.baseUrl = "https://mobile.autoportal.example";
			settings.clientId = "YOUR_PRODUCTION_CLIENT_ID";
			settings.userName = userNameAndSettings;
		}
		
		return settings;
	}

	public String getUserName() {
		return userName;
	}

	public String getEnvironment() {
		return environment;
	}
	
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public String getClientId() {
		return clientId;
	}
}
