/*
 * Stand-in for the outside library's Platform (not the real library): hands a URI to the
 * system's opener (xdg-open on Linux, open on macOS, the shell on Windows); a failure is logged.
 */
package pl.tomgirl.pylon;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;

public enum Platform {
    LINUX("xdg-open"),
    MACOS("open"),
    WINDOWS("rundll32", "url.dll,FileProtocolHandler");

    public static final Platform CURRENT = detect();

    private final String[] command;

    Platform(String... command) {
        this.command = command;
    }

    private static Platform detect() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        return os.contains("win") ? WINDOWS : os.contains("mac") ? MACOS : LINUX;
    }

    public void open(String uri) {
        String[] args = Arrays.copyOf(command, command.length + 1);
        args[command.length] = uri;
        try {
            new ProcessBuilder(args).inheritIO().start();
        } catch (IOException e) {
            LogManager.getLogger("pylon").error("Failed to open '{}'.", uri, e);
        }
    }
}
