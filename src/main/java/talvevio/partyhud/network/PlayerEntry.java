package talvevio.partyhud.network;

import java.util.UUID;

/**
 * One player row: id and name.
 */
public record PlayerEntry(UUID uuid, String name) {
}
