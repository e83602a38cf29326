/*
 * Entry point that NeoForge constructs with the mod event bus and container, wiring the mod up
 * before the game runs. Networking, common config, the login listener and commands are registered
 * on every side. The client config, client setup listener and key mappings are registered only on
 * the client. Client setup then registers the overlay and attaches each optional integration only
 * when its mod is loaded, and on login a ServerPlayer is handed to the FTB Teams hook under the
 * same check.
 */
package talvevio.partyhud;

import talvevio.partyhud.client.PartyHudKeys;
import talvevio.partyhud.client.PartyHudOverlay;
import talvevio.partyhud.client.status.PartyHudExternalStatusRegistry;
import talvevio.partyhud.compat.ftb.PartyHudFtbCompat;
import talvevio.partyhud.compat.reviveme.client.PartyHudReviveMeStatusProvider;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.CommonConfig;
import talvevio.partyhud.network.PartyHudNetwork;
import talvevio.partyhud.server.PartyHudCommands;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod(PartyHud.MODID)
public class PartyHud {
    public static final String MODID = "partyhud";

    public PartyHud(IEventBus modEventBus, ModContainer modContainer) {
        PartyHudNetwork.register(modEventBus);

        // The dist check means a dedicated server never registers the client config file, the
        // setup listener or the key bindings.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            modContainer.registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC, "partyhud-clientv2.toml");
            modEventBus.addListener(this::onClientSetup);
            PartyHudKeys.register(modEventBus);
        }

        modContainer.registerConfig(ModConfig.Type.COMMON, CommonConfig.SPEC, "partyhud-common.toml");

        // Login events are fired on the game bus, so this listener goes on NeoForge.EVENT_BUS
        // rather than the mod bus passed in.
        NeoForge.EVENT_BUS.addListener(this::onPlayerLoggedIn);
        PartyHudCommands.register();
    }

    private void onClientSetup(FMLClientSetupEvent event) {
        // overlay registration
        PartyHudOverlay.register();

        // FTB Teams compat
        if (ModList.get().isLoaded("ftbteams")) {
            // This runs only when the ftbteams mod is present, so the compat code is never reached
            // without it.
            PartyHudFtbCompat.init();
        }

        // ReviveMe compat
        if (ModList.get().isLoaded("revive_me")) {
            // The ReviveMe status provider joins the external status registry only when revive_me
            // is loaded.
            PartyHudExternalStatusRegistry.register(new PartyHudReviveMeStatusProvider());
        }
    }

    private void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The pattern match both filters to server-side players and binds the typed variable the
        // compat hook needs.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (ModList.get().isLoaded("ftbteams")) {
                PartyHudFtbCompat.onPlayerLogin(player);
            }
        }
    }

}
