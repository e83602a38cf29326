/*
 * Draws and handles input for a scrollable favorites box inside the parent players screen. The box
 * lists party members that are also in the client's favorites set, sorted by name without regard
 * to case, capped at eight, and shown five rows at a time. Each render rebuilds
 * visibleFavoriteEntries, and mouseClicked hit-tests against those rows, so clicks act on what was
 * last drawn. A right-click opens a context menu whose actions send server packets. The wheel, the
 * scrollbar drag and the rendering all share favoritesScrollOffset. A drag only moves the list
 * after mouseClicked grabs the track, and mouseReleased ends it.
 */
package talvevio.partyhud.client.screen;

import talvevio.partyhud.client.PartyHudClientState.PartyState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.network.packets.MarkFavoriteC2SPacket;
import talvevio.partyhud.network.packets.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Holds no party data of its own; the parent screen supplies the origin position, the font and the
 * online member ids on each call.
 */
class PartyTabMyPartyFavoritesPanel {

    private static final int FAVORITES_BOX_X = 10;
    private static final int FAVORITES_BOX_Y = 74;
    private static final int FAVORITES_BOX_W = 156;
    private static final int FAVORITES_BOX_H = 86;

    private static final int FAVORITES_TITLE_Y = 6;

    private static final int FAVORITES_HELP_GAP = 4;
    private static final int FAVORITES_HELP_PAD_X = 2;
    private static final int FAVORITES_HELP_H = 9;

    /**
     * Rows begin 16 pixels below the box top, and the list takes 5 rows of 14 pixels, or 70
     * pixels, which is exactly the scrollbar track height.
     */
    private static final int FAVORITE_ROW_X = 14;
    private static final int FAVORITE_ROW_Y = 90;
    private static final int FAVORITE_ROW_W = 146;
    private static final int FAVORITE_ROW_H = 14;

    /**
     * With at most 8 favorites and 5 visible rows, the scroll offset can never exceed 3.
     */
    private static final int FAVORITE_VISIBLE_ROWS = 5;
    private static final int FAVORITE_MAX_TOTAL = 8;

    /**
     * The track sits just right of the rows, which end at x 14 + 146 = 160.
     */
    private static final int FAVORITE_SCROLL_X = 162;
    private static final int FAVORITE_SCROLL_Y = 90;
    private static final int FAVORITE_SCROLL_W = 3;
    private static final int FAVORITE_SCROLL_H = 70;

    private static final int MENU_W = 122;
    private static final int MENU_OPTION_H = 14;

    private final PartyHudPlayersScreen parent;

    /**
     * Holds the rows built in the last render, in absolute screen coordinates; mouseClicked relies
     * on them.
     */
    private final List<FavoriteEntry> visibleFavoriteEntries = new ArrayList<>();

    private FavoriteContextMenu favoriteContextMenu = null;

    /**
     * Index of the first favorite shown, kept between 0 and total minus 5.
     */
    private int favoritesScrollOffset = 0;
    private boolean draggingFavoritesScroll = false;

    PartyTabMyPartyFavoritesPanel(PartyHudPlayersScreen parent) {
        this.parent = parent;
    }

    public void rebuild(PartyState state) {
        visibleFavoriteEntries.clear();

        // Clamps the offset after the list shrinks; for example, if 8 favorites drop to 6 with
        // offset 3, the maximum becomes 1 and the offset becomes 1.
        int maxScroll = getFavoritesMaxScroll(getAllFavoriteIdsInParty(state).size());

        favoritesScrollOffset = Mth.clamp(favoritesScrollOffset, 0, maxScroll);

        if (favoriteContextMenu != null) {
            boolean stillExists = false;

            // A null state or member list leaves stillExists false, so the menu closes.
            if (state != null && state.members() != null) {
                Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();

                for (UUID id : state.members()) {
                    if (favorites.contains(id) && id.equals(favoriteContextMenu.entry.uuid)) {
                        stillExists = true;
                        break;
                    }
                }
            }

            if (!stillExists) {
                favoriteContextMenu = null;
            }
        }
    }

    public void clearContextMenu() {
        this.favoriteContextMenu = null;
    }

    public boolean hasOpenContextMenu() {
        return favoriteContextMenu != null;
    }

