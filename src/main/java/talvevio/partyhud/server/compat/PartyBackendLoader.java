/*
 * Picks the party backend on every call, returning the shared FTB instance when ftbteams is loaded
 * and that backend reports active, and the shared vanilla instance otherwise.
 */
package talvevio.partyhud.server.compat;

import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.ModList;

public final class PartyBackendLoader {
    private static final PartyBackend VANILLA = new VanillaPartyBackend();
    private static final PartyBackend FTB = new FtbTeamsBackend();

    private PartyBackendLoader() {}

    public static PartyBackend get(MinecraftServer server) {
        if (ModList.get().isLoaded("ftbteams") && FTB.isActive(server)) {
            return FTB;
        }
        return VANILLA;
    }
}
