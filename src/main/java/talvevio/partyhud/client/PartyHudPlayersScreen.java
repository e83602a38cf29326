/*
 * Builds a two-panel client screen that lists other known players on the left and the current
 * party on the right, with a search box, sidebar buttons and a right-click context menu. init
 * measures a layout from the GUI size, refreshes skins, rebuilds both row lists from the tab list,
 * the player registry, favorites and party state, and then recreates every widget. refresh reruns
 * that whole rebuild unless a menu is open. render draws panels and rows from the fields init
 * filled, and handlePanelClick and mouseScrolled repeat the same row geometry to map the cursor
 * back to a row. Scroll offsets and the filter text survive rebuilds, and tick triggers a rebuild
 * whenever the party member count changes.
 */
package talvevio.partyhud.client;

import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.network.PlayerEntry;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Every layout field is recomputed by calculateResponsiveLayout on each init, so code reading them
 * depends on init having run for the current screen size.
 */
@OnlyIn(Dist.CLIENT)
public class PartyHudPlayersScreen extends Screen {

    /**
     * Fractions of the GUI-scaled width or height. The sidebar, panel and row fractions are
     * bounded by the MIN_ and MAX_ pixel limits below, while header, footer and padding are not.
     */
    private static final float SIDEBAR_WIDTH_PCT = 0.08f;
    private static final float PANEL_WIDTH_PCT = 0.38f;
    private static final float HEADER_HEIGHT_PCT = 0.10f;
    private static final float FOOTER_HEIGHT_PCT = 0.12f;
    private static final float PADDING_PCT = 0.02f;
    private static final float ROW_HEIGHT_PCT = 0.08f;

    /**
     * Pixel bounds for the clamped fractions. AVATAR_SIZE is an upper bound that shrinks to
     * rowHeight - 8 on short rows, so a 28-pixel row gets a 20-pixel head.
     */
    private static final int MIN_SIDEBAR_WIDTH = 40;
    private static final int MAX_SIDEBAR_WIDTH = 80;
    private static final int MIN_PANEL_WIDTH = 200;
    private static final int MAX_PANEL_WIDTH = 400;
    private static final int MIN_ROW_HEIGHT = 28;
    private static final int MAX_ROW_HEIGHT = 40;
    private static final int AVATAR_SIZE = 24;
    private static final int SCROLLBAR_WIDTH = 6;

    /**
     * Colours are packed ARGB, so the leading byte is alpha: 0xE5 keeps the backdrop mostly
     * opaque, while 0x30 keeps the hover highlight faint.
     */
    private static final int COLOR_BG = 0xE5101015;
    private static final int COLOR_PANEL = 0xF01E1E2E;
    private static final int COLOR_PANEL_HEADER = 0xF0252535;
    private static final int COLOR_ACCENT = 0xFF00D4AA;
    private static final int COLOR_ACCENT_GOLD = 0xFFFFD700;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TEXT_DIM = 0xFFAAAAAA;
    private static final int COLOR_TEXT_MUTED = 0xFF666666;
    private static final int COLOR_HOVER = 0x30FFFFFF;
    private static final int COLOR_BORDER = 0x40FFFFFF;

    /**
     * Both lists are rebuilt from scratch by every init. onlineRows holds favorites first and then
     * the rest; partyRows follows the party's member order, with the local player prepended when
     * the member list omits it.
     */
    private final List<PlayerRow> onlineRows = new ArrayList<>();
    private final List<PlayerRow> partyRows = new ArrayList<>();

    /**
     * Layout values in GUI-scaled pixels, written only by calculateResponsiveLayout.
     */
    private int sidebarWidth;
    private int panelWidth;
    private int panelHeight;
    private int leftPanelX;
    private int rightPanelX;
    private int contentTop;
    private int contentHeight;
    private int headerHeight;
    private int footerHeight;
    private int padding;
    private int rowHeight;
    private int maxVisibleRows;
    private int titleY;
    /**
     * Index of the first visible row in each list, kept within 0..size - maxVisibleRows by
     * clampScrolls and mouseScrolled. init does not reset them, so a rebuild keeps the scroll
     * position.
     */
    private int onlineScroll = 0;
    private int partyScroll = 0;

