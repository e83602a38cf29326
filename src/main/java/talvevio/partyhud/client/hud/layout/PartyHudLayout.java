package talvevio.partyhud.client.hud.layout;

import talvevio.partyhud.client.status.PartyHudExternalStatusRenderer;

/**
 * Row geometry shared by the HUD styles.
 */
public final class PartyHudLayout {

    private static final int FACE_BAR_GAP = 2;
    private static final int NAME_HEIGHT = 8;

    private PartyHudLayout() {}

    /**
     * The face is a quarter larger than the row height given, matching the row spacing of
     * PartyHudRenderer (height 16 gives a 20 unit face). The bar sits right of the face with its
     * bottom on the face's bottom, the health text is centred on the bar with its baseline on the
     * bar's bottom, the name sits above the bar, and the status rail starts past the bar at the
     * top of the row.
     */
    public static PartyHudLayoutMetrics createAnchoredBottom(int height, int barWidth, int barHeight, int barYOffset,
                                                             int nameXOffset, int nameYOffset) {
        int faceSize = Math.round(height * 1.25F);
        int barX = faceSize + FACE_BAR_GAP;
        int barY = faceSize - barHeight - barYOffset;

        return new PartyHudLayoutMetrics(
                0,
                0,
                faceSize,
                barX,
                barY,
                barWidth,
                barHeight,
                barX + barWidth / 2,
                barY + barHeight,
                barX + nameXOffset,
                barY - NAME_HEIGHT + nameYOffset,
                barX + barWidth + PartyHudExternalStatusRenderer.outerGapFromMainHud(),
                0
        );
    }
}
