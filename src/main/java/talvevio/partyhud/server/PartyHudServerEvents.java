/*
 * Runs the server side of the party HUD on game events. Every 10th post-tick, each online viewer
 * is sent health, absorption and status-effect snapshots of the online members of their party,
 * then revive states are synced for all players. A per-viewer cache of the last sent state limits
 * each packet to entries that changed, except on a viewer's first sync. Login and logout record
 * the player and, on logout, cancel their pending invites and clear their cached health state.
 */
package talvevio.partyhud.server;

import talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "partyhud")
public class PartyHudServerEvents {

    /**
     * Shared by all ticks; it counts up to SYNC_INTERVAL_TICKS and resets, so a sync runs once
     * every 10 server ticks.
     */
    private static int tickCounter = 0;
    private static final int SYNC_INTERVAL_TICKS = 10;

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        tickCounter++;
        if (tickCounter < SYNC_INTERVAL_TICKS) return;
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        if (server == null) return;

        // For each viewer, send health snapshots of their party.
        for (ServerPlayer viewer : server.getPlayerList().getPlayers()) {
            Set<UUID> uuidsToSync = PartyHudServerData.getPartyOf(viewer);
            if (uuidsToSync == null || uuidsToSync.isEmpty()) continue;

            List<PlayerHealthSyncS2CPacket.Entry> entries = new ArrayList<>();
            Map<UUID, PartyHudServerData.HealthState> lastMap =
                    PartyHudServerData.getLastHealthStateForViewer(viewer.getUUID());

            // Decided once per viewer before the loop: an empty cache means every online target is
            // sent regardless of change.
            boolean isFirstSync = lastMap.isEmpty();

            for (UUID targetId : uuidsToSync) {
                ServerPlayer target = server.getPlayerList().getPlayer(targetId);
                // Members who are offline are skipped and get no cache entry.
                if (target == null) continue;

                float hp = target.getHealth();
                float maxHp = target.getMaxHealth();
                float absorption = target.getAbsorptionAmount();

                boolean poison = target.hasEffect(MobEffects.POISON);
                boolean regen = target.hasEffect(MobEffects.REGENERATION);
                boolean wither = target.hasEffect(MobEffects.WITHER);

                int frozen = target.getTicksFrozen();
                int required = target.getTicksRequiredToFreeze();
                // Integer division sets the threshold: if required is 140, the limit is 35, so 35
                // or more frozen ticks counts as freezing, while 0 never does.
                boolean freezing = frozen > 0 && frozen >= required / 4;

                PartyHudServerData.HealthState current = new PartyHudServerData.HealthState(
                        hp, maxHp, absorption, poison, regen, wither, freezing
                );

                PartyHudServerData.HealthState last = lastMap.get(targetId);

                // On first sync, force send all. On later syncs, only changed.
                if (!isFirstSync && !current.hasChanged(last)) {
                    continue;
                }

                entries.add(new PlayerHealthSyncS2CPacket.Entry(
                        targetId, hp, maxHp, absorption, poison, regen, wither, freezing
                ));

                // The cache is updated only for entries actually sent, so unchanged targets keep
                // their older stored state.
                PartyHudServerData.updateLastHealthState(viewer.getUUID(), targetId, current);
            }

            // Viewers with nothing changed get no packet at all.
            if (!entries.isEmpty()) {
                PacketDistributor.sendToPlayer(viewer, new PlayerHealthSyncS2CPacket(entries));
            }
        }

        // Sync revive states for all players.
        PartyHudServerData.syncReviveMeStates(server);
        PartyHudServerData.syncHardcoreRevivalStates(server);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The player is recorded before the invite and cache cleanup.
            PartyHudServerData.rememberPlayer(player);
            PartyHudServerData.cancelInvitesTo(player.getUUID());
            PartyHudServerData.cancelInvitesFrom(player.getUUID());
            PartyHudServerData.clearHealthStateCacheForPlayer(player.getUUID());
        }
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            PartyHudServerData.rememberPlayer(player);
            // The player is recorded before their party snapshot is sent.
            PartyHudServerData.sendPartySnapshotToPlayer(player);
        }
    }
}