    private EditBox searchBox;
    /**
     * Lowercased filter captured by buildData. The search responder compares against it to tell a
     * real change from a rebuild, and it seeds the new box after a rebuild.
     */
    private String currentFilter = "";
    private PartyHudPlayersScreenMenu.ContextMenu openMenu = null;
    /**
     * Time of the latest menu opening. Clicks within MENU_OPEN_DELAY_MS of it are swallowed, so a
     * click arriving right after opening cannot select a menu entry.
     */
    private long menuOpenTime = 0;
    private static final long MENU_OPEN_DELAY_MS = 200;
    /**
     * Starts at -1, which no member count can equal, so the first tick always triggers a refresh.
     */
    private int lastPartySize = -1;

    /**
     * Display model for one list line. y is the row's on-screen top and is overwritten with the
     * drawn position every frame. ping is -1 when the connection has no info for the player, and
     * it stays 0 for the local player, whose latency is never looked up.
     */
    public static class PlayerRow {
        public UUID uuid;
        public String name;
        public boolean isOnline;
        public boolean isFavorite;
        public boolean isSelf;
        public boolean isLeader;
        public int ping;
        public int y;
    }

    public PartyHudPlayersScreen() {
        super(Component.translatable("partyhud.screen.title"));
    }

    /**
     * Skipped while a context menu is open, since init asks the menu helper to close any menu and
     * rebuilds the rows.
     */
    public void refresh() {
        if (openMenu != null) return;
        init();
    }

    @Override
    protected void init() {
        // Old widgets and rows are dropped before being recreated, so calling init repeatedly
        // never duplicates buttons or rows.
        clearWidgets();
        onlineRows.clear();
        partyRows.clear();
        PartyHudPlayersScreenMenu.closeMenu(this);

        Minecraft mc = Minecraft.getInstance();
        // With no local player there is nothing to list, and the screen keeps its cleared state.
        if (mc.player == null) return;

        // Layout must come first: buildData places rows from contentTop and headerHeight and
        // clamps scrolls against maxVisibleRows, and the widget builders use the panel positions.
        calculateResponsiveLayout();

        SkinCache.updateAllSkins();
        // buildData runs before initSearch so it still reads the old search box, whose value is
        // the text that just triggered this rebuild; initSearch then replaces that box.
        buildData();
        initSidebar();
        initSearch();
    }

    /**
     * Fits the layout to the GUI size. At 480x270, the sidebar's 38.4 clamps to 40, the panel's
     * 182.4 to 200, header 27, footer 32, padding 9, and the row's 21.6 to 28. The required width
     * 476 fits, so the block is 467 wide and starts at x 6, the panels sit at x 55 and 264, and
     * 211 content pixels give max(3, (211 - 60) / 28) = 5 visible rows.
     */
    private void calculateResponsiveLayout() {
        int guiWidth = this.width;
        int guiHeight = this.height;

        sidebarWidth = (int) clamp(guiWidth * SIDEBAR_WIDTH_PCT, MIN_SIDEBAR_WIDTH, MAX_SIDEBAR_WIDTH);
        panelWidth = (int) clamp(guiWidth * PANEL_WIDTH_PCT, MIN_PANEL_WIDTH, MAX_PANEL_WIDTH);
        headerHeight = (int) (guiHeight * HEADER_HEIGHT_PCT);
        footerHeight = (int) (guiHeight * FOOTER_HEIGHT_PCT);
        padding = (int) (guiWidth * PADDING_PCT);
        rowHeight = (int) clamp(guiHeight * ROW_HEIGHT_PCT, MIN_ROW_HEIGHT, MAX_ROW_HEIGHT);

        // When sidebar, both panels and paddings overflow, all three shrink by one ratio, but the
        // sidebar never drops below MIN_SIDEBAR_WIDTH and padding never below 4. At width 400 the
        // total is 472, so the scale is 0.847: panels become 169, the sidebar stays 40 and padding
        // becomes 6.
        int minRequiredWidth = sidebarWidth + (panelWidth * 2) + (padding * 4);
        if (minRequiredWidth > guiWidth) {
            float scale = (float) guiWidth / minRequiredWidth;
            panelWidth = (int) (panelWidth * scale);
            sidebarWidth = Math.max(MIN_SIDEBAR_WIDTH, (int) (sidebarWidth * scale));
            padding = Math.max(4, (int) (padding * scale));
        }

        // Centres sidebar, both panels and three gaps horizontally; the sidebar sits at startX,
        // one padding left of the left panel.
        int totalContentWidth = sidebarWidth + (panelWidth * 2) + (padding * 3);
        int startX = (guiWidth - totalContentWidth) / 2;

        leftPanelX = startX + sidebarWidth + padding;
        rightPanelX = leftPanelX + panelWidth + padding;

        contentTop = headerHeight;
        contentHeight = guiHeight - headerHeight - footerHeight;
        panelHeight = contentHeight;
        // Centres the title in the header band, shifted up by 5 pixels.
        titleY = (headerHeight / 2) - 5;
        // 60 pixels of content height are set aside before dividing into rows, and at least three
        // rows are allowed even when they do not fit. Drawing and click handling also stop at the
        // panel's bottom edge.
        maxVisibleRows = Math.max(3, (contentHeight - 60) / rowHeight);
    }

