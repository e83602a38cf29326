package talvevio.partyhud.client.hud;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

/**
 * Skin texture per player, never null: the skin from the client's player info, a downloaded one
 * cached until updateAllSkins; a player the client does not know gets the game's default skin for
 * their UUID.
 */
public final class SkinCache {

    private static final Map<UUID, ResourceLocation> SKINS = new HashMap<>();

    private SkinCache() {}

    public static ResourceLocation getSkin(UUID playerId) {
        ResourceLocation skin = SKINS.get(playerId);
        if (skin != null) return skin;
        ClientPacketListener connection = Minecraft.getInstance().getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(playerId);
        ResourceLocation fallback = DefaultPlayerSkin.get(playerId).texture();
        if (info == null) return fallback;
        skin = info.getSkin().texture();
        // Until its download ends the player info answers the default skin; only a downloaded one is kept.
        if (!skin.equals(fallback)) SKINS.put(playerId, skin);
        return skin;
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
}
