/*
 * Draws one party member's HUD entry in a 6-pixel bar style: player head, framed health bar,
 * optional health text and name, and a status rail, all inside one pose translated to x, y and
 * scaled by the BAR_SCALE percentage. Positions come from a bottom-anchored PartyHudLayout, which
 * here also receives the name offsets. Bar strips are read from a 47x128 atlas whose rows are 6
 * pixels tall, the same height as the drawn bar.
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

public class ModernHudOverlay {
    private static final ResourceLocation MODERN_BAR =
            ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/modern_bars.png");

    /**
     * TEX_W doubles as the bar's on-screen width; rows sit every 6 pixels, so the seven V offsets
     * cover atlas rows 0 to 41.
     */
    private static final int TEX_W = 47;
    private static final int TEX_H = 128;
    private static final int BAR_W = TEX_W;
    private static final int BAR_H = 6;

    private static final int BAR_Y_OFFSET = 0;

    private static final int NAME_X_OFFSET = 0;
    private static final int NAME_Y_OFFSET = 0;
    private static final float NAME_TEXT_SCALE = 0.75f;

    private static final int HEALTH_TEXT_X_OFFSET = 0;
    private static final int HEALTH_TEXT_Y_OFFSET = -8;
    private static final float HEALTH_TEXT_SCALE = 0.6f;

    private static final int RAIL_X_OFFSET = 0;
    private static final int RAIL_Y_OFFSET = 0;
    private static final float RAIL_SCALE = 0.75f;

    /**
     * Empty background row, drawn at full width under both fills.
     */
    private static int getBarVBase() {
        return 0;
    }

    private static int getLifeBarV() {
        return 6;
    }

    private static int getTrailBarV() {
        return 12;
    }

    private static int getAbsorptionBarV() {
        return 18;
    }

    private static int getPoisonBarV() {
        return 24;
    }

    private static int getWitherBarV() {
        return 30;
    }

    private static int getIceBarV() {
        return 36;
    }

    /**
     * Fixed priority: freezing, wither, poison, then regeneration or absorption, else life; only
     * the first matching flag's row is used, and null data yields the life row.
     */
    private static int getEffectBarV(PartyHudHealthRegistry.PlayerHudData data) {
        boolean freezing = data != null && data.freezing;
        boolean wither = data != null && data.wither;
        boolean poison = data != null && data.poison;
        boolean regen = data != null && data.regen;
        boolean absorb = data != null && data.absorption > 0.0F;

        if (freezing) return getIceBarV();
        if (wither) return getWitherBarV();
        if (poison) return getPoisonBarV();
        if (regen || absorb) return getAbsorptionBarV();

        return getLifeBarV();
    }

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
            List<PartyHudExternalStatusEntry> statuses
    ) {
        // Skips absent data and non-positive max health before any pose push, which also keeps
        // maxHp usable as the trail divisor.
        if (data == null || data.maxHp <= 0.0F) return;

        float hudScale = ClientConfig.BAR_SCALE.get() / 100f;

        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(hudScale, hudScale, 1f);

        PartyHudLayoutMetrics layout =
                PartyHudLayout.createAnchoredBottom(height, BAR_W, BAR_H, BAR_Y_OFFSET, NAME_X_OFFSET, NAME_Y_OFFSET);

        ResourceLocation skin = SkinCache.getSkin(uuid);

        HudCommon.renderHead(g, skin, layout.faceX(), layout.faceY(), layout.faceSize());

        // One-pixel dark frame around the bar; the strips drawn after it cover its inside.
        g.fill(
                layout.barX() - 1,
                layout.barY() - 1,
                layout.barX() + layout.barWidth() + 1,
                layout.barY() + layout.barHeight() + 1,
                0xFF202020
        );


        // Source and destination sizes match, so strips are copied unscaled; the partial fills
        // below pass the same width for both, cropping each strip from its left edge instead of
        // stretching it.
        g.blit(MODERN_BAR, layout.barX(), layout.barY(), BAR_W, BAR_H, 0, getBarVBase(), TEX_W, BAR_H, TEX_W, TEX_H);

        if (data.trailHp > 0.0F && data.maxHp > 0.0F) {
            float trailRatio = data.trailHp / data.maxHp;
            // E.g. trailHp 10 of maxHp 20 gives 0.5 and 23 of 47 pixels, since the cast truncates
            // 23.5.
            int trailFilled = (int)(TEX_W * trailRatio);

            if (trailFilled > 0) {
                g.blit(MODERN_BAR, layout.barX(), layout.barY(), trailFilled, BAR_H, 0, getTrailBarV(), trailFilled, BAR_H, TEX_W, TEX_H);
            }
        }

        // The current fill from ratio is drawn over the trail, so the trail stays visible only
        // past the fill's right end.
        int filled = (int)(TEX_W * ratio);
        
        if (filled > 0) {
            g.blit(MODERN_BAR, layout.barX(), layout.barY(), filled, BAR_H, 0, getEffectBarV(data), filled, BAR_H, TEX_W, TEX_H);
        }

        Font font = Minecraft.getInstance().font;
        int textColor = 0xFFFFFFFF;
        String hpTextToDraw = buildHealthText(data);

        g.pose().pushPose();
        g.pose().scale(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE, 1f);

        if (!hpTextToDraw.isEmpty()) {
            int textWidth = font.width(hpTextToDraw);
            // Dividing by the 0.6 scale turns layout coordinates into text space; the -8 offset
            // then lifts the text 4.8 layout pixels.
            int textX = ((int) (layout.healthTextBaseCenterX() / HEALTH_TEXT_SCALE)) - (textWidth / 2) + HEALTH_TEXT_X_OFFSET;
            int textY = ((int) (layout.healthTextBaseBottomY() / HEALTH_TEXT_SCALE)) + HEALTH_TEXT_Y_OFFSET;

            g.drawString(font, hpTextToDraw, textX, textY, textColor, false);
        }

        g.pose().popPose();

        if (ClientConfig.SHOW_NAMES.get()) {
            g.pose().pushPose();
            g.pose().scale(NAME_TEXT_SCALE, NAME_TEXT_SCALE, 1f);

            // Converted into 0.75-scaled space like the health text; unlike the health text, the
            // name is drawn with a shadow.
            int nameX = ((int) (layout.nameX() / NAME_TEXT_SCALE)) + NAME_X_OFFSET;
            int nameY = ((int) (layout.nameY() / NAME_TEXT_SCALE)) + NAME_Y_OFFSET;

            g.drawString(font, name, nameX, nameY, textColor, true);
            g.pose().popPose();
        }

        g.pose().pushPose();
        g.pose().scale(RAIL_SCALE, RAIL_SCALE, 1f);
        
        // The rail origin is converted the same way, so statuses render at three-quarter size at
        // the layout's rail position.
        PartyHudExternalStatusRenderer.render(g, font, statuses, (int)((layout.railX() + RAIL_X_OFFSET) / RAIL_SCALE), (int)((layout.railTopY() + RAIL_Y_OFFSET) / RAIL_SCALE));
        g.pose().popPose();

        // Closes the pose pushed at the start; pushes and pops stay paired on every path through
        // this method.
        g.pose().popPose();
    }

    /**
     * NONE gives an empty string that renderFar skips; VALUE shows ceil(hp)/ceil(max) plus rounded
     * absorption, e.g. hp 0.4 of 20 with no absorption gives "1/20"; PERCENT rounds hp/max*100, so
     * 0.4 of 20 gives "2%".
     */
    private static String buildHealthText(PartyHudHealthRegistry.PlayerHudData data) {
        HealthTextMode mode = ClientConfig.HEALTH_TEXT_MODE.get();

        return switch (mode) {
            case NONE -> "";

            case VALUE -> {
                int hpInt = data.hp > 0 ? (int) Math.ceil(data.hp) : 0;
                int maxInt = (int) Math.ceil(data.maxHp);
                String hpText = hpInt + "/" + maxInt;

                if (data.absorption > 0.0F) {
                    hpText += " +" + Math.round(data.absorption);
                }

                yield hpText;
            }

            case PERCENT -> {
                int hpPercent = data.maxHp > 0 ? Math.round((data.hp / data.maxHp) * 100.0F) : 0;
                yield hpPercent + "%";
            }
        };
    }
}