    /**
     * Bounds value to [min, max]; if min exceeds max, the result is max.
     */
    private float clamp(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Other players come from the tab list first, then from the registry for anyone not yet
     * present, so the tab-list name wins for duplicates; the local player is removed from every
     * source. Party members are left out of the online list. That list is filtered by substring,
     * sorted case-insensitively, then split into favorites and others, each keeping the sorted
     * order.
     */
    private void buildData() {
        Minecraft mc = Minecraft.getInstance();
        UUID localId = mc.player.getUUID();
        ClientPacketListener conn = mc.getConnection();

        Map<UUID, PlayerEntry> allPlayers = new HashMap<>();
        if (conn != null) {
            for (PlayerInfo info : conn.getOnlinePlayers()) {
                UUID id = info.getProfile().getId();
                if (!id.equals(localId)) {
                    allPlayers.put(id, new PlayerEntry(id, info.getProfile().getName()));
                }
            }
        }

        PartyHudPlayerRegistry.getPlayers().stream()
                .filter(e -> !e.uuid().equals(localId))
                .forEach(e -> allPlayers.putIfAbsent(e.uuid(), e));

        // Copied before removing the local id, so the set returned by getFavorites is left as it
        // was.
        Set<UUID> favorites = new LinkedHashSet<>(PartyHudFavoritesClient.getFavorites());
        favorites.remove(localId);

        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // A null party state yields empty sets and a null leader, so every other player then lands
        // in the online list.
        Set<UUID> partyMemberIds = state != null ? new HashSet<>(state.members()) : new HashSet<>();
        partyMemberIds.remove(localId);
        UUID leaderId = state != null ? state.leaderId() : null;

        // With no search box yet, as on the first init, no filter applies.
        currentFilter = searchBox != null ? searchBox.getValue().toLowerCase(Locale.ROOT) : "";

        List<PlayerEntry> online = allPlayers.values().stream()
                .filter(p -> !partyMemberIds.contains(p.uuid()))
                .filter(p -> currentFilter.isEmpty() || p.name().toLowerCase(Locale.ROOT).contains(currentFilter))
                .sorted(Comparator.comparing(PlayerEntry::name, String.CASE_INSENSITIVE_ORDER))
                .collect(Collectors.toList());

        List<PlayerEntry> favList = online.stream().filter(p -> favorites.contains(p.uuid())).toList();
        List<PlayerEntry> normalList = online.stream().filter(p -> !favorites.contains(p.uuid())).toList();

        // These y values are provisional; renderPlayerList replaces each row's y with the position
        // it actually draws.
        int y = contentTop + headerHeight / 2;
        for (PlayerEntry p : favList) {
            PlayerRow row = createRow(p.uuid(), p.name(), conn, favorites, y);
            row.isFavorite = true;
            onlineRows.add(row);
            y += rowHeight;
        }
        for (PlayerEntry p : normalList) {
            PlayerRow row = createRow(p.uuid(), p.name(), conn, favorites, y);
            onlineRows.add(row);
            y += rowHeight;
        }

        List<UUID> partyMembers = state != null ? new ArrayList<>(state.members()) : new ArrayList<>();
        Map<UUID, String> partyNames = state != null ? state.names() : new HashMap<>();

        // The local player appears in the party panel only when a party state exists, and goes
        // first if the member list omits it.
        if (!partyMembers.contains(localId) && state != null) partyMembers.add(0, localId);

        y = contentTop + headerHeight / 2;
        for (UUID id : partyMembers) {
            boolean isSelf = id.equals(localId);
            // Name lookup order is the party's own name map, then the merged player map, then a
            // translated placeholder; the local player always uses its profile name.
            String name = isSelf ? mc.player.getGameProfile().getName() :
                    (partyNames.getOrDefault(id, allPlayers.containsKey(id)
                            ? allPlayers.get(id).name()
                            : Component.translatable("partyhud.player.unknown").getString()));

            PlayerRow row = new PlayerRow();
            row.uuid = id;
            row.name = name;
            row.y = y;
            row.isSelf = isSelf;
            // A party member counts as online when it is the local player or appears in the merged
            // tab-list and registry map.
            row.isOnline = isSelf || allPlayers.containsKey(id);
            row.isLeader = id.equals(leaderId);
            row.isFavorite = favorites.contains(id);

            // Latency is looked up only for other players, so the local row keeps ping 0.
            if (!isSelf && conn != null) {
                PlayerInfo info = conn.getPlayerInfo(id);
                row.ping = info != null ? info.getLatency() : -1;
            }

            partyRows.add(row);
            y += rowHeight;
        }

        // Rows may have shrunk since the last build, so saved offsets are pulled back into range;
        // for example, 8 rows with 5 visible cap the offset at 3.
        clampScrolls();
    }

    /**
     * Every row built here is marked online, and its ping is -1 when the tab list has no info for
     * the player.
     */
    private PlayerRow createRow(UUID id, String name, ClientPacketListener conn, Set<UUID> favorites, int y) {
        PlayerRow row = new PlayerRow();
        row.uuid = id;
        row.name = name;
        row.y = y;
        row.isFavorite = favorites.contains(id);
        row.isOnline = true;
        if (conn != null) {
            PlayerInfo info = conn.getPlayerInfo(id);
            row.ping = info != null ? info.getLatency() : -1;
        }
        return row;
    }

    private void clampScrolls() {
        int maxOnline = Math.max(0, onlineRows.size() - maxVisibleRows);
        int maxParty = Math.max(0, partyRows.size() - maxVisibleRows);
        onlineScroll = Math.min(Math.max(onlineScroll, 0), maxOnline);
        partyScroll = Math.min(Math.max(partyScroll, 0), maxParty);
    }

    /**
     * Stacks the two sidebar buttons in the column left of the left panel: edit near the top at
     * 30% of the header height, close just above the footer. Button size is 60% of the sidebar
     * width bounded to 24..32, so a 40-pixel sidebar gives 24.
     */
    private void initSidebar() {
        int sidebarX = leftPanelX - sidebarWidth - padding;
        int cx = sidebarX + sidebarWidth / 2;
        int btnSize = (int) clamp(sidebarWidth * 0.6f, 24, 32);

        addRenderableWidget(Button.builder(Component.literal("✎"), b -> minecraft.setScreen(new PartyHudEditScreen(this)))
                .bounds(cx - btnSize / 2, (int)(headerHeight * 0.3f), btnSize, btnSize)
                .tooltip(tooltip("partyhud.tooltip.edit_mode")).build());

        addRenderableWidget(Button.builder(Component.literal("✕"), b -> onClose())
                .bounds(cx - btnSize / 2, height - footerHeight - btnSize - 10, btnSize, btnSize)
                .tooltip(tooltip("partyhud.tooltip.close")).build());
    }

    /**
     * Places the search box under the left panel and one action button under the right panel, each
     * 85% of the panel width and centred in it.
     */
    private void initSearch() {
        int searchY = height - footerHeight / 2 - 12;
        int searchWidth = (int) (panelWidth * 0.85f);
        // A rebuild while typing hands the focus on to the new box, so typing goes on there.
        boolean wasFocused = searchBox != null && searchBox.isFocused();
        searchBox = new EditBox(font, leftPanelX + (panelWidth - searchWidth) / 2, searchY, searchWidth, 20, Component.translatable("partyhud.search.placeholder"));
        searchBox.setMaxLength(32);
        // The value is set before the responder is attached, so seeding the box does not fire a
        // refresh; the seeded text is the lowercased filter.
        searchBox.setValue(currentFilter);
        searchBox.setBordered(false);
        searchBox.setTextColor(COLOR_TEXT);
        searchBox.setResponder(s -> {
            // Rebuilds only when the lowercased text differs from the filter in use, and never
            // while a menu is open.
            if (!s.toLowerCase(Locale.ROOT).equals(currentFilter) && openMenu == null) {
                refresh();
            }
        });
        addRenderableWidget(searchBox);
        if (wasFocused) setFocused(searchBox);

        int actionWidth = (int) (panelWidth * 0.85f);
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // A party counts as present only with a state that has at least one member; this chooses
        // between the leave button and the create button.
        boolean hasParty = state != null && !state.members().isEmpty();

        if (hasParty) {
            addRenderableWidget(Button.builder(Component.translatable("partyhud.button.leave_party"), b -> {
                        if (minecraft.player != null) {
                            // The screen does not rebuild here; tick rebuilds once the party
                            // member count it reads changes.
                            minecraft.player.connection.sendUnsignedCommand("partyhud leave");
                        }
                    }).bounds(rightPanelX + (panelWidth - actionWidth) / 2, searchY, actionWidth, 20).build());
        } else {
            addRenderableWidget(Button.builder(Component.translatable("partyhud.button.create_party"), b -> minecraft.setScreen(new CreatePartyScreen(this)))
                    .bounds(rightPanelX + (panelWidth - actionWidth) / 2, searchY, actionWidth, 20).build());
        }
    }

    private Tooltip tooltip(String key) {
        return Tooltip.create(Component.translatable(key));
    }

    /**
     * Draws back to front: backdrop, title, panel frames, rows, then widgets, and last any context
     * menu on top.
     */
    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        g.fill(0, 0, width, height, COLOR_BG);

        g.drawCenteredString(font, title, width / 2, titleY, COLOR_ACCENT);

        renderPanel(g, leftPanelX, contentTop, panelWidth, panelHeight,
                Component.translatable("partyhud.label.online_players"), onlineRows.size());

        renderPanel(g, rightPanelX, contentTop, panelWidth, panelHeight,
                Component.translatable("partyhud.label.party"), partyRows.size());

        renderPlayerList(g, leftPanelX, panelWidth, panelHeight, onlineRows, onlineScroll, true);

        renderPlayerList(g, rightPanelX, panelWidth, panelHeight, partyRows, partyScroll, false);

        for (Renderable w : renderables) {
            w.render(g, mouseX, mouseY, pt);
        }

        if (openMenu != null) PartyHudPlayersScreenMenu.renderContextMenu(g, openMenu, font, mouseX, mouseY);
    }

