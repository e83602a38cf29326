/*
 * The party screen driven as a player would use it. H opens it, game.click presses at GUI
 * coordinates, and game.type and game.key feed text and keys. Button 1 on a row opens its menu and
 * button 0 picks an entry, so every coordinate depends on the screen's layout. The first name
 * passed to start is the local player whose screen is opened. Ticks after a click give the packet
 * round trip time to finish before the server or client state is checked.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import talvevio.partyhud.client.screen.PartyHudPlayersScreen;
import talvevio.partyhud.network.packets.InviteToPartyC2SPacket;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.server.PartyFavoritesSavedData;
import talvevio.partyhud.server.PartyHudServerData;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The party screen as a player uses it: keys and clicks at GUI-scaled positions.
 */
class PartyScreenTest extends GameTestBase {

    private PartyHudPlayersScreen open() {
        game.key("H");
        game.tick(1);
        // Fails unless H actually opened the party screen, and returns it so a test can read its
        // tab.
        return assertInstanceOf(PartyHudPlayersScreen.class, game.client.screen);
    }

    @Test
    void keyHOpensTheScreenTabsSwitchAndEscapeCloses() {
        // With nobody logged in, H opens nothing.
        game = new Game(dir, List.of());
        game.key("H");
        game.tick(1);
        assertNull(game.client.screen);

        game.login("Steve");
        PartyHudPlayersScreen screen = open();
        // The tab buttons sit at x 115, 22 units apart: MY_PARTY 117, MEMBERS 139, INVITE 161,
        // SETTINGS 183.
        game.click(115, 139, 0);
        assertEquals(PartyHudPlayersScreen.Tab.MEMBERS, screen.getCurrentTab());
        game.click(115, 161, 0);
        assertEquals(PartyHudPlayersScreen.Tab.INVITE, screen.getCurrentTab());
        game.click(115, 183, 0);
        assertEquals(PartyHudPlayersScreen.Tab.SETTINGS, screen.getCurrentTab());
        game.click(115, 117, 0);
        assertEquals(PartyHudPlayersScreen.Tab.MY_PARTY, screen.getCurrentTab());
        game.key("ESCAPE");
        assertNull(game.client.screen);
    }

    @Test
    void createModalSendsTheTypedNameAndRefusesABlankOne() {
        start("Steve");
        open();
        // Opens the create modal.
        game.click(183, 155, 0);
        game.type("   ");
        game.key("ENTER");
        game.tick(2);
        // The blank name is refused. The modal stays open, since the following typing and ENTER
        // create the party without another click.
        assertEquals(Set.of(), PartyHudServerData.getPartyOf(p("Steve")));

        game.type("Night Watch");
        game.key("ENTER");
        game.tick(2);
        assertEquals("Night Watch", game.server.getScoreboard().getPlayerTeam("partyhud_" + STEVE).getDisplayName().getString());
    }

    @Test
    void pendingInviteIsDeclinedAndAccepted() {
        // Alex is listed first, so the screen opened is the invitee's.
        start("Alex", "Steve", "Zoe");
        send("Zoe", new InviteToPartyC2SPacket(ALEX));
        open();
        // The decline button of the pending invite row. Accept sits at x 184 on the same row.
        game.click(240, 102, 0);
        game.tick(1);
        assertTrue(said("Zoe", "Alex declined your invite."));

        // A second invite, which must reach the client before its row can be clicked.
        send("Steve", new InviteToPartyC2SPacket(ALEX));
        game.tick(1);
        game.click(184, 102, 0);
        game.tick(2);
        assertEquals(Set.of(STEVE, ALEX), PartyHudServerData.getPartyOf(p("Alex")));
    }

    @Test
    void favouritesPanelRemovesAndTeleportsAndLeaveButtonLeaves() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        send("Steve", new MarkFavoriteC2SPacket(ALEX, true));
        p("Alex").moveTo(30, 64, 30, 0, 0);
        open();
        // Right-clicking the favourite row opens its menu. Teleport is at y 162 and remove at y
        // 148.
        game.click(210, 134, 1);
        game.click(192, 162, 0);
        game.tick(1);
        assertEquals(30, p("Steve").getX());

        game.click(210, 134, 1);
        game.click(192, 148, 0);
        game.tick(2);
        assertFalse(PartyFavoritesSavedData.get(p("Steve").serverLevel()).getFavorites(STEVE).contains(ALEX));

        // The leave button.
        game.click(212, 215, 0);
        game.tick(2);
        assertEquals(Set.of(), PartyHudServerData.getPartyOf(p("Steve")));
    }

    @Test
    void membersTabFavouritesTeleportsAndKicks() {
        start("Steve", "Alex");
        open();
        // The members tab is opened before any party exists.
        game.click(115, 139, 0);
        // The open screen follows the snapshot that the new member brings.
        party("Steve", "Alex");
        game.tick(1);
        PartyFavoritesSavedData favourites = PartyFavoritesSavedData.get(p("Steve").serverLevel());

        // Right-clicking Alex's member row opens a menu with entries 14 apart: favourite toggle at
        // y 106, teleport at y 120, kick at y 134.
        game.click(210, 92, 1);
        game.click(190, 106, 0);
        game.tick(2);
        assertTrue(favourites.getFavorites(STEVE).contains(ALEX));
        // The same entry again toggles the favourite back off.
        game.click(210, 92, 1);
        game.click(190, 106, 0);
        game.tick(2);
        assertFalse(favourites.getFavorites(STEVE).contains(ALEX));

        p("Alex").moveTo(-8, 64, 12, 0, 0);
        game.click(210, 92, 1);
        game.click(190, 120, 0);
        game.tick(1);
        assertEquals(12, p("Steve").getZ());

        game.click(210, 92, 1);
        game.click(190, 134, 0);
        game.tick(1);
        assertEquals(Set.of(STEVE), PartyHudServerData.getPartyOf(p("Steve")));
    }

    @Test
    void inviteTabFiltersBySearchAndInvites() {
        start("Steve", "Alex", "Zoe");
        open();
        game.click(115, 161, 0);
        // The lowercase "zo" still lists Zoe, so the search ignores case. Zoe is then the row at y
        // 82.
        game.type("zo");
        game.click(210, 82, 1);
        // The tab's refresh each 20 ticks keeps the menu open.
        game.tick(20);
        // The invite entry of the row's menu.
        game.click(245, 97, 0);
        game.tick(1);
        assertTrue(said("Steve", "Invite sent to Zoe."));
        // Inviting made the inviter's party.
        assertEquals(Set.of(STEVE), PartyHudServerData.getPartyOf(p("Steve")));
        // The invite was recorded with Steve as its inviter.
        assertEquals(STEVE, PartyHudServerData.consumeInvite(ZOE, STEVE));
    }
}
