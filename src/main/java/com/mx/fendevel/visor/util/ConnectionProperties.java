/*
 * Loads key/value settings from the classpath resource properties/config.properties when an
 * instance is built, and returns them by key; the static fields hold the key names for mail
 * settings.
 */
package com.mx.fendevel.visor.util;

import java.io.IOException;
import java.io.InputStream;

public class ConnectionProperties {

	public ConnectionProperties() {
		try {
			try (InputStream in = getClass().getClassLoader().getResourceAsStream("properties/config.properties")) {
				properties.load(in);
			}
		} catch (IOException e) {
			// On a read failure the error is only printed, so lookups then return the empty-string
			// default.
			e.printStackTrace();
		}
	}
	
	public String getMessage(String key) {
		return properties.getProperty(key, "");
	}

	/**
	 * Instance field initializers run before the constructor body, so this is non-null when load
	 * is called.
	 */
	java.util.Properties properties = new java.util.Properties();
	
	
	public static String MAIL_EMAIL = "MAIL_EMAIL";
	public static String MAIL_PASSWORD = "MAIL_PASSWORD";
	public static String SERVIDOR_CORREO_SALIENTE_SMTP = "SERVIDOR_CORREO_SALIENTE_SMTP";
	public static String MAIL_PUERTO = "MAIL_PUERTO";
	
}