    private void renderPanel(GuiGraphics g, int x, int y, int w, int h, Component title, int count) {
        int shadowOffset = Math.max(2, padding / 4);
        // The shadow is offset by max(2, padding / 4), and the panel fill then covers all of it
        // except a strip along the right and bottom edges.
        g.fill(x + shadowOffset, y + shadowOffset, x + w, y + h, 0x40000000);
        g.fill(x, y, x + w, y + h, COLOR_PANEL);
        // The panel header is at least 32 pixels tall: a 211-pixel panel gives 21, which is raised
        // to 32, and the title then sits (32 - 8) / 2 = 12 pixels down.
        int headerH = Math.max(32, (int)(h * HEADER_HEIGHT_PCT));
        g.fill(x, y, x + w, y + headerH, COLOR_PANEL_HEADER);
        g.fill(x, y, x + w, y + 2, COLOR_ACCENT);

        int titleYOffset = (headerH - 8) / 2;
        g.drawString(font, title, x + padding, y + titleYOffset, COLOR_TEXT, false);

        // The member count is right-aligned against the panel's inner edge by measuring its text
        // width.
        String cnt = "(" + count + ")";
        int cw = font.width(cnt);
        g.drawString(font, cnt, x + w - padding - cw, y + titleYOffset, COLOR_TEXT_DIM, false);

        g.fill(x + padding, y + headerH - 1, x + w - padding, y + headerH, COLOR_BORDER);
    }

