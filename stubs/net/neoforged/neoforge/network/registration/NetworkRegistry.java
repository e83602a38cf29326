// Stand-in for NeoForge's NetworkRegistry and the connection between this process's client and
// its integrated server: each payload is encoded into a buffer with its registered codec, decoded
// again and handed to its handler; work the handler queues runs on the receiving side's next tick.
// A payload for a player with no client in this process is encoded and then dropped.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Registration(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler,
                               boolean toClient, String version) {
    }

    private static final Map<ResourceLocation, Registration> PAYLOADS = new LinkedHashMap<>();

    private NetworkRegistry() {}

    static void register(CustomPacketPayload.Type<?> type, StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                         IPayloadHandler<?> handler, boolean toClient, String version) {
        if (PAYLOADS.putIfAbsent(type.id(), new Registration(codec, handler, toClient, version)) != null) {
            throw new IllegalStateException("Payload " + type.id() + " registered twice");
        }
    }

    public static Map<ResourceLocation, Registration> payloads() { return PAYLOADS; }

    public static void clear() { PAYLOADS.clear(); }

    /** From this process's client to the integrated server, as the local player. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        ServerPlayer sender = mc.player == null ? null : mc.getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID());
        if (sender != null) receiveOnServer(sender, payload);
    }

    /** The server receives a payload from the client of the given player. */
    public static void receiveOnServer(ServerPlayer sender, CustomPacketPayload payload) {
        handle(transmit(payload, false), sender, sender.getServer()::execute);
    }

    public static void sendToPlayer(ServerPlayer target, CustomPacketPayload payload) {
        CustomPacketPayload copy = transmit(payload, true);
        Minecraft mc = Minecraft.getInstance();
        if (mc == null || mc.player == null || !mc.player.getUUID().equals(target.getUUID())) {
            host.Game.print("(" + payload.type().id() + " to " + target.getScoreboardName() + ": no client here, dropped)");
            return;
        }
        handle(copy, mc.player, mc::execute);
    }

    @SuppressWarnings("unchecked")
    private static CustomPacketPayload transmit(CustomPacketPayload payload, boolean toClient) {
        Registration registration = PAYLOADS.get(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered for this direction");
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        try {
            codec.encode(buf, payload);
            CustomPacketPayload decoded = codec.decode(buf);
            if (buf.isReadable()) throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
            return decoded;
        } finally {
            buf.release();
        }
    }

    /** Runs the handler with the receiving side's player; work it queues runs on that side's next tick. */
    @SuppressWarnings("unchecked")
    private static void handle(CustomPacketPayload payload, Player receiver, Consumer<Runnable> sideQueue) {
        IPayloadContext context = new IPayloadContext() {
            @Override public Player player() { return receiver; }

            @Override public CompletableFuture<Void> enqueueWork(Runnable task) {
                CompletableFuture<Void> done = new CompletableFuture<>();
                sideQueue.accept(() -> {
                    task.run();
                    done.complete(null);
                });
                return done;
            }
        };
        ((IPayloadHandler<CustomPacketPayload>) PAYLOADS.get(payload.type().id()).handler()).handle(payload, context);
    }
}
