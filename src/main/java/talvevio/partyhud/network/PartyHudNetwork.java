/*
 * Declares every party HUD payload to NeoForge under the "partyhud" namespace and pairs each type
 * with its codec and static handle method. register must be given the mod event bus so that
 * registerPayloads runs when RegisterPayloadHandlersEvent fires. playToServer covers the requests
 * clients send: invite, accept, decline, kick, delegate, state request, favorite, teleport, create
 * and leave. playToClient covers the updates the server pushes: snapshots, health, invite notices
 * and the two revival statuses. The method used fixes the direction in which each packet may
 * travel.
 */
package talvevio.partyhud.network;

import talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import talvevio.partyhud.network.packets.DeclineInviteC2SPacket;
import talvevio.partyhud.network.packets.DelegateLeaderC2SPacket;
import talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import talvevio.partyhud.network.packets.KickFromPartyC2SPacket;
import talvevio.partyhud.network.packets.LeavePartyC2SPacket;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.network.packets.PartyInviteNotificationS2CPacket;
import talvevio.partyhud.network.packets.PartySnapshotS2CPacket;
import talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;
import talvevio.partyhud.network.packets.RequestPartyStateC2SPacket;
import talvevio.partyhud.network.packets.SyncHardcoreRevivalStatusS2CPacket;
import talvevio.partyhud.network.packets.SyncReviveMeStatusS2CPacket;
import talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PartyHudNetwork {
   /**
    * Both sides register the channel with this string. Bump it whenever any packet's wire format
    * changes, so that a client and server on different formats fail to negotiate instead of
    * decoding bytes wrongly.
    */
   private static final String PROTOCOL_VERSION = "2";

   /**
    * Only attaches the listener. No payload exists until the bus fires the event, so this must be
    * called before that happens.
    */
   public static void register(IEventBus modEventBus) {
      modEventBus.addListener(PartyHudNetwork::registerPayloads);
   }

   private static void registerPayloads(RegisterPayloadHandlersEvent event) {
      // All payloads below share this registrar, so each gets the namespace and version set here.
      // Adding a packet means adding one line in the matching direction, or its id is unknown to
      // the connection.
      PayloadRegistrar registrar = event.registrar("partyhud").versioned(PROTOCOL_VERSION);
      registrar.playToClient(PartySnapshotS2CPacket.TYPE, PartySnapshotS2CPacket.STREAM_CODEC, PartySnapshotS2CPacket::handle);
      registrar.playToClient(PlayerHealthSyncS2CPacket.TYPE, PlayerHealthSyncS2CPacket.STREAM_CODEC, PlayerHealthSyncS2CPacket::handle);
      registrar.playToClient(PartyInviteNotificationS2CPacket.TYPE, PartyInviteNotificationS2CPacket.STREAM_CODEC, PartyInviteNotificationS2CPacket::handle);
      registrar.playToServer(InviteToPartyC2SPacket.TYPE, InviteToPartyC2SPacket.STREAM_CODEC, InviteToPartyC2SPacket::handle);
      registrar.playToServer(AcceptInviteC2SPacket.TYPE, AcceptInviteC2SPacket.STREAM_CODEC, AcceptInviteC2SPacket::handle);
      registrar.playToServer(DeclineInviteC2SPacket.TYPE, DeclineInviteC2SPacket.STREAM_CODEC, DeclineInviteC2SPacket::handle);
      registrar.playToServer(KickFromPartyC2SPacket.TYPE, KickFromPartyC2SPacket.STREAM_CODEC, KickFromPartyC2SPacket::handle);
      registrar.playToServer(DelegateLeaderC2SPacket.TYPE, DelegateLeaderC2SPacket.STREAM_CODEC, DelegateLeaderC2SPacket::handle);
      registrar.playToServer(RequestPartyStateC2SPacket.TYPE, RequestPartyStateC2SPacket.STREAM_CODEC, RequestPartyStateC2SPacket::handle);
      registrar.playToServer(MarkFavoriteC2SPacket.TYPE, MarkFavoriteC2SPacket.STREAM_CODEC, MarkFavoriteC2SPacket::handle);
      registrar.playToServer(TeleportToPartyMemberC2SPacket.TYPE, TeleportToPartyMemberC2SPacket.STREAM_CODEC, TeleportToPartyMemberC2SPacket::handle);
      registrar.playToServer(CreatePartyC2SPacket.TYPE, CreatePartyC2SPacket.STREAM_CODEC, CreatePartyC2SPacket::handle);
      registrar.playToServer(LeavePartyC2SPacket.TYPE, LeavePartyC2SPacket.STREAM_CODEC, LeavePartyC2SPacket::handle);
      registrar.playToClient(SyncHardcoreRevivalStatusS2CPacket.TYPE, SyncHardcoreRevivalStatusS2CPacket.STREAM_CODEC, SyncHardcoreRevivalStatusS2CPacket::handle);
      registrar.playToClient(SyncReviveMeStatusS2CPacket.TYPE, SyncReviveMeStatusS2CPacket.STREAM_CODEC, SyncReviveMeStatusS2CPacket::handle);
   }

   @Deprecated
   public static void sendPlayersList(ServerPlayer target, List<ServerPlayer> players) {
   }
}
