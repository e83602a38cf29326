/*
 * Shows the party's members as a scrollable list of rows with a right-click action menu. rebuild()
 * turns the client party state, the favorites set and the connection's player list into sorted Row
 * snapshots. tick() calls rebuild() every 20 ticks while this tab is current. render draws up to
 * eight rows from scrollOffset, then a scrollbar and an open menu on top. Mouse handlers share the
 * rows, scrollOffset, contextMenu and draggingScroll fields; clicks check the open menu first,
 * then rows, then the scrollbar track, and menu actions send favorite, teleport or kick packets to
 * the server.
 */
package talvevio.partyhud.client.screen;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.network.packets.KickFromPartyC2SPacket;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

public class PartyTabMembers {
    /**
     * ROW_X and ROW_Y are offsets from the parent's leftPos/topPos to the first row; each later
     * row sits ROW_H lower.
     */
    private static final int ROW_X = 8;

    private static final int ROW_Y = 34;

    private static final int ROW_W = 155;

    private static final int ROW_H = 14;

    /**
     * VISIBLE_ROWS * ROW_H = 8 * 14 = 112, the literal track height used by the scrollbar code, so
     * changing either side means changing the other.
     */
    private static final int VISIBLE_ROWS = 8;

    /**
     * Counts only ticks where this tab is current and is not reset when the tab is hidden.
     */
    private int refreshTicks = 0;

    private final PartyHudPlayersScreen parent;

    /**
     * Rebuilt from scratch by rebuild(); scrollOffset and the render and click loops index into
     * it.
     */
    private final List<Row> rows = new ArrayList<>();

    /**
     * Set by a click on the scrollbar track and cleared by any mouse release.
     */
    private boolean draggingScroll = false;

    /**
     * Index of the first visible row, kept within 0..getMaxScroll().
     */
    private int scrollOffset = 0;

    /**
     * Null while no menu is open. The menu keeps the Row object from when it was opened, so
     * rebuild() and the highlight code match it to current rows by uuid.
     */
    private ContextMenu contextMenu = null;

    /**
     * Per-member snapshot taken by rebuild(); its flags don't change until the next rebuild.
     */
    private static class Row {
        UUID uuid;
        String name;
        boolean online;
        boolean favorite;
        boolean self;
        boolean leader;
    }

    private enum ContextAction {
        ADD_FAVORITE("partyhud.members.action.add_favorite"),
        REMOVE_FAVORITE("partyhud.members.action.remove_favorite"),
        TELEPORT("partyhud.members.action.teleport"),
        KICK("partyhud.members.action.kick");

        private final String langKey;

        ContextAction(String langKey) {
            this.langKey = langKey;
        }

        public Component text() {
            return Component.translatable(langKey);
        }
    }

    /**
     * x and y are the top-left corner in screen coordinates; the height is always options.size() *
     * optionH, and both drawing and hit testing use that formula.
     */
    private static class ContextMenu {
        Row row;

        int x;

        int y;

        int w = 128;

        int optionH = 14;

        List<ContextAction> options = new ArrayList<>();
    }

