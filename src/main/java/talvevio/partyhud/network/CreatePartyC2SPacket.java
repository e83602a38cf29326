/*
 * Carries a requested party name from client to server and creates a party for the sender. The
 * handler normalizes the name, then takes one of two paths. When the FTB Teams mod is loaded and
 * its API class resolves, it creates an FTB party through reflection. Otherwise it creates a party
 * in PartySavedData and mirrors it to a vanilla team. Both paths refuse a sender who is already in
 * a party. On success they push party state to the members before confirming in chat.
 */
package talvevio.partyhud.network;

import talvevio.partyhud.server.PartyHudServerData;
import talvevio.partyhud.server.PartySavedData;
import talvevio.partyhud.server.PartyVanillaTeamSync;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Client -> Server: create a new party with a name (Party de <name>). */
public record CreatePartyC2SPacket(String partyName) implements CustomPacketPayload {

    /**
     * Named as a string and resolved with Class.forName, so nothing here links against FTB Teams
     * when it is absent.
     */
    private static final String FTB_API_CLASS = "dev.ftb.mods.ftbteams.api.FTBTeamsAPI";

    public static final CustomPacketPayload.Type<CreatePartyC2SPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("partyhud", "create_party"));

    /**
     * Caps the name at 64 characters on both write and read, so a longer string fails to encode or
     * decode. The handler later cuts accepted names further, to 32.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreatePartyC2SPacket> STREAM_CODEC =
            new StreamCodec<>() {
                @Override
                public CreatePartyC2SPacket decode(RegistryFriendlyByteBuf buf) {
                    return new CreatePartyC2SPacket(buf.readUtf(64));
                }

                @Override
                public void encode(RegistryFriendlyByteBuf buf, CreatePartyC2SPacket msg) {
                    buf.writeUtf(msg.partyName, 64);
                }
            };

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Same wire format as STREAM_CODEC: a single UTF string limited to 64 characters.
     */
    public static void encode(CreatePartyC2SPacket msg, FriendlyByteBuf buf) {
        buf.writeUtf(msg.partyName, 64);
    }

    public static CreatePartyC2SPacket decode(FriendlyByteBuf buf) {
        return new CreatePartyC2SPacket(buf.readUtf(64));
    }

    /** Handle on server thread: create internal party or FTB Teams party (when available). */
    public static void handle(CreatePartyC2SPacket msg, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            Player player = ctx.player();
            // A context player that is not a ServerPlayer ends handling with no reply.
            if (!(player instanceof ServerPlayer sender)) return;

            // A null name counts as empty, and surrounding whitespace is removed before the
            // 32-character cut. For example, "  Miners  " becomes "Miners" and a 40-character name
            // keeps its first 32. A name of only spaces becomes "Party de " plus the sender's
            // profile name.
            String finalName = msg.partyName() == null ? "" : msg.partyName().trim();
            if (finalName.length() > 32) finalName = finalName.substring(0, 32);
            if (finalName.isBlank()) {
                // Fallback (client should always send a name in the UI)
                finalName = "Party de " + sender.getGameProfile().getName();
            }

            // 1) FTB Teams enabled?
            if (isFtbTeamsActive()) {
                // Avoid double party creation
                if (isAlreadyInFtbParty(sender)) {
                    // A sender whose FTB team is a party team gets this message, and no second
                    // party is made.
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.already_in_party"));
                    return;
                }

                if (createFtbParty(sender, finalName)) {
                    // The sender's party is looked up only after createFtbParty reported success,
                    // so the sync sees the new party.
                    PartyHudServerData.syncPartyToMembers(PartyHudServerData.getVanillaParty(sender), sender.getServer());
                    sender.sendSystemMessage(Component.translatable("partyhud.chat.party_created", finalName));
                    return;
                }

                // If we reach here, FTB is present but cannot be used by reflection.
                sender.sendSystemMessage(Component.translatable("partyhud.chat.already_in_party"));
                // While FTB Teams is active, the internal store is never used, even when no
                // creation signature matched.
                return;
            }

            // 2) Fallback: internal PartyHud party
            PartySavedData data = PartySavedData.get(sender.serverLevel());

            // Prevent double-create
            PartySavedData.PartyInfo existing = data.getPartyByMember(sender.getUUID());
            // Any stored membership blocks creation, so this path never puts a player into a
            // second internal party.
            if (existing != null) {
                sender.sendSystemMessage(Component.translatable("partyhud.chat.already_in_party"));
                return;
            }

            PartySavedData.PartyInfo info = data.createNamedParty(sender, finalName);

            // The member sync and then the vanilla team sync both run after the party exists. The
            // confirmation uses info.partyName as stored.
            PartyHudServerData.syncPartyToMembers(PartyHudServerData.getVanillaParty(sender), sender.getServer());
            PartyVanillaTeamSync.syncPartyTeam(sender.getServer(), info);

            sender.sendSystemMessage(Component.translatable("partyhud.chat.party_created", info.partyName));
        });
    }

    // ------------------------------------------------------------
    // FTB Teams reflection helpers
    // ------------------------------------------------------------

    private static boolean isFtbTeamsActive() {
        // Needs both the mod listed as loaded and its API class loadable. Any Throwable from
        // Class.forName, linkage errors included, counts as inactive.
        if (!ModList.get().isLoaded("ftbteams")) return false;
        try {
            Class.forName(FTB_API_CLASS);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static Object getFtbApi() throws Exception {
        Class<?> apiClass = Class.forName(FTB_API_CLASS);
        return apiClass.getMethod("api").invoke(null);
    }

    private static Object getFtbManager() throws Exception {
        Object api = getFtbApi();
        return api.getClass().getMethod("getManager").invoke(api);
    }

    @SuppressWarnings("unchecked")
    private static Optional<Object> getFtbTeamForPlayer(UUID playerId) {
        try {
            Object manager = getFtbManager();
            // Any return value other than an Optional, a missing method, or a thrown exception all
            // yield Optional.empty().
            Object result = manager.getClass().getMethod("getTeamForPlayerID", UUID.class).invoke(manager, playerId);
            if (result instanceof Optional<?> optional) {
                return (Optional<Object>) optional;
            }
        } catch (Throwable ignored) {
        }
        return Optional.empty();
    }

    private static boolean isAlreadyInFtbParty(ServerPlayer player) {
        try {
            Optional<Object> teamOpt = getFtbTeamForPlayer(player.getUUID());
            if (teamOpt.isEmpty()) return false;
            Object team = teamOpt.get();
            Method isPartyTeam = team.getClass().getMethod("isPartyTeam");
            Object isParty = isPartyTeam.invoke(team);
            // Only a Boolean true counts. A non-party team, a null result, or any reflection
            // failure means the player may create a party.
            return (isParty instanceof Boolean b) && b;
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean createFtbParty(ServerPlayer sender, String partyName) {
        try {
            // Signatures are tried in a fixed order and the first one found is invoked. Only
            // NoSuchMethodException moves on to the next. Any other failure, including one thrown
            // inside the invoked method, falls to the outer catch and returns false.
            Object manager = getFtbManager();

            // There are a few signatures across FTB Teams versions; try each in turn.
            // 1) manager.createParty(ServerPlayer, String)
            try {
                Method createParty = manager.getClass().getMethod("createParty", ServerPlayer.class, String.class);
                createParty.invoke(manager, sender, partyName);
                return true;
            } catch (NoSuchMethodException ignored) {
                // 2) manager.createParty(UUID, ServerPlayer, String, String, Color4I)
                try {
                    // Resolving Color4I needs FTB Library. If that class is absent, the
                    // ClassNotFoundException reaches the outer catch, so the third form is never
                    // tried.
                    Method createParty = manager.getClass().getMethod(
                            "createParty",
                            UUID.class,
                            ServerPlayer.class,
                            String.class,
                            String.class,
                            Class.forName("dev.ftb.mods.ftblibrary.icon.Color4I")
                    );
                    // The trailing String and Color4I arguments are passed as null.
                    createParty.invoke(manager, sender.getUUID(), sender, partyName, null, null);
                    return true;
                } catch (NoSuchMethodException ignored2) {
                    // 3) manager.createPartyTeam(ServerPlayer, String, String, Color4I)
                    try {
                        Method createPartyTeam = manager.getClass().getMethod(
                                "createPartyTeam",
                                ServerPlayer.class,
                                String.class,
                                String.class,
                                Class.forName("dev.ftb.mods.ftblibrary.icon.Color4I")
                        );
                        createPartyTeam.invoke(manager, sender, partyName, null, null);
                        return true;
                    } catch (NoSuchMethodException ignored3) {
                        // Give up
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }
}
