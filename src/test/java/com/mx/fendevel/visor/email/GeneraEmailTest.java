/*
 * Checks that generaEmail.emailListas turns a notification's XML into HTML table rows whose labels
 * depend on tipo. It also checks that the values it copies are escaped and that it returns an
 * empty string when the XML cannot be parsed. notificacion builds the shared input, which
 * EnvioCorreoTest reuses.
 */
package com.mx.fendevel.visor.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class GeneraEmailTest {

    /**
     * A notification as the web app hands it over; tipo null leaves the element out.
     */
    static String notificacion(String tipo) {
        // The client name carries XML entities, so the parsed value is José <b> & Cía.
        // destinatario holds two comma-separated addresses.
        return "<notificacion><asunto>Notificación de búsqueda</asunto><texto>Aviso</texto>"
                + (tipo == null ? "" : "<tipo>" + tipo + "</tipo>")
                + "<destinatario>ana@localhost, luis@localhost</destinatario><cc>supervision@localhost</cc>"
                + "<fecha_busqueda>17/12/2026</fecha_busqueda><aplicacion>Motor</aplicacion>"
                + "<cliente>José &lt;b&gt; &amp; Cía</cliente><idCliente>7</idCliente>"
                + "<persona_calificada>María</persona_calificada><accion>Calificó</accion>"
                + "<usuario>op1</usuario><instruciones>Revisar</instruciones></notificacion>";
    }

    @Test
    public void emailListasArmaLaTablaSegunElTipo() {
        generaEmail g = new generaEmail();
        String dos = g.emailListas(notificacion("2"));
        assertTrue(dos.contains("<td>17/12/2026</td>") && dos.contains("<td>7</td>") && dos.contains("Calificó:</td>"));
        // The run of spaces between the label cell and the value cell must match the generated
        // HTML exactly.
        assertTrue(dos.contains("Instrucciones:</td>                          <td>Revisar</td>"));
        // Tipo 2 shows instructions but none of the rows or the closing sentence used by tipos 3
        // and 5.
        assertFalse(dos.contains("Persona calificada") || dos.contains("Justificaci") || dos.contains("Por lo tanto"));

        String tres = g.emailListas(notificacion("3"));
        assertTrue(tres.contains("Persona calificada:</td>                          <td>María</td>"));
        assertTrue(tres.contains("Justificaci&oacute;n:</td>"));
        // Tipo 3 replaces the instructions with the qualified person and a justification row.
        assertFalse(tres.contains("Instrucciones") || tres.contains("Por lo tanto"));

        String cinco = g.emailListas(notificacion("5"));
        // Tipo 5 adds the sentence stating that the qualification is final.
        assertTrue(cinco.contains("<td>María</td>") && cinco.contains("Por lo tanto, la calificación de la persona ha sido definitiva"));
    }

    @Test
    public void emailListasEscapaLosValoresYNoArmaNadaConXmlMalFormado() {
        generaEmail g = new generaEmail();
        assertTrue(g.emailListas(notificacion("1")).contains("<td>José &lt;b&gt; &amp; Cía</td>"));
        // A missing closing tag makes parsing fail, so nothing is built.
        assertEquals("", g.emailListas("<notificacion><tipo>1</tipo>"));
    }
}
