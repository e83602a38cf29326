/*
 * A four-tab party management screen. Each tab is its own object that gets this screen, so it can
 * register widgets, read positions and check state. The screen keeps track of the current tab,
 * draws the background texture and a column of tab buttons, and sends render, tick and input
 * events to the current tab. When the tab does not consume an event, it falls back to the default
 * Screen handling. The My Party tab can open a modal, which counts as a blocking overlay. While it
 * is open, tab switching and tab tooltips are off, clicks go to that tab first, and the invite and
 * settings tabs are told to hide their widgets. After any change to the current tab or the modal,
 * both sync methods must run so those widgets match the state.
 */
package talvevio.partyhud.client.screen;

import talvevio.partyhud.client.PartyHudClientState;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

public class PartyHudPlayersScreen extends Screen {
    /**
     * The background is drawn from the top-left BG_WIDTH by BG_HEIGHT region of a 256x256 texture
     * sheet.
     */
    public static final ResourceLocation BG_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("partyhud", "textures/gui/party_screen.png");

    public static final int BG_WIDTH = 176;
    public static final int BG_HEIGHT = 166;
    public static final int TEXTURE_WIDTH = 256;
    public static final int TEXTURE_HEIGHT = 256;

    /**
     * A negative TAB_X puts the tab column left of the panel: 18 px out, with 16 px buttons
     * leaving a 2 px gap. Buttons repeat every TAB_SIZE + TAB_GAP = 22 px, so the fourth starts at
     * topPos + 72 + 66 = 138.
     */
    public static final int TAB_X = -18;
    public static final int TAB_Y = 72;
    public static final int TAB_SIZE = 16;
    public static final int TAB_GAP = 6;

    /**
     * The content rectangle is given relative to the panel's top-left corner; renderOverlayDim
     * covers exactly this area.
     */
    public static final int CONTENT_X = 8;
    public static final int CONTENT_Y = 18;
    public static final int CONTENT_W = 155;
    public static final int CONTENT_H = 140;

    public enum Tab {
        MY_PARTY,
        MEMBERS,
        INVITE,
        SETTINGS
    }

    /**
     * init does not reset this field, so the selected tab survives re-initialisation of the
     * screen.
     */
    private Tab currentTab = Tab.MY_PARTY;

    private final PartyTabMyParty myPartyTab = new PartyTabMyParty(this);
    private final PartyTabMembers membersTab = new PartyTabMembers(this);
    private final PartyTabInvite inviteTab = new PartyTabInvite(this);
    private final PartyTabSettings settingsTab = new PartyTabSettings(this);

    /**
     * Cleared at the start of every render, set by renderTabs, and read afterwards in the same
     * frame to pick the tooltip.
     */
    private Tab hoveredTab = null;

    public PartyHudPlayersScreen() {
        super(Component.translatable("partyhud.screen.title"));
    }

    /**
     * Rebuilds all four tabs, not only the visible one, then resyncs widget visibility, because a
     * rebuild can change what the invite and settings tabs show.
     */
    public void refresh() {
        myPartyTab.rebuild();
        membersTab.rebuild();
        inviteTab.rebuild();
        settingsTab.rebuild();

        syncInviteTabVisibility();
        syncSettingsTabVisibility();
    }

    /**
     * Centres the panel, so a screen width of 480 gives (480 - 176) / 2 = 152.
     */
    public int leftPos() {
        return (this.width - BG_WIDTH) / 2;
    }

    public int topPos() {
        return (this.height - BG_HEIGHT) / 2;
    }

    public Tab getCurrentTab() {
        return currentTab;
    }

    /**
     * Only a modal on the My Party tab counts as blocking; the other tabs are not consulted.
     */
    public boolean hasBlockingOverlay() {
        return myPartyTab.hasOpenModal();
    }

