/*
 * Builds the client config spec once in a static block, with the display options under the hud
 * section and the tracker options under tracker, and exposes each value as a public constant. The
 * setters all go through setAndSave, which sets the value and then asks PartyHudConfigIO to write
 * the file. That save is skipped until the spec has been loaded, so a set made before then is not
 * written to disk.
 */
package talvevio.partyhud.config;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * partyhud-clientv2.toml: the HUD settings. The setters write the value and save the file.
 */
public class ClientConfig {
    public static final ModConfigSpec SPEC;

    public static final ModConfigSpec.EnumValue<OverlayPosition> OVERLAY_POSITION;
    public static final ModConfigSpec.EnumValue<OverlayStyle> OVERLAY_STYLE;
    public static final ModConfigSpec.BooleanValue SHOW_NAMES;
    public static final ModConfigSpec.EnumValue<HealthTextMode> HEALTH_TEXT_MODE;
    public static final ModConfigSpec.IntValue BAR_SCALE;

    public static final ModConfigSpec.BooleanValue ENABLE_TRACKER;
    public static final ModConfigSpec.BooleanValue SHOW_OFFLINE_MEMBERS;
    public static final ModConfigSpec.BooleanValue HUD_SHOW_ONLY_FAVORITES;
    public static final ModConfigSpec.IntValue HUD_MAX_VISIBLE_MEMBERS;
    public static final ModConfigSpec.IntValue MAX_TRACKED_PLAYERS;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        // Keys defined between a push and its pop land in that TOML section. Each push must be
        // popped before the next section and before build.
        builder.push("hud");
        OVERLAY_POSITION = builder.comment("Screen anchor of the HUD rows.").defineEnum("overlayPosition", OverlayPosition.TOP_LEFT);
        OVERLAY_STYLE = builder.comment("HUD row style.").defineEnum("overlayStyle", OverlayStyle.STANDARD);
        SHOW_NAMES = builder.comment("Draw member names on the HUD.").define("showNames", true);
        HEALTH_TEXT_MODE = builder.comment("Health text: NONE, VALUE or PERCENT.").defineEnum("healthTextMode", HealthTextMode.VALUE);
        // The Settings tab steps 30 to 100; the older edit screen offers 25.
        BAR_SCALE = builder.comment("HUD scale in percent.").defineInRange("barScale", 100, 25, 100);
        HUD_SHOW_ONLY_FAVORITES = builder.comment("Read only by the older party screens, which nothing opens.").define("showOnlyFavorites", true);
        HUD_MAX_VISIBLE_MEMBERS = builder.comment("Read only by the older party screen menu, which nothing opens.").defineInRange("maxVisibleMembers", 8, 1, 8);
        builder.pop();
        builder.push("tracker");
        ENABLE_TRACKER = builder.comment("Read only by the older edit screen and world tracker, which nothing runs.").define("enableTracker", true);
        SHOW_OFFLINE_MEMBERS = builder.comment("Read only by the older edit screen, which nothing opens.").define("showOfflineMembers", true);
        MAX_TRACKED_PLAYERS = builder.comment("Read only by the older party screen menu, which nothing opens.").defineInRange("maxTrackedPlayers", 0, 0, 64);
        builder.pop();
        // build fixes the spec's layout, so every define has to happen before it; that is why all
        // the constants are assigned in this one block.
        SPEC = builder.build();
    }

    /**
     * This class has no setter for the overlay position, favourites-only, max visible members or
     * max tracked players.
     */
    public static void setEnableTracker(boolean value) { setAndSave(ENABLE_TRACKER, value); }

    public static void setShowOfflineMembers(boolean value) { setAndSave(SHOW_OFFLINE_MEMBERS, value); }

    public static void setShowNames(boolean value) { setAndSave(SHOW_NAMES, value); }

    public static void setBarScale(int value) { setAndSave(BAR_SCALE, value); }

    public static void setOverlayStyle(OverlayStyle value) { setAndSave(OVERLAY_STYLE, value); }

    public static void setHealthTextMode(HealthTextMode value) { setAndSave(HEALTH_TEXT_MODE, value); }

    /**
     * One generic path serves every typed setter. The save comes after the set, so the file holds
     * the new value.
     */
    private static <T> void setAndSave(ModConfigSpec.ConfigValue<T> value, T newValue) {
        value.set(newValue);
        PartyHudConfigIO.saveClientConfig();
    }
}
