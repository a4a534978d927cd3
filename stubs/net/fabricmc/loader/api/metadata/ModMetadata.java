// Stand-in: the host's class, reduced to what the mod calls.
package net.fabricmc.loader.api.metadata;

import com.google.gson.JsonObject;
import net.fabricmc.loader.api.Version;

/** A mod's fabric.mod.json. */
public final class ModMetadata {
    private final JsonObject json;

    public ModMetadata(JsonObject json) { this.json = json; }

    public String getId() { return json.get("id").getAsString(); }

    public String getName() { return json.has("name") ? json.get("name").getAsString() : getId(); }

    public Version getVersion() {
        String v = json.has("version") ? json.get("version").getAsString() : "0";
        return () -> v;
    }

    public JsonObject json() { return json; }
}
