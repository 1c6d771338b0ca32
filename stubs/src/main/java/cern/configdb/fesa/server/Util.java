/*
 * Stand-in for the configuration-database server's Util (cern.configdb.fesa.server), which can't
 * be had here: reads a design, deployment or instance file for the demo clients.
 */
package cern.configdb.fesa.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Util {

    /**
     * The whole file as UTF-8 text.
     */
    public static String readFile(String path) throws IOException {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
