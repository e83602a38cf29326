package talvevio.partyhud.compat.ftb;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Breaks the mirroring loops between partyhud and FTB Teams: a mirror runs only if its key is not
 * already held. The vanilla side is keyed by player, the FTB side by team; the two never consult
 * each other. Everything runs on the server thread.
 */
final class PartyHudFtbSyncGuard {

    private static final Set<UUID> VANILLA_BUSY = new HashSet<>();
    private static final Set<UUID> FTB_BUSY = new HashSet<>();

    private PartyHudFtbSyncGuard() {}

    static boolean enterVanilla(UUID playerId) {
        return VANILLA_BUSY.add(playerId);
    }

    static void exitVanilla(UUID playerId) {
        VANILLA_BUSY.remove(playerId);
    }

    static boolean enterFtb(UUID ftbTeamId) {
        return FTB_BUSY.add(ftbTeamId);
    }

    static void exitFtb(UUID ftbTeamId) {
        FTB_BUSY.remove(ftbTeamId);
    }
}
