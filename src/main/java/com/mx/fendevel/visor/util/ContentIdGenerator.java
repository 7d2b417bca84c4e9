package com.mx.fendevel.visor.util;

import java.util.UUID;

public class ContentIdGenerator {

	/**
	 * A new id at each call, with the id@domain form of a Content-ID. It holds no characters
	 * that need escaping, so it serves both inside <...> and after "cid:" in an img src.
	 */
	public static String getContentId() {
		return UUID.randomUUID().toString() + "@visor";
	}
}
