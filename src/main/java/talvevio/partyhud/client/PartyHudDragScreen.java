/*
 * A full-screen, non-pausing overlay, opened from the HUD edit screen, that draws the party HUD at
 * the configured scale and forwards mouse clicks, drags and releases to PartyHudRenderer so the
 * player can move the HUD. The HUD is scaled about the screen centre, so each mouse position is
 * mapped back into unscaled HUD space before it is forwarded. Drag mode on the renderer is
 * switched on every frame while drawing and switched off when the screen closes, which returns to
 * the edit screen.
 */
package talvevio.partyhud.client;

import talvevio.partyhud.client.hud.PartyHudRenderer;
import talvevio.partyhud.config.ClientConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class PartyHudDragScreen extends Screen {

    private final Screen parentEditScreen;
    /**
     * The scale factor is read from the config in init; 1.0 means no transform is applied.
     */
    private float currentScale = 1.0f;

    public PartyHudDragScreen(Screen parentEditScreen) {
        super(Component.translatable("partyhud.drag_screen.title"));
        this.parentEditScreen = parentEditScreen;
    }

    @Override
    protected void init() {
        // BAR_SCALE is a percentage, so a value of 30 gives a factor of 0.3.
        currentScale = ClientConfig.BAR_SCALE.get() / 100.0f;
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.renderBackground(graphics, mouseX, mouseY, partialTicks);
        renderHudForDragging(graphics, partialTicks);

        String text = Component.translatable("partyhud.drag_screen.hint").getString();
        int textWidth = font.width(text);
        graphics.drawString(font, text, (width - textWidth) / 2, 10, 0xFF00FF00, true);

        String exitText = Component.translatable("partyhud.drag_screen.exit_hint").getString();
        int exitWidth = font.width(exitText);
        graphics.drawString(font, exitText, (width - exitWidth) / 2, height - 20, 0xFFFFFFFF, true);
    }

    private void renderHudForDragging(GuiGraphics g, float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();

        PartyHudRenderer.setDragMode(true);

        // Translating to the centre, scaling, then translating back makes the HUD shrink toward
        // the screen centre instead of the top-left corner.
        if (currentScale != 1.0f) {
            g.pose().pushPose();

            float centerX = width / 2.0f;
            float centerY = height / 2.0f;
            g.pose().translate(centerX, centerY, 0);
            g.pose().scale(currentScale, currentScale, 1.0f);
            g.pose().translate(-centerX, -centerY, 0);

            PartyHudRenderer.render(g, partialTicks, width, height);
            g.pose().popPose();
        } else {
            PartyHudRenderer.render(g, partialTicks, width, height);
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // A faint translucent black wash replaces the default background, so the world and the HUD
        // stay visible.
        guiGraphics.fill(0, 0, width, height, 0x33000000);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button can start a drag; other buttons go straight to the default
        // handling.
        if (button == 0) {
            double[] scaled = unscaleMouse(mouseX, mouseY);
            if (PartyHudRenderer.mouseClicked(scaled[0], scaled[1], button, this.width, this.height)) {
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        double[] scaled = unscaleMouse(mouseX, mouseY);
        if (PartyHudRenderer.mouseReleased(scaled[0], scaled[1], button)) {
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        double[] scaled = unscaleMouse(mouseX, mouseY);
        if (PartyHudRenderer.mouseDragged(scaled[0], scaled[1], button, this.width, this.height)) {
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    /**
     * Reverses the render transform. Example: width 400 gives centreX 200; with scale 0.3, a click
     * at x 230 maps to (230 - 200) / 0.3 + 200 = 300, which is the HUD point that was drawn at
     * 230.
     */
    private double[] unscaleMouse(double mouseX, double mouseY) {
        if (currentScale == 1.0f) {
            return new double[]{mouseX, mouseY};
        }

        float centerX = width / 2.0f;
        float centerY = height / 2.0f;

        double x = (mouseX - centerX) / currentScale + centerX;
        double y = (mouseY - centerY) / currentScale + centerY;

        return new double[]{x, y};
    }

    @Override
    public void onClose() {
        // Drag mode is cleared before going back to the edit screen, whose render sets it again on
        // each frame.
        PartyHudRenderer.setDragMode(false);
        this.minecraft.setScreen(this.parentEditScreen);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
