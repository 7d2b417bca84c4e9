/*
 * Runs SendEmail.main with stdout captured and checks that it prints the logo path built under the
 * carbon.home system property.
 */
package com.mx.fendevel.visor.principal;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class SendEmailTest {

	@Test
	public void mainImprimeLaRutaDelLogo() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream salida = new ByteArrayOutputStream();
		// Autoflush is on, and the original stream is put back in finally.
		System.setOut(new PrintStream(salida, true));
		try {
			SendEmail.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// Built from carbon.home at test time, so it matches whatever value the JVM was started
		// with.
		assertTrue(salida.toString().contains("Ruta IMG" + System.getProperty("carbon.home")
				+ "/repository/deployment/server/jaggeryapps/bpmn-visor/images/m1.jpg"));
	}
}