    /**
     * Its geometry (header height, content top, row width, start y) is repeated in
     * handlePanelClick and mouseScrolled. Changes here must be mirrored there, or right-clicks
     * will resolve to the wrong row.
     */
    private void renderPlayerList(GuiGraphics g, int panelX, int panelW, int panelH,
                                  List<PlayerRow> rows, int scroll, boolean isOnlinePanel) {
        int headerH = Math.max(32, (int)(panelH * HEADER_HEIGHT_PCT));
        int contentY = contentTop + headerH;
        int contentH = panelH - headerH;
        int rowW = panelW - padding * 2 - SCROLLBAR_WIDTH;
        int startY = contentY + padding;

        // Clips everything drawn for rows to the content area, so a partly visible last row or a
        // long name cannot spill past the panel.
        g.enableScissor(panelX + padding, contentY, panelX + panelW - padding, contentY + contentH);

        // Draws at most maxVisibleRows rows from the scroll offset, and stops at the first row
        // whose bottom would pass the content bottom.
        for (int i = scroll; i < rows.size() && i < scroll + maxVisibleRows; i++) {
            PlayerRow row = rows.get(i);
            int y = startY + (i - scroll) * rowHeight;

            if (y + rowHeight > contentY + contentH) break;

            // Hover is tested against the live cursor through isMouseOverRow, not against render's
            // mouse arguments.
            boolean hovered = isMouseOverRow(panelX + padding, y, rowW, rowHeight);

            if (hovered) {
                g.fill(panelX + padding, y, panelX + padding + rowW, y + rowHeight - 2, COLOR_HOVER);
            } else if ((i - scroll) % 2 == 0) {
                g.fill(panelX + padding, y, panelX + padding + rowW, y + rowHeight - 2, 0x15FFFFFF);
            }

            if (!isOnlinePanel && row.isSelf) {
                g.fill(panelX + padding, y + 4, panelX + padding + 3, y + rowHeight - 6, COLOR_ACCENT);
            }

            int avatarSize = Math.min(AVATAR_SIZE, rowHeight - 8);
            renderAvatar(g, row.uuid, panelX + padding + 4, y + (rowHeight - avatarSize) / 2, avatarSize);

            // The name budget is row width minus the avatar, three paddings and 30 pixels, then 16
            // more per icon shown; plainSubstrByWidth cuts the name to fit.
            int nameMaxWidth = rowW - avatarSize - padding * 3 - 30;
            // In the party panel, the star appears only when the config limits the HUD to
            // favorites.
            boolean showHudStar = !isOnlinePanel && row.isFavorite && ClientConfig.HUD_SHOW_ONLY_FAVORITES.get();
            boolean showLeaderCrown = !isOnlinePanel && row.isLeader;
            boolean showOnlineFav = isOnlinePanel && row.isFavorite;
            boolean showOffline = !isOnlinePanel && !row.isOnline;

            if (showLeaderCrown) nameMaxWidth -= 16;
            if (showHudStar) nameMaxWidth -= 16;
            if (showOnlineFav) nameMaxWidth -= 16;
            if (showOffline) nameMaxWidth -= 16;

            String displayName = font.plainSubstrByWidth(row.name, nameMaxWidth);
            int nameColor;
            // Colour precedence is: favorite in the online panel, then self, then favorite in the
            // party panel, then online, and otherwise muted.
            if (isOnlinePanel && row.isFavorite) {
                nameColor = COLOR_ACCENT_GOLD;
            } else if (!isOnlinePanel && row.isSelf) {
                nameColor = COLOR_ACCENT;
            } else if (!isOnlinePanel && row.isFavorite) {
                nameColor = COLOR_ACCENT_GOLD;
            } else if (row.isOnline) {
                nameColor = COLOR_TEXT;
            } else {
                nameColor = COLOR_TEXT_MUTED;
            }

            g.drawString(font, displayName, panelX + padding + 8 + avatarSize,
                    y + (rowHeight - 8) / 2, nameColor, false);

            // Icons run right to left, starting 20 pixels inside the row's end and stepping 16
            // pixels left each; the offline marker is a grey bar drawn last, in the leftmost slot.
            int iconX = panelX + padding + rowW - 20;
            if (showLeaderCrown) { g.drawString(font, "👑", iconX, y + (rowHeight - 8) / 2, COLOR_ACCENT_GOLD, false); iconX -= 16; }
            if (showHudStar) { g.drawString(font, "⭐", iconX, y + (rowHeight - 8) / 2, COLOR_ACCENT_GOLD, false); iconX -= 16; }
            if (showOnlineFav) { g.drawString(font, "★", iconX, y + (rowHeight - 8) / 2, COLOR_ACCENT_GOLD, false); iconX -= 16; }
            if (showOffline) {
                int dotY = y + (rowHeight - 4) / 2;
                g.fill(iconX, dotY, iconX + 8, dotY + 4, 0xFF555555);
            }

            // Records where the row was actually drawn this frame.
            row.y = y;
        }

        g.disableScissor();

        // The scrollbar appears only when there are more rows than fit.
        if (rows.size() > maxVisibleRows) {
            int scrollbarX = panelX + panelW - SCROLLBAR_WIDTH - padding / 2;
            renderScrollbar(g, scrollbarX, contentY + padding, contentH - padding * 2, rows.size(), maxVisibleRows, scroll);
        }
    }

