package talvevio.partyhud.config;

/**
 * Where the HUD rows are anchored on the screen. The Settings tab cycles in this order.
 */
public enum OverlayPosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    CENTER_LEFT,
    CENTER_RIGHT,
    TOP_CENTER,
    BOTTOM_CENTER
}
