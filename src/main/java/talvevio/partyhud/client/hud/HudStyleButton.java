/*
 * A fixed 26-by-20 button whose label shows the short name of the overlay style stored in the
 * client config. Each click moves the config to the next style in a fixed four-step cycle. It then
 * rebuilds the label from the config and passes the new style to an optional listener.
 */
package talvevio.partyhud.client.hud;

import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.OverlayStyle;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Cycling button for HUD style selection
 */
public class HudStyleButton extends Button {
    
    private static final int WIDTH = 26;
    private static final int HEIGHT = 20;
    private final Consumer<OverlayStyle> onStyleChanged;
    
    public HudStyleButton(int x, int y) {
        this(x, y, null);
    }
    
    public HudStyleButton(int x, int y, Consumer<OverlayStyle> onStyleChanged) {
        // The label reflects the config at construction time; within this class, only the click
        // handler refreshes it.
        super(x, y, WIDTH, HEIGHT, getStyleLabel(), HudStyleButton::onClickCycle, DEFAULT_NARRATION);
        this.onStyleChanged = onStyleChanged;
    }
    
    private static Component getStyleLabel() {
        OverlayStyle style = ClientConfig.OVERLAY_STYLE.get();
        MutableComponent component = switch (style) {
            case STANDARD -> Component.translatable("partyhud.style.standard.short");
            case MODERN -> Component.translatable("partyhud.style.modern.short");
            case COMPACT -> Component.translatable("partyhud.style.compact.short");
            case RPG -> Component.translatable("partyhud.style.rpg.short");
        };
        return component;
    }
    
    private static void onClickCycle(Button btn) {
        // The cast holds because this private handler is passed only by this class's constructor.
        HudStyleButton self = (HudStyleButton) btn;
        OverlayStyle current = ClientConfig.OVERLAY_STYLE.get();
        
        // Cycle: STANDARD → MODERN → COMPACT → RPG → STANDARD
        OverlayStyle next = switch (current) {
            case STANDARD -> OverlayStyle.MODERN;
            case MODERN -> OverlayStyle.COMPACT;
            case COMPACT -> OverlayStyle.RPG;
            case RPG -> OverlayStyle.STANDARD;
        };
        
        // The config is written before the label is rebuilt, because `getStyleLabel` reads the
        // style back from the config.
        ClientConfig.setOverlayStyle(next);
        btn.setMessage(getStyleLabel());
        
        // Notify callback
        if (self.onStyleChanged != null) {
            self.onStyleChanged.accept(next);
        }
    }
}
