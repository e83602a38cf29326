package talvevio.partyhud.client.hud;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/**
 * Skin texture per player, never null: a player with no downloaded skin gets the game's default
 * skin for their UUID.
 */
public final class SkinCache {

    private static final ResourceLocation STEVE = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");
    private static final ResourceLocation ALEX = ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png");

    private static final Map<UUID, ResourceLocation> SKINS = new HashMap<>();

    private SkinCache() {}

    public static ResourceLocation getSkin(UUID playerId) {
        return SKINS.computeIfAbsent(playerId, SkinCache::defaultSkin);
    }

    public static void preloadOfflineSkin(UUID playerId) {
        getSkin(playerId);
    }

    /**
     * Drops every cached skin, so each is looked up again.
     */
    public static void updateAllSkins() {
        SKINS.clear();
    }

    private static ResourceLocation defaultSkin(UUID playerId) {
        return (playerId.hashCode() & 1) == 0 ? STEVE : ALEX;
    }
}