    /**
     * Draws a head from the skin cache, or a grey square with a question mark when no skin is
     * cached.
     */
    private void renderAvatar(GuiGraphics g, UUID uuid, int x, int y, int size) {
        ResourceLocation skin = SkinCache.getSkin(uuid);
        if (skin != null) {
            HudCommon.renderHead(g, skin, x, y, size);
        } else {
            g.fill(x, y, x + size, y + size, 0xFF444455);
            g.drawString(font, "?", x + size/2 - 3, y + size/2 - 4, COLOR_TEXT_DIM, false);
        }
    }

    /**
     * Thumb height follows the visible share, with a 20-pixel minimum, and its position scales
     * offset over the free track. With h 100, 10 rows and 5 visible, the thumb is 50 pixels;
     * offset 2 of a maximum 5 puts it 2 * 50 / 5 = 20 pixels down.
     */
    private void renderScrollbar(GuiGraphics g, int x, int y, int h, int total, int visible, int offset) {
        g.fill(x, y, x + SCROLLBAR_WIDTH, y + h, 0x20FFFFFF);
        int thumbH = Math.max(20, visible * h / total);
        int maxOff = total - visible;
        int thumbY = maxOff > 0 ? y + offset * (h - thumbH) / maxOff : y;
        g.fill(x, thumbY, x + SCROLLBAR_WIDTH, thumbY + thumbH, COLOR_ACCENT);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // While a menu is open, the menu helper gets each click first, and clicks within the open
        // delay are consumed outright.
        if (openMenu != null) {
            long timeSinceOpen = System.currentTimeMillis() - menuOpenTime;
            if (timeSinceOpen < MENU_OPEN_DELAY_MS) {
                return true;
            }

            boolean handled = PartyHudPlayersScreenMenu.handleMouseClick(this, mx, my, button);
            if (handled) {
                return true;
            }
        }

        // Right-clicks (button 1) never reach the widgets: they either open a row menu or return
        // false.
        if (button == 1) {
            return handlePanelClick(mx, my, button);
        }

        return super.mouseClicked(mx, my, button);
    }

