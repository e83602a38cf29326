/*
 * Builds, draws and hit-tests the right-click context menus of PartyHudPlayersScreen. The open
 * functions put together a list of MenuItems, each with a label key, icon, colour, action and
 * active flag, and store it on the screen as a ContextMenu. renderContextMenu draws a menu, and
 * handleMouseClick resolves a click against the menu the screen holds. Item actions send C2S
 * packets, or a command in the case of leaving, and the menu closes after an active item runs.
 * Drawing and hit-testing use the same 22-pixel rows, starting 4 pixels below the menu top.
 */
package talvevio.partyhud.client;

import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.CommonConfig;
import talvevio.partyhud.network.DelegateLeaderC2SPacket;
import talvevio.partyhud.network.InviteToPartyC2SPacket;
import talvevio.partyhud.network.KickFromPartyC2SPacket;
import talvevio.partyhud.network.MarkFavoriteC2SPacket;
import talvevio.partyhud.network.TeleportToPartyMemberC2SPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class PartyHudPlayersScreenMenu {

    private static final int MENU_WIDTH = 140;
    private static final int MENU_ITEM_HEIGHT = 22;

    /**
     * Colours are ARGB: the panel alpha F0 leaves it slightly see-through, and COLOR_HOVER is a
     * faint white overlay.
     */
    private static final int COLOR_PANEL = 0xF01E1E2E;
    private static final int COLOR_ACCENT = 0xFF00D4AA;
    private static final int COLOR_ACCENT_GOLD = 0xFFFFD700;
    private static final int COLOR_ACCENT_RED = 0xFFFF4757;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TEXT_DIM = 0xFFAAAAAA;
    private static final int COLOR_TEXT_MUTED = 0xFF666666;
    private static final int COLOR_HOVER = 0x30FFFFFF;

    public static class ContextMenu {
        public UUID targetUuid;
        public String targetName;
        public int x, y;
        public List<MenuItem> items;
        public int width, height;

        public ContextMenu(UUID uuid, String name, int x, int y, List<MenuItem> items) {
            this.targetUuid = uuid;
            this.targetName = name;
            this.x = x;
            this.y = y;
            this.items = items;
            this.width = MENU_WIDTH;
            // The height covers every row plus 4 pixels of padding at the top and bottom; three
            // items give 3 * 22 + 8 = 74.
            this.height = items.size() * MENU_ITEM_HEIGHT + 8;
        }
    }

    public static class MenuItem {
        String langKey, icon;
        int color;
        Runnable action;
        boolean active;

        public MenuItem(String langKey, String icon, int color, Runnable action, boolean active) {
            this.langKey = langKey;
            this.icon = icon;
            this.color = color;
            this.action = action;
            this.active = active;
        }
    }

    public static boolean handleMouseClick(PartyHudPlayersScreen screen, double mx, double my, int button) {
        ContextMenu openMenu = screen.getOpenMenu();
        if (openMenu == null) return false;

        // A click outside the menu closes it and returns false, so the click is not consumed.
        if (mx < openMenu.x || mx > openMenu.x + openMenu.width
                || my < openMenu.y || my > openMenu.y + openMenu.height) {
            closeMenu(screen);
            return false;
        }

        // The row index comes from the offset below the 4-pixel top padding. floorDiv keeps a
        // click inside that padding negative: my = y + 2 gives relY -2 and index -1, where plain
        // division would give 0.
        int relY = (int) my - openMenu.y - 4;
        int idx = Math.floorDiv(relY, MENU_ITEM_HEIGHT);
        if (idx >= 0 && idx < openMenu.items.size()) {
            MenuItem clickedItem = openMenu.items.get(idx);
            if (clickedItem.active) {
                clickedItem.action.run();
                closeMenu(screen);
                return true;
            }
        }
        // A click inside the menu that lands on padding or on a disabled item is consumed but
        // leaves the menu open.
        return true;
    }

    public static void openOnlineMenu(PartyHudPlayersScreen screen, PartyHudPlayersScreen.PlayerRow row, int mx, int my) {
        Minecraft mc = Minecraft.getInstance();
        UUID myUuid = mc.player.getUUID();
        PartyHudClientState.PartyState currentParty = screen.getPartyState();

        int maxPartySize = ClientConfig.MAX_TRACKED_PLAYERS.get();
        int currentSize = (currentParty != null) ? currentParty.members().size() : 0;
        // A MAX_TRACKED_PLAYERS of 0 means there is no size limit; with a limit of 4 and 4
        // members, the invite is greyed out.
        boolean isTeamFull = (maxPartySize != 0) && (currentSize >= maxPartySize);

        boolean isMember = (currentParty != null && currentParty.members().contains(row.uuid));

        List<MenuItem> items = new ArrayList<>();

        Runnable inviteAction = () -> {
            PacketDistributor.sendToServer(new InviteToPartyC2SPacket(row.uuid));
        };

        // The invite item is always shown, but it is disabled for players already in the party and
        // when the party is full.
        boolean canInvite = !isMember && !isTeamFull;
        items.add(new MenuItem("partyhud.menu.invite", "➕", COLOR_ACCENT, inviteAction, canInvite));

        screen.setOpenMenu(new ContextMenu(row.uuid, row.name, mx, my, items));
    }

    public static void openPartyMenu(PartyHudPlayersScreen screen, PartyHudPlayersScreen.PlayerRow row, int mx, int my) {
        Minecraft mc = Minecraft.getInstance();
        boolean isLeader = screen.isLocalLeader();
        boolean isSelf = row.isSelf;
        boolean isCreative = mc.player.isCreative();
        boolean allowAllTp = !CommonConfig.TP_ONLY_OPS.get();

        // Favorite and HUD limit check
        boolean isFav = screen.getFavorites().contains(row.uuid);
        // Favourite items only appear when the HUD is limited to favourites.
        boolean hudOnlyMode = ClientConfig.HUD_SHOW_ONLY_FAVORITES.get(); // read from ClientConfig
        int maxVisible = ClientConfig.HUD_MAX_VISIBLE_MEMBERS.get(); // read from ClientConfig
        int favCount = screen.getFavorites().size();
        // Adding a favourite is allowed only while fewer than HUD_MAX_VISIBLE_MEMBERS are marked;
        // removing one is always allowed.
        boolean canAddFav = !isFav && favCount < maxVisible;

        List<MenuItem> items = new ArrayList<>();

        if (hudOnlyMode) {
            if (isFav) {
                items.add(new MenuItem("partyhud.menu.remove_from_hud", "❌", COLOR_ACCENT_RED,
                        () -> PacketDistributor.sendToServer(new MarkFavoriteC2SPacket(row.uuid, false)),
                        true));
            } else {
                items.add(new MenuItem("partyhud.menu.add_to_hud", "⭐", COLOR_ACCENT_GOLD,
                        () -> PacketDistributor.sendToServer(new MarkFavoriteC2SPacket(row.uuid, true)),
                        canAddFav));
            }
        }

        // Teleport needs an online target other than yourself, plus either the common config
        // allowing it for everyone or creative mode.
        boolean canTp = !isSelf && (allowAllTp || isCreative) && row.isOnline;
        items.add(new MenuItem("partyhud.menu.teleport", "⚡", COLOR_ACCENT,
                () -> PacketDistributor.sendToServer(new TeleportToPartyMemberC2SPacket(row.uuid)),
                canTp));

        if (isLeader && !isSelf) {
            items.add(new MenuItem("partyhud.menu.make_leader", "👑", COLOR_ACCENT_GOLD,
                    () -> PacketDistributor.sendToServer(new DelegateLeaderC2SPacket(row.uuid)),
                    true));
        }

        // Your own row offers Leave, sent as a command; on other rows only the leader gets Kick,
        // with Make leader listed above it.
        if (isSelf) {
            items.add(new MenuItem("partyhud.menu.leave", "🚪", COLOR_ACCENT_RED,
                    () -> mc.player.connection.sendUnsignedCommand("partyhud leave"),
                    true));
        } else if (isLeader) {
            items.add(new MenuItem("partyhud.menu.kick", "✕", COLOR_ACCENT_RED,
                    () -> PacketDistributor.sendToServer(new KickFromPartyC2SPacket(row.uuid)),
                    true));
        }

        screen.setOpenMenu(new ContextMenu(row.uuid, row.name, mx, my, items));
    }

    public static void renderContextMenu(GuiGraphics g, ContextMenu menu, Font font, int mouseX, int mouseY) {
        // A drop shadow offset 3 pixels right and down is drawn first, then the panel, then a
        // 2-pixel accent strip along the top edge.
        g.fill(menu.x + 3, menu.y + 3, menu.x + menu.width + 3, menu.y + menu.height + 3, 0x60000000);
        g.fill(menu.x, menu.y, menu.x + menu.width, menu.y + menu.height, COLOR_PANEL);
        g.fill(menu.x, menu.y, menu.x + menu.width, menu.y + 2, COLOR_ACCENT);

        int itemY = menu.y + 4;
        for (MenuItem item : menu.items) {
            // Hover uses the same rows as handleMouseClick, but only active items get the
            // highlight; disabled items are drawn in the muted colour.
            boolean hover = mouseX >= menu.x && mouseX <= menu.x + menu.width
                    && mouseY >= itemY && mouseY < itemY + MENU_ITEM_HEIGHT;
            if (hover && item.active) {
                g.fill(menu.x + 2, itemY, menu.x + menu.width - 2, itemY + MENU_ITEM_HEIGHT, COLOR_HOVER);
            }

            int textColor = item.active ? item.color : COLOR_TEXT_MUTED;
            String text = Component.translatable(item.langKey).getString();

            // The icon and the text share the row's colour; the text starts at x + 28 to leave
            // room for the icon.
            g.drawString(font, item.icon, menu.x + 10, itemY + 5, textColor, false);
            g.drawString(font, text, menu.x + 28, itemY + 5, textColor, false);
            itemY += MENU_ITEM_HEIGHT;
        }
    }

    public static void closeMenu(PartyHudPlayersScreen screen) {
        // Clearing the screen's menu reference is what closes the menu; nothing else is reset.
        screen.setOpenMenu(null);
    }
}
