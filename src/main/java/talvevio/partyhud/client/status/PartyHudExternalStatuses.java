/*
 * Registers the built-in revive-mod status providers with the external status registry at most
 * once per run, guarded by a static flag. The registry is cleared before the three providers are
 * added in a fixed order.
 */
package talvevio.partyhud.client.status;

import talvevio.partyhud.compat.hardcorerevival.client.PartyHudHardcoreRevivalStatusProvider;
import talvevio.partyhud.compat.playerrevive.client.PartyHudPlayerReviveStatusProvider;
import talvevio.partyhud.compat.reviveme.client.PartyHudReviveMeStatusProvider;

/**
 * Client-side bootstrap for PartyHUD external status handling.
 *
 * <p>Registers the built-in compat providers once.
 */
public final class PartyHudExternalStatuses {

    /**
     * Set before the registry work, so repeated init calls return at once and cannot register
     * duplicate providers.
     */
    private static boolean initialized;

    private PartyHudExternalStatuses() {
    }

    /**
     * Registers built-in external status providers.
     */
    public static void init() {
        if (initialized) {
            return;
        }

        initialized = true;

        // Clearing first means the registry holds only these providers after the first init.
        PartyHudExternalStatusRegistry.clear();
        PartyHudExternalStatusRegistry.register(new PartyHudPlayerReviveStatusProvider());
        PartyHudExternalStatusRegistry.register(new PartyHudHardcoreRevivalStatusProvider());
        PartyHudExternalStatusRegistry.register(new PartyHudReviveMeStatusProvider());
    }
}
