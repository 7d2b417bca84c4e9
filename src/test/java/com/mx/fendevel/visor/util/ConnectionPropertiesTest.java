/*
 * Checks that ConnectionProperties reads its properties file and yields an empty string for an
 * unknown key.
 */
package com.mx.fendevel.visor.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ConnectionPropertiesTest {

	@Test
	public void getMessageLeeElArchivoYDaVacioSinLaClave() {
		ConnectionProperties prop = new ConnectionProperties();
		// The configured port must be all digits, because EnvioCorreoTest parses it as an int.
		assertTrue(prop.getMessage(ConnectionProperties.MAIL_PUERTO).matches("[0-9]+"));
		assertEquals("", prop.getMessage("NO_EXISTE"));
	}
}