    public PartyTabMembers(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    public void init(PartyHudPlayersScreen screen) {
        rebuild();
    }

    public void onOpened() {
        rebuild();
    }

    /**
     * Leaves rows empty and closes any menu when there is no local player or no party members, so
     * every later loop has nothing to draw or hit.
     */
    public void rebuild() {
        Minecraft mc = parent.getMinecraft();
        rows.clear();
        if (mc.player == null) {
            contextMenu = null;
            return;
        }
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        if (state == null || state.members() == null || state.members().isEmpty()) {
            contextMenu = null;
            return;
        }
        UUID selfId = mc.player.getUUID();
        UUID leaderId = state.leaderId();
        Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();
        ClientPacketListener connection = mc.getConnection();
        Map<UUID, String> stateNames = state.names();
        for (UUID id : state.members()) {
            // Null ids are skipped, so rows can be shorter than state.members().
            if (id == null) continue;
            Row row = new Row();
            row.uuid = id;
            row.self = id.equals(selfId);
            row.leader = id.equals(leaderId);
            row.favorite = favorites.contains(id);
            // A member counts as online when it is the local player or appears in the connection's
            // player info list.
            row.online = row.self || (connection != null && connection.getPlayerInfo(id) != null);
            // Names are tried in this order: the local player's own profile, a non-blank entry in
            // the party state's names map, the player info profile, and last the translated
            // unknown label.
            if (row.self) {
                row.name = mc.player.getGameProfile().getName();
            } else if (stateNames != null && stateNames.containsKey(id) && stateNames.get(id) != null && !stateNames.get(id).isBlank()) {
                row.name = stateNames.get(id);
            } else if (connection != null && connection.getPlayerInfo(id) != null) {
                row.name = connection.getPlayerInfo(id).getProfile().getName();
            } else {
                row.name = Component.translatable("partyhud.player.unknown").getString();
            }
            // Final guard, because the player info profile path can still give a null or blank
            // name.
            if (row.name == null || row.name.isBlank()) {
                row.name = Component.translatable("partyhud.player.unknown").getString();
            }
            rows.add(row);
        }
        // Self first, then the leader, then online members, then by name
        rows.sort(Comparator.comparingInt((Row r) -> r.self ? 0 : 1).thenComparingInt(r -> r.leader ? 0 : 1).thenComparingInt(r -> r.online ? 0 : 1).thenComparing(r -> r.name.toLowerCase()));
        // The row count may have shrunk since the last rebuild. For example, offset 4 with 12 rows
        // becomes 1 when the list drops to 9 rows, because the maximum is then 9 - 8 = 1.
        scrollOffset = Mth.clamp(scrollOffset, 0, getMaxScroll());
        if (contextMenu != null) {
            // Matches by uuid because the rows were just recreated as new objects. The menu closes
            // only if its member has left the list.
            boolean stillExists = rows.stream().anyMatch(r -> r.uuid.equals(contextMenu.row.uuid));
            if (!stillExists)
                contextMenu = null;
        }
    }

    public void tick() {
        if (parent.getCurrentTab() != PartyHudPlayersScreen.Tab.MEMBERS) return;
        refreshTicks++;
        // At the standard 20 ticks per second this refreshes about once a second.
        if (refreshTicks >= 20) {
            refreshTicks = 0;
            rebuild();
        }
    }

    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
        int left = parent.leftPos();
        int top = parent.topPos();
        int centerX = left + 88;
        gfx.drawCenteredString(parent.getMinecraft().font, Component.translatable("partyhud.members.title"), centerX, top + 8, 0xFFFFFF);
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // Reads the party state directly rather than rows, so the empty message can show before
        // the next rebuild clears the list.
        if (state == null || state.members() == null || state.members().isEmpty()) {
            gfx.drawCenteredString(parent.getMinecraft().font, Component.translatable("partyhud.members.none"), centerX, top + 76, 0xAAAAAA);
            return;
        }
        gfx.drawCenteredString(parent.getMinecraft().font, Component.translatable("partyhud.members.total", state.members().size()), centerX, top + 20, 0xD0D0D0);
        renderRows(gfx, mouseX, mouseY);
        renderScrollbar(gfx);
        // The menu is drawn after the rows and scrollbar so it covers them.
        if (contextMenu != null)
            renderContextMenu(gfx, mouseX, mouseY);
    }

    private void renderRows(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = parent.leftPos() + ROW_X;
        int y = parent.topPos() + ROW_Y;
        int start = scrollOffset;
        // For example, offset 3 with 10 rows draws indices 3 to 9, since end = min(10, 3 + 8) =
        // 10, and index 3 is drawn at the top slot.
        int end = Math.min(rows.size(), start + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            Row row = rows.get(i);
            int ry = y + (i - start) * ROW_H;
            boolean hovered = inside(mouseX, mouseY, x, ry, ROW_W, ROW_H);
            // Keeps the row whose menu is open highlighted even when the mouse is elsewhere.
            boolean selected = contextMenu != null && contextMenu.row != null && contextMenu.row.uuid.equals(row.uuid);
            drawRow(gfx, x, ry, row, hovered || selected);
        }
    }

