/*
 * Reads a player's bleeding state from the playerrevive mod through reflection, finding its
 * classes by name at runtime, and turns it into a HUD visibility test and a seconds label.
 * getBleeding checks that the mod is loaded, that the reflected methods resolved and that the
 * player is present in the client level, then calls the mod's getBleeding. shouldRender and
 * formatSeconds then call isBleeding and timeLeft on that result. Any failure along the way yields
 * false or an empty string rather than an exception.
 */
package talvevio.partyhud.compat.playerrevive.client;

import java.lang.reflect.Method;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;

public final class PartyHudPlayerRevivePresentation {
    public static final ResourceLocation REVIVE_ICON =
            ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/revive_icon.png");

    public static final int ICON_TEXTURE_SIZE = 32;
    public static final float ICON_SCALE = 0.5F;
    /**
     * 32 * 0.5 rounds to 16, the drawn icon size.
     */
    public static final int ICON_RENDER_SIZE = Math.round(ICON_TEXTURE_SIZE * ICON_SCALE);

    public static final int TEXT_COLOR = 0xFFFF5555;

    private static final String PLAYER_REVIVE_MODID = "playerrevive";
    private static final String PLAYER_REVIVE_SERVER_CLASS =
            "team.creative.playerrevive.server.PlayerReviveServer";
    private static final String BLEEDING_INTERFACE_CLASS =
            "team.creative.playerrevive.api.IBleeding";

    /**
     * Filled by initReflection and read only after getBleeding returns non-null, which requires
     * initReflection to have succeeded.
     */
    private static Method cachedGetBleedingMethod;
    private static Method cachedIsBleedingMethod;
    private static Method cachedTimeLeftMethod;

    /**
     * After the first attempt exactly one of these flags is true, and a failed lookup is never
     * retried while the class stays loaded.
     */
    private static boolean reflectionReady;
    private static boolean reflectionFailed;

    private PartyHudPlayerRevivePresentation() {
    }

    public static boolean shouldRender(UUID playerId) {
        Object bleeding = getBleeding(playerId);
        if (bleeding == null) {
            return false;
        }

        try {
            // The cast unboxes the result, so a null or non-Boolean return throws and is caught as
            // false.
            return (Boolean) cachedIsBleedingMethod.invoke(bleeding);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static String formatSeconds(UUID playerId) {
        Object bleeding = getBleeding(playerId);
        if (bleeding == null) {
            return "";
        }

        try {
            boolean isBleeding = (Boolean) cachedIsBleedingMethod.invoke(bleeding);
            if (!isBleeding) {
                return "";
            }

            Object rawValue = cachedTimeLeftMethod.invoke(bleeding);
            if (!(rawValue instanceof Number number)) {
                return "";
            }

            // The counter is in ticks. Worked example: 600 becomes "30s". Division truncates, so
            // 619 also gives "30s".
            int value = Math.max(0, number.intValue());

            return (value / 20) + "s";
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static Object getBleeding(UUID playerId) {
        if (playerId == null) {
            return null;
        }

        // Checked on every call and before any class lookup, so nothing is looked up by name when
        // the mod is absent.
        if (!ModList.get().isLoaded(PLAYER_REVIVE_MODID)) {
            return null;
        }

        if (!initReflection()) {
            return null;
        }

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;

        if (level == null) {
            return null;
        }

        Player player = level.getPlayerByUUID(playerId);
        if (player == null) {
            return null;
        }

        try {
            // The null target invokes getBleeding as a static method, with the client-side player
            // as its only argument.
            return cachedGetBleedingMethod.invoke(null, player);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean initReflection() {
        if (reflectionReady) {
            return true;
        }

        if (reflectionFailed) {
            return false;
        }

        try {
            // Catching Throwable also covers class-loading errors, not only missing classes or
            // methods.
            Class<?> playerReviveServerClass = Class.forName(PLAYER_REVIVE_SERVER_CLASS);
            Class<?> bleedingInterfaceClass = Class.forName(BLEEDING_INTERFACE_CLASS);

            cachedGetBleedingMethod = playerReviveServerClass.getMethod("getBleeding", Player.class);
            cachedIsBleedingMethod = bleedingInterfaceClass.getMethod("isBleeding");
            cachedTimeLeftMethod = bleedingInterfaceClass.getMethod("timeLeft");

            reflectionReady = true;
            return true;
        } catch (Throwable ignored) {
            reflectionFailed = true;
            return false;
        }
    }
}
