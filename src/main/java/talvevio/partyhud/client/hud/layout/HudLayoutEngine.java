/*
 * Computes screen positions and sizes for a vertical stack of party HUD entries, each a face
 * square with a health bar beside it. Sizes are set in virtual units (VU) on a 1000 by 200 entry
 * and turned into GUI coordinates through a scale taken from the game window's GUI scale.
 * calculateLayout stacks one entry per requested player and passes each to calculatePlayerLayout,
 * which snaps the face, gap and bar widths to whole pixels through one shared PixelSnapping and
 * builds the health text. A renderer can then call LayoutBlueprint.calculateRenderBounds with each
 * PlayerLayoutResult to place the bar and frame next to the face, and mirror mode flips that
 * arrangement to the other side.
 */
package talvevio.partyhud.client.hud.layout;

import talvevio.partyhud.client.PartyHudHealthRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;

public class HudLayoutEngine {

    /**
     * Entry dimensions in VU: face 200, gap 50 and bar 600 add up to 850 of the 1000-wide entry.
     */
    public static final float VU_BASE_WIDTH = 1000.0f;
    public static final float VU_BASE_HEIGHT = 200.0f;
    public static final float VU_FACE_SIZE = 200.0f;
    public static final float VU_BAR_WIDTH = 600.0f;
    public static final float VU_GAP = 50.0f;
    public static final float VU_ENTRY_GAP = 30.0f;

    /**
     * Tuning values for one entry's bar, frame and text. The builder-style setters change this
     * instance and return it, and calculateLayout gives the same instance to every player's
     * result, so a change to it affects all entries.
     */
    public static class LayoutBlueprint {
        public float barOffsetX_VU = 0.0f;
        public float barOffsetY_VU = 0.0f;
        public float barWidth_VU = VU_BAR_WIDTH;
        public float barHeight_VU = 30.0f;

        public float hpTextScale = 1.0f;
        public float hpTextOffsetX_VU = 300.0f;
        public float hpTextOffsetY_VU = 20.0f;

        public float nameScale = 1.0f;
        public float nameOffsetX_VU = 0.0f;
        public float nameOffsetY_VU = 140.0f;
        public boolean nameAboveHp = false;

        /**
         * A frame scale of 0 gives the frame zero width and height unless a scale is set.
         */
        public float frameScale = 0.0f;
        public float frameOffsetX_VU = 0.0f;
        public float frameOffsetY_VU = 0.0f;
        public int frameTexW = 256;
        public int frameTexH = 64;

        /**
         * Optional overrides used only in mirror mode; null means the non-mirrored value applies.
         */
        public Float frameScaleMirror = null;
        public Float frameOffsetXMirror_VU = null;
        public Float frameOffsetYMirror_VU = null;

        public LayoutBlueprint barWidth(float w) { this.barWidth_VU = w; return this; }
        public LayoutBlueprint barHeight(float h) { this.barHeight_VU = h; return this; }
        public LayoutBlueprint barOffsetX(float x) { this.barOffsetX_VU = x; return this; }
        public LayoutBlueprint barOffsetY(float y) { this.barOffsetY_VU = y; return this; }
        public LayoutBlueprint hpScale(float s) { this.hpTextScale = s; return this; }
        public LayoutBlueprint hpX(float x) { this.hpTextOffsetX_VU = x; return this; }
        public LayoutBlueprint hpY(float y) { this.hpTextOffsetY_VU = y; return this; }
        public LayoutBlueprint nameScale(float s) { this.nameScale = s; return this; }
        public LayoutBlueprint nameX(float x) { this.nameOffsetX_VU = x; return this; }
        public LayoutBlueprint nameY(float y) { this.nameOffsetY_VU = y; return this; }
        public LayoutBlueprint nameAbove(boolean above) { this.nameAboveHp = above; return this; }
        public LayoutBlueprint frameScale(float s) { this.frameScale = s; return this; }
        public LayoutBlueprint frameOffsetX(float x) { this.frameOffsetX_VU = x; return this; }
        public LayoutBlueprint frameOffsetY(float y) { this.frameOffsetY_VU = y; return this; }
        public LayoutBlueprint frameTexSize(int w, int h) { this.frameTexW = w; this.frameTexH = h; return this; }
        public LayoutBlueprint frameScaleMirror(float s) { this.frameScaleMirror = s; return this; }
        public LayoutBlueprint frameOffsetXMirror(float x) { this.frameOffsetXMirror_VU = x; return this; }
        public LayoutBlueprint frameOffsetYMirror(float y) { this.frameOffsetYMirror_VU = y; return this; }

