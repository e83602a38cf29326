/*
 * Draws one party member's compact HUD entry: player head, a framed health bar layered from strips
 * of one 48x128 atlas, optional health text and name, and a rail of external statuses. renderFar
 * pushes a pose translated to x, y and scaled by the BAR_SCALE percentage, then places every
 * element from a bottom-anchored PartyHudLayout. getEffectBarV picks the fill row from the
 * member's status flags, and buildHealthText formats the health text for the configured mode.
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

public class CompactHudOverlay {
    private static final ResourceLocation COMPACT_BAR =
            ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/compact_bars.png");

    /**
     * Each bar row takes 16 atlas rows, so the seven V offsets below, 0 to 96, use the first 112
     * of the 128 rows.
     */
    private static final int TEX_W = 48;
    private static final int TEX_H = 128;

    /**
     * Source strips are 48x16 but are drawn 48x12, so blit squashes each row vertically; BAR_W
     * equals ATLAS_BAR_W, so horizontal widths map one to one.
     */
    private static final int ATLAS_BAR_W = 48;
    private static final int ATLAS_BAR_H = 16;
    private static final int BAR_W = TEX_W;
    private static final int BAR_H = 12;

    private static final int BAR_Y_OFFSET = 0;

    private static final int NAME_X_OFFSET = 0;
    /**
     * Not passed to the layout, which gets 0 instead; it is added after conversion into 0.7-scaled
     * text space, so 2 moves the name 1.4 layout pixels down.
     */
    private static final int NAME_Y_OFFSET = 2;
    private static final float NAME_TEXT_SCALE = 0.7f;

    private static final int HEALTH_TEXT_X_OFFSET = 0;
    /**
     * In 0.6-scaled text space, -12 lifts the health text 7.2 layout pixels.
     */
    private static final int HEALTH_TEXT_Y_OFFSET = -12;
    private static final float HEALTH_TEXT_SCALE = 0.6f;

    private static final int RAIL_X_OFFSET = 0;
    private static final int RAIL_Y_OFFSET = 0;
    private static final float RAIL_SCALE = 0.75f;

    private static int getBarVBase() {
        return 0;
    }

    private static int getLifeBarV() {
        return 16;
    }

    private static int getTrailBarV() {
        return 32;
    }

    private static int getAbsorptionBarV() {
        return 48;
    }

    private static int getPoisonBarV() {
        return 64;
    }

    private static int getWitherBarV() {
        return 80;
    }

    private static int getIceBarV() {
        return 96;
    }

    /**
     * Fixed priority: freezing, then wither, then poison, then regeneration or any absorption,
     * else life. A frozen, poisoned member shows the ice row; null data falls through to the life
     * row.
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
        // Returns before any push, so the pose stack stays balanced on this path.
        if (data == null || data.maxHp <= 0.0F) return;

        // BAR_SCALE is a percentage: 150 gives 1.5.
        float hudScale = ClientConfig.BAR_SCALE.get() / 100f;

        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(hudScale, hudScale, 1f);

        PartyHudLayoutMetrics layout =
                PartyHudLayout.createAnchoredBottom(height, BAR_W, BAR_H, BAR_Y_OFFSET, NAME_X_OFFSET, 0);

        ResourceLocation skin = SkinCache.getSkin(uuid);

        HudCommon.renderHead(g, skin, layout.faceX(), layout.faceY(), layout.faceSize());

        g.fill(
                layout.barX() - 1,
                layout.barY() - 1,
                layout.barX() + layout.barWidth() + 1,
                layout.barY() + layout.barHeight() + 1,
                0xFF202020
        );


        // Drawn back to front, after the one-pixel frame: background, then trail, then current
        // fill, so the trail shows only where it reaches past the current fill.
        g.blit(COMPACT_BAR, layout.barX(), layout.barY(), BAR_W, BAR_H, 0, getBarVBase(), ATLAS_BAR_W, ATLAS_BAR_H, TEX_W, TEX_H);

        // E.g. trailHp 15 of maxHp 20 gives 0.75 and 36 of 48 pixels; the int cast rounds down,
        // and a width of 0 skips the blit.
        if (data.trailHp > 0.0F && data.maxHp > 0.0F) {
            float trailRatio = data.trailHp / data.maxHp;
            int trailFilled = (int)(BAR_W * trailRatio);
            if (trailFilled > 0) {
                int atlasFilled = (int)(ATLAS_BAR_W * trailRatio);
                g.blit(COMPACT_BAR, layout.barX(), layout.barY(), trailFilled, BAR_H, 0, getTrailBarV(), atlasFilled, ATLAS_BAR_H, TEX_W, TEX_H);
            }
        }

        // Uses the ratio argument rather than data.hp; e.g. 0.5 fills 24 pixels with the row from
        // getEffectBarV.
        int filled = (int)(BAR_W * ratio);

        if (filled > 0) {
            int atlasFilled = (int)(ATLAS_BAR_W * ratio);
            g.blit(COMPACT_BAR, layout.barX(), layout.barY(), filled, BAR_H, 0, getEffectBarV(data), atlasFilled, ATLAS_BAR_H, TEX_W, TEX_H);
        }

        Font font = Minecraft.getInstance().font;
        int textColor = 0xFFFFFFFF;
        String hpTextToDraw = buildHealthText(data);

        // Layout positions are divided by the text scale because drawString coordinates get
        // multiplied by it: a center X of 30 becomes 50, then half the text width is subtracted to
        // center the string.
        g.pose().pushPose();
        g.pose().scale(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE, 1f);

        if (!hpTextToDraw.isEmpty()) {
            int textWidth = font.width(hpTextToDraw);
            int textX = ((int) (layout.healthTextBaseCenterX() / HEALTH_TEXT_SCALE)) - (textWidth / 2) + HEALTH_TEXT_X_OFFSET;
            int textY = ((int) (layout.healthTextBaseBottomY() / HEALTH_TEXT_SCALE)) + HEALTH_TEXT_Y_OFFSET;

            g.drawString(font, hpTextToDraw, textX, textY, textColor, false);
        }

        g.pose().popPose();

        if (ClientConfig.SHOW_NAMES.get()) {
            g.pose().pushPose();
            g.pose().scale(NAME_TEXT_SCALE, NAME_TEXT_SCALE, 1f);

            int nameX = ((int) (layout.nameX() / NAME_TEXT_SCALE)) + NAME_X_OFFSET;
            int nameY = ((int) (layout.nameY() / NAME_TEXT_SCALE)) + NAME_Y_OFFSET;

            g.drawString(font, name, nameX, nameY, textColor, true);
            g.pose().popPose();
        }

        g.pose().pushPose();
        g.pose().scale(RAIL_SCALE, RAIL_SCALE, 1f);
        
        PartyHudExternalStatusRenderer.render(g, font, statuses, (int)((layout.railX() + RAIL_X_OFFSET) / RAIL_SCALE), (int)((layout.railTopY() + RAIL_Y_OFFSET) / RAIL_SCALE));
        g.pose().popPose();

        // Pops the initial translate and scale; every push above has a matching pop, or later HUD
        // drawing would inherit these transforms.
        g.pose().popPose();
    }

    /**
     * VALUE rounds both numbers up, shows non-positive hp as 0 and appends rounded absorption: hp
     * 7.2, max 20 and absorption 3.6 give "8/20 +4". PERCENT rounds to the nearest percent: 7.2 of
     * 20 gives "36%". NONE yields an empty string, which renderFar skips.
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