    /**
     * Returns the party members that appear in the connection's online player list. The result is
     * an unmodifiable set and is empty when there is no party state, no members or no connection.
     * The members are copied into a set so each lookup in the loop is a hash check.
     */
    public Set<UUID> getOnlinePartyMemberIds() {
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        if (state == null || state.members() == null || state.members().isEmpty()) {
            return Set.of();
        }

        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener connection = mc.getConnection();
        if (connection == null) {
            return Set.of();
        }

        Set<UUID> partyMembers = Set.copyOf(state.members());
        Set<UUID> onlinePartyMembers = new LinkedHashSet<>();

        for (PlayerInfo info : connection.getOnlinePlayers()) {
            // Player entries without a profile id are skipped, because they cannot be matched to a
            // party member.
            if (info == null || info.getProfile() == null || info.getProfile().getId() == null) {
                continue;
            }

            UUID uuid = info.getProfile().getId();
            if (partyMembers.contains(uuid)) {
                onlinePartyMembers.add(uuid);
            }
        }

        return Set.copyOf(onlinePartyMembers);
    }

    /**
     * Selecting the tab that is already open does nothing, so onOpened is not fired again. The
     * request is also ignored while a modal blocks the screen.
     */
    public void setCurrentTab(Tab tab) {
        if (this.currentTab == tab) {
            return;
        }

        if (hasBlockingOverlay()) {
            return;
        }

        this.currentTab = tab;

        if (tab == Tab.MY_PARTY) {
            myPartyTab.onOpened();
        } else if (tab == Tab.MEMBERS) {
            membersTab.onOpened();
        } else if (tab == Tab.INVITE) {
            inviteTab.onOpened();
        } else {
            settingsTab.onOpened();
        }

        syncInviteTabVisibility();
        syncSettingsTabVisibility();
    }

    public PartyTabMyParty myPartyTab() {
        return myPartyTab;
    }

    public PartyTabMembers membersTab() {
        return membersTab;
    }

    public PartyTabInvite inviteTab() {
        return inviteTab;
    }

    public PartyTabSettings settingsTab() {
        return settingsTab;
    }

    /**
     * Gives the tab objects access to the protected addRenderableWidget. Widgets added this way
     * are drawn by the renderables loop in render and receive events through super calls.
     */
    public <T extends GuiEventListener & Renderable & NarratableEntry> T addScreenWidget(T widget) {
        return addRenderableWidget(widget);
    }

    /**
     * Covers only the content area with a mostly opaque dark fill, alpha 0xCC, so the tab column
     * stays visible around a modal.
     */
    public void renderOverlayDim(GuiGraphics gfx) {
        int x = leftPos() + CONTENT_X;
        int y = topPos() + CONTENT_Y;

        gfx.fill(
                x,
                y,
                x + CONTENT_W,
                y + CONTENT_H,
                0xCC111111
        );
    }

    /**
     * The invite widgets are visible only while the invite tab is current and no modal is open;
     * the settings method below follows the same rule.
     */
    public void syncInviteTabVisibility() {
        inviteTab.syncWidgetVisibility(currentTab == Tab.INVITE && !hasBlockingOverlay());
    }

    public void syncSettingsTabVisibility() {
        settingsTab.syncWidgetVisibility(currentTab == Tab.SETTINGS && !hasBlockingOverlay());
    }

    @Override
    protected void init() {
        // Clearing first stops widgets from piling up when init runs again. Each tab then
        // re-registers its widgets, and the current tab gets onOpened.
        clearWidgets();

        myPartyTab.init(this);
        membersTab.init(this);
        inviteTab.init(this);
        settingsTab.init(this);

        if (currentTab == Tab.MY_PARTY) {
            myPartyTab.onOpened();
        } else if (currentTab == Tab.MEMBERS) {
            membersTab.onOpened();
        } else if (currentTab == Tab.INVITE) {
            inviteTab.onOpened();
        } else {
            settingsTab.onOpened();
        }

        syncInviteTabVisibility();
        syncSettingsTabVisibility();
    }

    @Override
    public void tick() {
        super.tick();
        // All tabs are ticked, including hidden ones.
        myPartyTab.tick();
        membersTab.tick();
        inviteTab.tick();
        settingsTab.tick();
    }

    /**
     * Left empty because render paints its own full-screen dim.
     */
    @Override
    public void renderTransparentBackground(GuiGraphics gfx) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        // Reset every frame, so a tooltip from the last frame cannot remain after the mouse leaves
        // a tab.
        hoveredTab = null;

