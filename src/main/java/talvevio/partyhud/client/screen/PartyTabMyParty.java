/*
 * Draws and drives the "my party" tab of the party screen, switching on each frame between a
 * no-party view (first pending invite, accept and decline buttons, a create button) and an
 * in-party view (name, leader, member count, a leave button and a favorites panel). All positions
 * are offsets from the parent's leftPos/topPos, and the click tests repeat the same arithmetic
 * that the drawing uses, so any layout change must be made in both places. A create-party modal
 * holds a hidden EditBox that is registered with the parent screen once in init, then shown,
 * focused, cleared and hidden as the modal opens and closes. Actions reach the server only as
 * client-to-server packets, and invites are also dropped from the local invite list as soon as
 * they are answered.
 */
package talvevio.partyhud.client.screen;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudInviteClientState;
import talvevio.partyhud.network.packets.AcceptInviteC2SPacket;
import talvevio.partyhud.network.packets.CreatePartyC2SPacket;
import talvevio.partyhud.network.packets.DeclineInviteC2SPacket;
import talvevio.partyhud.network.packets.LeavePartyC2SPacket;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Holds no party data itself; every render and click reads PartyHudClientState and
 * PartyHudInviteClientState again, so the view follows whatever those hold at that moment.
 */
public class PartyTabMyParty {

    /**
     * Create button in the no-party view: spans left+8 to left+108 across and top+110 to top+126
     * down.
     */
    private static final int CREATE_BTN_X = 8;
    private static final int CREATE_BTN_Y = 110;
    private static final int CREATE_BTN_W = 100;
    private static final int CREATE_BTN_H = 16;

    /**
     * Leave button, 140 wide at left+18, so its centre falls at left+88, the same centre used for
     * the tab title.
     */
    private static final int LEAVE_BTN_X = 18;
    private static final int LEAVE_BTN_Y = 170;
    private static final int LEAVE_BTN_W = 140;
    private static final int LEAVE_BTN_H = 16;

    /**
     * Modal box spans left+20..156 and top+36..112; the text box (left+28..148, top+72..88) and
     * the buttons below it sit inside it, leaving 6 pixels under the buttons.
     */
    private static final int MODAL_X = 20;
    private static final int MODAL_Y = 36;
    private static final int MODAL_W = 136;
    private static final int MODAL_H = 76;
    private static final int MODAL_LABEL_X = 30;
    private static final int MODAL_LABEL_Y = 63;
    private static final int MODAL_TEXTBOX_X = 28;
    private static final int MODAL_TEXTBOX_Y = 72;
    private static final int MODAL_TEXTBOX_W = 120;
    private static final int MODAL_TEXTBOX_H = 16;
    /**
     * Two 59-wide buttons plus a 2-pixel gap give 120, the text box width, so the button row lines
     * up with both edges of the box.
     */
    private static final int MODAL_BUTTON_W = 59;
    private static final int MODAL_BUTTON_H = 14;
    private static final int MODAL_BUTTON_GAP = 2;

    private final PartyHudPlayersScreen parent;
    private final PartyTabMyPartyFavoritesPanel favoritesPanel;

    /**
     * Created in init and null until then, which is why most methods check it before use.
     */
    private EditBox partyNameBox;
    /**
     * True only while the create modal is shown; render closes the modal whenever a party exists,
     * so it can stay true only in the no-party view.
     */
    private boolean createModalOpen = false;
    /**
     * Recomputed on every render: reset to false first, then set only by renderWithParty, so it
     * stays false whenever there is no party.
     */
    private boolean leaveButtonHovered = false;

    public PartyTabMyParty(PartyHudPlayersScreen parent) {
        this.parent = parent;
        this.favoritesPanel = new PartyTabMyPartyFavoritesPanel(parent);
    }

