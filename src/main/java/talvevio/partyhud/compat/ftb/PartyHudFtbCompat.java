/*
 * Puts a loaded-mod check in front of every FTB Teams hook, so callers anywhere in the mod can
 * call them unconditionally. Each forwarding method does nothing when ftbteams is absent and
 * passes its arguments on unchanged when it is present. The check runs again on every call rather
 * than being cached.
 */
package talvevio.partyhud.compat.ftb;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.fml.ModList;

/**
 * Entry point to the FTB Teams mirroring. It holds no FTB type, so it loads without FTB Teams,
 * and it reaches PartyHudFtbCompatImpl only while ftbteams is loaded.
 */
public final class PartyHudFtbCompat {
    private static final String MODID = "ftbteams";

    private PartyHudFtbCompat() {}

    public static boolean isEnabled() {
        return ModList.get().isLoaded(MODID);
    }

    public static void init() {
        if (isEnabled()) PartyHudFtbCompatImpl.init();
    }

    /**
     * Login and reconcilePlayer take only the player; the onVanilla hooks take the acting player
     * plus the affected team, member or new leader.
     */
    public static void onPlayerLogin(ServerPlayer player) {
        if (isEnabled()) PartyHudFtbCompatImpl.onPlayerLogin(player);
    }

    /**
     * The onVanilla hooks report a change already made to a partyhud party, so the FTB team can
     * follow. CompatTest shows create, add, leader change and leave reaching the FTB team.
     */
    public static void onVanillaPartyCreated(ServerPlayer creator, PlayerTeam team) {
        if (isEnabled()) PartyHudFtbCompatImpl.onVanillaPartyCreated(creator, team);
    }

    public static void onVanillaMemberAdded(ServerPlayer leader, ServerPlayer member) {
        if (isEnabled()) PartyHudFtbCompatImpl.onVanillaMemberAdded(leader, member);
    }

    public static void onVanillaLeaderChanged(ServerPlayer actor, UUID newLeaderId) {
        if (isEnabled()) PartyHudFtbCompatImpl.onVanillaLeaderChanged(actor, newLeaderId);
    }

    public static void onVanillaMemberRemoved(ServerPlayer actor, UUID removedMemberId) {
        if (isEnabled()) PartyHudFtbCompatImpl.onVanillaMemberRemoved(actor, removedMemberId);
    }

    public static void reconcilePlayer(ServerPlayer player) {
        if (isEnabled()) PartyHudFtbCompatImpl.reconcilePlayer(player);
    }
}
