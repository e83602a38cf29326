// Stand-in for MinecraftServer as Xaero's Minimap changes it: it carries Xaero's server data.
package xaero.common.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class XaeroMinecraftServer extends MinecraftServer implements IMinecraftServer {
    private MinecraftServerData data;

    public XaeroMinecraftServer(Path worldFolder) {
        super(worldFolder);
    }

    @Override
    public MinecraftServerData getXaeroMinimapServerData() { return data; }

    @Override
    public void setXaeroMinimapServerData(MinecraftServerData data) { this.data = data; }
}