        gfx.fill(0, 0, this.width, this.height, 0x88000000);

        gfx.blit(
                BG_TEXTURE,
                leftPos(),
                topPos(),
                0,
                0,
                BG_WIDTH,
                BG_HEIGHT,
                TEXTURE_WIDTH,
                TEXTURE_HEIGHT
        );

        renderTabs(gfx, mouseX, mouseY);

        // Tab content is skipped while a modal is open, but the registered widgets in the loop
        // below are still drawn.
        if (!myPartyTab.hasOpenModal()) {
            switch (currentTab) {
                case MY_PARTY -> myPartyTab.render(gfx, mouseX, mouseY, partialTicks);
                case MEMBERS -> membersTab.render(gfx, mouseX, mouseY, partialTicks);
                case INVITE -> inviteTab.render(gfx, mouseX, mouseY, partialTicks);
                case SETTINGS -> settingsTab.render(gfx, mouseX, mouseY, partialTicks);
            }
        }

        // Widgets are drawn here directly instead of through super.render; each tab is responsible
        // for hiding its own widgets when it is not current.
        for (Renderable renderable : this.renderables) {
            renderable.render(gfx, mouseX, mouseY, partialTicks);
        }

        // The dim and the modal are drawn after the widgets so they cover them. Resyncing every
        // frame keeps the invite and settings widgets hidden while the modal stays open.
        if (myPartyTab.hasOpenModal()) {
            renderOverlayDim(gfx);
            myPartyTab.renderModal(gfx, mouseX, mouseY, partialTicks);
            syncInviteTabVisibility();
            syncSettingsTabVisibility();
        }

