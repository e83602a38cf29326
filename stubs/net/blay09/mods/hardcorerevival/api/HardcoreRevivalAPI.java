// Stand-in for Hardcore Revival's API: whether a player is knocked out and the ticks left.
package net.blay09.mods.hardcorerevival.api;

import host.DownedStates;
import net.minecraft.world.entity.player.Player;

public class HardcoreRevivalAPI {
    public static final DownedStates STATES = new DownedStates();

    public static boolean isKnockedOut(Player player) { return STATES.isDown(player.getUUID()); }

    public static int getKnockoutTicksLeft(Player player) { return STATES.ticksLeft(player.getUUID()); }
}