        /**
         * Uses the mirror override only when mirror is true and the override is set; otherwise it
         * uses the normal scale. The two offset getters below follow the same rule.
         */
        public float getEffectiveFrameScale(boolean mirror) {
            return (mirror && frameScaleMirror != null) ? frameScaleMirror : frameScale;
        }

        public float getEffectiveFrameOffsetX(boolean mirror) {
            return (mirror && frameOffsetXMirror_VU != null) ? frameOffsetXMirror_VU : frameOffsetX_VU;
        }

        public float getEffectiveFrameOffsetY(boolean mirror) {
            return (mirror && frameOffsetYMirror_VU != null) ? frameOffsetYMirror_VU : frameOffsetY_VU;
        }

        /**
         * Converts the blueprint's VU values to GUI units with the layout's renderScale and places
         * them against the face bounds. The bar's width comes from the blueprint, not from
         * layout.barBounds, which supplies only the top edge. The returned box is the smallest
         * rectangle that holds both the bar and the frame.
         */
        public RenderBounds calculateRenderBounds(PlayerLayoutResult layout, boolean mirrorMode) {
            float rs = layout.renderScale;

            int barW = (int)(barWidth_VU * rs);
            int barH = (int)(barHeight_VU * rs);
            int barY = layout.barBounds.y + (int)(barOffsetY_VU * rs);
            int barX;
            // In mirror mode the offset pushes the bar leftward and its right edge sits at the
            // face's left edge. Otherwise its left edge starts at the face's right edge.
            if (mirrorMode) {
                barX = layout.faceBounds.x - (int)(barOffsetX_VU * rs) - barW;
            } else {
                barX = layout.faceBounds.x + layout.faceBounds.width + (int)(barOffsetX_VU * rs);
            }

            float effectiveFrameScale = getEffectiveFrameScale(mirrorMode);
            float effectiveFrameOffsetX = getEffectiveFrameOffsetX(mirrorMode);
            float effectiveFrameOffsetY = getEffectiveFrameOffsetY(mirrorMode);

            int frameW = (int)(frameTexW * effectiveFrameScale * rs);
            int frameH = (int)(frameTexH * effectiveFrameScale * rs);
            int faceCY = layout.faceBounds.y + layout.faceBounds.height / 2;
            // The frame is centred vertically on the face's centre before its Y offset is added;
            // it is not aligned to the bar.
            int frameY = faceCY - frameH / 2 + (int)(effectiveFrameOffsetY * rs);
            int frameX;
            if (mirrorMode) {
                frameX = layout.faceBounds.x - (int)(effectiveFrameOffsetX * rs) - frameW;
            } else {
                frameX = layout.faceBounds.x + layout.faceBounds.width + (int)(effectiveFrameOffsetX * rs);
            }

            // With the default frame scale of 0 the frame is zero-sized, but its position still
            // counts toward the box.
            int boxX = Math.min(barX, frameX);
            int boxY = Math.min(barY, frameY);
            int boxW = Math.max(barX + barW, frameX + frameW) - boxX;
            int boxH = Math.max(barY + barH, frameY + frameH) - boxY;

            return new RenderBounds(boxX, boxY, boxW, boxH, barX, barY, barW, barH, frameX, frameY, frameW, frameH, mirrorMode);
        }
    }

    public static class RenderBounds {
        public final int boxX, boxY, boxW, boxH;
        public final int barX, barY, barW, barH;
        public final int frameX, frameY, frameW, frameH;
        public final boolean mirror;

