/*
 * Stand-in for the mod loader's launcher (not the real loader). It boots Mixin without a mod
 * loader, adds the mixin configs named by each fabric.mod.json on the class path, and loads the
 * game through a class loader that passes every class through Mixin's transformer.
 * Start: java net.fabricmc.loader.impl.Launch [gameDir] (default run/).
 */
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Launch {
    private static GameClassLoader loader;

    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        ClassLoader game = boot(Path.of(args.length > 0 ? args[0] : "run"));
        game.loadClass("net.minecraft.client.Minecraft").getMethod("main", String[].class)
                .invoke(null, (Object) args);
    }

    static GameClassLoader loader() {
        return loader;
    }

    /** Boots once; later calls return the same class loader. */
    public static synchronized ClassLoader boot(Path gameDir) throws Exception {
        if (loader == null) {
            FabricLoader.getInstance().setGameDir(gameDir);
            loader = new GameClassLoader(Launch.class.getClassLoader());
            MixinBootstrap.init();
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (var reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    if (!mod.has("mixins")) continue;
                    for (JsonElement config : mod.getAsJsonArray("mixins")) {
                        Mixins.addConfiguration(config.isJsonObject()
                                ? config.getAsJsonObject().get("config").getAsString() : config.getAsString());
                    }
                }
            }
            MixinServiceStandIn service = (MixinServiceStandIn) MixinService.getService();
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
            loader.transformer = service.createTransformer();
        }
        Thread.currentThread().setContextClassLoader(loader);
        return loader;
    }
}
