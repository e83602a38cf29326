// Stand-in for Minecraft's Font: measures and draws text with a system sans-serif font, 9 units
// per line.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    /**
     * Text is measured and drawn with an 8-point system sans-serif font, so widths differ from
     * those of the game's own font and its per-glyph widths.
     */
    private static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private static final FontRenderContext CONTEXT = new FontRenderContext(null, false, true);
    public final int lineHeight = 9;

    public int width(String text) {
        return text == null || text.isEmpty() ? 0 : (int) Math.ceil(AWT_FONT.getStringBounds(text, CONTEXT).getWidth());
    }

    public int width(FormattedText text) { return width(text.getString()); }

    public String plainSubstrByWidth(String text, int maxWidth) { return plainSubstrByWidth(text, maxWidth, false); }

    /** The longest start (or, with tail, end) of text that fits in maxWidth. */
    public String plainSubstrByWidth(String text, int maxWidth, boolean tail) {
        for (int n = text.length(); n > 0; n--) {
            String part = tail ? text.substring(text.length() - n) : text.substring(0, n);
            if (width(part) <= maxWidth) return part;
        }
        return "";
    }

    /** Word-wraps text into lines no wider than maxWidth; a word too long for a line is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        // Only the plain string is wrapped, so styles in the text are lost, unlike the game's
        // split.
        for (String word : text.getString().split(" ", -1)) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (width(candidate) <= maxWidth) {
                line = candidate;
                continue;
            }
            if (!line.isEmpty()) lines.add(FormattedCharSequence.forward(line));
            while (width(word) > maxWidth && word.length() > 1) {
                String head = plainSubstrByWidth(word, maxWidth);
                if (head.isEmpty()) head = word.substring(0, 1);
                lines.add(FormattedCharSequence.forward(head));
                word = word.substring(head.length());
            }
            line = word;
        }
        lines.add(FormattedCharSequence.forward(line));
        return lines;
    }

    /** Text colours without alpha are drawn opaque, as in the game. */
    void draw(Graphics2D g, String text, float x, float y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        g.setFont(AWT_FONT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        float baseline = y + 7.5F;
        if (shadow) {
            int dark = (color & 0xFCFCFC) >> 2 | color & 0xFF000000;
            g.setColor(new Color(dark, true));
            g.drawString(text, x + 1, baseline + 1);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, baseline);
    }
}