    /**
     * Must run before the modal can be used; it builds the name box at the modal position,
     * registers it as a screen widget and leaves it hidden through closeCreateModal, which also
     * resets focus and invite-tab visibility.
     */
    public void init(PartyHudPlayersScreen screen) {
        Minecraft mc = parent.getMinecraft();

        partyNameBox = new EditBox(
                mc.font,
                parent.leftPos() + MODAL_TEXTBOX_X,
                parent.topPos() + MODAL_TEXTBOX_Y,
                MODAL_TEXTBOX_W,
                MODAL_TEXTBOX_H,
                Component.translatable("partyhud.party_name")
        );

        // Caps typed names at 32 characters; trySubmitCreate trims the value, so what is sent can
        // be shorter but never longer.
        partyNameBox.setMaxLength(32);
        partyNameBox.setBordered(true);
        partyNameBox.setVisible(false);

        partyNameBox.setEditable(true);
        partyNameBox.setTextColor(0xFFFFFF);
        partyNameBox.setTextColorUneditable(0xAAAAAA);
        partyNameBox.setHint(Component.translatable("partyhud.party_name_placeholder"));
        parent.addScreenWidget(partyNameBox);

        closeCreateModal();
    }

    public void onOpened() {
        rebuild();
    }

    /**
     * Moves the name box to follow leftPos/topPos, for example after the screen is resized, and
     * hands the current party state to the favorites panel; tick calls this on every tick, so both
     * stay current without any event.
     */
    public void rebuild() {
        if (partyNameBox != null) {
            partyNameBox.setX(parent.leftPos() + MODAL_TEXTBOX_X);
            partyNameBox.setY(parent.topPos() + MODAL_TEXTBOX_Y);
        }
        favoritesPanel.rebuild(PartyHudClientState.getPartyState());
    }

    public void tick() {
        rebuild();
    }

    /**
     * Lets the parent screen ask whether the create modal is open, and so whether renderModal has
     * anything to draw.
     */
    public boolean hasOpenModal() {
        return createModalOpen;
    }

    /**
     * Draws nothing unless the modal is open; otherwise it paints the panel, the title, the label,
     * a frame around the name box, the box itself and the two buttons, using the same coordinates
     * that mouseClicked tests.
     */
    public void renderModal(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        if (!createModalOpen) {
            return;
        }

        int left = parent.leftPos();
        int top = parent.topPos();

        int modalX = left + MODAL_X;
        int modalY = top + MODAL_Y;

        drawPanel(gfx, modalX, modalY, MODAL_W, MODAL_H);
        gfx.drawCenteredString(
                parent.getMinecraft().font,
                Component.translatable("partyhud.create_party"),
                modalX + (MODAL_W / 2),
                modalY + 8,
                0xFFFFFF
        );

        gfx.drawString(
                parent.getMinecraft().font,
                Component.translatable("partyhud.party_name"),
                left + MODAL_LABEL_X,
                top + MODAL_LABEL_Y,
                0xD8D8D8,
                false
        );

        // The frame is one pixel larger on every side than the box: for a box at left+28 it starts
        // at left+27 and is 122 by 18.
        int textBoxX = left + MODAL_TEXTBOX_X;
        int textBoxY = top + MODAL_TEXTBOX_Y;
        drawInputFrame(
                gfx,
                textBoxX - 1,
                textBoxY - 1,
                MODAL_TEXTBOX_W + 2,
                MODAL_TEXTBOX_H + 2
        );
        // The frame above covers the box drawn with the screen's widgets, so the box is drawn again on it.
        partyNameBox.render(gfx, mouseX, mouseY, partialTicks);

        // Buttons sit 4 pixels under the box: top+72+16+4 gives top+92; Cancel starts at
        // left+28+59+2 = left+89.
        int buttonsY = textBoxY + MODAL_TEXTBOX_H + 4;
        int createX = textBoxX;
        int cancelX = textBoxX + MODAL_BUTTON_W + MODAL_BUTTON_GAP;

        // A blank or whitespace-only name only dims the Create button here; a click on it still
        // reaches trySubmitCreate, which ignores a blank name.
        String currentName = partyNameBox != null ? partyNameBox.getValue().trim() : "";
        boolean canCreate = !currentName.isEmpty();

        drawSmallButton(
                gfx,
                createX,
                buttonsY,
                MODAL_BUTTON_W,
                MODAL_BUTTON_H,
                Component.translatable("partyhud.confirm_create_party").getString(),
                canCreate ? 0xFF3F5F3F : 0xFF444444
        );

        drawSmallButton(
                gfx,
                cancelX,
                buttonsY,
                MODAL_BUTTON_W,
                MODAL_BUTTON_H,
                Component.translatable("partyhud.cancel").getString(),
                0xFF6A3A3A
        );
    }

