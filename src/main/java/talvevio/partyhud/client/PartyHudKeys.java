package talvevio.partyhud.client;

import talvevio.partyhud.network.packets.RequestPartyStateC2SPacket;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Client-only key handling, plus the periodic party sync and cache pruning that run on the client
 * tick.
 */
@OnlyIn(Dist.CLIENT)
public class PartyHudKeys {

    /**
     * Null until RegisterKeyMappingsEvent fires, hence the null check before reading clicks.
     */
    private static KeyMapping openScreenKey;
    private static int tickCounter = 0;

    private PartyHudKeys() {}

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(PartyHudKeys::onRegisterKeyMappings);
        NeoForge.EVENT_BUS.addListener(PartyHudKeys::onClientTick);
    }

    /**
     * Defaults to H; players can rebind it in the controls menu.
     */
    private static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // opens the player list screen
        openScreenKey = new KeyMapping(
                "key.partyhud.open_screen",
                GLFW.GLFW_KEY_H,
                "key.categories.partyhud"
        );
        event.register(openScreenKey);
    }

    /**
     * Runs after each client tick. With no level loaded it returns early, so the counter does not
     * advance and no request is sent.
     */
    private static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;

        LocalPlayer local = mc.player;

        // Server party sync polling
        tickCounter++;
        // At 20 ticks per second, 40 ticks is 2 seconds.
        if (tickCounter % 40 == 0) { // every ~2s

            // Ask the client state cache what the current party is
            var state = PartyHudClientState.getPartyState();

            // Pruning uses the party state already cached, from an earlier reply, and is done
            // before the new request goes out.
            if (state == null || state.members() == null || state.members().isEmpty()) {
                // Not in a party -> wipe client HP cache so no stale ghosts
                PartyHudHealthRegistry.clear();
            } else {
                // In a party -> prune HP cache down to current members only
                PartyHudHealthRegistry.retainOnly(state.members());
            }

            // Then request updated party info from server.
            if (mc.getConnection() != null) {
                // Sent only while a connection exists.
                PacketDistributor.sendToServer(RequestPartyStateC2SPacket.INSTANCE);
            }
        }

        // Smooth trailing hp bars, etc.
        PartyHudHealthRegistry.updateAllTrails();

        // *** Keybind behavior ***
        // Press H to OPEN the player list screen.
        if (openScreenKey != null) {
            // Drains every queued press; each one opens the screen and plays a click. With no
            // local player, the return ends the tick after the trails have already advanced.
            while (openScreenKey.consumeClick()) {
                if (local == null) return; // don't open UI if not in-world

                ClientHooks.openPartyHudPlayersScreen();

                // simple click sound feedback
                mc.getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F)
                );
            }
        }
    }
}
