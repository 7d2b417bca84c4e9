/*
 * Runs EnvioCorreo against a GreenMail SMTP server that is started once for the class with the
 * port, account and password read from ConnectionProperties, so the configured host must reach
 * this local server. Each test starts with empty mailboxes. It sends through enviarCorreo, the
 * message builders or the static send helpers, then checks delivery per address with mensajesEn
 * and inspects the received MIME content. Failure cases check both the false result and that the
 * received count did not change.
 */
package com.mx.fendevel.visor.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.mx.fendevel.visor.util.ConnectionProperties;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class EnvioCorreoTest {

    /**
     * Read once when the class loads, so the server and the test sessions agree on host, port and
     * account.
     */
    private static final ConnectionProperties PROP = new ConnectionProperties();
    private static final String EMAIL = PROP.getMessage(ConnectionProperties.MAIL_EMAIL);
    private static final String PASSWORD = PROP.getMessage(ConnectionProperties.MAIL_PASSWORD);
    private static final String HOST = PROP.getMessage(ConnectionProperties.SERVIDOR_CORREO_SALIENTE_SMTP);
    private static final String PUERTO = PROP.getMessage(ConnectionProperties.MAIL_PUERTO);

    private static GreenMail greenMail;
    private static EnvioCorreo envio;

    @BeforeAll
    public static void iniciaServidor() throws Exception {
        // Integer.parseInt throws here if MAIL_PUERTO is empty or not a number, and that fails the
        // whole class.
        greenMail = new GreenMail(new ServerSetup(Integer.parseInt(PUERTO), null, ServerSetup.PROTOCOL_SMTP));
        // Registers EMAIL as both the address and the login, with PASSWORD. A session that logs in
        // with another password is refused, and the wrong-password test depends on that.
        greenMail.setUser(EMAIL, EMAIL, PASSWORD);
        greenMail.start();
        envio = new EnvioCorreo();
    }

    @AfterAll
    public static void detieneServidor() {
        greenMail.stop();
    }

    @BeforeEach
    public void vaciaBuzones() throws Exception {
        // Clears mail left by earlier tests, so the counts from getReceivedMessages and mensajesEn
        // refer to this test alone.
        greenMail.purgeEmailFromAllMailboxes();
    }

    private static int mensajesEn(String email) throws Exception {
        GreenMailUser user = greenMail.getUserManager().getUserByEmail(email);
        // An address that never received mail has no GreenMail user, so it counts as 0 instead of
        // failing on null.
        return user == null ? 0 : greenMail.getManagers().getImapHostManager().getInbox(user).getMessageCount();
    }

    /**
     * The img src's cid must name the Content-ID of the inline image part.
     */
    private static String htmlConLogo(Message m) throws Exception {
        // Expects the HTML as part 0 and the logo as part 1 of a multipart body.
        MimeMultipart content = (MimeMultipart) m.getContent();
        String html = (String) content.getBodyPart(0).getContent();
        MimeBodyPart logo = (MimeBodyPart) content.getBodyPart(1);
        // Takes the text between cid: and the next double quote. For src="cid:abc@visor" this
        // gives abc@visor, and the part's Content-ID header carries it in angle brackets, as
        // <abc@visor>.
        String cid = html.substring(html.indexOf("cid:") + 4, html.indexOf('"', html.indexOf("cid:")));
        assertEquals("<" + cid + ">", logo.getContentID());
        assertEquals("inline", logo.getDisposition());
        return html;
    }

    @Test
    public void enviarCorreoLlegaATodosLosDestinatariosConElLogoEnLinea() throws Exception {
        // As on a container's thread: the thread keeps its own context class loader afterwards.
        ClassLoader anterior = Thread.currentThread().getContextClassLoader();
        // An empty loader whose parent is the current one, used only so that its identity can be
        // checked after the call.
        ClassLoader contenedor = new URLClassLoader(new URL[0], anterior);
        Thread.currentThread().setContextClassLoader(contenedor);
        try {
            assertTrue(envio.enviarCorreo(GeneraEmailTest.notificacion("3")));
            // enviarCorreo must leave the thread's context class loader as it found it.
            assertSame(contenedor, Thread.currentThread().getContextClassLoader());
        } finally {
            // Restored in finally so that a failed assertion does not leave this loader on the
            // thread for later tests.
            Thread.currentThread().setContextClassLoader(anterior);
        }
        // Three deliveries, two from the addresses in destinatario and one from cc, waiting up to
        // five seconds.
        assertTrue(greenMail.waitForIncomingEmail(5000, 3));
        assertEquals(1, mensajesEn("ana@localhost"));
        assertEquals(1, mensajesEn("luis@localhost"));
        assertEquals(1, mensajesEn("supervision@localhost"));
        MimeMessage m = greenMail.getReceivedMessages()[0];
        // The subject keeps its accented letters as they are; only the HTML body turns them into
        // entities.
        assertEquals("Notificación de búsqueda", m.getSubject());
        String html = htmlConLogo(m);
        assertTrue(html.contains("Notificaci&oacute;n de b&uacute;squeda"));
        // The XML parser decodes &lt;b&gt; &amp; to <b> &, and the body escapes them back exactly
        // once, so the client name shows as text and not as markup.
        assertTrue(html.contains("<td>Jos&eacute; &lt;b&gt; &amp; C&iacute;a</td>"));
        assertTrue(html.contains("<td>Mar&iacute;a</td>"));
    }

    @Test
    public void enviarCorreoDevuelveFalseConXmlMalFormadoOSinTipo() throws Exception {
        // XML cut off before its closing tags.
        assertFalse(envio.enviarCorreo("<notificacion><destinatario>ana@localhost"));
        assertFalse(envio.enviarCorreo(GeneraEmailTest.notificacion(null)));
        // Checked at once, because neither call returned true and nothing should have been sent.
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void enviarCorreoConLaCuentaDelLlamadorYFalseConContrasenaErronea() throws Exception {
        // Account, password, host and port are passed in; tipo 2 still reaches all three
        // addresses.
        assertTrue(new EnvioCorreo(EMAIL, PASSWORD, HOST, PUERTO).enviarCorreo(GeneraEmailTest.notificacion("2")));
        assertEquals(3, greenMail.getReceivedMessages().length);
        // Same account with a wrong password: the login fails, the method returns false and the
        // count stays at 3.
        assertFalse(new EnvioCorreo(EMAIL, "otra", HOST, PUERTO).enviarCorreo(GeneraEmailTest.notificacion("2")));
        assertEquals(3, greenMail.getReceivedMessages().length);
    }

    @Test
    public void mensajesArmados() throws Exception {
        // Building messages needs only a Session; nothing connects until a send.
        Session session = Session.getInstance(new Properties());
        Message simple = EnvioCorreo.buildSimpleMessage(session);
        assertEquals("Demo message", simple.getSubject());
        assertEquals("Hello there! This is simple demo message",
                ((MimeMultipart) simple.getContent()).getBodyPart(0).getContent());

        MimeMultipart adjunto = (MimeMultipart) EnvioCorreo.buildMessageWithAttachment(session).getContent();
        assertEquals(2, adjunto.getCount());
        assertEquals("m1.jpg", adjunto.getBodyPart(1).getFileName());

        // The third argument becomes the subject, and the body is the help-desk notice stamped
        // with today's date in dd/MM/yyyy.
        Message aviso = EnvioCorreo.buildMessageWithEmbeddedImageB(session, "Cliente", "Beneficiario", "Error", "", "");
        assertEquals("Error", aviso.getSubject());
        String html = htmlConLogo(aviso);
        assertTrue(html.contains("Help Desk"));
        assertTrue(html.contains("Fecha de B&uacute;squeda: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date()) + "."));
    }

    @Test
    public void addressAndSendMessageDejaElBccFueraDeLosEncabezados() throws Exception {
        // A session on the GreenMail port with no auth properties, using mail.smtp.from as the
        // envelope sender.
        Message m = EnvioCorreo.buildSimpleMessage(Session.getInstance(propiedades(PUERTO)));
        // An empty cc adds no Cc recipients, while the bcc address is still delivered.
        assertTrue(EnvioCorreo.addressAndSendMessage(m, "ana@localhost", "", "oculto@localhost"));
        // Two copies, one for ana as To and one for oculto as Bcc.
        assertTrue(greenMail.waitForIncomingEmail(5000, 2));
        assertEquals(1, mensajesEn("oculto@localhost"));
        for (MimeMessage recibido : greenMail.getReceivedMessages()) {
            // Bcc recipients get the mail, but no copy may show the header.
            assertNull(recibido.getHeader("Bcc"));
            assertNull(recibido.getHeader("Cc"));
        }
    }

    @Test
    public void addressAndSendMessageFalseSinServidorYExcepcionConDireccionInvalida() throws Exception {
        int libre;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the later connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            libre = s.getLocalPort();
        }
        Session session = Session.getInstance(propiedades(String.valueOf(libre)));
        // A refused connection yields false, and null cc and bcc are accepted.
        assertFalse(EnvioCorreo.addressAndSendMessage(EnvioCorreo.buildSimpleMessage(session), "ana@localhost", null, null));
        // An unclosed angle bracket makes address parsing throw AddressException, which propagates
        // instead of turning into false.
        assertThrows(AddressException.class, () -> EnvioCorreo.addressAndSendMessage(
                EnvioCorreo.buildSimpleMessage(session), "ana@localhost", "<luis@localhost", ""));
    }

    @Test
    public void sendMessageToAddressEntregaSoloAEsaDireccion() throws Exception {
        Message m = EnvioCorreo.buildSimpleMessage(Session.getInstance(propiedades(PUERTO)));
        // The To header names ana, but sendMessageToAddress must deliver only to the address it is
        // given.
        m.setRecipients(Message.RecipientType.TO, InternetAddress.parse("ana@localhost"));
        EnvioCorreo.sendMessageToAddress(m, "luis@localhost");
        assertTrue(greenMail.waitForIncomingEmail(5000, 1));
        assertEquals(1, mensajesEn("luis@localhost"));
        assertEquals(0, mensajesEn("ana@localhost"));
    }

    @Test
    public void convertVocalesCambiaSoloLasLetrasAcentuadas() {
        // Only the ten accented vowels and ñ/Ñ are replaced. ü, plain letters and an existing
        // entity such as &lt; pass through unchanged, so text that is already escaped is not
        // escaped twice.
        assertEquals("&aacute;&eacute;&iacute;&oacute;&uacute; &Aacute;&Eacute;&Iacute;&Oacute;&Uacute; &ntilde;&Ntilde; a&lt;ü",
                EnvioCorreo.ConvertVocales("áéíóú ÁÉÍÓÚ ñÑ a&lt;ü"));
    }

    /**
     * Sessions for the static send helpers use the configured host with the given port, so a free
     * port can be passed to provoke a connection failure.
     */
    private static Properties propiedades(String puerto) {
        Properties p = new Properties();
        p.put("mail.smtp.host", HOST);
        p.put("mail.smtp.port", puerto);
        p.put("mail.smtp.from", EMAIL);
        return p;
    }
}
