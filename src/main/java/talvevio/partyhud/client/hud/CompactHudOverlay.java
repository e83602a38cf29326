/*
 * Defines the resource location of the compact bar texture under the partyhud namespace.
 */
package talvevio.partyhud.client.hud;

import net.minecraft.resources.ResourceLocation;

public class CompactHudOverlay {
    
    private static final ResourceLocation COMPACT_BAR = ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/compact_bars.png");
    
}
