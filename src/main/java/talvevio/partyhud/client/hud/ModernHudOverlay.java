/*
 * Defines the resource location of the modern bar texture under the partyhud namespace.
 */
package talvevio.partyhud.client.hud;

import net.minecraft.resources.ResourceLocation;

public class ModernHudOverlay {
    
    private static final ResourceLocation MODERN_BAR = ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/modern_bars.png");
    
}
