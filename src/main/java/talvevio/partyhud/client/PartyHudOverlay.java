package talvevio.partyhud.client;

import talvevio.partyhud.client.hud.PartyHudRenderer;

import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Draws the party HUD after the vanilla HUD of every frame.
 */
public final class PartyHudOverlay {

    private PartyHudOverlay() {}

    /**
     * Called at client setup, where no mod bus is at hand, so it listens on the game bus.
     */
    public static void register() {
        NeoForge.EVENT_BUS.addListener(PartyHudOverlay::onRenderGui);
    }

    private static void onRenderGui(RenderGuiEvent.Post event) {
        // The renderer positions rows in GUI-scaled pixels.
        Window window = Minecraft.getInstance().getWindow();
        PartyHudRenderer.render(
                event.getGuiGraphics(),
                event.getPartialTick().getGameTimeDeltaPartialTick(false),
                window.getGuiScaledWidth(),
                window.getGuiScaledHeight()
        );
    }
}