    /**
     * Chooses the view from the party state: a party counts as present only when the state is
     * non-null and has at least one member.
     */
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        int left = parent.leftPos();
        int top = parent.topPos();
        int centerX = left + 88;

        leaveButtonHovered = false;

        gfx.drawCenteredString(
                parent.getMinecraft().font,
                Component.translatable("partyhud.my_party.title"),
                centerX,
                top + 8,
                0xFFFFFF
        );

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        boolean hasParty = state != null
                && state.members() != null
                && !state.members().isEmpty();

        if (!hasParty) {
            favoritesPanel.clearContextMenu();
            renderNoParty(gfx, left, top, centerX);
        } else {
            // Joining a party while the modal is open closes it on the next frame, so the modal
            // cannot outlive the no-party view.
            if (createModalOpen) {
                closeCreateModal();
            }
            renderWithParty(gfx, left, top, state, mouseX, mouseY);
        }

        // The tooltip is drawn last so that it sits over the rest of the tab.
        if (leaveButtonHovered && !createModalOpen) {
            gfx.renderTooltip(
                    parent.getMinecraft().font,
                    Component.translatable("partyhud.leave_party"),
                    mouseX,
                    mouseY
            );
        }
    }

    /**
     * Invite box spans left+18..158 and top+22..80; mouseClicked repeats these offsets for the
     * accept and decline hit tests.
     */
    private void renderNoParty(GuiGraphics gfx, int left, int top, int centerX) {
        int boxX = left + 18;
        int boxY = top + 22;
        int boxW = 140;
        int boxH = 58;

        drawPanel(gfx, boxX, boxY, boxW, boxH);

        gfx.drawCenteredString(
                parent.getMinecraft().font,
                Component.translatable("partyhud.invites.title"),
                boxX + (boxW / 2),
                boxY + 6,
                0xFFFFFF
        );

        // Only the first invite in the list is shown and can be answered; the others wait until it
        // is removed.
        List<PartyHudInviteClientState.InviteEntry> invites = PartyHudInviteClientState.getInvites();
        if (invites.isEmpty()) {
            gfx.drawCenteredString(
                    parent.getMinecraft().font,
                    Component.translatable("partyhud.invites.none"),
                    boxX + (boxW / 2),
                    boxY + 26,
                    0x888888
            );
        } else {
            PartyHudInviteClientState.InviteEntry first = invites.get(0);
            String txt = Component.translatable("partyhud.invites.from", first.inviterName()).getString();
            gfx.drawCenteredString(
                    parent.getMinecraft().font,
                    Component.literal(txt),
                    boxX + (boxW / 2),
                    boxY + 20,
                    0xE0E0E0
            );

            // Accept covers boxX+18..66 and Decline boxX+74..122, which leaves 18 pixels of margin
            // on each side of the 140-wide box and an 8-pixel gap between them.
            int acceptX = boxX + 18;
            int rejectX = boxX + 74;
            int btnY = boxY + 36;

            drawSmallButton(gfx, acceptX, btnY, 48, 14,
                    Component.translatable("partyhud.accept").getString(), 0xFF3F5F3F);
            drawSmallButton(gfx, rejectX, btnY, 48, 14,
                    Component.translatable("partyhud.decline").getString(), 0xFF6A3A3A);
        }

        int createX = left + CREATE_BTN_X;
        int createY = top + CREATE_BTN_Y;

        drawMainButton(
                gfx,
                createX,
                createY,
                CREATE_BTN_W,
                CREATE_BTN_H,
                Component.translatable("partyhud.create_party").getString(),
                0xFF4A4F57
        );

        gfx.drawCenteredString(
                parent.getMinecraft().font,
                Component.translatable("partyhud.no_party"),
                centerX,
                top + 96,
                0xAAAAAA
        );
    }

    /**
     * Caller must pass a state with a non-null, non-empty member list, as render checks; the
     * member count is read straight from it.
     */
    private void renderWithParty(GuiGraphics gfx, int left, int top,
                                 PartyHudClientState.PartyState state,
                                 int mouseX, int mouseY) {
        Minecraft mc = parent.getMinecraft();

        int infoX = left + 10;
        int infoY = top + 20;
        int infoW = 156;
        int infoH = 50;

        drawPanel(gfx, infoX, infoY, infoW, infoH);

        String partyName = resolvePartyName(state);
        String leaderName = resolveLeaderName(state);
        int memberCount = state.members().size();

        gfx.drawString(
                mc.font,
                Component.translatable("partyhud.party_name_value", partyName),
                infoX + 6,
                infoY + 6,
                0xFFFFFF,
                false
        );

        gfx.drawString(
                mc.font,
                Component.translatable("partyhud.party_leader_value", leaderName),
                infoX + 6,
                infoY + 18,
                0xE0E0E0,
                false
        );

        gfx.drawString(
                mc.font,
                Component.translatable("partyhud.party_members_value", memberCount),
                infoX + 6,
                infoY + 30,
                0xD0D0D0,
                false
        );

        int leaveX = left + LEAVE_BTN_X;
        int leaveY = top + LEAVE_BTN_Y;

        // Hover is stored in the field so that render, after both views are drawn, can decide
        // whether to show the leave tooltip.
        leaveButtonHovered = inside(mouseX, mouseY, leaveX, leaveY, LEAVE_BTN_W, LEAVE_BTN_H);

        drawLeaveMainButton(
                gfx,
                leaveX,
                leaveY,
                LEAVE_BTN_W,
                LEAVE_BTN_H,
                leaveButtonHovered
        );

        // Drawn after the info panel and leave button, so anything the favorites panel paints lies
        // on top of them.
        favoritesPanel.render(gfx, mouseX, mouseY, state);
    }

    /**
     * Handles only left (0) and right (1) clicks; other buttons return false at once, even while
     * the modal is open.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 && button != 1) {
            return false;
        }

        if (createModalOpen) {
            // The name box gets the first left click so that it can take focus or move its cursor;
            // if it consumes the click, the modal buttons are not tested.
            if (button == 0 && partyNameBox != null && partyNameBox.mouseClicked(mouseX, mouseY, button)) {
                return true;
            }

            if (button == 0) {
                int left = parent.leftPos();
                int top = parent.topPos();

                int textBoxX = left + MODAL_TEXTBOX_X;
                int textBoxY = top + MODAL_TEXTBOX_Y;
                int buttonsY = textBoxY + MODAL_TEXTBOX_H + 4;
                int createX = textBoxX;
                int cancelX = textBoxX + MODAL_BUTTON_W + MODAL_BUTTON_GAP;

                // Repeats the geometry from renderModal: Create covers left+28..87, Cancel
                // left+89..148, both from top+92 to top+106.
                if (inside(mouseX, mouseY, createX, buttonsY, MODAL_BUTTON_W, MODAL_BUTTON_H)) {
                    trySubmitCreate();
                    return true;
                }

                if (inside(mouseX, mouseY, cancelX, buttonsY, MODAL_BUTTON_W, MODAL_BUTTON_H)) {
                    closeCreateModal();
                    return true;
                }
            }

            // The open modal swallows every click
            return true;
        }

        // The favorites panel gets the click before the leave, invite and create buttons, and
        // receives the state even when it is null or has no members.
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        boolean hasParty = state != null
                && state.members() != null
                && !state.members().isEmpty();

        if (favoritesPanel.mouseClicked(mouseX, mouseY, button, state)) {
            return true;
        }

        int left = parent.leftPos();
        int top = parent.topPos();

        if (hasParty) {
            int leaveX = left + LEAVE_BTN_X;
            int leaveY = top + LEAVE_BTN_Y;

            // Leaving sends a packet only; the view switches once the party state held on the
            // client changes.
            if (button == 0 && inside(mouseX, mouseY, leaveX, leaveY, LEAVE_BTN_W, LEAVE_BTN_H)) {
                PacketDistributor.sendToServer(LeavePartyC2SPacket.INSTANCE);
                return true;
            }
        }

        // Right clicks that neither the favorites panel nor the leave test took end here, so the
        // invite and create buttons answer only to left clicks.
        if (button != 0) {
            return false;
        }

        if (!hasParty) {
            int boxX = left + 18;
            int boxY = top + 22;
            List<PartyHudInviteClientState.InviteEntry> invites = PartyHudInviteClientState.getInvites();
            if (!invites.isEmpty()) {
                PartyHudInviteClientState.InviteEntry first = invites.get(0);
                int acceptX = boxX + 18;
                int rejectX = boxX + 74;
                int btnY = boxY + 36;
                int btnW = 48;
                int btnH = 14;
                // Both answers send the inviter's UUID and remove that invite locally at once, so
                // the next frame shows the next invite or the empty message without waiting for
                // the server.
                if (inside(mouseX, mouseY, acceptX, btnY, btnW, btnH)) {
                    UUID id = first.inviterId();
                    PacketDistributor.sendToServer(new AcceptInviteC2SPacket(id));
                    PartyHudInviteClientState.removeInvite(id);
                    return true;
                }
                if (inside(mouseX, mouseY, rejectX, btnY, btnW, btnH)) {
                    UUID id = first.inviterId();
                    PacketDistributor.sendToServer(new DeclineInviteC2SPacket(id));
                    PartyHudInviteClientState.removeInvite(id);
                    return true;
                }
            }

            int createX = left + CREATE_BTN_X;
            int createY = top + CREATE_BTN_Y;

            if (inside(mouseX, mouseY, createX, createY, CREATE_BTN_W, CREATE_BTN_H)) {
                openCreateModal();
                return true;
            }
        }

        return false;
    }

    /**
     * Release and drag go straight to the favorites panel with no modal check.
     */
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        return favoritesPanel.mouseReleased(mouseX, mouseY, button);
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return favoritesPanel.mouseDragged(mouseX, mouseY, button, dragX, dragY, PartyHudClientState.getPartyState());
    }

    /**
     * The modal flag is passed on, which leaves the favorites panel to decide whether scrolling
     * applies while the modal is open.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        return favoritesPanel.mouseScrolled(mouseX, mouseY, delta, PartyHudClientState.getPartyState(), createModalOpen);
    }

    /**
     * Typed characters reach the name box only while the modal is open and the box is visible;
     * otherwise they are left for the parent screen.
     */
    public boolean charTyped(char codePoint, int modifiers) {
        if (createModalOpen && partyNameBox != null && partyNameBox.isVisible()) {
            return partyNameBox.charTyped(codePoint, modifiers);
        }
        return false;
    }

    /**
     * The favorites panel sees each key first, even while the modal is open, so a key it consumes
     * never reaches Escape, Enter or the name box.
     */
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (favoritesPanel.keyPressed(keyCode)) {
            return true;
        }

        if (!createModalOpen) {
            return false;
        }

        // Escape closes the modal
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            closeCreateModal();
            return true;
        }

        // Enter or keypad enter submits
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            trySubmitCreate();
            return true;
        }

        if (partyNameBox != null && partyNameBox.isVisible()) {
            return partyNameBox.keyPressed(keyCode, scanCode, modifiers);
        }

        return false;
    }

    /**
     * Clears any open context menu in the favorites panel, then resets the name box's size and
     * position, empties it and gives it focus both on the widget and on the parent, so typing goes
     * into it at once.
     */
    private void openCreateModal() {
        createModalOpen = true;
        favoritesPanel.clearContextMenu();

        if (partyNameBox != null) {
            partyNameBox.setX(parent.leftPos() + MODAL_TEXTBOX_X);
            partyNameBox.setY(parent.topPos() + MODAL_TEXTBOX_Y);
            partyNameBox.setWidth(MODAL_TEXTBOX_W);
            partyNameBox.setHeight(MODAL_TEXTBOX_H);
            partyNameBox.setBordered(true);
            partyNameBox.setValue("");
            partyNameBox.setVisible(true);
            partyNameBox.setFocused(true);
            parent.setFocused(partyNameBox);
        }

        // Called on both open and close so that the parent can update the invite tab for the new
        // modal state.
        parent.syncInviteTabVisibility();
    }

    /**
     * Also run by init and by a successful submit; it empties the box so that the next open starts
     * blank, and clears the parent's focus so that the hidden box no longer takes keys.
     */
    private void closeCreateModal() {
        createModalOpen = false;
        if (partyNameBox != null) {
            partyNameBox.setValue("");
            partyNameBox.setVisible(false);
            partyNameBox.setFocused(false);
        }
        parent.setFocused(null);
        parent.syncInviteTabVisibility();
    }

    /**
     * Shared by the Create button and the Enter keys; a blank trimmed name leaves the modal open
     * with nothing sent, while a valid one is sent and then closes the modal.
     */
    private void trySubmitCreate() {
        if (partyNameBox == null) {
            return;
        }

        String name = partyNameBox.getValue().trim();
        if (name.isEmpty()) {
            return;
        }

        PacketDistributor.sendToServer(new CreatePartyC2SPacket(name));
        closeCreateModal();
    }

    /**
     * A null state gives the unknown text; a display name that is null or blank gives the default
     * party name.
     */
    private String resolvePartyName(PartyHudClientState.PartyState state) {
        if (state == null) {
            return Component.translatable("partyhud.unknown").getString();
        }

        String displayName = state.partyDisplayName();
        if (displayName != null && !displayName.isBlank()) {
            return displayName;
        }

        return Component.translatable("partyhud.default_party_name").getString();
    }

    /**
     * Looks up the leader's UUID in the names map; a missing state, leader, map or a blank entry
     * all fall back to the unknown text.
     */
    private String resolveLeaderName(PartyHudClientState.PartyState state) {
        if (state == null || state.leaderId() == null || state.names() == null) {
            return Component.translatable("partyhud.unknown").getString();
        }

        String leaderName = state.names().get(state.leaderId());
        if (leaderName == null || leaderName.isBlank()) {
            return Component.translatable("partyhud.unknown").getString();
        }

        return leaderName;
    }

    /**
     * Bevelled fill with lighter top and left edges and dark bottom and right edges; the
     * background is a little brighter while hovered.
     */
    private void drawLeaveMainButton(GuiGraphics gfx, int x, int y, int w, int h, boolean hovered) {
        int bg = hovered ? 0xFF8C3535 : 0xFF7A2F2F;
        gfx.fill(x, y, x + w, y + h, bg);

        gfx.fill(x, y, x + w, y + 1, 0xFFE0B0B0);
        gfx.fill(x, y, x + 1, y + h, 0xFFE0B0B0);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);

        gfx.drawCenteredString(
                parent.getMinecraft().font,
                Component.translatable("partyhud.leave_party_button"),
                x + (w / 2),
                y + 4,
                0xFFFFFF
        );
    }

    /**
     * Shared panel look: a solid fill, then one-pixel lines with the top and left lighter and the
     * bottom and right dark.
     */
    private void drawPanel(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.fill(x, y, x + w, y + h, 0xFF2B2D30);

        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
    }

    /**
     * Input frame: a solid fill, then one-pixel edges, the top and left drawn in one colour and
     * the bottom and right in another.
     */
    private void drawInputFrame(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.fill(x, y, x + w, y + h, 0xFF000000);

        gfx.fill(x, y, x + w, y + 1, 0xFFFFFFFF);
        gfx.fill(x, y, x + 1, y + h, 0xFFFFFFFF);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF555555);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF555555);
    }

    /**
     * Unlike drawMainButton, this one places the text itself from its measured width and draws it
     * without a shadow.
     */
    private void drawSmallButton(GuiGraphics gfx, int x, int y, int w, int h, String text, int bgColor) {
        gfx.fill(x, y, x + w, y + h, bgColor);

        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);

        // Integer division centres the text: a 59-wide button holding text 35 pixels wide starts
        // it at x+12.
        int textX = x + (w - parent.getMinecraft().font.width(text)) / 2;
        gfx.drawString(parent.getMinecraft().font, text, textX, y + 3, 0xFFFFFF, false);
    }

    /**
     * Same bevel as the small button, but the text is centred by drawCenteredString and sits 4
     * pixels down instead of 3.
     */
    private void drawMainButton(GuiGraphics gfx, int x, int y, int w, int h, String text, int bgColor) {
        gfx.fill(x, y, x + w, y + h, bgColor);

        gfx.fill(x, y, x + w, y + 1, 0xFFD0D0D0);
        gfx.fill(x, y, x + 1, y + h, 0xFFD0D0D0);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);

        gfx.drawCenteredString(
                parent.getMinecraft().font,
                text,
                x + (w / 2),
                y + 4,
                0xFFFFFF
        );
    }

    /**
     * All four edges count as inside, so a hit area reaches one pixel past the drawn size: the
     * 100-wide create button at left+8 answers from left+8 through left+108.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }
}
