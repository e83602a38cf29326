// The stand-in host's launcher: starts the game (host.Game) and reads one action a line from
// standard input. Options: --dir DIR (default run/), --mods a,b,... (ftbteams, revive_me,
// hardcorerevival, playerrevive, xaerominimap).
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        Path dir = Path.of("run");
        List<String> mods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> dir = Path.of(args[++i]);
                case "--mods" -> mods.addAll(Arrays.stream(args[++i].split(",")).map(String::strip).filter(s -> !s.isEmpty()).toList());
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Game game = new Game(dir, mods);
        Game.print("partyhud started in " + dir.toAbsolutePath() + (mods.isEmpty() ? "" : " with " + String.join(", ", mods)));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            // Spaces at the end stay: "type" keeps its text as given.
            line = line.stripLeading();
            if (line.isBlank() || line.startsWith("#")) continue;
            try {
                if (!run(game, line)) return;
            } catch (RuntimeException e) {
                Game.print("! " + line + ": " + e.getMessage());
            }
        }
        game.quit();
    }

    /** Runs one action line; false after quit. */
    static boolean run(Game game, String line) {
        int colon = line.indexOf(": ");
        if (colon > 0 && !line.substring(0, colon).contains(" ")) {
            game.chat(line.substring(0, colon), line.substring(colon + 2));
            return true;
        }
        String[] w = line.split("\\s+", 2);
        String[] a = w.length > 1 ? w[1].split("\\s+") : new String[0];
        switch (w[0]) {
            case "login" -> game.login(a[0]);
            case "logout" -> game.logout(a[0]);
            case "op" -> game.op(a[0]);
            // Time passes only on this action, the given number of ticks at once (1 when none is
            // given), where a running game's server ticks 20 times a second by itself.
            case "tick" -> game.tick(a.length > 0 ? Integer.parseInt(a[0]) : 1);
            case "key" -> game.key(a[0]);
            case "type" -> game.type(line.substring("type ".length()));
            case "click" -> game.click(Double.parseDouble(a[0]), Double.parseDouble(a[1]), a.length > 2 && a[2].equals("right") ? 1 : 0);
            case "scroll" -> game.scroll(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "screenshot" -> {
                game.screenshot(Path.of(a[0]));
                Game.print("(screenshot " + a[0] + ")");
            }
            case "hurt" -> game.hurt(a[0], Float.parseFloat(a[1]));
            case "effect" -> game.effect(a[0], a[1], Integer.parseInt(a[2]));
            case "down" -> game.down(a[0], Integer.parseInt(a[1]));
            case "minimap" -> {
                List<String> tracked = game.minimap(a[0]);
                Game.print("[minimap " + a[0] + "] " + (tracked.isEmpty() ? "tracks nobody" : "tracks " + String.join(", ", tracked)));
            }
            case "quit" -> {
                game.quit();
                Game.print("saved; bye");
                return false;
            }
            default -> throw new IllegalArgumentException("Unknown action");
        }
        return true;
    }
}