    /**
     * Uses the same geometry as renderPlayerList to open the online or party menu for the row
     * under the cursor, and records menuOpenTime. Rows are matched through isMouseOverRow, so mx
     * and my only gate the vertical band and choose the panel.
     */
    private boolean handlePanelClick(double mx, double my, int button) {
        if (button != 1) return false;

        int headerH = Math.max(32, (int)(panelHeight * HEADER_HEIGHT_PCT));
        int contentY = contentTop + headerH;
        int contentH = panelHeight - headerH;
        int rowW = panelWidth - padding * 2 - SCROLLBAR_WIDTH;
        int startY = contentY + padding;

        if (my < contentY || my > contentY + contentH) return false;

        if (mx >= leftPanelX && mx < leftPanelX + panelWidth) {
            for (int i = onlineScroll; i < onlineRows.size() && i < onlineScroll + maxVisibleRows; i++) {
                PlayerRow row = onlineRows.get(i);
                int ry = startY + (i - onlineScroll) * rowHeight;

                if (ry + rowHeight > contentY + contentH) break;

                if (isMouseOverRow(leftPanelX + padding, ry, rowW, rowHeight)) {
                    PartyHudPlayersScreenMenu.openOnlineMenu(this, row, (int)mx, (int)my);
                    menuOpenTime = System.currentTimeMillis();
                    return true;
                }
            }
        }

        if (mx >= rightPanelX && mx < rightPanelX + panelWidth) {
            for (int i = partyScroll; i < partyRows.size() && i < partyScroll + maxVisibleRows; i++) {
                PlayerRow row = partyRows.get(i);
                int ry = startY + (i - partyScroll) * rowHeight;

                if (ry + rowHeight > contentY + contentH) break;

                if (isMouseOverRow(rightPanelX + padding, ry, rowW, rowHeight)) {
                    PartyHudPlayersScreenMenu.openPartyMenu(this, row, (int)mx, (int)my);
                    menuOpenTime = System.currentTimeMillis();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * With a menu open, wheel events over it are consumed, and events anywhere else close it
     * before scrolling. One notch moves one row, and scrolling up (sy > 0) lowers the offset.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (openMenu != null) {
            boolean overMenu = mx >= openMenu.x && mx <= openMenu.x + openMenu.width &&
                    my >= openMenu.y && my <= openMenu.y + openMenu.height;
            if (overMenu) {
                return true;
            }
            PartyHudPlayersScreenMenu.closeMenu(this);
        }

        int scrollAmount = sy > 0 ? 1 : -1;
        int headerH = Math.max(32, (int)(panelHeight * HEADER_HEIGHT_PCT));
        int contentY = contentTop + headerH;
        int contentH = panelHeight - headerH;

        // Outside the content band, the event goes to the superclass.
        if (my < contentY || my > contentY + contentH) return super.mouseScrolled(mx, my, sx, sy);

        if (mx >= leftPanelX && mx < leftPanelX + panelWidth) {
            int newScroll = onlineScroll - scrollAmount;
            int maxScroll = Math.max(0, onlineRows.size() - maxVisibleRows);
            // A step that would leave 0..maxScroll is not applied, and the event falls through to
            // the next panel check and then to the superclass.
            if (newScroll >= 0 && newScroll <= maxScroll) {
                onlineScroll = newScroll;
                return true;
            }
        }

        if (mx >= rightPanelX && mx < rightPanelX + panelWidth) {
            int newScroll = partyScroll - scrollAmount;
            int maxScroll = Math.max(0, partyRows.size() - maxVisibleRows);
            if (newScroll >= 0 && newScroll <= maxScroll) {
                partyScroll = newScroll;
                return true;
            }
        }

        return super.mouseScrolled(mx, my, sx, sy);
    }

    /**
     * Typed characters go to the search box before anything else.
     */
    @Override
    public boolean charTyped(char c, int mods) {
        if (searchBox != null && searchBox.charTyped(c, mods)) {
            return true;
        }
        return super.charTyped(c, mods);
    }

    @Override
    public boolean keyPressed(int key, int scan, int mods) {
        if (openMenu != null) {
            // With a menu open, Escape closes the menu instead of the screen.
            if (key == GLFW.GLFW_KEY_ESCAPE || key == 1) {
                PartyHudPlayersScreenMenu.closeMenu(this);
                return true;
            }
        }

        // After the menu check, keys go to the search box; only keys it does not consume reach
        // Screen's default handling, such as closing on Escape.
        if (searchBox != null && searchBox.keyPressed(key, scan, mods)) {
            return true;
        }
        return super.keyPressed(key, scan, mods);
    }

    /**
     * The game keeps running while this screen is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Polls party state each tick and rebuilds when the member count changes. While a menu is open
     * the count is not recorded, so a change made meanwhile is picked up on the first tick after
     * the menu closes. A change of members that keeps the same count does not trigger a rebuild.
     */
    @Override
    public void tick() {
        super.tick();
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        if (openMenu == null) {
            int currentSize = state != null ? state.members().size() : 0;
            if (currentSize != lastPartySize) {
                lastPartySize = currentSize;
                refresh();
            }
        }
    }

    /**
     * setOpenMenu restarts the click delay whenever a menu is set; passing null clears the menu
     * and leaves the timestamp unchanged.
     */
    public PartyHudPlayersScreenMenu.ContextMenu getOpenMenu() { return openMenu; }
    public void setOpenMenu(PartyHudPlayersScreenMenu.ContextMenu menu) {
        this.openMenu = menu;
        if (menu != null) {
            this.menuOpenTime = System.currentTimeMillis();
        }
    }
    /**
     * Pass-throughs to the shared client party and favorites state.
     */
    public PartyHudClientState.PartyState getPartyState() { return PartyHudClientState.getPartyState(); }
    public Set<UUID> getFavorites() { return PartyHudFavoritesClient.getFavorites(); }
    public boolean isLocalLeader() { return PartyHudClientState.isLocalLeader(); }

    // Converts the raw window cursor position into GUI-scaled coordinates.
    private boolean isMouseOverRow(int x, int y, int w, int h) {
        // For example, on a 1920-pixel-wide window with a 480-pixel scaled width, a raw x of 960
        // maps to 240.
        double mx = minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
        double my = minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
