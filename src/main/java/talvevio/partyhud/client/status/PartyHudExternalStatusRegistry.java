package talvevio.partyhud.client.status;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered status providers, in registration order. Registration may come from the client
 * setup thread while the HUD reads them.
 */
public final class PartyHudExternalStatusRegistry {

    private static final List<PartyHudExternalStatusProvider> PROVIDERS = new CopyOnWriteArrayList<>();

    private PartyHudExternalStatusRegistry() {}

    public static void register(PartyHudExternalStatusProvider provider) {
        PROVIDERS.removeIf(existing -> existing.id().equals(provider.id()));
        PROVIDERS.add(provider);
    }

    public static void clear() {
        PROVIDERS.clear();
    }

    /**
     * A read-only view; its iterator walks a snapshot, so the HUD needs no copy each frame.
     */
    public static List<PartyHudExternalStatusProvider> getProviders() {
        return Collections.unmodifiableList(PROVIDERS);
    }
}
