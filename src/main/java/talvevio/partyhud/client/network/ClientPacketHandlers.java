/*
 * Applies server-to-client party packets on the client. Each handler moves its work onto the
 * client main thread with enqueueWork and writes the packet contents into a static client
 * registry: party state, online players, favorites, member positions or health data. The
 * party-state, player-list and favorites handlers then ask an open PartyHudPlayersScreen to
 * refresh, so the list it shows matches the new registry contents.
 */
package talvevio.partyhud.client.network;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.client.PartyHudPlayersScreen;
import talvevio.partyhud.client.PartyHudPositionRegistry;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.network.PartyMemberPosSyncS2CPacket;
import talvevio.partyhud.network.PlayerEntry;
import talvevio.partyhud.network.PlayerHealthSyncS2CPacket;
import talvevio.partyhud.network.PlayersListS2CPacket;
import talvevio.partyhud.network.SyncFavoritesS2CPacket;
import talvevio.partyhud.network.SyncPartyStateS2CPacket;

import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * All client-bound packet handlers for PartyHud.
 */
public class ClientPacketHandlers {
    public static void handleSyncPartyState(SyncPartyStateS2CPacket msg, IPayloadContext ctx) {
        // Deferring to the main thread keeps the registry writes and the screen refresh off the
        // network thread that decoded the packet.
        ctx.enqueueWork(() -> {
            PartyHudClientState.setPartyState(msg.partyId(), msg.leaderId(), msg.members(), msg.names());

            // Preload skins for members (offline-friendly) so UI can render instantly
            for (UUID memberId : msg.members()) {
                // One preload per member UUID, run after the state is stored, so a refreshed
                // screen can find the skins already requested.
                SkinCache.preloadOfflineSkin(memberId);
            }

            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.screen;

            // Only an open PartyHudPlayersScreen is refreshed; with any other screen or none open,
            // nothing is redrawn here.
            if (currentScreen instanceof PartyHudPlayersScreen) {
                ((PartyHudPlayersScreen) currentScreen).refresh();
            }
        });
    }

    public static void handlePlayersList(PlayersListS2CPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            PartyHudPlayerRegistry.setPlayers(msg.players());

            // Prune health/hud cache to online players only
            Set<UUID> online = msg.players().stream()
                    .map(PlayerEntry::uuid)
                    .collect(Collectors.toSet());
            // Health entries whose UUID is not in the new list are passed to removeIf. For
            // example, if the list holds A and B, data for a player C who left is dropped while A
            // and B keep theirs. An empty list drops every entry.
            PartyHudHealthRegistry.removeIf(uuid -> !online.contains(uuid));

            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.screen;

            if (currentScreen instanceof PartyHudPlayersScreen) {
                ((PartyHudPlayersScreen) currentScreen).refresh();
            }
        });
    }


    public static void handleSyncFavorites(SyncFavoritesS2CPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            PartyHudFavoritesClient.setFavorites(msg.favorites());
            Minecraft mc = Minecraft.getInstance();
            Screen currentScreen = mc.screen;
            if (currentScreen instanceof PartyHudPlayersScreen) {
                ((PartyHudPlayersScreen) currentScreen).refresh();
            }
        });
    }

    public static void handleMemberPosSync(PartyMemberPosSyncS2CPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Without a loaded level there is no game time to stamp, so the whole packet is
            // discarded.
            if (mc.level == null) return;
            // Positions are stamped with the client's game tick on arrival rather than a server
            // time, so every entry of one packet gets the same timestamp.
            long now = mc.level.getGameTime();
            for (PartyMemberPosSyncS2CPacket.Entry e : msg.entries()) {
                PartyHudPositionRegistry.set(e.uuid(),
                        new PartyHudPositionRegistry.PosData(e.dimension(), e.x(), e.y(), e.z(), now));
            }
        });
    }

    public static void handleHealthSync(PlayerHealthSyncS2CPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            for (PlayerHealthSyncS2CPacket.Entry e : msg.entries()) {
                PartyHudHealthRegistry.PlayerHudData data = new PartyHudHealthRegistry.PlayerHudData(
                        e.hp(), e.maxHp(),
                        e.absorption(),
                        e.poison(), e.regen(), e.wither(), e.freezing()
                );
                // Only UUIDs listed in this packet are written; players absent from it are not
                // touched here.
                PartyHudHealthRegistry.setData(e.uuid(), data);
            }
        });
    }

}
