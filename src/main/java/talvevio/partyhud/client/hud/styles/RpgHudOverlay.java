/*
 * Draws one party member's HUD entry with the rpg_bars atlas: head, framed 48x6 health bar,
 * optional health text and name, and a status rail. The drawing steps and layout calls match
 * ModernHudOverlay; only the texture and its 48-pixel width differ. renderFar wraps everything in
 * one pose translated to x, y and scaled by BAR_SCALE/100, placing each element from a
 * bottom-anchored PartyHudLayout.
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

public class RpgHudOverlay {
    private static final ResourceLocation RPG_BAR =
            ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/rpg_bars.png");

    /**
     * 48 wide, with 6-pixel rows at V 0 to 36, drawn at 1:1 scale.
     */
    private static final int TEX_W = 48;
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
     * Checks run freezing, wither, poison, then regeneration or absorption, so wither together
     * with regeneration shows the wither row; with no flag set, or null data, the life row is
     * used.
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
        // Guards maxHp before it becomes a divisor in the trail ratio, and returns before any
        // push.
        if (data == null || data.maxHp <= 0.0F) return;

        // E.g. BAR_SCALE 80 shrinks the whole entry, text and rail included, to 0.8.
        float hudScale = ClientConfig.BAR_SCALE.get() / 100f;

        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(hudScale, hudScale, 1f);

        PartyHudLayoutMetrics layout =
                PartyHudLayout.createAnchoredBottom(height, BAR_W, BAR_H, BAR_Y_OFFSET, NAME_X_OFFSET, NAME_Y_OFFSET);

        ResourceLocation skin = SkinCache.getSkin(uuid);

        HudCommon.renderHead(g, skin, layout.faceX(), layout.faceY(), layout.faceSize());

        g.fill(
                layout.barX() - 1,
                layout.barY() - 1,
                layout.barX() + layout.barWidth() + 1,
                layout.barY() + layout.barHeight() + 1,
                0xFF202020
        );


        // Back to front: empty background at full width, then trail, then current fill. Both fills
        // crop their strip by passing the same width as source and destination.
        g.blit(RPG_BAR, layout.barX(), layout.barY(), BAR_W, BAR_H, 0, getBarVBase(), TEX_W, BAR_H, TEX_W, TEX_H);

        if (data.trailHp > 0.0F && data.maxHp > 0.0F) {
            float trailRatio = data.trailHp / data.maxHp;
            // trailHp 12 of maxHp 20: 0.6 of 48 is 28.8, truncated to 28 pixels; 0 pixels skips
            // the blit.
            int trailFilled = (int)(TEX_W * trailRatio);

            if (trailFilled > 0) {
                g.blit(RPG_BAR, layout.barX(), layout.barY(), trailFilled, BAR_H, 0, getTrailBarV(), trailFilled, BAR_H, TEX_W, TEX_H);
            }
        }

        // ratio comes from the caller, not data.hp; e.g. 0.25 draws 12 pixels of the row chosen by
        // getEffectBarV.
        int filled = (int)(TEX_W * ratio);

        if (filled > 0) {
            g.blit(RPG_BAR, layout.barX(), layout.barY(), filled, BAR_H, 0, getEffectBarV(data), filled, BAR_H, TEX_W, TEX_H);
        }

        Font font = Minecraft.getInstance().font;
        int textColor = 0xFFFFFFFF;
        String hpTextToDraw = buildHealthText(data);

        g.pose().pushPose();
        g.pose().scale(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE, 1f);

        if (!hpTextToDraw.isEmpty()) {
            int textWidth = font.width(hpTextToDraw);
            // Center X is divided by 0.6 into text space and half the string width subtracted: a
            // center of 24 gives 40, and a 20-wide string starts at 30.
            int textX = ((int) (layout.healthTextBaseCenterX() / HEALTH_TEXT_SCALE)) - (textWidth / 2) + HEALTH_TEXT_X_OFFSET;
            int textY = ((int) (layout.healthTextBaseBottomY() / HEALTH_TEXT_SCALE)) + HEALTH_TEXT_Y_OFFSET;

            g.drawString(font, hpTextToDraw, textX, textY, textColor, false);
        }

        g.pose().popPose();

        // Name drawing is optional and uses its own push/pop, so the 0.75 scale does not reach the
        // rail.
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

        // Pops the initial pose; every push in this method has a matching pop.
        g.pose().popPose();
    }

    /**
     * VALUE example: hp 14.5, max 20 and absorption 4 give "15/20 +4", because hp rounds up.
     * PERCENT: 15 of 20 gives "75%". An empty NONE result draws no health text.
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