        public RenderBounds(
                int boxX, int boxY, int boxW, int boxH,
                int barX, int barY, int barW, int barH,
                int frameX, int frameY, int frameW, int frameH,
                boolean mirror) {
            this.boxX = boxX; this.boxY = boxY; this.boxW = boxW; this.boxH = boxH;
            this.barX = barX; this.barY = barY; this.barW = barW; this.barH = barH;
            this.frameX = frameX; this.frameY = frameY; this.frameW = frameW; this.frameH = frameH;
            this.mirror = mirror;
        }

        /**
         * Reflects a span across the box's vertical centre: with box 100..300 the centre is 200,
         * so x=110 with width 30 becomes 200+90-30 = 260, covering 260..290. For an odd box width
         * the centre is rounded down by integer division.
         */
        public int mirrorX(int x, int width) {
            if (!mirror) return x;
            int center = boxX + boxW / 2;
            return center + (center - x) - width;
        }
    }

    /**
     * Reads the GUI scale from the running client window, so it needs the window to exist.
     */
    public static PartyLayoutResult calculateLayout(PartyLayoutRequest request) {
        PartyLayoutResult result = new PartyLayoutResult();

        double guiScale = Minecraft.getInstance().getWindow().getGuiScale();
        // Dividing by the GUI scale keeps an entry the same size in window pixels at any GUI
        // scale: at scale 2, 1000 VU becomes 500 GUI units, which cover 1000 window pixels.
        float renderScale = 1.0f / (float) guiScale;

        result.renderScale = renderScale;
        result.guiScale = guiScale;

        float entryWidthPixels = VU_BASE_WIDTH * renderScale;
        float entryHeightPixels = VU_BASE_HEIGHT * renderScale;
        float entryGapPixels = VU_ENTRY_GAP * renderScale;

        int playerCount = request.players.size();
        // For n entries there are n-1 gaps between them. At render scale 0.5 with three players:
        // 100*3 + 15*2 = 330.
        float totalHeight = entryHeightPixels * playerCount + entryGapPixels * (playerCount - 1);
        float totalWidth = entryWidthPixels;

        // The percentages are fractions used directly as multipliers, so 0.5 on a width of 854
        // gives 427. The result is the container's top-left corner.
        int baseX = (int) (request.screenWidth * request.centerXPercent);
        int baseY = (int) (request.screenHeight * request.centerYPercent);

        result.containerX = baseX;
        result.containerY = baseY;
        result.containerWidth = (int) totalWidth;
        result.containerHeight = (int) totalHeight;

        // A single snapper serves every entry, so rounding error carries over from one player to
        // the next. The call order (face, gap, bar) therefore affects which value absorbs each
        // correction.
        PixelSnapping snapping = new PixelSnapping();

        for (int i = 0; i < request.players.size(); i++) {
            PlayerLayoutRequest playerReq = request.players.get(i);
            // Each entry's Y is computed from the index and truncated once, so the truncation does
            // not build up down the list.
            float entryY = result.containerY + i * (entryHeightPixels + entryGapPixels);

            LayoutBlueprint blueprint = request.blueprint;

            PlayerLayoutResult playerResult = calculatePlayerLayout(
                playerReq,
                result.containerX,
                (int)entryY,
                (int)entryWidthPixels,
                (int)entryHeightPixels,
                renderScale,
                request.mirrorMode,
                blueprint,
                snapping
            );

            result.players.add(playerResult);
        }

        return result;
    }

