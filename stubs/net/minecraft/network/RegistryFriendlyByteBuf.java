// Stand-in for Minecraft's RegistryFriendlyByteBuf, the buffer every play payload is coded with.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
