package talvevio.partyhud.client.status;

import net.minecraft.resources.ResourceLocation;

/**
 * Represents an external status entry rendered by PartyHUD.
 *
 * <p>The icon is rendered as a centered block above the optional bottom text.
 * Icon textures should be 32x32.
 */
public record PartyHudExternalStatusEntry(
        String id,
        ResourceLocation icon,
        String bottomText,
        int textColor,
        int iconRenderSize
) {

    /**
     * Creates one immutable external status entry.
     *
     * @param id         stable unique status identifier
     * @param icon       status icon texture id
     * @param bottomText short text rendered beneath the icon at reduced size;
     *                   may be null or blank to omit the text line entirely
     * @param textColor  ARGB text color passed directly to GuiGraphics#drawString
     * @param iconRenderSize icon render size in pixels; clamped to at least 1
     */
    public PartyHudExternalStatusEntry(String id, ResourceLocation icon, String bottomText, int textColor, int iconRenderSize) {
        // id must be non-blank and icon non-null; anything else throws IllegalArgumentException.
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Status id cannot be null or blank");
        }

        if (icon == null) {
            throw new IllegalArgumentException("Status icon cannot be null");
        }

        this.id = id;
        this.icon = icon;
        // A null bottomText is stored as "", so hasBottomText and the renderer never see null.
        this.bottomText = bottomText == null ? "" : bottomText;
        this.textColor = textColor;
        // Sizes of 0 or below become 1.
        this.iconRenderSize = Math.max(1, iconRenderSize);
    }

    /**
     * @return true when a centered bottom text label should be rendered
     */
    public boolean hasBottomText() {
        return !bottomText.isBlank();
    }
}
