/*
 * Stand-in for the game's settings (not the real game): options.txt in the game directory, with
 * resourcePacks and incompatibleResourcePacks as JSON string arrays and the screenshot key.
 */
package net.minecraft.unmapped;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.lwjgl.input.Keyboard;

public class C_76792751 {
    private static final Gson GSON = new Gson();

    public List<String> f_07752680 = new ArrayList<>();
    public List<String> f_66893237 = new ArrayList<>();
    public C_90460163 f_17783657 = new C_90460163(Keyboard.KEY_F2);
    private final File file;

    public C_76792751(File gameDir) {
        this.file = new File(gameDir, "options.txt");
        if (!file.exists()) return;
        // One bad line here, such as a key code that is not a number, stops the reading of every
        // line after it; the game's loader skips just that line and logs a warning.
        try {
            for (String line : Files.readAllLines(file.toPath())) {
                int split = line.indexOf(':');
                if (split < 0) continue;
                String value = line.substring(split + 1);
                switch (line.substring(0, split)) {
                    case "resourcePacks" -> f_07752680 = strings(value);
                    case "incompatibleResourcePacks" -> f_66893237 = strings(value);
                    case "key_key.screenshot" -> f_17783657.setCode(Integer.parseInt(value));
                    default -> {
                    }
                }
            }
        } catch (Exception e) {
            LogManager.getLogger("minecraft").error("Failed to load options", e);
        }
    }

    private static List<String> strings(String json) {
        List<String> list = GSON.fromJson(json, new TypeToken<List<String>>() {}.getType());
        return list != null ? new ArrayList<>(list) : new ArrayList<>();
    }

    /** Writes options.txt. */
    public void m_18664673() {
        try {
            // Only these three options are written, so any other line of an existing options.txt
            // is lost; the game writes all of its settings.
            Files.write(file.toPath(), List.of("resourcePacks:" + GSON.toJson(f_07752680),
                    "incompatibleResourcePacks:" + GSON.toJson(f_66893237),
                    "key_key.screenshot:" + f_17783657.m_31350030()));
        } catch (IOException e) {
            LogManager.getLogger("minecraft").error("Failed to save options", e);
        }
    }
}