    private void drawRow(GuiGraphics gfx, int x, int y, Row row, boolean highlighted) {
        int bg;
        if (row.online) {
            bg = highlighted ? 0xFF3E6E47 : 0xFF2F5D36;
        } else {
            bg = highlighted ? 0xFF36393F : 0xFF2B2D30;
        }
        gfx.fill(x, y, x + ROW_W, y + ROW_H, bg);
        // Light top and left edges and dark bottom and right edges give a raised look.
        gfx.fill(x, y, x + ROW_W, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + ROW_H, 0xFFB8B8B8);
        gfx.fill(x + ROW_W - 1, y, x + ROW_W, y + ROW_H, 0xFF101010);
        gfx.fill(x, y + ROW_H - 1, x + ROW_W, y + ROW_H, 0xFF101010);
        // Draws a 10 px head when the skin cache has a texture, otherwise a grey square of the
        // same size.
        ResourceLocation skin = SkinCache.getSkin(row.uuid);
        if (skin != null) {
            HudCommon.renderHead(gfx, skin, x + 2, y + 2, 10);
        } else {
            HudCommon.fillRect(gfx, x + 2, y + 2, 10, 10, 0xFF444444);
        }
        Font font = parent.getMinecraft().font;
        int textColor = row.online ? 0xFFFFFF : 0x888888;
        int nameX = x + 16;
        int textY = y + 3;
        String favoriteStr = row.favorite ? Component.translatable("partyhud.favorite.star").getString() : "";
        int favoriteWidth = favoriteStr.isEmpty() ? 0 : font.width(favoriteStr);
        // Keeps 4 px at the right edge, plus the star's width and a 2 px gap for favorites.
        // Without a star, the name area is 155 - 4 - 16 = 135 px wide.
        int reservedRight = 4;
        if (row.favorite)
            reservedRight += favoriteWidth + 2;
        int maxNameAreaEnd = x + ROW_W - reservedRight;
        int maxNameWidth = Math.max(12, maxNameAreaEnd - nameX);
        String displayName = row.name;
        // Cuts the name to fit the width left after the "..." suffix, so the result still fits
        // maxNameWidth.
        if (font.width(displayName) > maxNameWidth)
            displayName = font.plainSubstrByWidth(displayName, Math.max(0, maxNameWidth - font.width("...")))
                    + "...";
        gfx.drawString(font, displayName, nameX, textY, textColor, false);
        // The leader and offline tags follow the name in that order. Each is clipped to the space
        // left before maxNameAreaEnd and skipped when 4 px or less remain.
        int currentX = nameX + font.width(displayName) + 4;
        if (row.leader) {
            String roleStr = Component.translatable("partyhud.role.leader").getString();
            int roleMaxWidth = Math.max(0, maxNameAreaEnd - currentX);
            if (!roleStr.isBlank() && roleMaxWidth > 4) {
                String shownRole = roleStr;
                if (font.width(shownRole) > roleMaxWidth)
                    shownRole = font.plainSubstrByWidth(shownRole, roleMaxWidth, false);
                gfx.drawString(font, shownRole, currentX, textY, 0xFFFFD54A, false);
                currentX += font.width(shownRole) + 2;
            }
        }
        if (!row.online) {
            String offlineStr = Component.translatable("partyhud.members.status.offline").getString();
            int offlineMaxWidth = Math.max(0, maxNameAreaEnd - currentX);
            if (!offlineStr.isBlank() && offlineMaxWidth > 4) {
                String shownOffline = offlineStr;
                if (font.width(shownOffline) > offlineMaxWidth)
                    shownOffline = font.plainSubstrByWidth(shownOffline, offlineMaxWidth, false);
                gfx.drawString(font, shownOffline, currentX, textY, 0xFFAAAAAA, false);
            }
        }
        if (row.favorite) {
            // Right-aligned 4 px from the row edge, inside the space reserved above.
            int favoriteX = x + ROW_W - 4 - favoriteWidth;
            gfx.drawString(font, favoriteStr, favoriteX, textY, 0xFFFFD54A, false);
        }
    }

    private void renderScrollbar(GuiGraphics gfx) {
        // With 8 rows or fewer, everything fits and no scrollbar is drawn.
        if (rows.size() <= VISIBLE_ROWS)
            return;
        // The track starts at 165, just right of the rows, which end at ROW_X + ROW_W = 163. It is
        // 5 px wide and 112 px tall, matching the hit test in mouseClicked.
        int x = parent.leftPos() + 165;
        int y = parent.topPos() + ROW_Y;
        int h = 112;
        gfx.fill(x, y, x + 5, y + h, 0xFF1E1F22);
        gfx.fill(x, y, x + 5, y + 1, 0xFF9B9B9B);
        gfx.fill(x, y, x + 1, y + h, 0xFF9B9B9B);
        gfx.fill(x + 4, y, x + 5, y + h, 0xFF0C0C0C);
        gfx.fill(x, y + h - 1, x + 5, y + h, 0xFF0C0C0C);
        int thumbH = getThumbHeight();
        int thumbY = getThumbY();
        // The thumb is inset 1 px so the track's border stays visible.
        gfx.fill(x + 1, thumbY, x + 4, thumbY + thumbH, 0xFF68707A);
    }

