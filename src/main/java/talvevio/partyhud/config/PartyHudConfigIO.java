package talvevio.partyhud.config;

/**
 * Writes config changes to disk.
 */
public final class PartyHudConfigIO {

    private PartyHudConfigIO() {}

    /**
     * Does nothing until the client config has been loaded.
     */
    public static void saveClientConfig() {
        if (ClientConfig.SPEC.isLoaded()) {
            ClientConfig.SPEC.save();
        }
    }
}
