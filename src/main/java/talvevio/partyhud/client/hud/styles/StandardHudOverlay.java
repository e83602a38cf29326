/*
 * Draws one party member's compact HUD entry: a skin head, a health bar with a darker trail
 * segment behind the coloured fill, optional health text, an optional name and a rail of external
 * status icons. renderFar scales the whole entry by the configured bar scale and asks
 * PartyHudLayout for positions anchored to the bottom of the given box. It then paints back to
 * front, so each later fill covers the earlier ones. Each text or rail block pushes its own extra
 * scale and divides the layout coordinates by that scale, so it lands where the layout placed it
 * on screen. buildHealthText turns the player's data into the string for the configured text mode.
 */
package talvevio.partyhud.client.hud.styles;

import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.client.hud.layout.PartyHudLayout;
import talvevio.partyhud.client.hud.layout.PartyHudLayoutMetrics;
import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusRenderer;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.HealthTextMode;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class StandardHudOverlay
{
    // ===== STANDARD HUD BASE LAYOUT =====
    private static final int BAR_W = 48;
    private static final int BAR_Y_OFFSET = 0;

    private static final int NAME_X_OFFSET = 0;
    private static final int NAME_Y_OFFSET = 0;
    private static final float NAME_TEXT_SCALE = 0.75f;

    private static final int HEALTH_TEXT_X_OFFSET = 0;
    private static final int HEALTH_TEXT_Y_OFFSET = -10;
    private static final float HEALTH_TEXT_SCALE = 0.60f;

    private static final int RAIL_X_OFFSET = 0;
    private static final int RAIL_Y_OFFSET = 0;
    private static final float RAIL_SCALE = 0.75f;

    /**
     * The coloured fill uses the caller's ratio, while the trail segment is computed from
     * data.trailHp / data.maxHp, so the two can show different amounts.
     */
    public static void renderFar(
            GuiGraphics g,
            UUID uuid,
            String name,
            PartyHudHealthRegistry.PlayerHudData data,
            int x,
            int y,
            int width,
            int height,
            float ratio,
            List<PartyHudExternalStatusEntry> hudStatuses
    )
    {
        // Returning on a non-positive maxHp also protects the trail division below and the percent
        // division in buildHealthText.
        if (data == null || data.maxHp <= 0f) return;

        int totalBarW = BAR_W;
        // The bar takes half the box height, so a height of 20 gives a 10 px bar before the HUD
        // scale is applied.
        int totalBarH = height / 2;
        // BAR_SCALE is read as a percentage, so a setting of 150 becomes a 1.5x scale.
        float hudScale = ClientConfig.BAR_SCALE.get() / 100.0f;

        // This outer push is matched by the final pop, and every inner push has its own pop, so no
        // translation or scale leaks into later HUD drawing.
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(hudScale, hudScale, 1f);

        PartyHudLayoutMetrics layout = PartyHudLayout.createAnchoredBottom(
                height,
                totalBarW,
                totalBarH,
                BAR_Y_OFFSET,
                NAME_X_OFFSET,
                NAME_Y_OFFSET
        );

        ResourceLocation skin = SkinCache.getSkin(uuid);
        HudCommon.renderHead(g, skin, layout.faceX(), layout.faceY(), layout.faceSize());

        // border under the standard bar
        g.fill(
                layout.barX() - 1,
                layout.barY() - 1,
                layout.barX() + layout.barWidth() + 1,
                layout.barY() + layout.barHeight() + 1,
                0xFF202020
        );

        // bar background
        g.fill(
                layout.barX(),
                layout.barY(),
                layout.barX() + layout.barWidth(),
                layout.barY() + layout.barHeight(),
                0xFF303030
        );

        if (data.trailHp > 0f && data.maxHp > 0f) {
            float ghostRatio = data.trailHp / data.maxHp;
            // The width is truncated, so a 48 px bar with trailHp 15 of maxHp 20 gives 36 px.
            int ghostW = (int)(layout.barWidth() * ghostRatio);
            if (ghostW > 0) {
                g.fill(
                        layout.barX(),
                        layout.barY(),
                        layout.barX() + ghostW,
                        layout.barY() + layout.barHeight(),
                        0xFF660000
                );
            }
        }

        // ratio is not clamped here; 0.5 on a 48 px bar fills 24 px.
        int fillW = (int)(layout.barWidth() * ratio);
        int fillColor = 0xFFCC0000;

        // Only one effect colour wins: wither beats poison, poison beats regen, and red is the
        // default.
        if (data.wither) {
            fillColor = 0xFF201020;
        } else if (data.poison) {
            fillColor = 0xFF00AA00;
        } else if (data.regen) {
            fillColor = 0xFFFFCC00;
        }

        // Freezing is checked after the chain, so it overrides every other effect colour.
        if (data.freezing) fillColor = 0xFFA0E0FF;

        g.fill(
                layout.barX(),
                layout.barY(),
                layout.barX() + fillW,
                layout.barY() + layout.barHeight(),
                fillColor
        );

        Font font = Minecraft.getInstance().font;

        int textColor = 0xFFFFFFFF;

        // HP text
        String hpTextToDraw = buildHealthText(data);

        g.pose().pushPose();
        g.pose().scale(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE, 1.0f);
        if (!hpTextToDraw.isEmpty()) {
            int hpWidth = font.width(hpTextToDraw);
            // Dividing by the text scale converts layout pixels into the scaled space. For
            // example, a centre of 30 becomes 50, minus half the text width. The -10 Y offset is
            // in scaled units, so it moves the text up about 6 screen pixels.
            int drawX = (int) (layout.healthTextBaseCenterX() / HEALTH_TEXT_SCALE) - hpWidth / 2 + HEALTH_TEXT_X_OFFSET;
            int drawY = (int) (layout.healthTextBaseBottomY() / HEALTH_TEXT_SCALE) + HEALTH_TEXT_Y_OFFSET;

            g.drawString(font, hpTextToDraw, drawX, drawY, textColor, false);
        }
        g.pose().popPose();

        if (ClientConfig.SHOW_NAMES.get()) {
            g.pose().pushPose();
            g.pose().scale(NAME_TEXT_SCALE, NAME_TEXT_SCALE, 1f);
            int drawX = (int)(layout.nameX() / NAME_TEXT_SCALE) + NAME_X_OFFSET;
            int drawY = (int)(layout.nameY() / NAME_TEXT_SCALE) + NAME_Y_OFFSET;
            // The name is drawn with a shadow, while the health text is not.
            g.drawString(font, name, drawX, drawY, textColor, true);
            g.pose().popPose();
        }

        g.pose().pushPose();
        g.pose().scale(RAIL_SCALE, RAIL_SCALE, 1f);
        // The rail origin is divided by RAIL_SCALE for the same reason as the text, so icons start
        // at the layout's rail point.
        PartyHudExternalStatusRenderer.render(
                g,
                font,
                hudStatuses,
                (int)((layout.railX() + RAIL_X_OFFSET) / RAIL_SCALE),
                (int)((layout.railTopY() + RAIL_Y_OFFSET) / RAIL_SCALE)
        );
        g.pose().popPose();

        g.pose().popPose();
    }

    /**
     * Builds the text with a switch expression over the enum. NONE yields an empty string, and
     * renderFar then skips drawing.
     */
    private static String buildHealthText(PartyHudHealthRegistry.PlayerHudData data)
    {
        return switch (ClientConfig.HEALTH_TEXT_MODE.get()) {
            case HealthTextMode.VALUE -> {
                // Current HP is rounded up and floored at zero. For example, hp 19.2 of 20 with
                // absorption 3.6 gives "20/20 +4", and a negative hp shows 0.
                int currentHp = data.hp > 0f ? (int) Math.ceil(data.hp) : 0;
                int maxHp = (int) Math.ceil(data.maxHp);
                String text = currentHp + "/" + maxHp;
                if (data.absorption > 0f)
                    text += " +" + Math.round(data.absorption);
                yield text;
            }
            case HealthTextMode.PERCENT -> {
                // The percentage is rounded, so hp 7 of 20 gives "35%".
                int pct = data.maxHp > 0f ? Math.round((data.hp / data.maxHp) * 100f) : 0;
                yield pct + "%";
            }
            case HealthTextMode.NONE -> "";
        };
    }
}
