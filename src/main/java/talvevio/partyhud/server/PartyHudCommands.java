/*
 * Adds the /partyhud command tree with accept, decline and leave subcommands, each routed to a
 * handler that acts only when the source is a ServerPlayer and returns 1 on success or 0 on
 * failure. Accept and decline take the inviter's UUID as text: accept looks up the pending invite,
 * joins the inviter's party and checks that the party really changed, while decline clears the
 * player's received invites. Leave and the public forceLeave remove the player from the party and
 * cancel invites sent and received, all through PartyHudServerData. register() must run before
 * onRegisterCommands is ever called.
 */
package talvevio.partyhud.server;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class PartyHudCommands {

    public static void register() {
        // Registers the handler on NeoForge's EVENT_BUS
        NeoForge.EVENT_BUS.register(PartyHudCommands.class);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The inviter argument uses StringArgumentType.string(), so it is a single word or a
        // quoted string; the handlers parse the UUID text from it.
        event.getDispatcher().register(
                Commands.literal("partyhud")
                        .then(Commands.literal("accept")
                                .then(Commands.argument("inviter", StringArgumentType.string())
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            String inviterStr = StringArgumentType.getString(ctx, "inviter");
                                            return handleAccept(src, inviterStr);
                                        })
                                )
                        )
                        .then(Commands.literal("decline")
                                .then(Commands.argument("inviter", StringArgumentType.string())
                                        .executes(ctx -> {
                                            CommandSourceStack src = ctx.getSource();
                                            String inviterStr = StringArgumentType.getString(ctx, "inviter");
                                            return handleDecline(src, inviterStr);
                                        })
                                )
                        )
                        .then(Commands.literal("leave")
                                .executes(ctx -> handleLeave(ctx.getSource()))
                        )
        );
    }

    private static int handleAccept(CommandSourceStack source, String inviterUuidStr) {
        // Console or other non-player sources fail silently with 0, since there is no player to
        // message or add to a party.
        if (!(source.getEntity() instanceof ServerPlayer invited)) return 0;

        UUID inviterId;
        try {
            // A malformed UUID string throws IllegalArgumentException, which is reported to the
            // player as an invalid invite instead of a command error.
            inviterId = UUID.fromString(inviterUuidStr);
        } catch (IllegalArgumentException e) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.invalid_invite"));
            return 0;
        }

        // consumeInvite returns the stored inviter for this pair, or null when there is none,
        // which is reported as expired.
        UUID storedInviter = PartyHudServerData.consumeInvite(invited.getUUID(), inviterId);
        if (storedInviter == null) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.invite_expired"));
            return 0;
        }

        // The party is built around the live inviter, so an offline inviter ends the accept here.
        ServerPlayer inviter = invited.getServer().getPlayerList().getPlayer(storedInviter);
        if (inviter == null) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.inviter_offline"));
            return 0;
        }

        // Confirms that createOrAddToParty really changed the invited player's party
        Set<UUID> before = PartyHudServerData.getPartyOf(invited);

        PartyHudServerData.createOrAddToParty(inviter, invited);

        Set<UUID> after = PartyHudServerData.getPartyOf(invited);
        // Any of three outcomes counts as failure: the invited player ends with no party, with the
        // same member set as before, or with a set that does not include them. Example: before is
        // empty and after is {inviter, invited}, so all three tests pass and 1 is returned.
        if (after.isEmpty() || after.equals(before) || !after.contains(invited.getUUID())) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.invite_expired"));
            return 0;
        }

        inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_accepted", invited.getName()));
        invited.sendSystemMessage(Component.translatable("partyhud.chat.joined_party", inviter.getName()));
        return 1;
    }

    private static int handleDecline(CommandSourceStack source, String inviterUuidStr) {
        if (!(source.getEntity() instanceof ServerPlayer invited)) return 0;

        UUID inviterId;
        try {
            inviterId = UUID.fromString(inviterUuidStr);
        } catch (IllegalArgumentException e) {
            invited.sendSystemMessage(Component.translatable("partyhud.chat.invalid_invite"));
            return 0;
        }

        // Clears every pending invite the player received
        PartyHudServerData.cancelInvitesTo(invited.getUUID());

        // The parsed id is used only to tell that player, if online, about the decline; it is not
        // matched against any stored invite.
        ServerPlayer inviter = invited.getServer().getPlayerList().getPlayer(inviterId);
        if (inviter != null) {
            inviter.sendSystemMessage(Component.translatable("partyhud.chat.invite_declined", invited.getName()));
        }

        invited.sendSystemMessage(Component.translatable("partyhud.chat.you_declined"));
        return 1;
    }

    /**
     * Performs the leave without any chat message and returns early when the player has no party,
     * leaving invites untouched in that case.
     */
    public static void forceLeave(ServerPlayer player) {
        Set<UUID> membersBefore = PartyHudServerData.getPartyOf(player);
        if (membersBefore.isEmpty()) return;

        // Membership is removed first; invites in both directions are cancelled afterwards.
        PartyHudServerData.removeFromParty(player);

        // Also clears the pending invites the player received and sent
        PartyHudServerData.cancelInvitesTo(player.getUUID());
        PartyHudServerData.cancelInvitesFrom(player.getUUID());
    }

    private static int handleLeave(CommandSourceStack source) {
        if (!(source.getEntity() instanceof ServerPlayer player)) return 0;

        Set<UUID> membersBefore = PartyHudServerData.getPartyOf(player);
        // Having no party is answered with no_party but still counts as success (1).
        if (membersBefore.isEmpty()) {
            player.sendSystemMessage(Component.translatable("partyhud.chat.no_party"));
            return 1;
        }

        // The empty-party check inside forceLeave cannot trigger here, because the check above has
        // already passed.
        forceLeave(player);

        // Confirms the player really left
        Set<UUID> membersAfter = PartyHudServerData.getPartyOf(player);
        if (!membersAfter.isEmpty()) {
            // still listed as a member - something went wrong
            player.sendSystemMessage(Component.translatable("partyhud.chat.no_party"));
            return 0;
        }

        player.sendSystemMessage(Component.translatable("partyhud.chat.left_party"));
        return 1;
    }
}
