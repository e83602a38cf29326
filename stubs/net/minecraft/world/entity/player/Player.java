// Stand-in for Minecraft's Player: a living entity with a game profile.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;

    protected Player(Level level, GameProfile profile) {
        super(profile.getId(), level);
        this.profile = profile;
    }

    public GameProfile getGameProfile() { return profile; }

    @Override
    public String getScoreboardName() { return profile.getName(); }

    /**
     * Always false here, while Minecraft's player reads its game mode.
     */
    public boolean isCreative() { return false; }

    public abstract void sendSystemMessage(Component message);
}
