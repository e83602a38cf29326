package talvevio.partyhud.client.screen;

import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.HealthTextMode;
import talvevio.partyhud.config.OverlayPosition;
import talvevio.partyhud.config.OverlayStyle;
import talvevio.partyhud.config.PartyHudConfigIO;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

/**
 * PartyTabSettings implements the Settings page contents for PartyHudPlayersScreen.
 *
 * <p>Intent: Provide the overlay appearance settings (position, style, names, health text, bar scale).
 */
class PartyTabSettings {

    // -----------------------------
    // Layout constants (screen-space pixels)
    // -----------------------------

    /**
   * PANEL_X is the left edge of the settings panel (offset from parent.leftPos()).
   */
    private static final int PANEL_X = 8;

    /**
   * PANEL_Y is the top edge of the settings panel (offset from parent.topPos()).
   */
    private static final int PANEL_Y = 18;

    /**
   * PANEL_W is the width of the settings panel.
   */
    private static final int PANEL_W = 155;

    /**
   * PANEL_H is the height of the settings panel.
   */
    private static final int PANEL_H = 140;

    /**
   * TITLE_Y is the title y offset inside the settings panel.
   */
    private static final int TITLE_Y = 6;

    /**
   * ROW_START_Y is the y offset of the first row inside the settings panel.
   */
    private static final int ROW_START_Y = 20;

    /**
   * ROW_GAP is the vertical distance between rows.
   */
    private static final int ROW_GAP = 18;

    /**
   * LABEL_X is the x offset of row labels inside the settings panel.
   */
    private static final int LABEL_X = 12;

    /**
   * CONTROL_X is the x offset of the main control in each row inside the settings panel.
   */
    private static final int CONTROL_X = 81;

    /**
   * CONTROL_W is the width of the main control button.
   */
    private static final int CONTROL_W = 72;

    /**
   * CONTROL_H is the height of row controls.
   */
    private static final int CONTROL_H = 16;

    /**
   * SMALL_BTN_W is the width of +/- step buttons for percent controls.
   */
    private static final int SMALL_BTN_W = 14;

    /**
   * SMALL_GAP is the gap between step buttons and the value display.
   */
    private static final int SMALL_GAP = 2;

    /**
   * BUTTON_TEXT_SCALE is the label scale used by the row buttons.
   */
    private static final float BUTTON_TEXT_SCALE = 0.80F;

    // -----------------------------
    // Widgets and refreshers
    // -----------------------------

    private final PartyHudPlayersScreen parent;

    /**
   * buttons holds all widgets so they can be toggled with the active page.
   */
    private final List<Button> buttons = new ArrayList<>();

    /**
   * refreshers update button messages based on current config values.
   */
    private final List<Runnable> refreshers = new ArrayList<>();

    /**
   * valueButtons are the percent value displays, which stay inactive on every page.
   */
    private final List<Button> valueButtons = new ArrayList<>();

