// Replacement for the EasyProtector library (not available here): runs a shell command and
// returns what it printed.
package com.lahm.library;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CommandUtil {
    private static final CommandUtil instance = new CommandUtil();

    private CommandUtil() {
    }

    public static CommandUtil getSingleInstance() {
        return instance;
    }

    /**
     * Returns the command's standard output, or null when it could not be run.
     */
    public String exec(String cmd) {
        BufferedReader reader = null;
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
            process.waitFor();
            return out.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
