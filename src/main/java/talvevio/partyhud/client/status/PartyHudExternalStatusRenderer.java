/*
 * Draws each status entry as its own bordered box, laid out left to right from startX, with every
 * box sharing the top edge anchorTopY. Each box is sized from its entry: the content width is the
 * larger of the icon size and the scaled bottom text width, plus padding. The icon is drawn from a
 * 32x32 texture scaled to iconRenderSize, and the optional text sits under it at reduced scale.
 * Null entries and entries without an icon are skipped and take no space.
 */
package talvevio.partyhud.client.status;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders external status boxes for PartyHUD as a horizontal rail.
 */
public final class PartyHudExternalStatusRenderer {

    /**
     * Applied through the pose stack, so all width and height math for the text must multiply font
     * measurements by this factor.
     */
    private static final float BOTTOM_TEXT_SCALE = 0.65F;
    private static final int OUTER_GAP_FROM_MAIN_HUD = 6;

    private static final int RAIL_GAP = 2;
    private static final int RAIL_PADDING_X = 2;
    private static final int RAIL_PADDING_TOP = 2;
    private static final int RAIL_PADDING_BOTTOM = 2;
    private static final int ICON_TEXT_GAP = 1;

    private static final int RAIL_BACKGROUND_COLOR = 0x88000000;
    private static final int RAIL_BORDER_COLOR = 0x55FFFFFF;

    private PartyHudExternalStatusRenderer() {
    }

    /**
     * @return the gap between the main HUD box and the first external status box
     */
    public static int outerGapFromMainHud() {
        // Exposes the spacing between the main HUD box and the first status box, so the rail's
        // start position can be computed outside this class.
        return OUTER_GAP_FROM_MAIN_HUD;
    }

    /**
     * Renders a horizontal rail of centered external status boxes.
     *
     * @param g graphics context
     * @param font font used to draw optional bottom text
     * @param statuses active external statuses in display order
     * @param startX left edge where the rail should begin
     * @param anchorTopY top edge of the box
     */
    public static void render(
            GuiGraphics g,
            Font font,
            List<PartyHudExternalStatusEntry> statuses,
            int startX,
            int anchorTopY) {
        if (statuses == null || statuses.isEmpty()) {
            return;
        }

        int x = startX;

        for (PartyHudExternalStatusEntry status : statuses) {
            if (status == null) {
                continue;
            }

            ResourceLocation icon = status.icon();
            if (icon == null) {
                continue;
            }

            // Clamped again here even though the record constructor already does this, so layout
            // never divides into or draws a zero-size icon.
            int iconSize = Math.max(1, status.iconRenderSize());
            String bottomText = status.bottomText() == null ? "" : status.bottomText();

            // Text width is measured at full scale and then scaled, for example a 40 px string
            // becomes round(26.0) = 26 px; the floor of 1 keeps non-empty text from collapsing to
            // zero.
            int scaledTextWidth = status.hasBottomText()
                    ? Math.max(1, Math.round(font.width(bottomText) * BOTTOM_TEXT_SCALE))
                    : 0;
            int scaledTextHeight = status.hasBottomText()
                    ? Math.max(1, Math.round(font.lineHeight * BOTTOM_TEXT_SCALE))
                    : 0;

            // With a 16 px icon and 26 px text, contentWidth is 26 and railWidth is 30; with a
            // lineHeight of 9, text height is round(5.85) = 6 and railHeight is 2 + 16 + 1 + 6 + 2
            // = 27.
            int contentWidth = Math.max(iconSize, scaledTextWidth);
            int railWidth = contentWidth + (RAIL_PADDING_X * 2);
            int railHeight = RAIL_PADDING_TOP
                    + iconSize
                    + (status.hasBottomText() ? ICON_TEXT_GAP + scaledTextHeight : 0)
                    + RAIL_PADDING_BOTTOM;

            int railTop = anchorTopY;
            int railBottom = railTop + railHeight;

            g.fill(x, railTop, x + railWidth, railBottom, RAIL_BACKGROUND_COLOR);
            g.fill(x, railTop, x + railWidth, railTop + 1, RAIL_BORDER_COLOR);
            g.fill(x, railBottom - 1, x + railWidth, railBottom, RAIL_BORDER_COLOR);
            g.fill(x, railTop, x + 1, railBottom, RAIL_BORDER_COLOR);
            g.fill(x + railWidth - 1, railTop, x + railWidth, railBottom, RAIL_BORDER_COLOR);

            // Centering uses integer division, so with railWidth 30 and iconSize 16 the icon
            // starts at x + 7.
            int iconX = x + ((railWidth - iconSize) / 2);
            int iconY = railTop + RAIL_PADDING_TOP;

            g.pose().pushPose();
            g.pose().translate(iconX, iconY, 0.0F);
            // Shrinks the fixed 32x32 blit to iconSize, for example 16 / 32 = 0.5, so any icon
            // size maps the whole texture.
            g.pose().scale(iconSize / 32.0f, iconSize / 32.0f, 1.0f);
            g.blit(icon, 0, 0, 0.0f, 0.0f, 32, 32, 32, 32);
            g.pose().popPose();

            if (status.hasBottomText()) {
                // Centered by the already scaled width, because the translate happens before the
                // scale is applied.
                int textX = x + ((railWidth - scaledTextWidth) / 2);
                int textY = iconY + iconSize + ICON_TEXT_GAP;

                g.pose().pushPose();
                g.pose().translate(textX, textY, 0.0F);
                g.pose().scale(BOTTOM_TEXT_SCALE, BOTTOM_TEXT_SCALE, 1.0f);
                g.drawString(font, bottomText, 0, 0, status.textColor(), false);
                g.pose().popPose();
            }

            // Moves the next box past this box's width plus the gap, so boxes with different sizes
            // never overlap.
            x += railWidth + RAIL_GAP;
        }
    }
}
