package talvevio.partyhud.config;

/**
 * HUD row styles, cycled STANDARD, MODERN, COMPACT, RPG.
 */
public enum OverlayStyle {
    STANDARD,
    MODERN,
    COMPACT,
    RPG
}
