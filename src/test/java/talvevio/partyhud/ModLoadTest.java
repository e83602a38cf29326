/*
 * Startup and lifecycle tests against the running game. They check what loading registers: the
 * payload table, both config files, the root command and the H key mapping. They also check what
 * login and logout do to server caches, pending invites and the client's party snapshot. The last
 * test quits and starts a new Game on the same directory, then reads the scoreboard team and the
 * three saved-data stores back.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.server.PartyFavoritesSavedData;
import talvevio.partyhud.server.PartyHudServerData;
import talvevio.partyhud.server.PartyLeaderSavedData;
import talvevio.partyhud.server.PartyMemberRegistrySavedData;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import net.minecraft.client.KeyMapping;
import net.minecraft.world.scores.PlayerTeam;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

class ModLoadTest extends GameTestBase {

    @Test
    void modLoadsWithPayloadsConfigsCommandsAndKey() {
        start("Steve", "Alex");

        // The exact payload count fails as soon as a packet is added or removed without updating
        // it.
        assertEquals(15, NetworkRegistry.payloads().size());
        // Every payload must share protocol version "2" and the partyhud namespace.
        assertTrue(NetworkRegistry.payloads().values().stream().allMatch(r -> r.version().equals("2")));
        assertTrue(NetworkRegistry.payloads().keySet().stream().allMatch(id -> id.getNamespace().equals("partyhud")));
        assertTrue(Files.exists(dir.resolve("config/partyhud-clientv2.toml")));
        assertTrue(Files.exists(dir.resolve("config/partyhud-common.toml")));
        assertTrue(game.server.getCommands().getDispatcher().getRoot().getChildren().containsKey("partyhud"));
        assertTrue(KeyMapping.ALL.stream().anyMatch(k -> k.getKey() == GLFW.GLFW_KEY_H && k.getName().equals("key.partyhud.open_screen")));
        // The login listener of the @EventBusSubscriber class remembered both players.
        assertEquals(ALEX, PartyMemberRegistrySavedData.get(game.server.overworld()).getUuid("Alex"));
    }

    @Test
    void loginSendsSnapshotAndLogoutCancelsInvitesAndHealthCache() {
        start("Steve", "Alex", "Zoe");
        party("Steve", "Alex");
        // Together these leave pending invites between Zoe and Steve in both directions, which the
        // two consumeInvite checks after her logout look up.
        PartyHudServerData.sendInvite(p("Steve"), p("Zoe"));
        PartyHudServerData.addInvite(ZOE, STEVE);
        // Ten ticks let the health loop fill Alex's cache as a viewer, so its emptiness after
        // logout means something.
        game.tick(10);
        assertFalse(PartyHudServerData.getLastHealthStateForViewer(ALEX).isEmpty());

        game.logout("Alex");
        assertTrue(PartyHudServerData.getLastHealthStateForViewer(ALEX).isEmpty());
        game.logout("Zoe");
        assertNull(PartyHudServerData.consumeInvite(ZOE, STEVE));
        assertNull(PartyHudServerData.consumeInvite(STEVE, ZOE));

        game.logout("Steve");
        // Clears the client snapshot, so the state read after login can only come from what the
        // server sent on login.
        PartyHudClientState.setPartyState(null, null, null, List.of(), Map.of());
        game.login("Steve");
        game.tick(1);
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        assertNotNull(state);
        // Members are listed leader first, then Alex.
        assertEquals(List.of(STEVE, ALEX), state.members());
        assertEquals(STEVE, state.leaderId());
    }

    @Test
    void savedDataAndTeamsSurviveRestart() {
        start("Steve", "Alex");
        party("Steve", "Alex");
        // Writes the favourite straight into saved data, bypassing packets, so only persistence is
        // under test.
        PartyFavoritesSavedData.get(p("Steve").serverLevel()).setFavorite(STEVE, null, ALEX, true);
        // Quitting must write the saved data and team to disk, because the second Game reads them
        // back from the same directory.
        game.quit();

        Game second = new Game(dir, List.of());
        PlayerTeam team = second.server.getScoreboard().getPlayerTeam("partyhud_" + STEVE);
        assertNotNull(team);
        // Player order in the team survives the restart.
        assertEquals(List.of("Steve", "Alex"), List.copyOf(team.getPlayers()));
        // With no name given by the party helper, the team shows the default "Party of" name.
        assertEquals("Party of Steve", team.getDisplayName().getString());
        assertEquals(STEVE, PartyLeaderSavedData.get(second.server.overworld()).getLeader(team.getName()));
        assertTrue(PartyFavoritesSavedData.get(second.server.overworld()).getFavorites(STEVE).contains(ALEX));
        assertEquals("Alex", PartyMemberRegistrySavedData.get(second.server.overworld()).getName(ALEX));
    }
}