    private void renderContextMenu(GuiGraphics gfx, int mouseX, int mouseY) {
        if (contextMenu == null)
            return;
        int x = contextMenu.x;
        int y = contextMenu.y;
        int w = contextMenu.w;
        int h = contextMenu.options.size() * contextMenu.optionH;
        gfx.fill(x, y, x + w, y + h, 0xEE1E1E1E);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
        for (int i = 0; i < contextMenu.options.size(); i++) {
            int oy = y + i * contextMenu.optionH;
            boolean hovered = inside(mouseX, mouseY, x, oy, w, contextMenu.optionH);
            if (hovered)
                gfx.fill(x + 1, oy, x + w - 1, oy + contextMenu.optionH, 0x553A3A3A);
            gfx.drawString(parent.getMinecraft().font, contextMenu.options.get(i).text(), x + 4, oy + 3, 0xFFFFFF, false);
        }
    }

    /**
     * An open menu takes the click first. A hit on an option runs its action. Any other left or
     * right click closes the menu and is consumed, so it never reaches the row underneath.
     */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (contextMenu != null) {
            int x = contextMenu.x;
            int y = contextMenu.y;
            int w = contextMenu.w;
            int h = contextMenu.options.size() * contextMenu.optionH;
            if (inside(mouseX, mouseY, x, y, w, h)) {
                // For example, a click 30 px below the menu top gives 30 / 14 = 2, the third
                // option. A click on the inclusive bottom edge gives idx == size, which the bounds
                // check rejects.
                int idx = (int) ((mouseY - y) / contextMenu.optionH);
                if (idx >= 0 && idx < contextMenu.options.size()) {
                    ContextAction action = contextMenu.options.get(idx);
                    Row row = contextMenu.row;
                    switch (action) {
                        case ADD_FAVORITE -> PacketDistributor.sendToServer(new MarkFavoriteC2SPacket(row.uuid, true));
                        case REMOVE_FAVORITE -> PacketDistributor.sendToServer(new MarkFavoriteC2SPacket(row.uuid, false));
                        case TELEPORT -> {
                            // Teleport is sent only if the member was online when the row snapshot
                            // was taken.
                            if (row.online)
                                PacketDistributor.sendToServer(new TeleportToPartyMemberC2SPacket(row.uuid));
                        }
                        case KICK -> PacketDistributor.sendToServer(new KickFromPartyC2SPacket(row.uuid));
                    }
                    contextMenu = null;
                    return true;
                }
            }
            // Other buttons fall through to the row and scrollbar checks with the menu still open.
            if (button == 0 || button == 1) {
                contextMenu = null;
                return true;
            }
        }
        int left = parent.leftPos() + ROW_X;
        int top = parent.topPos() + ROW_Y;
        int start = scrollOffset;
        int end = Math.min(rows.size(), start + VISIBLE_ROWS);
        for (int i = start; i < end; i++) {
            int ry = top + (i - start) * ROW_H;
            if (inside(mouseX, mouseY, left, ry, ROW_W, ROW_H)) {
                Row row = rows.get(i);
                // A right click opens the menu just below the clicked row, at the cursor's x. On
                // the local player's own row it is consumed without opening a menu.
                if (button == 1) {
                    if (!row.self)
                        openContextMenu(row, (int) mouseX, ry + ROW_H);
                    return true;
                }
                if (button == 0) {
                    contextMenu = null;
                    return true;
                }
            }
        }
        int scrollX = parent.leftPos() + 165;
        int scrollY = parent.topPos() + ROW_Y;
        int scrollH = 112;
        // A click on the track jumps the thumb to the cursor and starts a drag that mouseDragged
        // continues.
        if (inside(mouseX, mouseY, scrollX, scrollY, 5, scrollH) && rows.size() > VISIBLE_ROWS) {
            contextMenu = null;
            draggingScroll = true;
            setScrollFromMouse(mouseY);
            return true;
        }
        // A click that hits nothing closes the menu but returns false, so the parent screen can
        // still handle it.
        if (button == 0 || button == 1)
            contextMenu = null;
        return false;
    }

    private void openContextMenu(Row row, int mouseX, int mouseY) {
        Minecraft mc = parent.getMinecraft();
        if (mc.player == null)
            return;
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        // True when the local player is the party leader; only then can Kick appear.
        boolean isLeader = state != null && mc.player.getUUID().equals(state.leaderId());
        contextMenu = new ContextMenu();
        contextMenu.row = row;
        contextMenu.x = mouseX;
        contextMenu.y = mouseY;
        // The favorite toggle always comes first. Teleport is added only for online members, and
        // Kick only when the viewer leads and the target is not the leader.
        contextMenu.options.add(row.favorite ? ContextAction.REMOVE_FAVORITE : ContextAction.ADD_FAVORITE);
        if (row.online)
            contextMenu.options.add(ContextAction.TELEPORT);
        if (isLeader && !row.leader)
            contextMenu.options.add(ContextAction.KICK);
        if (contextMenu.options.isEmpty()) {
            contextMenu = null;
            return;
        }
        // Clamps the menu inside the parent background with a 6 px margin on the sides and bottom
        // and 20 px at the top, using its final option count for the height.
        int maxX = parent.leftPos() + PartyHudPlayersScreen.BG_WIDTH - contextMenu.w - 6;
        int maxY = parent.topPos() + PartyHudPlayersScreen.BG_HEIGHT - contextMenu.options.size() * contextMenu.optionH - 6;
        contextMenu.x = Mth.clamp(contextMenu.x, parent.leftPos() + 6, maxX);
        contextMenu.y = Mth.clamp(contextMenu.y, parent.topPos() + 20, maxY);
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Any release ends a scrollbar drag. It returns false so the release stays available to
        // other handlers.
        draggingScroll = false;
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingScroll) {
            setScrollFromMouse(mouseY);
            return true;
        }
        return false;
    }

    /**
     * Moves one row per wheel event whatever the delta size; a negative delta scrolls down. The
     * menu closes even when already at a limit.
     */
    public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
        int max = getMaxScroll();
        if (max <= 0)
            return false;
        contextMenu = null;
        if (delta < 0.0D && scrollOffset < max) {
            scrollOffset++;
            return true;
        }
        if (delta > 0.0D && scrollOffset > 0) {
            scrollOffset--;
            return true;
        }
        return false;
    }

    public boolean charTyped(char codePoint, int modifiers) { return false; }

    public boolean keyPressed(int keyCode, int scanCode, int modifiers) { return false; }

    /**
     * For example, 12 rows give a maximum offset of 4.
     */
    private int getMaxScroll() { return Math.max(0, rows.size() - VISIBLE_ROWS); }

    private int getThumbHeight() {
        if (rows.size() <= VISIBLE_ROWS)
            return 112;
        // The thumb height follows the visible fraction. With 16 rows it is 112 * 0.5 = 56 px;
        // with 100 rows it would be 8 px, so it is clamped up to 12.
        float ratio = (float) VISIBLE_ROWS / rows.size();
        return Mth.clamp((int) (112.0F * ratio), 12, 112);
    }

    private int getThumbY() {
        int max = getMaxScroll();
        int y = parent.topPos() + ROW_Y;
        if (max <= 0)
            return y;
        int thumbH = getThumbHeight();
        int movable = 112 - thumbH;
        // For example, 16 rows give max 8, a 56 px thumb and 56 px of travel, so offset 4 puts the
        // thumb 28 px below the track top.
        return y + Math.round((float) scrollOffset / max * movable);
    }

    private void setScrollFromMouse(double mouseY) {
        int max = getMaxScroll();
        if (max <= 0) {
            scrollOffset = 0;
            return;
        }
        int trackTop = parent.topPos() + ROW_Y;
        int thumbH = getThumbHeight();
        int movable = 112 - thumbH;
        if (movable <= 0) {
            scrollOffset = 0;
            return;
        }
        // Subtracts half the thumb height so the thumb centers on the cursor. For example, with a
        // 56 px thumb, 56 px of travel and max 8, a cursor 40 px below the track top gives 12 / 56
        // ≈ 0.21, which rounds to offset 2.
        double relative = mouseY - trackTop - thumbH / 2.0D;
        double progress = Mth.clamp(relative / movable, 0.0D, 1.0D);
        scrollOffset = Mth.clamp((int) Math.round(progress * max), 0, max);
    }

    /**
     * Bounds are inclusive on every edge, so a row's bottom line is the next row's top line. The
     * row loops stop at the first match, so that line counts for the upper row.
     */
    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }
}
