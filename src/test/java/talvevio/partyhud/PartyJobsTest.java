/*
 * Tests for party actions outside the screen: the accept, decline and leave chat commands, the
 * leader hand-over packet, and two client-side timers. The client refreshes its party state every
 * 40 ticks and prunes health entries of non-members in the process. Party health is pushed every
 * 10 ticks, with flags for poison, wither, regeneration and freezing.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.network.packets.DelegateLeaderC2SPacket;
import talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import talvevio.partyhud.server.PartyHudServerData;
import talvevio.partyhud.server.PartyLeaderSavedData;

import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * The jobs the party screen does not reach: chat commands, the leader hand-over, and the
 * client's periodic request and health sync.
 */
class PartyJobsTest extends GameTestBase {

    @Test
    void acceptByCommand() {
        start("Steve", "Zoe");
        send("Steve", new InviteToPartyC2SPacket(ZOE));
        // The inviter is passed as a UUID string, the form the accept command parses.
        game.chat("Zoe", "/partyhud accept " + STEVE);
        assertEquals(Set.of(STEVE, ZOE), PartyHudServerData.getPartyOf(p("Zoe")));
        assertTrue(said("Steve", "Zoe accepted your invite."));
    }

    @Test
    void declineByCommand() {
        start("Steve", "Zoe");
        send("Steve", new InviteToPartyC2SPacket(ZOE));
        game.chat("Zoe", "/partyhud decline " + STEVE);
        assertTrue(said("Zoe", "You declined the invite."));
        // A declined invite is gone, so it cannot be consumed afterwards.
        assertNull(PartyHudServerData.consumeInvite(ZOE, STEVE));
        assertEquals(Set.of(STEVE), PartyHudServerData.getPartyOf(p("Steve")));
    }

    @Test
    void leaveByCommand() {
        start("Steve", "Zoe");
        party("Steve", "Zoe");
        game.chat("Zoe", "/partyhud leave");
        assertTrue(said("Zoe", "You left the party."));
        assertEquals(Set.of(STEVE), PartyHudServerData.getPartyOf(p("Steve")));
    }

    @Test
    void handLeadershipOver() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        send("Steve", new DelegateLeaderC2SPacket(ALEX));
        // One tick lets the updated party state reach Steve's client.
        game.tick(1);

        assertTrue(PartyHudServerData.isLeader(p("Alex")));
        assertEquals(ALEX, PartyHudClientState.getPartyState().leaderId());
        assertTrue(said("Steve", "Alex is now the party leader."));
    }

    @Test
    void clientAsksForPartyStateEvery40TicksAndPrunesHealthCache() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        UUID stranger = UUID.randomUUID();
        // A health entry for a player outside the party, which the client's next refresh must
        // drop.
        PartyHudHealthRegistry.setData(stranger, new PartyHudHealthRegistry.PlayerHudData(5, 20, 0, false, false, false, false));
        // Changes the client is not told about: only its own request brings them.
        PartyLeaderSavedData leaders = PartyLeaderSavedData.get(game.server.overworld());
        // Writes the leader straight into saved data. No packet tells the client, so only its own
        // periodic request can bring the change.
        leaders.setLeader("partyhud_" + STEVE, ALEX);
        // The first change may land anywhere in the 40-tick cycle, so it must show within one
        // period plus the tick needed for the reply.
        assertTrue(ticksUntilLeader(ALEX) <= 41);
        assertNull(PartyHudHealthRegistry.getData(stranger));

        leaders.setLeader("partyhud_" + STEVE, STEVE);
        // Right after a refresh the next one is exactly 40 ticks away, which fixes the period.
        assertEquals(40, ticksUntilLeader(STEVE));
    }

    private int ticksUntilLeader(UUID leader) {
        // Steps one tick at a time and returns the first tick at which the client shows the
        // leader, or -1 after 100 ticks.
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
        // Fifty ticks span several 10-tick syncs, so the flags and the latest health have been
        // sent.
        game.tick(50);

        PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(ALEX);
        assertNotNull(data);
        assertEquals(p("Alex").getHealth(), data.hp);
        // The hit alone leaves 14, so a lower value shows the damage over time was also applied
        // and synced.
        assertTrue(data.hp < 14);
        assertEquals(20, data.maxHp);
        assertTrue(data.poison && data.wither && data.regen && data.freezing);
    }
}
