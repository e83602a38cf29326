// Stand-in for Minecraft's Level: a world with its scoreboard.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.scores.Scoreboard;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));

    public abstract Scoreboard getScoreboard();

    /**
     * Every level reports the overworld here.
     */
    public ResourceKey<Level> dimension() { return OVERWORLD; }
}