    /**
     * Creates the Settings page controller.
     *
     * @param parent the owning players screen
     */
    PartyTabSettings(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    /**
   * init constructs the Settings page widgets.
   *
   * @param s the parent screen
   */
    public void init(PartyHudPlayersScreen s) {
        // Both lists are rebuilt on every init so the refreshers and the visibility toggle only
        // touch widgets from this call, not from an earlier layout.
        this.buttons.clear();
        this.refreshers.clear();

        final int left = s.leftPos() + PANEL_X;
        final int top = s.topPos() + PANEL_Y;

        // Row 1: Overlay position.
        int r = 0;
        this.addEnumCycleButton(
                left,
                top,
                r++,
                () -> ClientConfig.OVERLAY_POSITION.get(),
                v -> {
                    ClientConfig.OVERLAY_POSITION.set(v);
                    PartyHudConfigIO.saveClientConfig();
                },
                OverlayPosition.values());

        // Row 2: Overlay style.
        this.addEnumCycleButton(
                left,
                top,
                r++,
                () -> ClientConfig.OVERLAY_STYLE.get(),
                v -> {
                    ClientConfig.OVERLAY_STYLE.set(v);
                    PartyHudConfigIO.saveClientConfig();
                },
                OverlayStyle.values());

        // Row 3: Show names.
        this.addBooleanToggleButton(
                left,
                top,
                r++,
                () -> ClientConfig.SHOW_NAMES.get(),
                v -> {
                    ClientConfig.SHOW_NAMES.set(v);
                    PartyHudConfigIO.saveClientConfig();
                });

        // Row 4: Health text mode.
        this.addEnumCycleButton(
                left,
                top,
                r++,
                () -> ClientConfig.HEALTH_TEXT_MODE.get(),
                v -> {
                    ClientConfig.HEALTH_TEXT_MODE.set(v);
                    PartyHudConfigIO.saveClientConfig();
                },
                HealthTextMode.values());

        // Row 5: BAR SCALE (30% to 100%, steps of 10).
        this.addPercentStepButtons(
                left,
                top,
                r,
                () -> ClientConfig.BAR_SCALE.get(),
                v -> {
                    // The stored value is always a multiple of ten within 30..100. A value off
                    // that grid is pulled back onto it: from 45, minus gives 35, which
                    // Math.round(3.5F) turns into 40, and plus gives 55, which becomes 60.
                    int snapped = this.snapToTen(Mth.clamp(v, 30, 100));
                    ClientConfig.BAR_SCALE.set(snapped);
                    PartyHudConfigIO.saveClientConfig();
                },
                30, 100, 10);

        // Buttons are created with an empty message, so they show nothing until the refreshers
        // run.
        this.refreshButtonMessages();
        // Widgets start hidden unless Settings is the current tab and no blocking overlay covers
        // it.
        this.syncWidgetVisibility(parent.getCurrentTab() == PartyHudPlayersScreen.Tab.SETTINGS
                && !parent.hasBlockingOverlay());
    }

    /**
   * rebuild refreshes displayed values for all controls.
   */
    public void rebuild() {
        this.refreshButtonMessages();
    }

    /**
   * onOpened runs when this tab becomes active.
   */
    public void onOpened() {
        this.refreshButtonMessages();
        // This shows the widgets without checking for a blocking overlay.
        this.syncWidgetVisibility(true);
    }

    /**
   * tick is currently unused.
   */
    public void tick() {
    // no-op
    }

    /**
   * render draws the Settings page.
   *
   * @param gfx graphics context
   * @param mouseX mouse x
   * @param mouseY mouse y
   * @param partialTicks partial ticks for interpolation
   */
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        final int left = parent.leftPos() + PANEL_X;
        final int top = parent.topPos() + PANEL_Y;

        this.drawPanel(gfx, left, top, PANEL_W, PANEL_H);
        gfx.drawCenteredString(
                parent.getMinecraft().font,
                Component.translatable("partyhud.settings.title"),
                left + PANEL_W / 2,
                top + TITLE_Y,
                0xFFFFFF);

        // Labels.
        int r = 0;
        this.drawLabel(gfx, left, top, r++, "partyhud.settings.overlay_position");
        this.drawLabel(gfx, left, top, r++, "partyhud.settings.overlay_style");
        this.drawLabel(gfx, left, top, r++, "partyhud.settings.show_names");
        this.drawLabel(gfx, left, top, r++, "partyhud.settings.health_text_mode");
        this.drawLabel(gfx, left, top, r, "partyhud.settings.bar_scale");
    }

    /**
   * syncWidgetVisibility toggles widgets for this tab.
   *
   * @param visible true when Settings is active and not covered by another screen
   */
    public void syncWidgetVisibility(boolean visible) {
        for (Button b : this.buttons) {
            b.visible = visible;
            // Clearing active as well as visible means hidden buttons cannot be clicked or
            // focused. Value displays are never active.
            b.active = visible && !this.valueButtons.contains(b);
        }
    }

