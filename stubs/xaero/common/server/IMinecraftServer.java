// Stand-in for the interface Xaero's Minimap adds to MinecraftServer.
package xaero.common.server;

public interface IMinecraftServer {
    MinecraftServerData getXaeroMinimapServerData();

    void setXaeroMinimapServerData(MinecraftServerData data);
}