        // The tooltip is drawn last so it sits above everything else, including the modal area.
        if (hoveredTab != null && !hasBlockingOverlay()) {
            Font font = this.font;
            MutableComponent tooltip = switch (hoveredTab) {
                case MY_PARTY -> Component.translatable("partyhud.tab.my_party");
                case MEMBERS -> Component.translatable("partyhud.tab.members");
                case INVITE -> Component.translatable("partyhud.tab.invite");
                case SETTINGS -> Component.translatable("partyhud.tab.settings");
            };
            gfx.renderTooltip(font, tooltip, mouseX, mouseY);
        }
    }

    private void renderTabs(GuiGraphics gfx, int mouseX, int mouseY) {
        // Tab order and symbols share an index and must match the order used in mouseClicked.
        Tab[] tabs = new Tab[]{Tab.MY_PARTY, Tab.MEMBERS, Tab.INVITE, Tab.SETTINGS};
        Component[] visibleSymbols = new Component[]{
                Component.literal("P"),
                Component.literal("M"),
                Component.literal("W"),
                Component.literal("✎")
        };

        for (int i = 0; i < tabs.length; i++) {
            int x = leftPos() + TAB_X;
            int y = topPos() + TAB_Y + i * (TAB_SIZE + TAB_GAP);

            boolean selected = currentTab == tabs[i];
            // No tab counts as hovered while a modal blocks the screen, so the buttons neither
            // highlight nor show tooltips.
            boolean hovered = !hasBlockingOverlay()
                    && mouseX >= x && mouseX <= x + TAB_SIZE
                    && mouseY >= y && mouseY <= y + TAB_SIZE;

            if (hovered) {
                hoveredTab = tabs[i];
            }

            // Selected takes priority over hovered when choosing colours.
            int bg = selected ? 0xFF586779 : (hovered ? 0xFF4A4F57 : 0xFF2F3338);
            int borderLight = selected ? 0xFFD6E2F0 : (hovered ? 0xFFC8CDD4 : 0xFF9DA3AA);
            int borderDark = selected ? 0xFF2C3440 : 0xFF15181C;

            gfx.fill(x, y, x + TAB_SIZE, y + TAB_SIZE, bg);

            // Light top and left edges with dark right and bottom edges give each button a raised
            // look.
            gfx.fill(x, y, x + TAB_SIZE, y + 1, borderLight);
            gfx.fill(x, y, x + 1, y + TAB_SIZE, borderLight);
            gfx.fill(x + TAB_SIZE - 1, y, x + TAB_SIZE, y + TAB_SIZE, borderDark);
            gfx.fill(x, y + TAB_SIZE - 1, x + TAB_SIZE, y + TAB_SIZE, borderDark);

            // Centres the symbol horizontally; the vertical position is a fixed 4 px from the top
            // of the button.
            int tx = x + TAB_SIZE / 2 - this.font.width(visibleSymbols[i]) / 2;
            int ty = y + 4;

            gfx.drawString(this.font, visibleSymbols[i], tx, ty, 0xFFFFFF, false);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While a modal is open, clicks go to the My Party tab and then to the default handling;
        // the tab buttons are not hit-tested.
        if (myPartyTab.hasOpenModal()) {
            return myPartyTab.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
        }

        Tab[] tabs = new Tab[]{Tab.MY_PARTY, Tab.MEMBERS, Tab.INVITE, Tab.SETTINGS};

        for (int i = 0; i < tabs.length; i++) {
            int x = leftPos() + TAB_X;
            int y = topPos() + TAB_Y + i * (TAB_SIZE + TAB_GAP);

            // Uses the same geometry as renderTabs, so a click lands on the same button that is
            // drawn.
            if (mouseX >= x && mouseX <= x + TAB_SIZE && mouseY >= y && mouseY <= y + TAB_SIZE) {
                setCurrentTab(tabs[i]);
                return true;
            }
        }

        // A click outside the tab buttons goes to the current tab; if that tab does not consume
        // it, Screen passes it to the registered widgets.
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
            case MEMBERS -> membersTab.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
            case INVITE -> inviteTab.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
            case SETTINGS -> settingsTab.mouseClicked(mouseX, mouseY, button) || super.mouseClicked(mouseX, mouseY, button);
        };
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Release, drag, scroll, typing and key events go to the current tab even while a modal is
        // open. The tab's result is checked before the default handling.
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.mouseReleased(mouseX, mouseY, button) || super.mouseReleased(mouseX, mouseY, button);
            case MEMBERS -> membersTab.mouseReleased(mouseX, mouseY, button) || super.mouseReleased(mouseX, mouseY, button);
            case INVITE -> inviteTab.mouseReleased(mouseX, mouseY, button) || super.mouseReleased(mouseX, mouseY, button);
            case SETTINGS -> settingsTab.mouseReleased(mouseX, mouseY, button) || super.mouseReleased(mouseX, mouseY, button);
        };
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.mouseDragged(mouseX, mouseY, button, dragX, dragY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
            case MEMBERS -> membersTab.mouseDragged(mouseX, mouseY, button, dragX, dragY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
            case INVITE -> inviteTab.mouseDragged(mouseX, mouseY, button, dragX, dragY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
            case SETTINGS -> settingsTab.mouseDragged(mouseX, mouseY, button, dragX, dragY) || super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        };
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Tabs receive only the vertical scroll amount; the horizontal amount reaches only the
        // default handler.
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.mouseScrolled(mouseX, mouseY, scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            case MEMBERS -> membersTab.mouseScrolled(mouseX, mouseY, scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            case INVITE -> inviteTab.mouseScrolled(mouseX, mouseY, scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            case SETTINGS -> settingsTab.mouseScrolled(mouseX, mouseY, scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        };
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.charTyped(codePoint, modifiers) || super.charTyped(codePoint, modifiers);
            case MEMBERS -> membersTab.charTyped(codePoint, modifiers) || super.charTyped(codePoint, modifiers);
            case INVITE -> inviteTab.charTyped(codePoint, modifiers) || super.charTyped(codePoint, modifiers);
            case SETTINGS -> settingsTab.charTyped(codePoint, modifiers) || super.charTyped(codePoint, modifiers);
        };
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Keys the tab does not consume fall through to Screen.keyPressed, which handles keys such
        // as Escape.
        return switch (currentTab) {
            case MY_PARTY -> myPartyTab.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
            case MEMBERS -> membersTab.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
            case INVITE -> inviteTab.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
            case SETTINGS -> settingsTab.keyPressed(keyCode, scanCode, modifiers) || super.keyPressed(keyCode, scanCode, modifiers);
        };
    }
}
