/*
 * Sends HTML notification mail over authenticated SMTP with STARTTLS. A constructor builds a
 * JavaMail Session, either from explicit arguments or from ConnectionProperties. The constructor
 * also sets the static image path that each image-bearing builder attaches. enviarCorreo takes an
 * XML request and reads the subject and recipients from it. buildMessageWithEmbeddedImage then
 * renders the body through generaEmail and ConvertVocales and inlines the image by content id, and
 * addressAndSendMessage sends the message and reports success as a boolean. The other static
 * builders and sendMessageToAddress are standalone variants that rely on a session and on the same
 * image path.
 */
package com.mx.fendevel.visor.email;

import com.mx.fendevel.visor.util.ConnectionProperties;
import com.mx.fendevel.visor.util.ContentIdGenerator;
import com.sun.mail.smtp.SMTPMessage;

import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class EnvioCorreo {

    public static final String DEFAULT_ENCODING = "UTF-8";

    private String username;
    private String password;
    private String host;
    private String starttls;
    private String port;
    /**
     * Built by a constructor with both the SMTP properties and the authenticator; enviarCorreo
     * sends every message through it.
     */
    private Session session;
    /**
     * Static, so each constructor call overwrites it for all instances, and the static builders
     * read it from here. If no constructor has run yet, it is null and attachFile fails.
     */
    private static String fileProp;

    /**
     * Any exception during setup is only logged by ManageException, so a failed setup leaves the
     * instance with a null session instead of throwing.
     */
    public EnvioCorreo(String username, String password, String host, String port) throws GeneralSecurityException {
        final Properties mailProps = new Properties();

        try {
            this.username = username;
            this.password = password;
            this.host = host;
            this.port = port;
            this.starttls = "true";

            // If carbon.home is unset, getProperty returns null and the concatenation produces a
            // path that begins with the text "null".
            String CARBON_HOME = System.getProperty("carbon.home");
            fileProp=CARBON_HOME+
                    	"/repository/deployment/server/jaggeryapps/bpmn-visor/images/m1.jpg";
            System.out.println("Carbon HOme"+CARBON_HOME);
            System.out.println("Ruta IMG"+fileProp);
            mailProps.put("mail.smtp.transport.protocol", "smtp");
            mailProps.put("mail.smtp.host", host);
            mailProps.put("mail.smtp.from", username);
            mailProps.put("mail.smtp.starttls.enable", starttls);
            mailProps.put("mail.smtp.port", port);
            // With auth set to true the transport asks the authenticator below for credentials,
            // and starttls.enable upgrades the connection before login.
            mailProps.put("mail.smtp.auth", "true");

            mailProps.put("mail.debug", "false");
            final PasswordAuthentication usernamePassword = new PasswordAuthentication(username, password);

            // Hands back the same fixed credentials every time the session asks for them.
            Authenticator auth = new Authenticator() {
                protected PasswordAuthentication getPasswordAuthentication() {
                    return usernamePassword;
                }
            };

            // getInstance creates a new Session rather than the shared default one, so each
            // EnvioCorreo keeps its own host, port and credentials.
            session = Session.getInstance(mailProps, auth);
            session.setDebug(false);

        } catch (Exception e) {
            ManageException(e);
        }
    }

    /**
     * Does the same setup as the four-argument constructor, but reads account, password, SMTP
     * server and port from ConnectionProperties. Unlike that constructor, a failure here
     * propagates to the caller instead of being logged.
     */
    public EnvioCorreo() throws GeneralSecurityException {
        String CARBON_HOME = System.getProperty("carbon.home");
        fileProp=CARBON_HOME+"/repository/deployment/server/jaggeryapps/bpmn-visor/images/m1.jpg";

        System.out.println("Carbon HOme"+CARBON_HOME);
        System.out.println("Ruta IMG"+fileProp);
        ConnectionProperties prop = new ConnectionProperties();
        username = prop.getMessage(ConnectionProperties.MAIL_EMAIL);
        password = prop.getMessage(ConnectionProperties.MAIL_PASSWORD);
        host = prop.getMessage(ConnectionProperties.SERVIDOR_CORREO_SALIENTE_SMTP);
        port = prop.getMessage(ConnectionProperties.MAIL_PUERTO);
        starttls = "true";

        final Properties mailProps = new Properties();
        mailProps.put("mail.smtp.transport.protocol", "smtp");
        mailProps.put("mail.smtp.host", host);
        mailProps.put("mail.smtp.from", username);
        mailProps.put("mail.smtp.starttls.enable", starttls);
        mailProps.put("mail.smtp.port", port);
        mailProps.put("mail.smtp.auth", "true");

        mailProps.put("mail.debug", "false");
        final PasswordAuthentication usernamePassword = new PasswordAuthentication(username, password);

        Authenticator auth = new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                return usernamePassword;
            }
        };

        session = Session.getInstance(mailProps, auth);
        session.setDebug(false);
    }

    /**
     * Returns true only when Transport.send completes. If the XML cannot be parsed, subject and
     * recipients stay empty. Any failure while building or sending, including a
     * NumberFormatException for a non-numeric tipo raised inside generaEmail, is caught below and
     * yields false.
     */
    public boolean enviarCorreo(String sXml)throws AddressException, MessagingException, IOException{
    			System.out.println("XML"+sXml);
                boolean estatus=false;
                // correoBCC is never filled, so addressAndSendMessage always receives an empty BCC
                // and adds no BCC recipients.
                String asunto="",tipo="", para="", cc="", correoBCC="";
                SAXBuilder saxBuilder = new SAXBuilder();
                // No se resuelven entidades externas del xml recibido
                saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Keeps the parser from fetching a DTD named in a DOCTYPE, so parsing reads only
                // the given string.
                saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // Saves the caller's context loader, then points the thread at the loader that
                // loaded Session so the mail library resolves its resources there. The finally
                // block below puts the saved loader back.
                ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
                Thread.currentThread().setContextClassLoader(Session.class.getClassLoader());
                try {
                    Document doc = saxBuilder.build(new StringReader(sXml));
                    Element rootNode =doc.getRootElement();
                    asunto = rootNode.getChildText("asunto");
                    tipo = rootNode.getChildText("tipo");
                    // getChildText returns null when the element is absent. A null cc is skipped
                    // later, but destinatario goes straight to the address parser.
                    para= rootNode.getChildText("destinatario");
                    cc= rootNode.getChildText("cc");
                } catch (JDOMException jDOMException) {
                    System.out.println("classes.LeerXml.cargarXml()" + jDOMException.getMessage());
                    jDOMException.printStackTrace();
                }
                try{
                    // The whole XML is passed on so that generaEmail can read the display fields
                    // itself.
                    Message m = buildMessageWithEmbeddedImage(session,asunto,sXml);
                   estatus = addressAndSendMessage(m, para,cc,correoBCC);
                }catch(Exception x){
                    x.printStackTrace();
                    System.out.println("Err"+x.getMessage());
                    System.out.println("Err"+x.getLocalizedMessage());
                }finally{
                    // Runs whether sending succeeds or throws, giving the thread back the context
                    // loader it came with.
                    Thread.currentThread().setContextClassLoader(classLoader);
                }            
                return estatus;
    }
    /**
     * Fixed demo message with a single plain-text part and no recipients; the caller must add
     * addresses before sending.
     */
    public static Message buildSimpleMessage(Session session) throws MessagingException {
        SMTPMessage m = new SMTPMessage(session);

        MimeMultipart content = new MimeMultipart();

        MimeBodyPart mainPart = new MimeBodyPart();
        mainPart.setText("Hello there! This is simple demo message");
        content.addBodyPart(mainPart);

        m.setContent(content);
        m.setSubject("Demo message");

        return m;

    }

    /**
     * Like buildSimpleMessage, but adds the image at fileProp as an ordinary attachment, with no
     * content id linking it to the text.
     */
    public static Message buildMessageWithAttachment(Session session) throws MessagingException, IOException {
        SMTPMessage m = new SMTPMessage(session);

        final MimeMultipart content = new MimeMultipart();

        // Create the body text
        MimeBodyPart mainPart = new MimeBodyPart();
        mainPart.setText("Hello there! This is simple demo message");
        content.addBodyPart(mainPart);

        // Create the image part and attach it to content
        MimeBodyPart imagePart = new MimeBodyPart();
        imagePart.attachFile(fileProp);
        content.addBodyPart(imagePart);

        m.setContent(content);
        m.setSubject("Demo message with a teapot!");

        return m;

    }

    /**
     * Builds a multipart/related message whose HTML part refers to the image part by content id,
     * so mail clients show the image inline rather than as a separate attachment.
     */
    public static Message buildMessageWithEmbeddedImage(Session session, String sAsunto, String sXml) throws MessagingException, IOException {
        SMTPMessage m = new SMTPMessage(session);
        MimeMultipart content = new MimeMultipart("related");

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = new Date();
        sdf.format(d);
        // Create content id
        String cid = ContentIdGenerator.getContentId();

        // Create the body text
        MimeBodyPart textPart = new MimeBodyPart();
        // Renders the table fragment from the XML. An unparseable XML yields an empty string,
        // leaving a mail that shows only the image.
        generaEmail gEmail=new generaEmail();
        String cuerpoEmail =gEmail.emailListas(sXml);
        // Accented letters are turned into entities because the HTML part is declared US-ASCII
        // just below.
        cuerpoEmail=ConvertVocales(cuerpoEmail);
        // The cid: value in the img tag must equal the image part's Content-ID without its angle
        // brackets: for an id x, the HTML says cid:x and the header says <x>.
        textPart.setText("<html><head><title></title></head>\n" +
                        "<body><div><img src=\"cid:" + cid + "\" /></div><br>"+ cuerpoEmail +" </body></html>", "US-ASCII", "html");

        content.addBodyPart(textPart);
        
        // Create the image part and attach it to content
        MimeBodyPart imagePart = new MimeBodyPart();
        imagePart.attachFile(fileProp);
        // The Content-ID header needs the angle brackets; the reference in the HTML leaves them
        // out.
        imagePart.setContentID("<" + cid + ">");
        // Inline disposition asks clients to render the part in place instead of listing it as an
        // attachment.
        imagePart.setDisposition("inline");
        content.addBodyPart(imagePart);
        m.setContent(content);
        m.setSubject(sAsunto);
        return m;
    }

    /**
     * Builds a fixed help-desk error notice in which only the subject and the current date,
     * formatted as day/month/four-digit year, vary. The image is embedded exactly as in
     * buildMessageWithEmbeddedImage.
     */
    public static Message buildMessageWithEmbeddedImageB(Session session, String nombreCliente, String nombreBeneficiario, String sAsunto, String sMensaje, String sMensaje2) throws MessagingException, IOException {
        SMTPMessage m = new SMTPMessage(session);
        MimeMultipart content = new MimeMultipart("related");

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = new Date();
        String date = sdf.format(d);
        // Create content id
        String cid = ContentIdGenerator.getContentId();

        // Create the body text
        MimeBodyPart textPart = new MimeBodyPart();
        textPart.setText("<html><head><title></title></head>\n" +
                        "<body><div><img src=\"cid:" + cid + "\" /></div><br>"
                + "<span style='color: #000000; font-weight: bold; font-family:arial;'>&Aacute;rea de Help Desk: Motor de B&uacute;squeda: Libre</span>"
                + "<p>&nbsp;</p>"
                + "<p><span style='color: #4a0061;  font-family:arial;'>Fecha de B&uacute;squeda: " + date + "."+ "</span>"+ "</p>"
                + "<p>&nbsp;</p>"
                + "<p><span style='color: #4a0061; font-family:arial;'>Ocurri&oacute; un error en el servicio de la b&uacute;squeda por nombre y aplicaci&oacute;n Libre. Consulte al administrador del sistema</span>"+ "</p>"
                + "<p>&nbsp;</p>"
                + "<hr>"
                + "<p>&nbsp;</p>"
                + "<p><span style='color: #4a0061; font-family:arial;'>" + "</span>"+ "</p>"
                + "</body></html>", "US-ASCII", "html");
        content.addBodyPart(textPart);

        // Create the image part and attach it to content
        MimeBodyPart imagePart = new MimeBodyPart();
        imagePart.attachFile(fileProp);
        imagePart.setContentID("<" + cid + ">");
        imagePart.setDisposition("inline");
        content.addBodyPart(imagePart);

        m.setContent(content);
        m.setSubject(sAsunto);

        return m;
    }

    public static boolean addressAndSendMessage(Message message, String recipient, String CC, String BCC) throws AddressException, MessagingException {
        boolean exito=false;
        message.addRecipients(Message.RecipientType.TO, InternetAddress.parse(recipient));
        // Null or empty CC and BCC are skipped; the TO value has no such check.
        if(CC != null && !CC.equals("")){
                message.addRecipients(Message.RecipientType.CC, InternetAddress.parse(CC));
        }
        if(BCC != null && !BCC.equals("")){
                message.addRecipients(Message.RecipientType.BCC, InternetAddress.parse(BCC));
        }
        
        try{
            Transport.send(message);
            System.out.println("Notificación Enviada");
            exito=true;
        }catch(Exception e){
                ManageException(e);
                exito=false;
        }
        return exito;        
    }

    /**
     * Delivers only to the given address, regardless of the recipients in the message headers;
     * send failures propagate to the caller.
     */
    public static void sendMessageToAddress(Message message, String recipient) throws MessagingException {
        //Send Message
        InternetAddress[] recipients = {new InternetAddress(recipient)};
        Transport.send(message, recipients);
        System.out.println("Notificación Enviada");
    }

    /**
     * Replaces accented vowels and eñe with named HTML entities; for example, "Información"
     * becomes "Informaci&oacute;n". Each pattern is a single literal character, so replaceAll's
     * regex handling changes nothing, and '&' has no special meaning in the replacement text.
     */
    public static String ConvertVocales(String sTexto){
        sTexto=sTexto.replaceAll("á","&aacute;");
        sTexto=sTexto.replaceAll("é","&eacute;");
        sTexto=sTexto.replaceAll("í","&iacute;");
        sTexto=sTexto.replaceAll("ó","&oacute;");
        sTexto=sTexto.replaceAll("ú","&uacute;");
        sTexto=sTexto.replaceAll("Á","&Aacute;");
        sTexto=sTexto.replaceAll("É","&Eacute;");
        sTexto=sTexto.replaceAll("Í","&Iacute;");
        sTexto=sTexto.replaceAll("Ó","&Oacute;");
        sTexto=sTexto.replaceAll("Ú","&Uacute;");
        sTexto=sTexto.replaceAll("Ú","&ntilde;");
        sTexto=sTexto.replaceAll("ñ","&ntilde;");
        sTexto=sTexto.replaceAll("Ñ","&Ntilde;");
        return sTexto;
    }   
    /**
     * Only logs to standard output; the caller decides what to return after a failure.
     */
    public static void ManageException(Exception e) {
        System.out.println("Se ha producido una excepción duarate en el envío del correo: " + e.getMessage());
        e.printStackTrace(System.out);
    }
}
