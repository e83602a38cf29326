// Stand-in for Minecraft's DefaultPlayerSkin: the skin a player without one of their own gets, chosen
// by UUID. The stand-in host has two, Steve and Alex.
package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public final class DefaultPlayerSkin {
    private static final PlayerSkin STEVE = new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png"));
    private static final PlayerSkin ALEX = new PlayerSkin(ResourceLocation.fromNamespaceAndPath("minecraft", "textures/entity/player/slim/alex.png"));

    private DefaultPlayerSkin() {}

    public static PlayerSkin get(UUID id) {
        return (id.hashCode() & 1) == 0 ? STEVE : ALEX;
    }
}
