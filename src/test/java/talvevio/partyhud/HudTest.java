/*
 * Tests for the party HUD that render a whole frame and read pixels back at GUI coordinates, plus
 * one helper that collects the strings the HUD layer draws. partyWithFavourite builds the shared
 * starting point: Steve is the local player, Alex and Zoe are members, and only Alex is a
 * favourite. rgb and drawn turn a GUI point into one image pixel and compare it with the backdrop
 * colour. The tests then change ClientConfig values, either through the settings screen or by
 * setting them directly. They render again without a tick, so each assertion checks what the
 * renderer reads from the config at draw time.
 */
package talvevio.partyhud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Game;
import talvevio.partyhud.client.hud.PartyHudRenderer;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.HealthTextMode;
import talvevio.partyhud.config.OverlayPosition;
import talvevio.partyhud.config.OverlayStyle;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.server.PartyHudServerData;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

/**
 * The HUD rows of favourited members, read back from the painted frame (two image pixels a GUI
 * unit).
 */
class HudTest extends GameTestBase {
    /**
     * Bar fill colours sampled inside the bar: RED while Alex is unaffected or hurt, and GREEN
     * once he is poisoned.
     */
    private static final int RED = 0xCC0000, GREEN = 0x00AA00;

    /** Steve's party with Alex and Zoe, Alex his favourite, health synced. */
    private void partyWithFavourite() {
        start("Steve", "Alex", "Zoe");
        party("Steve", "Alex");
        // Zoe joins through the normal invite and accept path, so she is a real member who simply
        // is not a favourite.
        PartyHudServerData.sendInvite(p("Steve"), p("Zoe"));
        PartyHudServerData.acceptInvite(p("Zoe"), STEVE);
        send("Steve", new MarkFavoriteC2SPacket(ALEX, true));
        // Health is synced every 10 ticks, so 11 ticks let at least one sync reach the client
        // before anything is rendered.
        game.tick(11);
    }

    private static int rgb(BufferedImage frame, int guiX, int guiY) {
        // Doubles the coordinates and adds one, which reads the lower-right pixel of the 2x2 block
        // for that GUI unit, e.g. GUI (34,24) becomes image pixel (69,49). The mask drops alpha so
        // comparisons use plain 0xRRGGBB.
        return frame.getRGB(guiX * 2 + 1, guiY * 2 + 1) & 0xFFFFFF;
    }

    /** Whether the HUD drew at this point: the host's backdrop is sky above y 160, grass below. */
    static boolean drawn(BufferedImage frame, int guiX, int guiY) {
        // Any colour other than the expected backdrop counts as drawn, so a HUD pixel that happens
        // to match the sky or grass colour reads as not drawn.
        return rgb(frame, guiX, guiY) != (guiY < 160 ? 0x78A7FF : 0x5D8C3E);
    }

    @Test
    void favouriteRowShowsHealthAndFollowsDamageAndEffects() {
        partyWithFavourite();
        // Standard style at the top left: face at (10,10), 48 wide bar from x 32, y 22 to 30.
        BufferedImage frame = game.client.renderFrame();
        // (12,12) lies inside the face that starts at (10,10).
        assertTrue(drawn(frame, 12, 12));
        // x 34 and x 76 sit near the two ends of the 32..80 bar, so at full health both read fill.
        assertEquals(RED, rgb(frame, 34, 24));
        assertEquals(RED, rgb(frame, 76, 24));
        // Only Alex has a row: Zoe is no favourite and Steve never gets one.
        assertFalse(drawn(frame, 12, 36));

        p("Alex").hurt(6);
        game.tick(10);
        frame = game.client.renderFrame();
        assertEquals(RED, rgb(frame, 34, 24));
        // Losing 6 of 20 health shortens the fill so that it no longer reaches x 76 but still
        // covers x 34.
        assertNotEquals(RED, rgb(frame, 76, 24));

        // A new tick is needed before the check: the effect only reaches the client with the next
        // health sync.
        p("Alex").addEffect(new MobEffectInstance(MobEffects.POISON, 400));
        game.tick(10);
        assertEquals(GREEN, rgb(game.client.renderFrame(), 34, 24));
    }

