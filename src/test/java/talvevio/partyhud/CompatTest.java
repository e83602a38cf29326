/*
 * Runs the game with other mods loaded and checks each compat path. These cover the revive status
 * boxes beside a HUD row, party mirroring with FTB Teams in both directions and on login, the
 * absence of links without FTB Teams, and Xaero minimap tracking. Each test starts through
 * GameTestBase with a mod list and forms parties through server data or sent payloads. It then
 * ticks and checks rendered pixels, FTB team state, scoreboard teams or minimap lists.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import talvevio.partyhud.compat.ftb.PartyLinkSavedData;
import talvevio.partyhud.compat.playerrevive.client.PartyHudPlayerRevivePresentation;
import talvevio.partyhud.network.packets.DelegateLeaderC2SPacket;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.server.PartyHudServerData;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;

/**
 * The other mods, present through their stand-ins.
 */
class CompatTest extends GameTestBase {

    /** Whether a status box is drawn at each place beside Alex's HUD row at the top left. */
    private List<Boolean> statusBoxes() {
        // Each x is one place along the rail at the same height. drawn reports whether that pixel
        // of the frame was painted.
        BufferedImage frame = game.client.renderFrame();
        return IntStream.of(93, 109, 123).mapToObj(x -> HudTest.drawn(frame, x, 17)).toList();
    }

    @Test
    void downedMemberGetsAStatusBoxPerReviveMod() {
        // All three revive mods are loaded so that each place on the rail can fill. The favourite
        // mark is needed because only favourites get HUD rows.
        start(List.of("revive_me", "hardcorerevival", "playerrevive"), "Steve", "Alex");
        party("Steve", "Alex");
        send("Steve", new MarkFavoriteC2SPacket(ALEX, true));
        // The ticks let the favourite reach the client before the first frame is read.
        game.tick(11);
        assertEquals(List.of(false, false, false), statusBoxes());

        game.down("Alex", 30);
        // Once Alex is downed, every place beside the row shows a box.
        game.tick(10);
        assertEquals(List.of(true, true, true), statusBoxes());
        // PlayerRevive counts ticks: 90 left read as 4 seconds.
        game.tick(500);
        assertEquals("4s", PartyHudPlayerRevivePresentation.formatSeconds(ALEX));

        // After a further 600 ticks every place is empty again.
        game.tick(600);
        assertEquals(List.of(false, false, false), statusBoxes());
    }

    @Test
    void withoutReviveModsNothingShows() {
        // With no revive mod loaded, downing Alex leaves every place on the rail empty.
        start("Steve", "Alex");
        party("Steve", "Alex");
        send("Steve", new MarkFavoriteC2SPacket(ALEX, true));
        game.down("Alex", 30);
        game.tick(11);
        assertEquals(List.of(false, false, false), statusBoxes());
    }

    /**
     * orElseThrow fails the test if FTB Teams has no team for the player.
     */
    private static Team ftbTeam(UUID player) {
        return FTBTeamsAPI.api().getManager().getTeamForPlayerID(player).orElseThrow();
    }

    @Test
    void ftbPartiesMirrorBothWays() {
        start(List.of("ftbteams"), "Steve", "Alex", "Zoe");
        // A party created on the partyhud side shows up in FTB Teams as a party team with the same
        // display name.
        PartyHudServerData.createParty(p("Steve"), "Heroes");
        assertTrue(ftbTeam(STEVE).isPartyTeam());
        assertEquals("Heroes", ftbTeam(STEVE).getProperty(TeamProperties.DISPLAY_NAME));

        party("Steve", "Alex");
        assertEquals(Set.of(STEVE, ALEX), ftbTeam(STEVE).getMembers());
        // Leader delegation and leaving through the partyhud command each carry over to the FTB
        // team's owner and members.
        send("Steve", new DelegateLeaderC2SPacket(ALEX));
        assertEquals(ALEX, ftbTeam(STEVE).getOwner());
        game.chat("Alex", "/partyhud leave");
        assertTrue(said("Alex", "You left the party."));
        assertEquals(false, ftbTeam(ALEX).isPartyTeam());
        assertEquals(Set.of(STEVE), ftbTeam(STEVE).getMembers());

        // In the reverse direction, a party made and joined through FTB commands becomes a
        // partyhud party led by the FTB owner. It is backed by a scoreboard team named partyhud_
        // plus the leader's UUID.
        game.chat("Zoe", "/ftbteams party create Zeds");
        game.chat("Alex", "/ftbteams party join Zoe");
        assertEquals(Set.of(ZOE, ALEX), PartyHudServerData.getPartyOf(p("Alex")));
        assertTrue(PartyHudServerData.isLeader(p("Zoe")));
        assertEquals("Zeds", game.server.getScoreboard().getPlayerTeam("partyhud_" + ZOE).getDisplayName().getString());
        game.chat("Alex", "/ftbteams party leave");
        // This check waits 5 ticks; the other mirrors in this test are checked straight after
        // their action.
        game.tick(5);
        assertEquals(Set.of(ZOE), PartyHudServerData.getPartyOf(p("Zoe")));
    }

    @Test
    void ftbLoginReconciles() {
        start(List.of("ftbteams"), "Steve", "Alex");
        PartyHudServerData.createParty(p("Steve"), "Heroes");
        game.logout("Alex");
        // A partyhud party that FTB does not know yet is mirrored when its member logs in.
        game.server.getScoreboard().addPlayerToTeam("Alex", game.server.getScoreboard().getPlayerTeam("partyhud_" + STEVE));
        game.login("Alex");
        assertEquals(Set.of(STEVE, ALEX), ftbTeam(STEVE).getMembers());
    }

    @Test
    void withoutFtbTeamsNoPartyIsLinked() {
        // Without ftbteams loaded, creating a party and then leaving it records no FTB link for
        // its scoreboard team.
        start("Steve", "Alex");
        party("Steve", "Alex");
        PartyHudServerData.removeFromParty(p("Alex"));
        assertNull(PartyLinkSavedData.get(game.server.overworld()).getFtbIdByVanillaTeamName("partyhud_" + STEVE));
    }

    @Test
    void xaeroMinimapTracksPartyMembersOnly() {
        // The minimap lists only the other members of one's own party, and drops them once the
        // party breaks up.
        start(List.of("xaerominimap"), "Steve", "Alex", "Zoe");
        party("Steve", "Alex");
        assertEquals(List.of("Alex"), game.minimap("Steve"));
        assertEquals(List.of("Steve"), game.minimap("Alex"));
        assertEquals(List.of(), game.minimap("Zoe"));
        PartyHudServerData.removeFromParty(p("Alex"));
        assertEquals(List.of(), game.minimap("Steve"));
    }
}
