// Stand-in for Minecraft's Language: the en_us.json of every loaded mod, read from the classpath.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

public class Language {
    private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static Language instance;
    private final Map<String, String> entries = new HashMap<>();

    public static synchronized Language getInstance() {
        if (instance == null) {
            instance = new Language();
            // Only en_us.json is read, once, for each loaded mod id on the classpath; the game
            // loads the selected language from every resource pack and can reload it.
            for (String namespace : ModList.get().ids()) instance.load(namespace);
        }
        return instance;
    }

    private void load(String namespace) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + namespace + "/lang/en_us.json")) {
            if (in == null) return;
            JsonObject json = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) entries.put(e.getKey(), e.getValue().getAsString());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the language file of " + namespace, e);
        }
    }

    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    /** Fills %s and %n$s in the translation of key with the arguments, components read as text; %% is a percent sign. */
    public String format(String key, Object[] args) {
        Matcher m = ARG.matcher(getOrDefault(key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            if (m.group(2).equals("%")) {
                m.appendReplacement(out, "%");
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            Object arg = index < args.length ? args[index] : "";
            String text = arg instanceof Component c ? c.getString() : String.valueOf(arg);
            m.appendReplacement(out, Matcher.quoteReplacement(text));
        }
        m.appendTail(out);
        return out.toString();
    }
}
