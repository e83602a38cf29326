/*
 * Server-side party rules, mostly called directly on PartyHudServerData, with the chat feedback
 * checked through said. Covered: invite checks; how invites are consumed and when they expire;
 * leader hand-over on leave and removal of an emptied team; kick and delegate checks; teleport
 * rules; party name handling. The last test checks health change detection on HealthState and
 * counts health payloads in the host log.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talvevio.partyhud.config.CommonConfig;
import talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import talvevio.partyhud.network.packets.PlayerHealthSyncS2CPacket;
import talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;
import talvevio.partyhud.server.PartyHudServerData;
import talvevio.partyhud.server.PartyHudServerData.HealthState;
import talvevio.partyhud.server.PartyLeaderSavedData;

import java.util.Set;

import org.junit.jupiter.api.Test;

class PartyRulesTest extends GameTestBase {

    @Test
    void inviteChecks() {
        start("Steve", "Alex", "Zoe");
        // Each refused call returns false and sends the player a reason.
        assertFalse(PartyHudServerData.sendInvite(p("Steve"), p("Steve")));
        assertTrue(said("Steve", "You cannot invite yourself."));

        party("Steve", "Alex");
        assertFalse(PartyHudServerData.sendInvite(p("Alex"), p("Zoe")));
        assertTrue(said("Alex", "Only the party leader can do that."));

        // Zoe is given her own party so Steve's invite meets an already-partied target.
        PartyHudServerData.createParty(p("Zoe"), "Zeds");
        assertFalse(PartyHudServerData.sendInvite(p("Steve"), p("Zoe")));
        assertTrue(said("Steve", "That player is already in a party."));

        PartyHudServerData.removeFromParty(p("Zoe"));
        assertTrue(PartyHudServerData.sendInvite(p("Steve"), p("Zoe")));
        // A second invite to the same target while the first is pending is refused.
        assertFalse(PartyHudServerData.sendInvite(p("Steve"), p("Zoe")));
        assertTrue(said("Steve", "That player already has a pending invite."));
    }

    @Test
    void inviteConsumedOnlyByItsInviterAndExpiresWhenTheInviterLeft() {
        start("Steve", "Alex", "Zoe");
        PartyHudServerData.sendInvite(p("Steve"), p("Alex"));
        // An invite can be consumed only with its own inviter, not by another inviter or a null
        // one.
        assertNull(PartyHudServerData.consumeInvite(ALEX, ZOE));
        assertNull(PartyHudServerData.consumeInvite(ALEX, null));

        // Steve leaves the party his invite created.
        PartyHudServerData.removeFromParty(p("Steve"));
        // The invite is placed again directly, bypassing sendInvite's checks, so the accept finds
        // an inviter who no longer has a party.
        PartyHudServerData.addInvite(STEVE, ALEX);
        PartyHudServerData.acceptInvite(p("Alex"), STEVE);
        assertTrue(said("Alex", "That invite has expired."));
        assertEquals(Set.of(), PartyHudServerData.getPartyOf(p("Alex")));
        // The expired invite was removed when it was refused.
        assertNull(PartyHudServerData.consumeInvite(ALEX, STEVE));

        // The command reports an invalid invite when the argument does not parse as a UUID.
        game.chat("Alex", "/partyhud accept not-a-uuid");
        assertTrue(said("Alex", "That invite is not valid."));

        // An inviter who handed over the lead since inviting can no longer take anyone in.
        party("Steve", "Zoe");
        PartyHudServerData.sendInvite(p("Steve"), p("Alex"));
        // Steve stays a member but is no longer leader, so his earlier invite must not let Alex
        // join.
        PartyHudServerData.delegateLeader(p("Steve"), ZOE);
        PartyHudServerData.acceptInvite(p("Alex"), STEVE);
        assertFalse(said("Alex", "You joined Steve's party."));
        assertEquals(Set.of(), PartyHudServerData.getPartyOf(p("Alex")));
    }

    @Test
    void leaderLeavingHandsOverAndEmptyTeamIsRemoved() {
        start("Steve", "Alex", "Zoe");
        party("Steve", "Alex");
        PartyHudServerData.sendInvite(p("Steve"), p("Zoe"));
        PartyHudServerData.acceptInvite(p("Zoe"), STEVE);
        String team = "partyhud_" + STEVE;

        // The leader leaving passes the lead to a remaining member, and the team keeps the
        // founder's name.
        PartyHudServerData.removeFromParty(p("Steve"));
        assertEquals(ALEX, PartyLeaderSavedData.get(game.server.overworld()).getLeader(team));
        // The founder's new party leaves the one named after him to its members.
        assertTrue(PartyHudServerData.createParty(p("Steve"), "Again"));
        assertEquals(Set.of(ALEX, ZOE), PartyHudServerData.getPartyOf(p("Alex")));
        assertEquals(ALEX, PartyLeaderSavedData.get(game.server.overworld()).getLeader(team));

        PartyHudServerData.removeFromParty(p("Alex"));
        PartyHudServerData.removeFromParty(p("Zoe"));
        // The last member leaving removes both the scoreboard team and its leader entry.
        assertNull(game.server.getScoreboard().getPlayerTeam(team));
        assertNull(PartyLeaderSavedData.get(game.server.overworld()).getLeader(team));

        game.chat("Zoe", "/partyhud leave");
        assertTrue(said("Zoe", "You are not in a party."));
    }

    @Test
    void kickChecks() {
        start("Steve", "Alex", "Zoe");
        party("Steve", "Alex");
        // Each refusal leaves the party unchanged, which the final assertion confirms.
        assertFalse(PartyHudServerData.kickMember(p("Steve"), p("Zoe")));
        assertTrue(said("Steve", "That player is not in your party."));
        assertFalse(PartyHudServerData.kickMember(p("Alex"), p("Steve")));
        assertTrue(said("Alex", "Only the party leader can do that."));
        assertFalse(PartyHudServerData.kickMember(p("Steve"), p("Steve")));
        assertTrue(said("Steve", "You cannot kick yourself."));
        assertEquals(Set.of(STEVE, ALEX), PartyHudServerData.getPartyOf(p("Steve")));
    }

    @Test
    void delegateChecks() {
        start("Steve", "Alex", "Zoe");
        assertFalse(PartyHudServerData.delegateLeader(p("Steve"), ALEX));
        assertTrue(said("Steve", "You are not in a party."));

        party("Steve", "Alex");
        // A non-leader cannot delegate, even to themselves.
        assertFalse(PartyHudServerData.delegateLeader(p("Alex"), ALEX));
        assertFalse(PartyHudServerData.delegateLeader(p("Steve"), ZOE));
        assertTrue(said("Steve", "That player is not in your party."));

        // An offline member can still be made leader.
        game.logout("Alex");
        // Membership, not being online, is what delegation requires.
        assertTrue(PartyHudServerData.delegateLeader(p("Steve"), ALEX));
        assertTrue(said("Steve", "Alex is now the party leader."));
    }

    @Test
    void teleportNeedsPermissionWhenOpsOnlyAMemberAndAnOnlineTarget() {
        start("Steve", "Alex", "Zoe");
        party("Steve", "Alex");
        // With ops-only teleport, a member without permission is refused before any other check.
        CommonConfig.TP_ONLY_OPS.set(true);
        send("Steve", new TeleportToPartyMemberC2SPacket(ALEX));
        assertTrue(said("Steve", "You do not have permission to teleport."));
        game.op("Steve");
        p("Alex").moveTo(50, 64, 50, 0, 0);
        send("Steve", new TeleportToPartyMemberC2SPacket(ALEX));
        // Alex was moved to x 50, so Steve's x shows that the teleport happened.
        assertEquals(50, p("Steve").getX());
        // Turns the option off so the membership and online checks below run without the
        // permission gate.
        CommonConfig.TP_ONLY_OPS.set(false);

        send("Steve", new TeleportToPartyMemberC2SPacket(ZOE));
        assertTrue(said("Steve", "That player is not in your party."));

        game.logout("Alex");
        send("Steve", new TeleportToPartyMemberC2SPacket(ALEX));
        assertTrue(said("Steve", "That player is offline."));
    }

    @Test
    void partyNamesTrimmedCutAndDefaulted() {
        start("Steve", "Alex", "Zoe");
        // A blank name sent by the client creates no party.
        send("Steve", new CreatePartyC2SPacket("   "));
        assertEquals(Set.of(), PartyHudServerData.getPartyOf(p("Steve")));

        // The name is trimmed and then cut: 40 letters become 32.
        send("Steve", new CreatePartyC2SPacket("  " + "A".repeat(40) + "  "));
        assertEquals("A".repeat(32), displayName(STEVE));

        // Called directly, a blank name falls back to the default name instead of being refused.
        PartyHudServerData.createParty(p("Alex"), "  ");
        assertEquals("Party of Alex", displayName(ALEX));

        assertFalse(PartyHudServerData.createParty(p("Alex"), "Again"));
        assertTrue(said("Alex", "You are already in a party."));
    }

    private String displayName(java.util.UUID creator) {
        // Teams are keyed by "partyhud_" plus the creator's UUID, so this reads the team that
        // player founded.
        return game.server.getScoreboard().getPlayerTeam("partyhud_" + creator).getDisplayName().getString();
    }

    @Test
    void healthSentOnlyWhenItChangesByRawBits() {
        // Change is judged on the bit patterns of the floats. 0.0f == -0.0f is true in Java, yet
        // it counts as a change. NaN == NaN is false, yet two Float.NaN count as unchanged.
        assertTrue(new HealthState(0.0f, 20, 0, false, false, false, false).hasChanged(new HealthState(-0.0f, 20, 0, false, false, false, false)));
        assertFalse(new HealthState(Float.NaN, 20, 0, false, false, false, false).hasChanged(new HealthState(Float.NaN, 20, 0, false, false, false, false)));
        // Having no previous state always counts as a change.
        assertTrue(new HealthState(20, 20, 0, false, false, false, false).hasChanged(null));

        start("Steve", "Alex");
        party("Steve", "Alex");
        // The first sync is sent here, so the count taken next starts from a settled state.
        game.tick(10);
        int before = healthPayloadsSent();
        game.tick(30);
        // Thirty ticks with unchanged health send no further payload.
        assertEquals(before, healthPayloadsSent());
        p("Alex").hurt(2);
        game.tick(10);
        // A single hit causes exactly one payload at the next sync.
        assertEquals(before + 1, healthPayloadsSent());
    }

    /** Health payloads to Alex, who has no client here, are printed as dropped. */
    private int healthPayloadsSent() {
        // Counts log lines starting with "(", the payload id and " to Alex". Each such line is one
        // health payload meant for Alex.
        return (int) host.Game.LOG.stream().filter(l -> l.startsWith("(" + PlayerHealthSyncS2CPacket.TYPE.id() + " to Alex")).count();
    }
}
