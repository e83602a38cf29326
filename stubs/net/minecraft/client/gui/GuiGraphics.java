// Stand-in for Minecraft's GuiGraphics: paints fills, textures and text into a frame image with
// java.awt, through the pose stack and the scissor, at the window's GUI scale.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new HashMap<>();
    private final BufferedImage image;
    private final Graphics2D g;
    private final int scale;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    /** Tooltips, which the game draws in front of everything else in the frame. */
    private final List<Runnable> inFront = new ArrayList<>();

    public GuiGraphics(BufferedImage image, int scale) {
        this.image = image;
        this.scale = scale;
        this.g = image.createGraphics();
        g.setComposite(AlphaComposite.SrcOver);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
    }

    public PoseStack pose() { return pose; }

    /**
     * Floors the division, unlike Minecraft, whose scaled GUI width rounds up when the window size
     * is not a multiple of the scale; guiHeight does the same.
     */
    public int guiWidth() { return image.getWidth() / scale; }

    public int guiHeight() { return image.getHeight() / scale; }

    private Graphics2D prepared() {
        AffineTransform t = AffineTransform.getScaleInstance(scale, scale);
        t.concatenate(pose.last());
        g.setTransform(new AffineTransform());
        Rectangle clip = scissors.peek();
        g.setClip(clip == null ? null : new Rectangle(clip.x * scale, clip.y * scale, clip.width * scale, clip.height * scale));
        g.setTransform(t);
        return g;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = prepared();
        g.setColor(new Color(color, true));
        g.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    /** Draws the region (u, v, uWidth, vHeight) of a texture of the given size stretched over (x, y, width, height). */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        BufferedImage img = texture(texture);
        double sx = (double) img.getWidth() / textureWidth, sy = (double) img.getHeight() / textureHeight;
        prepared().drawImage(img, x, y, x + width, y + height,
                (int) Math.round(u * sx), (int) Math.round(v * sy), (int) Math.round((u + uWidth) * sx), (int) Math.round((v + vHeight) * sy), null);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        font.draw(prepared(), text, x, y, color, shadow);
        return x + font.width(text);
    }

    public int drawString(Font font, String text, float x, float y, int color, boolean shadow) {
        font.draw(prepared(), text, x, y, color, shadow);
        return (int) x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, String text, int centerX, int y, int color) {
        drawString(font, text, centerX - font.width(text) / 2, y, color, true);
    }

    public void drawCenteredString(Font font, Component text, int centerX, int y, int color) {
        drawCenteredString(font, text.getString(), centerX, y, color);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderTooltip(font, List.of(FormattedCharSequence.forward(text.getString())), mouseX, mouseY);
    }

    /** A dark box with a purple border 12 units right of and above the cursor, kept on the screen, drawn at flush. */
    public void renderTooltip(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = lines.stream().mapToInt(line -> font.width(line.text())).max().orElse(0);
        int h = lines.size() == 1 ? 8 : 10 + (lines.size() - 1) * 10;
        // A tooltip that would run past the right edge is pushed left until it fits, unlike
        // Minecraft, which flips it to the left of the cursor.
        int x = Math.min(mouseX + 12, guiWidth() - w - 4);
        int y = Math.max(4, Math.min(mouseY - 12, guiHeight() - h - 4));
        AffineTransform at = new AffineTransform(pose.last());
        inFront.add(() -> {
            pose.pushPose();
            pose.last().setTransform(at);
            fill(x - 3, y - 4, x + w + 3, y + h + 4, 0xF0100010);
            // One flat border colour, where Minecraft draws the tooltip border as a gradient.
            fill(x - 3, y - 3, x + w + 3, y + h + 3, 0x505000FF);
            fill(x - 2, y - 2, x + w + 2, y + h + 2, 0xF0100010);
            for (int i = 0; i < lines.size(); i++) drawString(font, lines.get(i).text(), x, y + (i == 0 ? 0 : 2 + i * 10), 0xFFFFFFFF, true);
            pose.popPose();
        });
    }

    /** Ends the frame: the tooltips asked for are drawn last. */
    public void flush() {
        inFront.forEach(Runnable::run);
        inFront.clear();
    }

    /**
     * Pushes the rectangle as given, unlike Minecraft, which intersects it with the enclosing
     * scissor, so a nested scissor here can draw outside its parent's area.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissors.push(new Rectangle(x1, y1, x2 - x1, y2 - y1)); }

    public void disableScissor() { scissors.pop(); }

    /** A texture from assets/<namespace>/<path> on the classpath, or the game's magenta and black missing texture. */
    private static BufferedImage texture(ResourceLocation id) {
        return TEXTURES.computeIfAbsent(id, key -> {
            try (InputStream in = GuiGraphics.class.getResourceAsStream("/assets/" + key.getNamespace() + "/" + key.getPath())) {
                if (in != null) return ImageIO.read(in);
            } catch (IOException ignored) {
            }
            BufferedImage missing = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            for (int i = 0; i < 16; i++) for (int j = 0; j < 16; j++) missing.setRGB(i, j, (i < 8) == (j < 8) ? 0xFFF800F8 : 0xFF000000);
            return missing;
        });
    }
}
