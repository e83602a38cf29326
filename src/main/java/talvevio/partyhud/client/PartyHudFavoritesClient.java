package talvevio.partyhud.client;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The local player's favourites as the server last sent them; only these get HUD rows.
 */
public final class PartyHudFavoritesClient {

    private static volatile Set<UUID> favorites = Set.of();

    private PartyHudFavoritesClient() {}

    public static Set<UUID> getFavorites() {
        return favorites;
    }

    /**
     * Replaces the whole set; an empty list clears it.
     */
    public static void setFavorites(List<UUID> newFavorites) {
        favorites = Collections.unmodifiableSet(new LinkedHashSet<>(newFavorites));
    }
}
