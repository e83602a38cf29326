package talvevio.partyhud;

import host.Game;
import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.PartyHudInviteClientState;
import talvevio.partyhud.server.PartyHudServerData;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Starts the mod in the stand-in host, as the launcher does, in a fresh game directory.
 */
abstract class GameTestBase {
    static final UUID STEVE = Game.uuidOf("Steve");
    static final UUID ALEX = Game.uuidOf("Alex");
    static final UUID ZOE = Game.uuidOf("Zoe");

    @TempDir
    Path dir;
    Game game;

    /** The mod keeps invites, health caches and client state in statics; each test starts clean. */
    @BeforeEach
    void cleanStatics() {
        Game.LOG.clear();
        for (UUID id : List.of(STEVE, ALEX, ZOE)) {
            PartyHudServerData.cancelInvitesTo(id);
            PartyHudServerData.clearHealthStateCacheForPlayer(id);
            PartyHudInviteClientState.removeInvite(id);
        }
        PartyHudHealthRegistry.clear();
    }

    /** Starts the game and logs the players in; the first is this process's own client. */
    Game start(List<String> mods, String... players) {
        game = new Game(dir, mods);
        for (String name : players) game.login(name);
        game.tick(1);
        return game;
    }

    Game start(String... players) {
        return start(List.of(), players);
    }

    ServerPlayer p(String name) {
        return game.player(name);
    }

    /** The payload as that player's client sends it. */
    void send(String from, CustomPacketPayload payload) {
        NetworkRegistry.receiveOnServer(p(from), payload);
        game.tick(1);
    }

    /** Steve leads a party that Alex has joined. */
    void party(String leader, String member) {
        PartyHudServerData.sendInvite(p(leader), p(member));
        PartyHudServerData.acceptInvite(p(member), Game.uuidOf(leader));
        game.tick(1);
    }

    boolean said(String player, String text) {
        return Game.LOG.contains("[" + player + "] " + text);
    }
}
