/*
 * Declares an empty class with no fields or methods.
 */
package talvevio.partyhud.client.hud;

public class StandardHudOverlay {
}
