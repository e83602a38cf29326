/*
 * Wires up the client side of the mod when run. It registers the client config spec under a fixed
 * file path and registers a config screen factory built on the generic ConfigurationScreen. It
 * then adds a client-setup listener and passes the mod event bus to the key, overlay and tracker
 * registrars. Both constructor arguments must be set before run is called, because each step uses
 * one of them.
 */
package talvevio.partyhud;

import talvevio.partyhud.client.PartyHudKeys;
import talvevio.partyhud.client.PartyHudOverlay;
import talvevio.partyhud.client.PartyTrackerEventHandler;
import talvevio.partyhud.config.ClientConfig;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@OnlyIn(Dist.CLIENT)
public class ClientSetup implements Runnable {

    private final IEventBus modEventBus;
    private final ModContainer modContainer;

    public ClientSetup(IEventBus modEventBus, ModContainer modContainer) {
        this.modEventBus = modEventBus;
        this.modContainer = modContainer;
    }

    @Override
    public void run() {
        // The path is relative to the config folder, so the file is stored in a nested
        // talvevio/partyhud directory.
        modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "talvevio/partyhud/partyhud-client.toml");

        modContainer.registerExtensionPoint(
                IConfigScreenFactory.class,
                (container, parent) -> new ConfigurationScreen(container, parent)
        );

        modEventBus.addListener(this::onClientSetup);

        PartyHudKeys.register(modEventBus);
        PartyHudOverlay.register(modEventBus);
        PartyTrackerEventHandler.register(modEventBus);
    }

    private void onClientSetup(final FMLClientSetupEvent event) {
    }
}
