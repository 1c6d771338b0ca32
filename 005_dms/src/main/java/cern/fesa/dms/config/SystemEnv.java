package cern.fesa.dms.config;

import java.io.IOException;
import java.util.Map;

/**
 * Snapshot of the operating system's environment variables.
 */
public class SystemEnv {

    private Map<String, String> _env;

    private SystemEnv(Map<String, String> env) {
        _env = env;
    }

    /**
     * Reads the environment of this process.
     */
    public static SystemEnv getOSenv() throws IOException {
        try {
            return new SystemEnv(System.getenv());
        } catch (SecurityException e) {
            throw new IOException("Unable to read the environment: " + e.getMessage());
        }
    }

    /**
     * Value of the variable, or null when it is not set.
     */
    public String getValue(String name) {
        return _env.get(name);
    }
}
