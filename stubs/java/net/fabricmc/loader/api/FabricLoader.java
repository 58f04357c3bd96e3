package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Fabric Loader: reads every fabric.mod.json on the classpath, knows those mods and the
 * ones the stand-in game was started with, and hands out entrypoints by key. The game dir is the
 * working directory, or the one the system property {@code standin.gameDir} names.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<JsonObject> mods = new ArrayList<>();
    private final Set<String> loaded = Collections.synchronizedSet(new HashSet<>());

    private FabricLoader() {
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(reader).getAsJsonObject();
                    mods.add(mod);
                    loaded.add(mod.get("id").getAsString());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static FabricLoader getInstance() { return INSTANCE; }

    public boolean isModLoaded(String id) { return loaded.contains(id); }

    /** The stand-in game counts this mod as loaded. */
    public void addMod(String id) { loaded.add(id); }

    public Path getConfigDir() {
        return Path.of(System.getProperty("standin.gameDir", "")).toAbsolutePath().resolve("config");
    }

    /** Every mod's entrypoints under that key, made with their no-argument constructors. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(key)) continue;
            for (JsonElement entry : mod.getAsJsonObject("entrypoints").getAsJsonArray(key)) {
                // Any "adapter" field is ignored; Fabric Loader uses it to build the entrypoint.
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString()
                        : entry.getAsString();
                try {
                    out.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    // Failures throw IllegalStateException; Fabric Loader throws
                    // EntrypointException.
                    throw new IllegalStateException("entrypoint " + name, e);
                }
            }
        }
        return out;
    }
}