    private static PlayerLayoutResult calculatePlayerLayout(
            PlayerLayoutRequest request,
            int containerX,
            int containerY,
            int containerWidth,
            int containerHeight,
            float renderScale,
            boolean mirrorMode,
            LayoutBlueprint blueprint,
            PixelSnapping snapping) {

        PlayerLayoutResult result = new PlayerLayoutResult();
        result.uuid = request.uuid;
        result.name = request.name;
        result.data = request.data;
        result.blueprint = blueprint;
        result.renderScale = renderScale;
        result.mirrorMode = mirrorMode;

        // At GUI scale 3 the entry width is truncated to 333, giving 0.333 pixels per VU. The face
        // is 66.6, which snaps to 67 (error -0.4). The gap is 16.65, which snaps to 17, but the
        // error reaches -0.75 and corrects it to 16 (error +0.25). The bar is 199.8 and snaps to
        // 200.
        float pixelsPerVU = containerWidth / VU_BASE_WIDTH;
        float heightPixelsPerVU = containerHeight / VU_BASE_HEIGHT;

        int faceSize = snapping.toPixels(VU_FACE_SIZE * pixelsPerVU);
        int gap = snapping.toPixels(VU_GAP * pixelsPerVU);

        // The minimum of 8 is applied after snapping, so the snapper's error still reflects the
        // unclamped value.
        faceSize = Math.max(faceSize, 8);

        int barWidth = snapping.toPixels(VU_BAR_WIDTH * pixelsPerVU);
        int faceX, barX;
        // Mirror mode puts the face against the container's right edge and the bar to its left.
        // Otherwise the face is at the left edge and the bar follows it after the gap.
        if (mirrorMode) {
            faceX = containerX + containerWidth - faceSize;
            barX = faceX - gap - barWidth;
        } else {
            faceX = containerX;
            barX = faceX + faceSize + gap;
        }

        // Centres the face vertically in the entry; if the face is taller than the entry, it
        // starts above the entry's top.
        int faceY = containerY + (containerHeight - faceSize) / 2;
        result.faceBounds = new Bounds(faceX, faceY, faceSize, faceSize);

        result.barBounds = new Bounds(
                barX,
                containerY,
                barWidth,
                containerHeight);

        result.textColor = 0xFFFFFFFF;
        result.hpText = buildHpText(request.data);

        return result;
    }

    private static String buildHpText(PartyHudHealthRegistry.PlayerHudData data) {
        // With no data the text falls back to "0/20".
        if (data == null) return "0/20";

        // Health is rounded up and clamped at zero, and absorption is rounded to nearest. For
        // example, hp 7.5, max 20 and absorption 4 give "8/20 +4".
        int hp = data.hp > 0 ? (int) Math.ceil(data.hp) : 0;
        int max = (int) Math.ceil(data.maxHp);

        String text = hp + "/" + max;

        if (data.absorption > 0) {
            text += " +" + Math.round(data.absorption);
        }

        return text;
    }

    /** Rounds to whole pixels, carrying the rounding error over to later calls so it doesn't add up. */
    public static class PixelSnapping {
        private float accumulatedError = 0;

        public int toPixels(float virtualUnits) {
            float exact = virtualUnits;
            // Rounds half up: 66.6 becomes 67 and 16.5 becomes 17.
            int snapped = (int) Math.floor(exact + 0.5f);

            accumulatedError += exact - snapped;

            // At most one pixel is added or removed per call, and the carried error then returns
            // to below half a pixel.
            if (Math.abs(accumulatedError) >= 0.5f) {
                int correction = (int) Math.signum(accumulatedError);
                snapped += correction;
                accumulatedError -= correction;
            }

            return snapped;
        }

        public void reset() {
            accumulatedError = 0;
        }
    }

    public static class PartyLayoutRequest {
        public List<PlayerLayoutRequest> players = new ArrayList<>();
        public float barScale;
        public double centerXPercent;
        public double centerYPercent;
        public int screenWidth;
        public int screenHeight;
        public boolean mirrorMode;
        public LayoutBlueprint blueprint;
    }

    public static class PlayerLayoutRequest {
        public UUID uuid;
        public String name;
        public PartyHudHealthRegistry.PlayerHudData data;
    }

    public static class PartyLayoutResult {
        public List<PlayerLayoutResult> players = new ArrayList<>();
        /**
         * containerHeight is the stacked height of all entries including the gaps between them,
         * and containerWidth is one entry's width.
         */
        public int containerX, containerY, containerWidth, containerHeight;
        public float renderScale;
        public double guiScale;
    }

    public static class PlayerLayoutResult {
        public UUID uuid;
        public String name;
        public PartyHudHealthRegistry.PlayerHudData data;
        public Bounds faceBounds;
        public Bounds barBounds;
        public int textColor;
        public String hpText;
        public LayoutBlueprint blueprint;
        public float renderScale;
        public boolean mirrorMode;
    }

    public static class Bounds {
        public final int x, y, width, height;

        public Bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        public int centerX() {
            // Uses integer division, so an odd width rounds the centre down.
            return x + width / 2;
        }

        public int centerY() {
            return y + height / 2;
        }
    }
}
