// Stand-in for Xaero's server data initializer, run when the server starts.
package xaero.common.server;

import net.minecraft.server.MinecraftServer;
import xaero.common.IXaeroMinimap;

public class MineraftServerDataInitializer {
    public void init(MinecraftServer server, IXaeroMinimap modMain) {
        ((IMinecraftServer) server).setXaeroMinimapServerData(new MinecraftServerData());
    }
}
