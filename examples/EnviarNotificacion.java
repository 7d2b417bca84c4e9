import com.mx.fendevel.visor.email.EnvioCorreo;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Does the bpmn-visor web app's part: reads a notification's XML from the file named on the
 * command line, hands it to EnvioCorreo.enviarCorreo and prints what that returns.
 */
public class EnviarNotificacion {

    public static void main(String[] args) throws Exception {
        String xml = Files.readString(Path.of(args[0]), StandardCharsets.UTF_8);
        System.out.println(new EnvioCorreo().enviarCorreo(xml));
    }
}
