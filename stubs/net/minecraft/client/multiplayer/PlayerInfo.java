// Stand-in for Minecraft's PlayerInfo: one tab-list entry.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;

public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile getProfile() { return profile; }

    /** No skins are downloaded here: each player has the default skin for their UUID. */
    public PlayerSkin getSkin() { return DefaultPlayerSkin.get(profile.getId()); }

    /** The integrated server answers at once. */
    public int getLatency() { return 0; }
}