    public void render(GuiGraphics gfx, int mouseX, int mouseY, PartyState state) {
        int left = parent.leftPos();
        int top = parent.topPos();

        int favX = left + FAVORITES_BOX_X;
        int favY = top + FAVORITES_BOX_Y;

        drawPanel(gfx, favX, favY, FAVORITES_BOX_W, FAVORITES_BOX_H);
        renderFavoritesTitleAndHelp(gfx, mouseX, mouseY, favX, favY);

        // Only the slice starting at favoritesScrollOffset is built, at most five entries.
        List<FavoriteEntry> favoriteEntries = getFavoriteEntriesInParty(state, left, top);

        if (favoriteEntries.isEmpty()) {
            visibleFavoriteEntries.clear();
            gfx.drawCenteredString(
                parent.getMinecraft().font,
                Component.translatable("partyhud.favorites.empty"),
                favX + (FAVORITES_BOX_W / 2),
                favY + 42,
                0x888888
            );
        } else {
            visibleFavoriteEntries.clear();
            visibleFavoriteEntries.addAll(favoriteEntries);

            for (FavoriteEntry entry : favoriteEntries) {
                // A row stays highlighted while its own context menu is open, even when the mouse
                // has moved away.
                boolean highlighted =
                    favoriteContextMenu != null
                        && favoriteContextMenu.entry != null
                        && favoriteContextMenu.entry.uuid.equals(entry.uuid);

                boolean hovered = inside(
                    mouseX,
                    mouseY,
                    entry.x,
                    entry.y,
                    entry.w,
                    entry.h
                );

                drawFavoriteRow(gfx, entry, highlighted || hovered);
            }

            // Draws nothing unless there are more than five favorites.
            renderFavoritesScrollbar(gfx, state);
        }

        // Drawn after the rows so the menu overlaps them.
        if (favoriteContextMenu != null) {
            renderFavoriteContextMenu(gfx, mouseX, mouseY);
        }
    }

