package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.PartyHudInviteClientState;
import talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import talvevio.partyhud.network.packets.DeclineInviteC2SPacket;
import talvevio.partyhud.network.packets.DelegateLeaderC2SPacket;
import talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import talvevio.partyhud.network.packets.KickFromPartyC2SPacket;
import talvevio.partyhud.network.packets.LeavePartyC2SPacket;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;
import talvevio.partyhud.server.PartyFavoritesSavedData;
import talvevio.partyhud.server.PartyHudServerData;
import talvevio.partyhud.server.PartyLeaderSavedData;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * Each job through the payload its button sends, or the command a player types.
 */
class PartyJobsTest extends GameTestBase {

    @Test
    void createNamedParty() {
        start("Steve");
        send("Steve", new CreatePartyC2SPacket("  Night Watch  "));
        game.tick(1);

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        assertEquals("Night Watch", state.partyDisplayName());
        assertEquals(STEVE, state.leaderId());
        assertEquals(List.of(STEVE), state.members());
    }

    @Test
    void inviteReachesTheInvitedClient() {
        start("Alex", "Steve");
        send("Steve", new InviteToPartyC2SPacket(ALEX));
        game.tick(1);

        assertTrue(said("Steve", "Invite sent to Alex."));
        assertTrue(said("Alex", "Steve invited you to their party. Open the party screen (H) to answer."));
        assertEquals(List.of(new PartyHudInviteClientState.InviteEntry(STEVE, "Steve")), PartyHudInviteClientState.getInvites());
        // Inviting created the inviter's party with the default name.
        assertEquals(Set.of(STEVE), PartyHudServerData.getPartyOf(p("Steve")));
    }

    @Test
    void acceptByPayloadAndByCommand() {
        start("Alex", "Steve", "Zoe");
        send("Steve", new InviteToPartyC2SPacket(ALEX));
        send("Alex", new AcceptInviteC2SPacket(STEVE));
        game.tick(1);
        assertEquals(List.of(STEVE, ALEX), PartyHudClientState.getPartyState().members());
        assertTrue(said("Alex", "You joined Steve's party."));

        send("Steve", new InviteToPartyC2SPacket(ZOE));
        game.chat("Zoe", "/partyhud accept " + STEVE);
        assertEquals(Set.of(STEVE, ALEX, ZOE), PartyHudServerData.getPartyOf(p("Zoe")));
        assertTrue(said("Steve", "Zoe accepted your invite."));
    }

    @Test
    void declineByPayloadAndByCommand() {
        start("Alex", "Steve", "Zoe");
        send("Steve", new InviteToPartyC2SPacket(ALEX));
        send("Alex", new DeclineInviteC2SPacket(STEVE));
        assertTrue(said("Steve", "Alex declined your invite."));
        assertNull(PartyHudServerData.consumeInvite(ALEX, STEVE));

        send("Steve", new InviteToPartyC2SPacket(ZOE));
        game.chat("Zoe", "/partyhud decline " + STEVE);
        assertTrue(said("Zoe", "You declined the invite."));
        assertNull(PartyHudServerData.consumeInvite(ZOE, STEVE));
        assertEquals(Set.of(STEVE), PartyHudServerData.getPartyOf(p("Steve")));
    }

    @Test
    void leaveByPayloadAndByCommand() {
        start("Steve", "Alex", "Zoe");
        party("Steve", "Alex");
        PartyHudServerData.sendInvite(p("Steve"), p("Zoe"));
        PartyHudServerData.acceptInvite(p("Zoe"), STEVE);

        send("Steve", LeavePartyC2SPacket.INSTANCE);
        game.tick(1);
        assertNull(PartyHudClientState.getPartyState());
        assertTrue(PartyHudServerData.isLeader(p("Alex")));

        game.chat("Zoe", "/partyhud leave");
        assertTrue(said("Zoe", "You left the party."));
        assertEquals(Set.of(ALEX), PartyHudServerData.getPartyOf(p("Alex")));
    }

    @Test
    void kickMember() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        send("Steve", new KickFromPartyC2SPacket(ALEX));

        assertEquals(Set.of(), PartyHudServerData.getPartyOf(p("Alex")));
        assertTrue(said("Steve", "You kicked Alex from the party."));
        assertTrue(said("Alex", "Steve kicked you from the party."));
    }

    @Test
    void handLeadershipOver() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        send("Steve", new DelegateLeaderC2SPacket(ALEX));
        game.tick(1);

        assertTrue(PartyHudServerData.isLeader(p("Alex")));
        assertEquals(ALEX, PartyHudClientState.getPartyState().leaderId());
        assertTrue(said("Steve", "Alex is now the party leader."));
    }

    @Test
    void markAndUnmarkFavourite() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        send("Steve", new MarkFavoriteC2SPacket(ALEX, true));
        game.tick(1);
        assertEquals(Set.of(ALEX), PartyHudFavoritesClient.getFavorites());

        send("Steve", new MarkFavoriteC2SPacket(ALEX, false));
        game.tick(1);
        assertEquals(Set.of(), PartyHudFavoritesClient.getFavorites());
        assertFalse(PartyFavoritesSavedData.get(p("Steve").serverLevel()).getFavorites(STEVE).contains(ALEX));
    }

    @Test
    void teleportToMember() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        p("Alex").moveTo(100, 70, -20, 90, 10);
        send("Steve", new TeleportToPartyMemberC2SPacket(ALEX));

        assertEquals(100, p("Steve").getX());
        assertEquals(-20, p("Steve").getZ());
        assertEquals(90, p("Steve").getYRot());
        assertTrue(said("Steve", "Teleported to Alex."));
    }

    @Test
    void clientAsksForPartyStateEvery40TicksAndPrunesHealthCache() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        UUID stranger = UUID.randomUUID();
        PartyHudHealthRegistry.setData(stranger, new PartyHudHealthRegistry.PlayerHudData(5, 20, 0, false, false, false, false));
        // Changes the client is not told about: only its own request brings them.
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(game.server.overworld());
        leaders.setLeader("partyhud_" + STEVE, ALEX);
        assertTrue(ticksUntilLeader(ALEX) <= 41);
        assertNull(PartyHudHealthRegistry.getData(stranger));

        leaders.setLeader("partyhud_" + STEVE, STEVE);
        assertEquals(40, ticksUntilLeader(STEVE));
    }

    private int ticksUntilLeader(UUID leader) {
        for (int ticks = 1; ticks <= 100; ticks++) {
            game.tick(1);
            if (leader.equals(PartyHudClientState.getPartyState().leaderId())) return ticks;
        }
        return -1;
    }

    @Test
    void healthOfPartyMembersSyncedEvery10TicksWithEffects() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        game.tick(10);
        p("Alex").hurt(6);
        p("Alex").addEffect(new MobEffectInstance(MobEffects.POISON, 200));
        p("Alex").addEffect(new MobEffectInstance(MobEffects.WITHER, 200));
        p("Alex").addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200));
        p("Alex").freezeFor(100);
        game.tick(50);

        PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(ALEX);
        assertNotNull(data);
        assertEquals(p("Alex").getHealth(), data.hp);
        assertTrue(data.hp < 14);
        assertEquals(20, data.maxHp);
        assertTrue(data.poison && data.wither && data.regen && data.freezing);
    }
}
