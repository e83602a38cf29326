/*
 * A non-pausing settings screen for the party HUD. It draws a live preview of the HUD at the
 * configured scale behind a column of buttons that toggle or cycle client config values, plus one
 * button that opens the drag screen. Each setting callback writes the new value through a
 * ClientConfig setter and then calls init again, which clears and rebuilds the widgets so their
 * labels show the stored values. The cycle buttons step through a fixed list or an enum in order
 * and wrap to the first entry after the last.
 */
package talvevio.partyhud.client;

import talvevio.partyhud.client.hud.PartyHudRenderer;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.HealthTextMode;
import talvevio.partyhud.config.OverlayStyle;

import java.util.Arrays;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class PartyHudEditScreen extends Screen {

    private final Screen parent;
    /**
     * The allowed bar scale percentages, which the size button steps through in this order.
     */
    private static final int[] SCALES = {25, 30, 35};
    private int currentScaleIndex;
    private static final int BUTTON_WIDTH = 200;
    private static final int BUTTON_HEIGHT = 20;
    private static final int SPACING = 4;
    private static final int BOTTOM_MARGIN = 40;

    public PartyHudEditScreen(Screen parent) {
        super(Component.translatable("partyhud.edit_screen.title"));
        this.parent = parent;
        this.currentScaleIndex = findScaleIndex(ClientConfig.BAR_SCALE.get());
    }

    private int findScaleIndex(int scale) {
        for (int i = 0; i < SCALES.length; i++) {
            if (SCALES[i] == scale) return i;
        }
        // A config value that is not in SCALES falls back to index 1 (30), so the first press of
        // the size button moves to 35.
        return 1;
    }

    @Override
    protected void init() {
        // init runs again after every setting change, so the old widgets must be removed first or
        // they would pile up.
        this.clearWidgets();

        int centerX = this.width / 2;
        // Buttons are laid out from the bottom up: starting 40 pixels above the bottom edge, each
        // step moves y up by one button height plus SPACING.
        int y = this.height - BOTTOM_MARGIN;

        // Close button
        this.addRenderableWidget(Button.builder(
                Component.translatable("partyhud.button.close"),
                b -> this.onClose()
        ).bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        y -= BUTTON_HEIGHT + SPACING;

        this.addRenderableWidget(createToggleButton(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                "partyhud.button.tracker", ClientConfig.ENABLE_TRACKER.get(), v -> {
            ClientConfig.setEnableTracker(v);
            this.init();
        }));

        y -= BUTTON_HEIGHT + SPACING;

        // Show/hide offline members
        this.addRenderableWidget(createToggleButton(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                "partyhud.button.offline", ClientConfig.SHOW_OFFLINE_MEMBERS.get(), v -> {
            ClientConfig.setShowOfflineMembers(v);
            this.init();
        }));

        y -= BUTTON_HEIGHT + SPACING;

        // Show/hide names
        this.addRenderableWidget(createToggleButton(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT,
                "partyhud.button.names", ClientConfig.SHOW_NAMES.get(), v -> {
            ClientConfig.setShowNames(v);
            this.init();
        }));

        // The extra 10 pixels separate the drag button and the cycle buttons above it from the
        // toggles below.
        y -= BUTTON_HEIGHT + SPACING + 10; // Extra spacing before drag button

        // Drag mode button
        this.addRenderableWidget(Button.builder(
                Component.translatable("partyhud.button.drag_mode"),
                b -> openDragMode()
        ).bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        y -= BUTTON_HEIGHT + SPACING;

        // Health text mode button
        this.addRenderableWidget(Button.builder(
                getHealthTextLabel(),
                b -> cycleHealthTextMode()
        ).bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        y -= BUTTON_HEIGHT + SPACING;

        // Style button
        this.addRenderableWidget(Button.builder(
                getStyleLabel(),
                b -> cycleStyle()
        ).bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());

        y -= BUTTON_HEIGHT + SPACING;

        // Size button
        this.addRenderableWidget(Button.builder(
                getScaleLabel(),
                b -> cycleScale()
        ).bounds(centerX - BUTTON_WIDTH / 2, y, BUTTON_WIDTH, BUTTON_HEIGHT).build());
    }

    private void openDragMode() {
        this.minecraft.setScreen(new PartyHudDragScreen(this));
    }

    private void cycleScale() {
        // The index wraps around: from index 2 (35), the next index is (2 + 1) % 3 = 0, which
        // gives 25.
        currentScaleIndex = (currentScaleIndex + 1) % SCALES.length;
        int newScale = SCALES[currentScaleIndex];
        ClientConfig.setBarScale(newScale);
        this.init();
    }

    private void cycleStyle() {
        OverlayStyle[] styles = OverlayStyle.values();
        OverlayStyle current = ClientConfig.OVERLAY_STYLE.get();
        // indexOf finds the position of the stored style in the values array; the modulo wraps the
        // last style back to the first.
        int currentIndex = Arrays.asList(styles).indexOf(current);
        int newIndex = (currentIndex + 1) % styles.length;
        ClientConfig.setOverlayStyle(styles[newIndex]);
        this.init();
    }

    private void cycleHealthTextMode() {
        HealthTextMode[] modes = HealthTextMode.values();
        HealthTextMode current = ClientConfig.HEALTH_TEXT_MODE.get();
        int currentIndex = Arrays.asList(modes).indexOf(current);
        int newIndex = (currentIndex + 1) % modes.length;
        ClientConfig.setHealthTextMode(modes[newIndex]);
        this.init();
    }

    private Component getScaleLabel() {
        // The current percentage is passed as an argument to the translation to fill a placeholder
        // in the label.
        return Component.translatable("partyhud.button.scale", ClientConfig.BAR_SCALE.get());
    }

    private Component getStyleLabel() {
        OverlayStyle style = ClientConfig.OVERLAY_STYLE.get();
        // The translation key is built from the lowercased enum constant name, so each
        // OverlayStyle constant needs a matching partyhud.style entry.
        return Component.translatable("partyhud.style." + style.name().toLowerCase());
    }

    private Component getHealthTextLabel() {
        HealthTextMode mode = ClientConfig.HEALTH_TEXT_MODE.get();
        return Component.translatable("partyhud.health_text." + mode.name().toLowerCase());
    }

    /**
     * The label shows ON in green or OFF in red. A click passes the opposite of the value captured
     * when the button was built; this stays correct only because each setter callback rebuilds the
     * button through init.
     */
    private Button createToggleButton(int x, int y, int width, int height,
                                      String langKey, boolean currentValue,
                                      Consumer<Boolean> setter) {
        Component label = Component.translatable(langKey)
                .append(" ")
                .append(currentValue ?
                        Component.literal("ON").withStyle(ChatFormatting.GREEN) :
                        Component.literal("OFF").withStyle(ChatFormatting.RED));

        return Button.builder(label, b -> setter.accept(!currentValue))
                .bounds(x, y, width, height).build();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // The preview is drawn before super.render, so the buttons sit on top of it, and the title
        // is drawn last.
        this.renderBackground(g, mouseX, mouseY, partialTicks);
        renderHudForEditing(g, partialTicks);
        super.render(g, mouseX, mouseY, partialTicks);
        g.drawCenteredString(this.font, this.title, this.width / 2, 20, 0xFFFFFF);
    }

    private void renderHudForEditing(GuiGraphics g, float partialTicks) {
        Minecraft mc = Minecraft.getInstance();
        int width = mc.getWindow().getGuiScaledWidth();
        int height = mc.getWindow().getGuiScaledHeight();

        // Drag mode is set on every frame while this screen draws; onClose clears it.
        PartyHudRenderer.setDragMode(true);

        float scale = ClientConfig.BAR_SCALE.get() / 100.0f;
        // The push and the pop are guarded by the same condition, which keeps the pose stack
        // balanced.
        if (scale != 1.0f) {
            g.pose().pushPose();
            float centerX = width / 2.0f;
            float centerY = height / 2.0f;
            g.pose().translate(centerX, centerY, 0);
            g.pose().scale(scale, scale, 1.0f);
            g.pose().translate(-centerX, -centerY, 0);
        }

        PartyHudRenderer.render(g, partialTicks, width, height);

        if (scale != 1.0f) {
            g.pose().popPose();
        }
    }

    @Override
    public void renderBackground(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.fill(0, 0, width, height, 0x33000000);
    }

    @Override
    public void onClose() {
        // Clears the drag mode flag that renderHudForEditing sets on each frame, then restores the
        // parent screen.
        PartyHudRenderer.setDragMode(false);
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
