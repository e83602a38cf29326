/*
 * Opens the party players screen by handing a new PartyHudPlayersScreen to the client's Minecraft
 * instance, for key handling to call.
 */
package talvevio.partyhud.client;

import talvevio.partyhud.client.screen.PartyHudPlayersScreen;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

/**
 * Client-only actions called from key handling.
 */
@OnlyIn(Dist.CLIENT)
final class ClientHooks {

    private ClientHooks() {}

    static void openPartyHudPlayersScreen() {
        Minecraft.getInstance().setScreen(new PartyHudPlayersScreen());
    }
}
