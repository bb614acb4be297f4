// Stand-in for the Fabric loader's API (FabricLoader): reads every fabric.mod.json on the class
// path and makes the entry point objects it lists.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** The entry points listed under {@code key} in each mod's fabric.mod.json, each made with its no-argument constructor. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        ClassLoader loader = FabricLoader.class.getClassLoader();
        List<T> entrypoints = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject lists = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("entrypoints");
                    if (lists == null || !lists.has(key)) continue;
                    // Only class-name strings work here; Fabric Loader also accepts adapter
                    // objects and Class::member references.
                    for (JsonElement name : lists.getAsJsonArray(key)) {
                        Class<?> c = Class.forName(name.getAsString(), true, loader);
                        entrypoints.add(type.cast(c.getDeclaredConstructor().newInstance()));
                    }
                }
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new RuntimeException("Could not make the '" + key + "' entry points", e);
        }
        return entrypoints;
    }
}
