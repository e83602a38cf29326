/*
 * Draws one party member's RPG-style entry from a layout the layout engine has already computed.
 * `renderFromLayout` takes the bar and frame rectangles from the blueprint. It then draws, in
 * order, the optional frame texture, a black border, the face or a grey square, a three-layer
 * health bar from one sprite sheet, and the HP text and name scaled by the layout's render scale.
 * Mirror mode uses the mirrored frame, anchors bar fills to the right end and right-aligns text
 * against the face's left edge.
 */
package talvevio.partyhud.client.hud;

import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.hud.layout.HudLayoutEngine;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.HealthTextMode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class RpgHudOverlay {
    
    private static final ResourceLocation RPG_BAR = ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/rpg_bars.png");
    private static final ResourceLocation RPG_HUD_FRAME = ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/rpg_hud_frame.png");
    private static final ResourceLocation RPG_HUD_FRAME_MIRROR = ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/rpg_hud_frame_mirror.png");
    
    /**
     * The bar sprite sheet is 48 by 128 texels, and each bar row is a 48-by-6 strip: background at
     * v 0, health at v 6, trail at v 12, and effect rows at 18, 24, 30 and 36.
     */
    private static final int TEX_W = 48;
    private static final int TEX_H = 128;
    private static final int BASE_BAR_W = 48;
    private static final int BASE_BAR_H = 6;

    /**
     * Sizes and offsets are written as multiples of 8 (48 for the bar width), with the products in
     * the trailing comments. For example, 11.25 times 8 gives a bar Y offset of 90.
     */
    public static final HudLayoutEngine.LayoutBlueprint BLUEPRINT = new HudLayoutEngine.LayoutBlueprint()
            .barWidth(11.0f *48).barHeight(7f  *8) //  528 56
            .barOffsetX(11f * 8).barOffsetY(11.25f * 8) //  88  90
            .hpScale(4.7f).hpX(37.5f * 8).hpY(.25f * 8)  // 300  2
            .nameScale(4.4f).nameX(2.5f * 8).nameY(.625f * 8) // 20  5
            .nameAbove(false)
            .frameScale(4.4f).frameOffsetX(2.75f * 8).frameOffsetY(0)
            .frameTexSize(256, 64)
            .frameScaleMirror(4.4f).frameOffsetXMirror(5.0f * 8).frameOffsetYMirror(2.75f * 8);

    // ========================================================================
    // MAIN RENDER METHOD
    // ========================================================================
    
    public static void renderFromLayout(GuiGraphics graphics, HudLayoutEngine.PlayerLayoutResult layout, boolean mirrorMode) {
        // Returns before `pushPose`, so an absent or zero-max entry leaves the pose stack
        // untouched, and no ratio below divides by a non-positive maximum.
        if (layout.data == null || layout.data.maxHp <= 0) return;
        
        Minecraft mc = Minecraft.getInstance();
        float renderScale = layout.renderScale;
        HudLayoutEngine.LayoutBlueprint blueprint = layout.blueprint;
        
        HudLayoutEngine.RenderBounds bounds = blueprint.calculateRenderBounds(layout, mirrorMode);
        int faceX = layout.faceBounds.x;
        int faceY = layout.faceBounds.y;
        int faceSize = layout.faceBounds.width;
        float hpRatio = layout.data.maxHp > 0 ? (layout.data.hp / layout.data.maxHp) : 0;
        int textColor = layout.textColor;
        
        graphics.pose().pushPose();
        
        // Render frame if enabled
        float effectiveFrameScale = blueprint.getEffectiveFrameScale(mirrorMode);
        // A non-positive effective scale turns the frame off; otherwise the whole 256-by-64
        // texture is stretched into the frame rectangle.
        if (effectiveFrameScale > 0) {
            ResourceLocation tex = mirrorMode ? RPG_HUD_FRAME_MIRROR : RPG_HUD_FRAME;
            graphics.blit(tex, bounds.frameX, bounds.frameY, bounds.frameW, bounds.frameH,
                    0, 0, 256, 64, 256, 64);
        }
        
        // Simple framing - draw 4 rectangles
        renderFaceBorderOptimized(graphics, faceX, faceY, faceSize, renderScale);
        ResourceLocation skin = SkinCache.getSkin(layout.uuid);
        if (skin != null) {
            HudCommon.renderHead(graphics, skin, faceX, faceY, faceSize);
        } else {
            HudCommon.fillRect(graphics, faceX, faceY, faceSize, faceSize, 0xFF444444);
        }
        renderBarsSimple(graphics, bounds.barX, bounds.barY, bounds.barW, bounds.barH, hpRatio, layout.data, mirrorMode);
        renderAllText(graphics, layout, mc, textColor, mirrorMode);
        
        graphics.pose().popPose();
    }
    
    private static void renderFaceBorderOptimized(GuiGraphics graphics, int x, int y, int size, float renderScale) {
        // Border width follows the render scale
        int borderWidth = Math.max(1, (int)renderScale);  // At least 1px
        int color = 0xFF000000;
        
        // The top and bottom strips span the corners, while the left and right strips cover only
        // the face height, so no pixel is drawn twice and the face area stays clear.
        graphics.fill(x - borderWidth, y - borderWidth, x + size + borderWidth, y, color);               // Top
        graphics.fill(x - borderWidth, y + size, x + size + borderWidth, y + size + borderWidth, color); // Bottom
        graphics.fill(x - borderWidth, y, x, y + size, color);                                           // Left
        graphics.fill(x + size, y, x + size + borderWidth, y + size, color);                             // Right
    }
    
    // ========================================================================
    // BAR RENDERING - Fast blit method
    // ========================================================================
    
    private static void renderBarsSimple(GuiGraphics graphics, int x, int y, int w, int h, 
                                          float hpRatio, PartyHudHealthRegistry.PlayerHudData data, boolean mirrorMode) {
        // Layer 1 - Background
        graphics.blit(RPG_BAR, x, y, w, h, 0, 0, BASE_BAR_W, BASE_BAR_H, TEX_W, TEX_H);
        
        // Layer 2 - Trail
        if (data.trailHp > 0 && data.maxHp > 0) {
            // Trail width is its share of the full bar: width 100 with a trail of 18 out of 20
            // gives 90. It is drawn beneath the health layer, so only the part beyond current
            // health stays visible.
            int tw = (int)(w * (data.trailHp / data.maxHp));
            // In mirror mode the strip is right-aligned: x plus 10 for the 90-wide example, so the
            // bar shrinks toward its right end.
            int tx = mirrorMode ? (x + (w - tw)) : x;
            if (tw > 0) {
                graphics.blit(RPG_BAR, tx, y, tw, h, 0, 12, BASE_BAR_W, BASE_BAR_H, TEX_W, TEX_H);
            }
        }
        
        // Layer 3 - Health (current state)
        int filled = (int)(w * hpRatio);
        // With a ratio of 0.75 (15 of 20 HP) and width 100, 75 columns are filled, starting at x
        // plus 25 when mirrored.
        int fx = mirrorMode ? (x + (w - filled)) : x;
        int effectV = getEffectV(data);
        if (filled > 0) {
            graphics.blit(RPG_BAR, fx, y, filled, h, 0, effectV, BASE_BAR_W, BASE_BAR_H, TEX_W, TEX_H);
        }
    }
    
    // Texture row of the health bar for the strongest active effect
    private static int getEffectV(PartyHudHealthRegistry.PlayerHudData data) {
        // Checks run in priority order, so a frozen player gets the freezing row even when also
        // withered or poisoned. Regeneration and absorption share one row, and no effect or no
        // data falls back to the default row 6.
        if (data == null) return 6;
        if (data.freezing)    return 36;
        if (data.wither)      return 30;
        if (data.poison)      return 24;
        if (data.regen || data.absorption > 0) return 18;
        return 6;  // Default
    }
    
    // ========================================================================
    // TEXT RENDERING - Scaled
    // ========================================================================
    
    private static void renderAllText(GuiGraphics graphics, HudLayoutEngine.PlayerLayoutResult layout, Minecraft mc, int textColor, boolean isFlipped) {
        HudLayoutEngine.LayoutBlueprint blueprint = layout.blueprint;
        Font font = mc.font;
        float renderScale = layout.renderScale;
        
        // HP TEXT
        if (ClientConfig.HEALTH_TEXT_MODE.get() != HealthTextMode.NONE) {
            String pctText;
            switch (ClientConfig.HEALTH_TEXT_MODE.get()) {
                case VALUE -> pctText = layout.hpText;
                case PERCENT -> {
                    // Rounds to the nearest whole percent: 15 of 20 gives 75, and 2.5 of 20 gives
                    // 12.5, which becomes 13.
                    int pct = layout.data.maxHp > 0 ? Math.round((layout.data.hp / layout.data.maxHp) * 100) : 0;
                    pctText = pct + "%";
                }
                default -> pctText = "";
            }
            if (!pctText.isEmpty()) {
                // Text scale uses RenderingScale * blueprint multiplier
                float textScale = blueprint.hpTextScale * renderScale;
                int screenTx, screenTy;
                // In flipped mode this holds the face's left edge, the side the text grows away
                // from.
                int faceRight = isFlipped ? layout.faceBounds.x : (layout.faceBounds.x + layout.faceBounds.width);
                // Scale offsets by renderScale
                int offsetX_Scaled = (int)(blueprint.hpTextOffsetX_VU * renderScale);
                if (isFlipped) {
                    // Mirror: offset from face LEFT edge
                    screenTx = faceRight - offsetX_Scaled;
                    // HP text is anchored at the face's vertical middle plus the scaled Y offset,
                    // whereas the name is measured from the face's top.
                    screenTy = layout.faceBounds.y + (layout.faceBounds.height / 2) + (int)(blueprint.hpTextOffsetY_VU * renderScale);
                } else {
                    // Normal: offset from face RIGHT edge
                    screenTx = faceRight + offsetX_Scaled;
                    screenTy = layout.faceBounds.y + (layout.faceBounds.height / 2) + (int)(blueprint.hpTextOffsetY_VU * renderScale);
                }
                graphics.pose().translate(screenTx, screenTy, 0);
                graphics.pose().scale(textScale, textScale, 1.0f);
                int textW = font.width(pctText);
                if (isFlipped) {
                    // Mirror: text ends at the offset (subtract width)
                    graphics.drawString(font, pctText, -textW + 0.5f, 0.5f, 0xFF000000, false);
                    graphics.drawString(font, pctText, -textW, 0, textColor, false);
                } else {
                    // Normal: text starts at the offset
                    graphics.drawString(font, pctText, 0.5f, 0.5f, 0xFF000000, false);
                    graphics.drawString(font, pctText, 0, 0, textColor, false);
                }
                // Scale and translation are undone in reverse order so the name block starts from
                // the same pose; the outer push and pop still bound the whole entry.
                graphics.pose().scale(1.0f/textScale, 1.0f/textScale, 1.0f);
                graphics.pose().translate(-screenTx, -screenTy, 0);
            }
        }
        
        // NAME
        if (ClientConfig.SHOW_NAMES.get()) {
            // Text scale uses RenderingScale * blueprint multiplier
            float textScale = blueprint.nameScale * renderScale;
            int screenTx, screenTy;
            int faceRight = isFlipped ? layout.faceBounds.x : (layout.faceBounds.x + layout.faceBounds.width);
            // Scale offsets by renderScale
            int offsetX_Scaled = (int)(blueprint.nameOffsetX_VU * renderScale);
            if (isFlipped) {
                screenTx = faceRight - offsetX_Scaled;
                screenTy = layout.faceBounds.y + (int)(blueprint.nameOffsetY_VU * renderScale);
            } else {
                screenTx = faceRight + offsetX_Scaled;
                screenTy = layout.faceBounds.y + (int)(blueprint.nameOffsetY_VU * renderScale);
            }
            graphics.pose().translate(screenTx, screenTy, 0);
            graphics.pose().scale(textScale, textScale, 1.0f);
            int nameW = font.width(layout.name);
            if (isFlipped) {
                // The name uses the font's built-in shadow rather than the manual black copy used
                // for the HP text; when flipped, it also ends at the anchor.
                graphics.drawString(font, layout.name, -nameW, 0, textColor, true);
            } else {
                graphics.drawString(font, layout.name, 0, 0, textColor, true);
            }
            graphics.pose().scale(1.0f/textScale, 1.0f/textScale, 1.0f);
            graphics.pose().translate(-screenTx, -screenTy, 0);
        }
    }
}
