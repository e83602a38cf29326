package talvevio.partyhud.client.hud.layout;

/**
 * Positions inside one HUD row, in unscaled layout units relative to the row's origin.
 */
public record PartyHudLayoutMetrics(
        int faceX,
        int faceY,
        int faceSize,
        int barX,
        int barY,
        int barWidth,
        int barHeight,
        int healthTextBaseCenterX,
        int healthTextBaseBottomY,
        int nameX,
        int nameY,
        int railX,
        int railTopY
) {
}
