/*
 * Turns the notification XML into an HTML fragment for the mail body. emailListas parses the XML
 * with external entities and DTD loading turned off and pulls out the display fields. It then
 * builds a table whose rows depend on the numeric tipo, passing every field value through
 * escapeHtml before it goes into the markup. EnvioCorreo wraps the returned fragment in a full
 * HTML document and embeds the image.
 */
package com.mx.fendevel.visor.email;

import java.io.IOException;
import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class generaEmail {
    public generaEmail() {
    }
     /**
      * Returns an empty string when the XML cannot be parsed, because message is only assigned
      * after parsing succeeds. A missing or non-numeric tipo makes Integer.parseInt throw
      * NumberFormatException, which this method does not catch, so it reaches the caller.
      */
     public String emailListas(String xml){
            String message="",asunto="",texto="",tipo="", para="", cc="",fecha="", aplicacion="", cliente="", idCliente="", personaCalif="",accion="", usuario="", instruciones="";
            SAXBuilder saxBuilder = new SAXBuilder();
                // No se resuelven entidades externas del xml recibido
                saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                try {
                    Document doc = saxBuilder.build(new StringReader(xml));
                    Element rootNode =doc.getRootElement();
                    asunto = rootNode.getChildText("asunto");
                    texto = rootNode.getChildText("texto");
                    tipo = rootNode.getChildText("tipo");
                    para= rootNode.getChildText("destinatario");
                    cc= rootNode.getChildText("cc");
                    fecha= rootNode.getChildText("fecha_busqueda");
                    aplicacion= rootNode.getChildText("aplicacion");
                    cliente= rootNode.getChildText("cliente");
                    idCliente= rootNode.getChildText("idCliente");
                    // Only tipo 3, 4 and 5 read persona_calificada; for any other value
                    // personaCalif stays empty.
                    if (Integer.parseInt(tipo)==3 || Integer.parseInt(tipo)==4 || Integer.parseInt(tipo)==5)
                        personaCalif=rootNode.getChildText("persona_calificada");
                    accion=rootNode.getChildText("accion");
                    usuario=rootNode.getChildText("usuario");
                    instruciones=rootNode.getChildText("instruciones");

                   System.out.println("Tipo :"+tipo);
                   System.out.println("Para : "+para);
                    // getChildText gives null for an absent element, escapeHtml passes that null
                    // through, and string concatenation then writes the text "null" into the cell.
                    message="<div>"
                            +"    <div style='text-align:center'><span style='color: #000000; font-weight: bold; font-family:arial; text-align:center'>"+escapeHtml(asunto)+"</span></div>"
                            +"      <p><span style='color: #000000; font-weight: bold;padding-left:20px;'>"+escapeHtml(texto)+"</span></p>"
                            +"      <div>"
                            +"         <table style='padding:30px;'>"
                            +"                  <tr><td style='text-align:right; padding:0 15px 0 15px; font-weight: bold;'>Fecha de b&uacute;squeda:</td>"
                            +"                          <td>"+escapeHtml(fecha)+"</td></tr>"
                            +"                  <tr><td style='text-align:right; padding:0 15px 0 15px; font-weight: bold;'>Aplicacion:</td>"
                            +"                          <td>"+escapeHtml(aplicacion)+"</td></tr>"
                            +"                  <tr><td style='text-align:right; padding:0 15px 0 15px; font-weight: bold;'>Cliente:</td>"
                            +"                          <td>"+escapeHtml(cliente)+"</td></tr>"
                            +"                  <tr><td style='text-align:right; padding:0 15px 0 15px; font-weight: bold;'>ID Cliente:</td>"
                            +"                          <td>"+escapeHtml(idCliente)+"</td></tr>";
                    // Worked cases: tipo 5 gets the Persona calificada row, the Justificación
                    // label and the closing definitive sentence. tipo 2 gets no Persona row and
                    // the Instrucciones label. Any other number, such as 1, gets only the
                    // Justificación label.
                    if (Integer.parseInt(tipo)==3 || Integer.parseInt(tipo)==4 || Integer.parseInt(tipo)==5)
                            message +=  "                  <tr><td style='text-align:right; padding:0 15px 0 15px; font-weight: bold;'>Persona calificada:</td>"
                                        +"                          <td>"+escapeHtml(personaCalif)+"</td></tr>";
                           // Appended for every tipo: a blank spacer row, then a row labelled with
                           // the escaped accion value plus a colon, showing usuario in the cell.
                           message += "                  <tr><td colspan='2'>&nbsp;</td></tr>"
                                    +"                  <tr><td style='text-align:right; padding:0 15px 0 15px; font-weight: bold;'>"+escapeHtml(accion)+":</td>"
                                    +"                          <td>"+escapeHtml(usuario)+"</td></tr>";
                    if (Integer.parseInt(tipo)==2)
                                    message +=  "                  <tr><td style='text-align:right; padding:0 15px 0 15px; font-weight: bold;'>Instrucciones:</td>";
                    else
                                    message +=  "                  <tr><td style='text-align:right; padding:0 15px 0 15px; font-weight: bold;'>Justificaci&oacute;n:</td>";
                    message = message + "                          <td>"+escapeHtml(instruciones)+"</td>"
                            +"                  </tr>";
                    // The accented letter in this literal is not escaped here; ConvertVocales in
                    // EnvioCorreo later replaces it with an entity.
                    if (Integer.parseInt(tipo)==5)
                        message=message+"<tr><td colspan = '2' style=' padding:0 15px 0 15px; font-weight: bold;'> "
                                + "Por lo tanto, la calificación de la persona ha sido definitiva </td>";
                    message += "         </table>"
				  +"     </div>"
                                    +"  </div> ";
		    } catch (JDOMException jDOMException) {
		      System.out.println("classes.LeerXml.cargarXml()" + jDOMException.getMessage());
                        jDOMException.printStackTrace();
                    } catch (IOException ex) {
                        System.out.println("classes.LeerXml.cargarXml()" + ex.getMessage());
                        ex.printStackTrace();
                    }
                return message;
        }

     /**
      * Escapes the five characters that can break HTML text or attributes; for example, "A&B <x>"
      * becomes "A&amp;B &lt;x&gt;". Because this runs before ConvertVocales, the entities that
      * step adds are not escaped a second time. A null input comes back as null.
      */
     private static String escapeHtml(String s) {
            if (s == null)
                return null;
            // Sized to the input length, since escaping can only make the text longer.
            StringBuilder sb = new StringBuilder(s.length());
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                switch (c) {
                    case '&': sb.append("&amp;"); break;
                    case '<': sb.append("&lt;"); break;
                    case '>': sb.append("&gt;"); break;
                    case '"': sb.append("&quot;"); break;
                    case '\'': sb.append("&#39;"); break;
                    default: sb.append(c);
                }
            }
            return sb.toString();
        }
}
