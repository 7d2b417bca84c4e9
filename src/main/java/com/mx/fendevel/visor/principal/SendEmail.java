/*
 * Program entry point whose main builds one EnvioCorreo and one generaEmail and then ends, without
 * using args or calling anything on either object.
 */
package com.mx.fendevel.visor.principal;

import com.mx.fendevel.visor.email.EnvioCorreo;
import com.mx.fendevel.visor.email.generaEmail;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

public class SendEmail {
	public static void main(String[] args) throws GeneralSecurityException, MessagingException, AddressException, IOException{
		EnvioCorreo email = new EnvioCorreo();
		generaEmail correo = new generaEmail();
		
	}
}