    public boolean mouseClicked(double mouseX, double mouseY, int button, PartyState state) {
        // An open menu gets the first claim on any click.
        if (favoriteContextMenu != null) {
            int x = favoriteContextMenu.x;
            int y = favoriteContextMenu.y;
            int w = favoriteContextMenu.w;
            int h = favoriteContextMenu.options.size() * favoriteContextMenu.optionH;

            if (inside(mouseX, mouseY, x, y, w, h)) {
                if (button == 0) {
                    // Maps the click to an option; with y = 100, an option height of 14 and mouseY
                    // = 117, idx is 1, which is TELEPORT when present. Because inside() includes
                    // the bottom edge, a click exactly at y + h gives idx equal to the option
                    // count; the range check rejects it, and the click is swallowed at the later
                    // return without any action.
                    int idx = (int) ((mouseY - y) / favoriteContextMenu.optionH);

                    if (idx >= 0 && idx < favoriteContextMenu.options.size()) {
                        FavoriteAction action = favoriteContextMenu.options.get(idx);
                        UUID targetId = favoriteContextMenu.entry.uuid;

                        switch (action) {
                            case REMOVE_FAVORITE ->
                                PacketDistributor.sendToServer(
                                    new MarkFavoriteC2SPacket(targetId, false)
                                );

                            case TELEPORT -> {
                                // Uses the online flag captured when the menu opened, not a fresh
                                // lookup.
                                if (favoriteContextMenu.entry.online) {
                                    PacketDistributor.sendToServer(
                                        new TeleportToPartyMemberC2SPacket(targetId)
                                    );
                                }
                            }
                        }

                        favoriteContextMenu = null;
                        return true;
                    }
                }

                // Right or middle clicks inside the menu are consumed and leave it open.
                return true;
            }

            // A click outside the menu closes it. A left click stops here so it does not also hit
            // a row, while a right click falls through and can reopen the menu on another row.
            favoriteContextMenu = null;

            if (button == 0) {
                return true;
            }
        }

        if (state == null || state.members() == null || state.members().isEmpty()) {
            return false;
        }

        int left = parent.leftPos();
        int top = parent.topPos();

        int scrollX = left + FAVORITE_SCROLL_X;
        int scrollY = top + FAVORITE_SCROLL_Y;

        // The track only grabs the click when the list can scroll; the first mouse position is
        // applied immediately.
        if (inside(mouseX, mouseY, scrollX, scrollY, FAVORITE_SCROLL_W, FAVORITE_SCROLL_H)
            && getFavoritesMaxScroll(getAllFavoriteIdsInParty(state).size()) > 0) {
            draggingFavoritesScroll = true;
            setFavoritesScrollFromMouse(mouseY, state);

            favoriteContextMenu = null;
            return true;
        }

        for (FavoriteEntry entry : visibleFavoriteEntries) {
            if (!inside(mouseX, mouseY, entry.x, entry.y, entry.w, entry.h)) {
                continue;
            }

            if (button == 1) {
                // The menu is placed at the cursor's x and the row's bottom edge, then clamped
                // inside the screen.
                openFavoriteContextMenu(entry, (int) mouseX, entry.y + entry.h);
                return true;
            }

            if (button == 0) {
                favoriteContextMenu = null;
                return true;
            }
        }

        return false;
    }

    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Always returns false, so the release still reaches the parent's other handlers.
        draggingFavoritesScroll = false;
        return false;
    }

    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY, PartyState state) {
        // Keeps tracking the mouse even after it leaves the track; setFavoritesScrollFromMouse
        // clamps the result.
        if (draggingFavoritesScroll && state != null) {
            setFavoritesScrollFromMouse(mouseY, state);
            return true;
        }

        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double delta, PartyState state, boolean createModalOpen) {
        // The wheel first closes an open menu and consumes the event without scrolling.
        if (favoriteContextMenu != null) {
            favoriteContextMenu = null;
            return true;
        }

        // While the parent's create modal is open, the wheel is swallowed so the list beneath
        // stays still.
        if (createModalOpen) {
            return true;
        }

        if (state == null || state.members() == null || state.members().isEmpty()) {
            return false;
        }

        int areaX = parent.leftPos() + FAVORITES_BOX_X;
        // The wheel area starts 14 pixels below the box top, is 70 pixels tall, and spans the full
        // box width.
        int areaY = parent.topPos() + FAVORITES_BOX_Y + 14;
        int areaW = FAVORITES_BOX_W;
        int areaH = FAVORITE_SCROLL_H;

        if (!inside(mouseX, mouseY, areaX, areaY, areaW, areaH)) {
            return false;
        }

        int max = getFavoritesMaxScroll(getAllFavoriteIdsInParty(state).size());
        if (max <= 0) {
            return false;
        }

        // A negative delta, wheel down, moves one row further down the list; a positive delta
        // moves back up, and nothing moves past either end.
        if (delta < 0.0D && favoritesScrollOffset < max) {
            favoritesScrollOffset++;
            return true;
        }

        if (delta > 0.0D && favoritesScrollOffset > 0) {
            favoritesScrollOffset--;
            return true;
        }

        return false;
    }

    public boolean keyPressed(int keyCode) {
        // Only Escape is handled, and only while a menu is open.
        if (favoriteContextMenu != null && keyCode == GLFW.GLFW_KEY_ESCAPE) {
            favoriteContextMenu = null;
            return true;
        }

        return false;
    }

    private void openFavoriteContextMenu(FavoriteEntry entry, int mouseX, int anchorY) {
        favoriteContextMenu = new FavoriteContextMenu();
        favoriteContextMenu.entry = entry;
        favoriteContextMenu.x = mouseX;
        favoriteContextMenu.y = anchorY;

        // The option order sets the index mapping used in mouseClicked: Remove is always index 0,
        // and Teleport is index 1 only for online members.
        favoriteContextMenu.options.add(FavoriteAction.REMOVE_FAVORITE);

        if (entry.online) {
            favoriteContextMenu.options.add(FavoriteAction.TELEPORT);
        }

        int menuH = favoriteContextMenu.options.size() * favoriteContextMenu.optionH;
        // Keeps the menu 6 pixels inside the right and bottom edges of the background. If a bound
        // conflicts, Math.max lets the left margin of 6 and the top margin of 20 win.
        int maxX = parent.leftPos() + PartyHudPlayersScreen.BG_WIDTH - favoriteContextMenu.w - 6;
        int maxY = parent.topPos() + PartyHudPlayersScreen.BG_HEIGHT - menuH - 6;

        favoriteContextMenu.x = Math.max(parent.leftPos() + 6, Math.min(favoriteContextMenu.x, maxX));
        favoriteContextMenu.y = Math.max(parent.topPos() + 20, Math.min(favoriteContextMenu.y, maxY));
    }

    private void renderFavoriteContextMenu(GuiGraphics gfx, int mouseX, int mouseY) {
        int x = favoriteContextMenu.x;
        int y = favoriteContextMenu.y;
        int w = favoriteContextMenu.w;
        int h = favoriteContextMenu.options.size() * favoriteContextMenu.optionH;

        // A dark translucent fill, with light top and left edges and dark right and bottom edges
        // for a bevel.
        gfx.fill(x, y, x + w, y + h, 0xEE1E1E1E);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);

        for (int i = 0; i < favoriteContextMenu.options.size(); i++) {
            int oy = y + i * favoriteContextMenu.optionH;
            boolean hovered = inside(mouseX, mouseY, x, oy, w, favoriteContextMenu.optionH);

            if (hovered) {
                gfx.fill(x + 1, oy, x + w - 1, oy + favoriteContextMenu.optionH, 0x553A3A3A);
            }

            gfx.drawString(
                parent.getMinecraft().font,
                favoriteContextMenu.options.get(i).text(),
                x + 4,
                oy + 3,
                0xFFFFFF,
                false
            );
        }
    }

    /**
     * Recomputed on every call, including several times per frame, so favorite changes show up at
     * once. A member without a name entry sorts as "Player". Sorting happens before the limit, so
     * the eight kept are the first alphabetically.
     */
    private List<UUID> getAllFavoriteIdsInParty(PartyState state) {
        List<UUID> result = new ArrayList<>();

        if (state == null || state.members() == null || state.names() == null) {
            return result;
        }

        Set<UUID> favorites = PartyHudFavoritesClient.getFavorites();

        Map<UUID, String> names = state.names();

        state.members().stream()
            .filter(favorites::contains)
            .sorted(Comparator.comparing(id -> names.getOrDefault(id, "Player"), String.CASE_INSENSITIVE_ORDER))
            .limit(FAVORITE_MAX_TOTAL)
            .forEach(result::add);

        return result;
    }

    /**
     * For 8 favorites at offset 2, rows are made for indices 2 through 6, with y = top + 90 + (i -
     * 2) * 14.
     */
    private List<FavoriteEntry> getFavoriteEntriesInParty(PartyState state, int left, int top) {
        List<FavoriteEntry> result = new ArrayList<>();

        List<UUID> favoriteIds = getAllFavoriteIdsInParty(state);

        if (favoriteIds.isEmpty() || state == null || state.names() == null) {
            return result;
        }

        Map<UUID, String> names = state.names();
        Set<UUID> onlineIds = parent.getOnlinePartyMemberIds();

        int start = favoritesScrollOffset;
        int end = Math.min(favoriteIds.size(), start + FAVORITE_VISIBLE_ROWS);

        for (int i = start; i < end; i++) {
            UUID id = favoriteIds.get(i);

            FavoriteEntry entry = new FavoriteEntry();
            entry.uuid = id;
            // The display fallback is a translated string, separate from the "Player" key used for
            // sorting.
            entry.name = names.getOrDefault(id, Component.translatable("partyhud.player.unknown").getString());
            entry.online = onlineIds.contains(id);

            entry.x = left + FAVORITE_ROW_X;
            entry.y = top + FAVORITE_ROW_Y + ((i - start) * FAVORITE_ROW_H);
            entry.w = FAVORITE_ROW_W;
            entry.h = FAVORITE_ROW_H;

            result.add(entry);
        }

        return result;
    }

    /**
     * For example, 8 favorites give 3 and 4 favorites give 0.
     */
    private int getFavoritesMaxScroll(int totalFavorites) {
        return Math.max(0, totalFavorites - FAVORITE_VISIBLE_ROWS);
    }

    private void renderFavoritesScrollbar(GuiGraphics gfx, PartyState state) {
        int total = getAllFavoriteIdsInParty(state).size();

        if (total <= FAVORITE_VISIBLE_ROWS) {
            return;
        }

        int x = parent.leftPos() + FAVORITE_SCROLL_X;
        int y = parent.topPos() + FAVORITE_SCROLL_Y;

        gfx.fill(x, y, x + FAVORITE_SCROLL_W, y + FAVORITE_SCROLL_H, 0xFF1E1F22);

        int thumbH = getFavoritesThumbHeight(total);
        int thumbY = getFavoritesThumbY(total);

        gfx.fill(x, thumbY, x + FAVORITE_SCROLL_W, thumbY + thumbH, 0xFF7A8088);
    }

    /**
     * With 8 favorites, the ratio is 5/8, so 70 * 0.625 = 43.75, truncated to 43; the result is
     * clamped to at least 8 pixels.
     */
    private int getFavoritesThumbHeight(int total) {
        if (total <= FAVORITE_VISIBLE_ROWS) {
            return FAVORITE_SCROLL_H;
        }

        float ratio = (float) FAVORITE_VISIBLE_ROWS / total;
        return Mth.clamp((int) (FAVORITE_SCROLL_H * ratio), 8, FAVORITE_SCROLL_H);
    }

    /**
     * Places the thumb in proportion; at offset 2 of max 3 with 27 movable pixels, it sits
     * round(18) = 18 pixels below the track top.
     */
    private int getFavoritesThumbY(int total) {
        int max = getFavoritesMaxScroll(total);
        int topY = parent.topPos() + FAVORITE_SCROLL_Y;

        if (max <= 0) {
            return topY;
        }

        int thumbH = getFavoritesThumbHeight(total);
        int movable = FAVORITE_SCROLL_H - thumbH;

        return topY + Math.round((float) favoritesScrollOffset / max * movable);
    }

    /**
     * Centers the thumb on the cursor. With a thumb of 43 pixels and 27 movable, a mouse 40 pixels
     * below the track top gives relative 18.5, progress about 0.685, and offset round(2.06) = 2.
     */
    private void setFavoritesScrollFromMouse(double mouseY, PartyState state) {
        int total = getAllFavoriteIdsInParty(state).size();
        int max = getFavoritesMaxScroll(total);

        if (max <= 0) {
            favoritesScrollOffset = 0;
            return;
        }

        int trackTop = parent.topPos() + FAVORITE_SCROLL_Y;
        int thumbH = getFavoritesThumbHeight(total);
        int movable = FAVORITE_SCROLL_H - thumbH;

        // Guards the division by movable below.
        if (movable <= 0) {
            favoritesScrollOffset = 0;
            return;
        }

        double relative = mouseY - trackTop - (thumbH / 2.0D);
        double progress = Mth.clamp(relative / movable, 0.0D, 1.0D);

        favoritesScrollOffset = Mth.clamp((int) Math.round(progress * max), 0, max);
    }

    private void drawFavoriteRow(GuiGraphics gfx, FavoriteEntry entry, boolean highlighted) {
        int x = entry.x;
        int y = entry.y;
        int w = entry.w;
        int h = entry.h;

        int bg = highlighted ? 0xFF4A4F57 : 0xFF35383D;

        gfx.fill(x, y, x + w, y + h, bg);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);

        // Uses the cached skin head when SkinCache has one, and otherwise a grey 10 by 10 square.
        ResourceLocation skin = SkinCache.getSkin(entry.uuid);
        if (skin != null) {
            HudCommon.renderHead(gfx, skin, x + 2, y + 2, 10);
        } else {
            HudCommon.fillRect(gfx, x + 2, y + 2, 10, 10, 0xFF444444);
        }

        // Clipping counts characters, not pixel width, so wide glyphs can still run long.
        String baseName = clipName(entry.name, 12);
        String star = Component.translatable("partyhud.favorite.star").getString();

        // Offline favorites are drawn grey. The gold star follows the clipped name with a 4-pixel
        // gap.
        int nameColor = entry.online ? 0xFFFFFF : 0x888888;
        int starColor = 0xFFFFD54A;

        int textX = x + 16;
        int textY = y + 3;

        gfx.drawString(parent.getMinecraft().font, baseName, textX, textY, nameColor, false);
        gfx.drawString(
            parent.getMinecraft().font,
            star,
            textX + parent.getMinecraft().font.width(baseName) + 4,
            textY,
            starColor,
            false
        );
    }

    private void renderFavoritesTitleAndHelp(GuiGraphics gfx, int mouseX, int mouseY, int favX, int favY) {
        Font font = parent.getMinecraft().font;

        Component title = Component.translatable("partyhud.favorites.title");

        String helpText = "(?)";

        int titleWidth = font.width(title);
        int helpWidth = font.width(helpText);

        // Centers the title and the "(?)" marker together as one group in the box width.
        int totalWidth = titleWidth + FAVORITES_HELP_GAP + helpWidth;
        int startX = favX + ((FAVORITES_BOX_W - totalWidth) / 2);

        int titleY = favY + FAVORITES_TITLE_Y;
        int helpX = startX + titleWidth + FAVORITES_HELP_GAP;
        int helpY = favY + FAVORITES_TITLE_Y + 1;

        gfx.drawString(font, title, startX, titleY, 0xFFFFFF, false);

        // The hover area for the help marker adds 2 pixels on each side and is 9 pixels tall.
        boolean hovered = inside(
            mouseX,
            mouseY,
            helpX - FAVORITES_HELP_PAD_X,
            helpY,
            helpWidth + (FAVORITES_HELP_PAD_X * 2),
            FAVORITES_HELP_H
        );

        gfx.drawString(
            font,
            helpText,
            helpX,
            helpY,
            hovered ? 0xFFFFFF : 0xFFB8B8B8,
            false
        );

        if (hovered) {
            renderFavoritesTooltip(gfx, mouseX, mouseY);
        }
    }

    private int FAVORITES_HELP_Y_OFFSET() {
        return 7;
    }

    private void renderFavoritesTooltip(GuiGraphics gfx, int mouseX, int mouseY) {
        Font font = parent.getMinecraft().font;

        List<FormattedCharSequence> lines = new ArrayList<>();
        // Each line is wrapped to 180 pixels, and an empty component adds a blank line between the
        // first three lines and the last two.
        lines.addAll(font.split(Component.translatable("partyhud.favorites.tooltip.line1"), 180));
        lines.addAll(font.split(Component.translatable("partyhud.favorites.tooltip.line2"), 180));
        lines.addAll(font.split(Component.translatable("partyhud.favorites.tooltip.line3"), 180));
        lines.addAll(font.split(Component.empty(), 180));
        lines.addAll(font.split(Component.translatable("partyhud.favorites.tooltip.line4"), 180));
        lines.addAll(font.split(Component.translatable("partyhud.favorites.tooltip.line5"), 180));

        gfx.renderTooltip(font, lines, mouseX, mouseY);
    }

    private String clipName(String name, int maxChars) {
        if (name == null) {
            return "";
        }

        // A null name becomes an empty string, and longer names are cut to their first maxChars
        // characters.
        return name.length() > maxChars ? name.substring(0, maxChars) : name;
    }

    private void drawPanel(GuiGraphics gfx, int x, int y, int w, int h) {
        gfx.fill(x, y, x + w, y + h, 0xFF2B2D30);
        gfx.fill(x, y, x + w, y + 1, 0xFFB8B8B8);
        gfx.fill(x, y, x + 1, y + h, 0xFFB8B8B8);
        gfx.fill(x + w - 1, y, x + w, y + h, 0xFF101010);
        gfx.fill(x, y + h - 1, x + w, y + h, 0xFF101010);
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
        // The bounds are inclusive on every edge. Adjacent rows share a boundary pixel, and a
        // click there goes to whichever row comes first in the loop.
        return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
    }

    /**
     * A snapshot of one drawn row, with identity, name, online flag and absolute screen bounds,
     * taken at render time.
     */
    static class FavoriteEntry {
        UUID uuid;
        String name;
        boolean online;

        int x;
        int y;
        int w;
        int h;
    }

    /**
     * Each action carries the translation key used for its menu label.
     */
    private enum FavoriteAction {
        REMOVE_FAVORITE("partyhud.my_party.action.remove_favorite"),
        TELEPORT("partyhud.my_party.action.teleport");

        private final String langKey;

        FavoriteAction(String langKey) {
            this.langKey = langKey;
        }

        public Component text() {
            return Component.translatable(langKey);
        }
    }

    /**
     * State of the single open context menu: the target row snapshot, the clamped position, a
     * fixed width and option height, and the options in display order.
     */
    private static class FavoriteContextMenu {
        FavoriteEntry entry;

        int x;
        int y;
        int w = MENU_W;
        int optionH = MENU_OPTION_H;

        List<FavoriteAction> options = new ArrayList<>();
    }
}