    /**
   * mouseClicked forwards click handling to Settings widgets.
   */
    public boolean mouseClicked(double mx, double my, int button) {
        for (Button b : this.buttons) {
            // Hidden buttons are skipped, and the first button that handles the click consumes it.
            if (b.visible && b.mouseClicked(mx, my, button)) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(double mx, double my, int button) {
        for (Button b : this.buttons) {
            if (b.visible && b.mouseReleased(mx, my, button)) {
                return true;
            }
        }
        return false;
    }

    /**
   * mouseDragged is not handled by this tab.
   */
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        return false;
    }

    /**
   * mouseScrolled is not handled by this tab.
   */
    public boolean mouseScrolled(double mx, double my, double delta) {
        return false;
    }

    /**
   * charTyped is not handled by this tab.
   */
    public boolean charTyped(char codePoint, int modifiers) {
        return false;
    }

    /**
   * keyPressed is not handled by this tab.
   */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    private <T extends Enum<T>> void addEnumCycleButton(
            int left, int top, int row, Supplier<T> getter, Consumer<T> setter, T[] values) {
        int y = top + ROW_START_Y + (row * ROW_GAP);
        int x = left + CONTROL_X;

        Button button = new ScaledTextButton(
                x,
                y,
                CONTROL_W,
                CONTROL_H,
                Component.empty(),
                btn -> {
                    T current = getter.get();
                    // If the current value is not in values, idx stays 0 and the cycle resumes at
                    // values[1]. values must be non-empty, or the modulo below divides by zero.
                    int idx = 0;
                    for (int i = 0; i < values.length; i++) {
                        if (values[i] == current) {
                            idx = i;
                            break;
                        }
                    }

                    // Wraps from the last constant back to the first. With a single constant it
                    // always re-selects that one.
                    T next = values[(idx + 1) % values.length];
                    setter.accept(next);
                    // The label is the raw enum constant name, not a translated string.
                    btn.setMessage(Component.literal(next.name()));
                },
                BUTTON_TEXT_SCALE);

        refreshers.add(() -> button.setMessage(Component.literal(getter.get().name())));
        parent.addScreenWidget(button);
        buttons.add(button);
    }

    private void addBooleanToggleButton(
            int left, int top, int row, Supplier<Boolean> getter, Consumer<Boolean> setter) {
        int y = top + ROW_START_Y + (row * ROW_GAP);
        int x = left + CONTROL_X;

        Button button = new ScaledTextButton(
                x,
                y,
                CONTROL_W,
                CONTROL_H,
                Component.empty(),
                btn -> {
                    boolean next = !getter.get();
                    setter.accept(next);
                    btn.setMessage(
                            next
                                    ? Component.translatable("partyhud.settings.on")
                                    : Component.translatable("partyhud.settings.off"));
                },
                BUTTON_TEXT_SCALE);

        refreshers.add(
                () -> button.setMessage(
                        getter.get()
                                ? Component.translatable("partyhud.settings.on")
                                : Component.translatable("partyhud.settings.off")));
        parent.addScreenWidget(button);
        buttons.add(button);
    }

    private void addPercentStepButtons(
            int left,
            int top,
            int row,
            Supplier<Integer> getter,
            Consumer<Integer> setter,
            int min,
            int max,
            int step) {
        int y = top + ROW_START_Y + (row * ROW_GAP);
        int x = left + CONTROL_X;

        // Buttons: [-]   [value]   [+]
        int valueW = CONTROL_W - (SMALL_BTN_W * 2) - (SMALL_GAP * 2);

        Button minus = new ScaledTextButton(
                x,
                y,
                SMALL_BTN_W,
                CONTROL_H,
                Component.literal("-"),
                btn -> {
                    // Clamping happens here, and the setter may snap the value again. Both limits
                    // therefore hold whatever the current value is.
                    int next = Mth.clamp(getter.get() - step, min, max);
                    setter.accept(next);
                    // All refreshers run because the displayed value lives on valueBtn, not on the
                    // button that was pressed.
                    refreshButtonMessages();
                },
                BUTTON_TEXT_SCALE);

        Button valueBtn = new ScaledTextButton(
                x + SMALL_BTN_W + SMALL_GAP,
                y,
                valueW,
                CONTROL_H,
                Component.empty(),
                btn -> {
                // no-op; value is controlled by +/-.
                },
                BUTTON_TEXT_SCALE);
        valueBtn.active = false;
        valueButtons.add(valueBtn);

        // Starts at x + 58, so it ends at x + 72, the same right edge as the other rows' controls.
        Button plus = new ScaledTextButton(
                x + SMALL_BTN_W + SMALL_GAP + valueW + SMALL_GAP,
                y,
                SMALL_BTN_W,
                CONTROL_H,
                Component.literal("+"),
                btn -> {
                    int next = Mth.clamp(getter.get() + step, min, max);
                    setter.accept(next);
                    refreshButtonMessages();
                },
                BUTTON_TEXT_SCALE);

        refreshers.add(() -> valueBtn.setMessage(Component.literal(getter.get() + "%")));

        parent.addScreenWidget(minus);
        parent.addScreenWidget(valueBtn);
        parent.addScreenWidget(plus);

        buttons.add(minus);
        buttons.add(valueBtn);
        buttons.add(plus);
    }

    private int snapToTen(int value) {
        // Rounds to the nearest ten, with halves going up: 47 becomes 50 and 34 becomes 30. The
        // result is clamped again to 30..100.
        return Mth.clamp(Math.round(value / 10.0F) * 10, 30, 100);
    }

    private void refreshButtonMessages() {
        for (Runnable r : refreshers) {
            r.run();
        }
    }

    private void drawLabel(GuiGraphics gfx, int left, int top, int row, String key) {
        // The +4 offset lines the 8-pixel text up with the 16-pixel row control, since (16 - 8) /
        // 2 = 4.
        int y = top + ROW_START_Y + (row * ROW_GAP) + 4;
        gfx.drawString(parent.getMinecraft().font, Component.translatable(key), left + LABEL_X, y, 0xFFFFFF, false);
    }

    private void drawPanel(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.fill(x, y, x + w, y + h, 0xFF2B2D30);
        // The light top and left edges and the dark bottom and right edges give a raised look.
        // They are drawn after the fill so they sit on top of it.
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
    }

    /**
   * ScaledTextButton draws a beveled button and scaled label text.
   */
    private static class ScaledTextButton extends Button {

        private final float textScale;

        protected ScaledTextButton(
                int x, int y, int width, int height, Component message, Button.OnPress onPress, float textScale) {
            super(x, y, width, height, message, onPress, Button.DEFAULT_NARRATION);
            this.textScale = textScale;
        }

        @Override
        protected void renderWidget(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
            this.renderCustomButton(gfx);
            this.renderScaledLabel(gfx);
        }

        private void renderCustomButton(GuiGraphics gfx) {
            int x = this.getX();
            int y = this.getY();
            int w = this.width;
            int h = this.height;

            // Hovering or focus only lightens the fill. Disabled buttons stay darker than enabled
            // ones in both states.
            int fill = this.active ? 0xFFBEBEBE : 0xFF8F8F8F;
            int topLeft = 0xFFFFFFFF;
            int bottomRight = 0xFF555555;
            int innerDark = 0xFF6E6E6E;

            if (this.isHoveredOrFocused()) {
                fill = this.active ? 0xFFD0D0D0 : 0xFF9B9B9B;
            }

            // First a full black outline, then the fill inset by 1 pixel, then two nested bevel
            // rings. Each layer overwrites part of the one before, so this order matters.
            gfx.fill(x, y, x + w, y + h, 0xFF000000);
            gfx.fill(x + 1, y + 1, x + w - 1, y + h - 1, fill);

            gfx.fill(x + 1, y + 1, x + w - 1, y + 2, topLeft);
            gfx.fill(x + 1, y + 1, x + 2, y + h - 1, topLeft);

            gfx.fill(x + w - 2, y + 1, x + w - 1, y + h - 1, bottomRight);
            gfx.fill(x + 1, y + h - 2, x + w - 1, y + h - 1, bottomRight);

            gfx.fill(x + 2, y + 2, x + w - 2, y + 3, 0xFFEAEAEA);
            gfx.fill(x + 2, y + 2, x + 3, y + h - 2, 0xFFEAEAEA);

            gfx.fill(x + w - 3, y + 2, x + w - 2, y + h - 2, innerDark);
            gfx.fill(x + 2, y + h - 3, x + w - 2, y + h - 2, innerDark);
        }

        private void renderScaledLabel(GuiGraphics gfx) {
            Minecraft mc = Minecraft.getInstance();
            Font font = mc.font;

            String text = this.getMessage().getString();
            // Empty messages are skipped, for example before the first refresh.
            if (text.isEmpty()) {
                return;
            }

            int color = this.active ? 0xFFFFFF : 0xFFE0E0E0;
            // The width limit is in unscaled font units: 6 pixels of margin, divided by the scale.
            // For a 72-pixel button, (72 - 6) / 0.8 = 82. The max(1) keeps the limit positive for
            // buttons narrower than 6 pixels.
            int maxTextWidth = Math.max(1, (int) ((this.width - 6) / this.textScale));
            String trimmed = font.plainSubstrByWidth(text, maxTextWidth);

            float textWidth = font.width(trimmed);
            // Centering uses the scaled text width. 8.0F is the text height before scaling.
            float drawX = this.getX() + (this.width - (textWidth * this.textScale)) / 2.0F;
            float drawY = this.getY() + ((this.height - (8.0F * this.textScale)) / 2.0F);

            // Push and pop keep the translate and scale from leaking into later drawing.
            gfx.pose().pushPose();
            gfx.pose().translate(drawX, drawY, 0.0F);
            gfx.pose().scale(this.textScale, this.textScale, 1.0F);
            gfx.drawString(font, trimmed, 0, 0, color, false);
            gfx.pose().popPose();
        }
    }
}