    @Test
    void settingsButtonsChangeTheHudAndAreSaved() throws Exception {
        partyWithFavourite();
        game.key("H");
        game.tick(1);
        // Opens the settings tab. Each following click at x 250 steps one setting row, giving the
        // values asserted after ESCAPE.
        game.click(115, 183, 0);
        game.click(250, 83, 0);
        game.click(250, 101, 0);
        game.click(250, 119, 0);
        game.click(250, 137, 0);
        // The minus button lowers the bar scale one step, from the default 100 to 90.
        game.click(220, 155, 0);
        // The percent value between - and + is drawn, and stays, inactive.
        assertEquals(0x8F8F8F, rgb(game.client.renderFrame(), 235, 152));
        game.key("ESCAPE");

        assertEquals(OverlayPosition.TOP_RIGHT, ClientConfig.OVERLAY_POSITION.get());
        assertEquals(OverlayStyle.MODERN, ClientConfig.OVERLAY_STYLE.get());
        assertEquals(false, ClientConfig.SHOW_NAMES.get());
        assertEquals(HealthTextMode.PERCENT, ClientConfig.HEALTH_TEXT_MODE.get());
        assertEquals(90, ClientConfig.BAR_SCALE.get());
        // At 90% the face is 18 wide and the row 18 + 96 wide, anchored 10 from the right edge.
        BufferedImage frame = game.client.renderFrame();
        // 427 is the GUI width (854/2). A 114-wide row with a 10 margin starts at 427-114-10 =
        // 303, and +1 samples just inside it.
        assertTrue(drawn(frame, 427 - 114 - 10 + 1, 11));
        // The top-left corner is now empty, so the row moved rather than being drawn twice.
        assertFalse(drawn(frame, 11, 11));

        game.quit();
        // Restarting on the same directory reloads the config from disk, which proves the screen
        // saved it and did not only change memory.
        new Game(dir, List.of());
        assertEquals(OverlayStyle.MODERN, ClientConfig.OVERLAY_STYLE.get());
        assertEquals(90, ClientConfig.BAR_SCALE.get());
        assertTrue(Files.readString(dir.resolve("config/partyhud-clientv2.toml")).contains("overlayPosition = \"TOP_RIGHT\""));
    }

    @Test
    void rowsAnchorAtEachPosition() {
        partyWithFavourite();
        // One row of the default scale is a 20 high face beside a 96 wide bar area: 116 wide.
        Map<OverlayPosition, int[]> expected = Map.of(
                OverlayPosition.TOP_LEFT, new int[]{10, 10},
                OverlayPosition.TOP_RIGHT, new int[]{301, 10},
                OverlayPosition.BOTTOM_LEFT, new int[]{10, 210},
                OverlayPosition.BOTTOM_RIGHT, new int[]{301, 210},
                OverlayPosition.CENTER_LEFT, new int[]{10, 110},
                OverlayPosition.CENTER_RIGHT, new int[]{301, 110},
                OverlayPosition.TOP_CENTER, new int[]{155, 10},
                OverlayPosition.BOTTOM_CENTER, new int[]{155, 210});
        for (OverlayPosition position : OverlayPosition.values()) {
            ClientConfig.OVERLAY_POSITION.set(position);
            BufferedImage frame = game.client.renderFrame();
            int[] at = expected.get(position);
            assertTrue(drawn(frame, at[0], at[1]), position.name());
            // The pixel diagonally above-left must be backdrop, which pins the row's corner
            // exactly rather than merely overlapping it.
            assertFalse(drawn(frame, at[0] - 1, at[1] - 1), position.name());
        }
    }

    @Test
    void scaleShrinksFaceAndGap() {
        partyWithFavourite();
        // A second favourite gives a second row, so the gap between rows can be measured.
        send("Steve", new MarkFavoriteC2SPacket(ZOE, true));
        game.tick(1);
        ClientConfig.BAR_SCALE.set(50);
        // Faces of 10, rows 10 + 2 apart: the second row starts at y 22.
        BufferedImage frame = game.client.renderFrame();
        assertTrue(drawn(frame, 10, 10));
        // (10,10) and (19,19) are opposite corners of a 10-unit face.
        assertTrue(drawn(frame, 19, 19));
        assertFalse(drawn(frame, 10, 20));
        assertTrue(drawn(frame, 10, 22));
    }

    @Test
    void healthTextPerMode() {
        partyWithFavourite();
        // 20-6.5 leaves 13.5 health, shown as 14. 13.5/20 is 67.5%, shown as 68%. 3.6 absorption
        // is shown as +4.
        p("Alex").hurt(6.5F);
        p("Alex").setAbsorptionAmount(3.6F);
        // Health and absorption reach the client only with the next sync.
        game.tick(10);
        assertTrue(hudText().contains("14/20 +4"));
        ClientConfig.HEALTH_TEXT_MODE.set(HealthTextMode.PERCENT);
        assertTrue(hudText().contains("68%"));
        ClientConfig.HEALTH_TEXT_MODE.set(HealthTextMode.NONE);
        // With NONE the name is the only string left.
        assertEquals(List.of("Alex"), hudText());
        for (OverlayStyle style : OverlayStyle.values()) {
            ClientConfig.OVERLAY_STYLE.set(style);
            // Setting VALUE again inside the loop keeps the mode from the previous checks out of
            // the comparison, so only the style varies. The expected list also fixes the draw
            // order: health text first, then name.
            ClientConfig.HEALTH_TEXT_MODE.set(HealthTextMode.VALUE);
            assertEquals(List.of("14/20 +4", "Alex"), hudText(), style.name());
        }
    }

    /** The text the HUD layer draws in one frame. */
    private List<String> hudText() {
        List<String> texts = new ArrayList<>();
        // Overrides drawString to record every string and still delegates, so drawing and the
        // returned value stay as they were.
        GuiGraphics graphics = new GuiGraphics(new BufferedImage(854, 480, BufferedImage.TYPE_INT_ARGB), 2) {
            @Override
            public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
                texts.add(text);
                return super.drawString(font, text, x, y, color, shadow);
            }
        };
        // Calls the renderer directly at the 427x240 GUI size, so the recorded text comes only
        // from the HUD layer and not from the rest of the frame.
        PartyHudRenderer.render(graphics, 0, 427, 240);
        return texts;
    }
}
