/*
 * Runs the invite tab of the party screen. It lists online players other than the local one,
 * filters them through a search box, and draws them as scrollable rows with a scrollbar;
 * right-clicking a row opens a one-item menu that sends an InviteToPartyC2SPacket to the server.
 * rebuild refills allRows from the client's player list and derives filteredRows from searchText,
 * and rendering, clicks, wheel and drag all index filteredRows through scrollOffset. tick repeats
 * rebuild every 20 ticks while the INVITE tab is current. The context-menu fields are shared by
 * drawing and click handling, and most input closes the menu.
 */
package talvevio.partyhud.client.screen;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.hud.HudCommon;
import talvevio.partyhud.client.hud.SkinCache;
import talvevio.partyhud.network.PlayerEntry;
import talvevio.partyhud.network.packets.InviteToPartyC2SPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.neoforged.neoforge.network.PacketDistributor;

public class PartyTabInvite {

	// =========================================================
	// Assets / Constants
	// =========================================================
	private static final ResourceLocation ICONS_TEX = ResourceLocation.fromNamespaceAndPath(
			"minecraft",
			"textures/gui/icons.png"
	);

	/**
	 * Row offsets are relative to the parent's leftPos/topPos. Eight visible rows of 14 px give
	 * the list and the scrollbar track a height of 112 px.
	 */
	private static final int ROW_X = 8;
	private static final int ROW_Y = 38;
	private static final int ROW_W = 155;
	private static final int ROW_H = 14;
	private static final int VISIBLE_ROWS = 8;

	/**
	 * The same size is used to draw the menu and to hit-test its single invite entry.
	 */
	private static final int MENU_W = 74;
	private static final int MENU_H = 16;

	// =========================================================
	// State
	// =========================================================
	private int refreshTicks = 0;
	private final PartyHudPlayersScreen parent;
	/**
	 * allRows holds every listed player, sorted by name; filteredRows is the subset that matches
	 * the query, in the same order, and is the list that scrollOffset indexes.
	 */
	private final List<PlayerEntry> allRows = new ArrayList<>();
	private final List<PlayerEntry> filteredRows = new ArrayList<>();

	private EditBox searchBox;
	private String searchText = "";
	/**
	 * This is the index of the first visible filtered row. rebuild and the scroll methods keep it
	 * within 0..getMaxScroll.
	 */
	private int scrollOffset = 0;

	/**
	 * A press on the scrollbar track sets this, and any mouse release clears it; while it is set,
	 * drags move the list.
	 */
	private boolean draggingScroll = false;

	private boolean contextMenuOpen = false;
	private PlayerEntry contextMenuPlayer = null;
	/**
	 * The menu position is in absolute screen coordinates, clamped when the menu opens.
	 */
	private int contextMenuX = 0;
	private int contextMenuY = 0;

	public PartyTabInvite(PartyHudPlayersScreen parent) {
		this.parent = parent;
	}

	// =========================================================
	// Init / Lifecycle
	// =========================================================
	public void init(PartyHudPlayersScreen screen) {
		// Search box
		this.searchBox = new EditBox(
				parent.getMinecraft().font,
				parent.leftPos() + 51 + 3,
				parent.topPos() + 18 + 3,
				106,
				12,
				Component.translatable("partyhud.search.placeholder")
		);
		searchBox.setMaxLength(40);
		searchBox.setBordered(false);
		searchBox.setTextColor(0xFFFFFF);
		searchBox.setTextColorUneditable(0xAAAAAA);

		// Every edit resets scrolling and closes the menu before refiltering, because the row
		// indices shift.
		searchBox.setResponder(text -> {
			searchText = text == null ? "" : text;
			scrollOffset = 0;
			closeContextMenu();
			rebuild();
		});

		// Puts the query kept in searchText back into the new widget, so the filter survives
		// another init call.
		searchBox.setValue(searchText);
		parent.addScreenWidget(searchBox);

		// The box is only shown and editable while the INVITE tab is current.
		syncWidgetVisibility(parent.getCurrentTab() == PartyHudPlayersScreen.Tab.INVITE);
		rebuild();
	}

	/**
	 * Hiding also removes focus and closes the menu, so keys stop reaching a box that isn't shown.
	 */
	public void syncWidgetVisibility(boolean visible) {
		if (searchBox != null) {
			searchBox.setVisible(visible);
			searchBox.setEditable(visible);

			if (visible) {
				parent.setFocused(searchBox);
				searchBox.setFocused(true);
			} else {
				searchBox.setFocused(false);
				closeContextMenu();
			}
		}
	}

	public void onOpened() {
		rebuild();
		syncWidgetVisibility(true);
	}

	// =========================================================
	// Data
	// =========================================================
	public void rebuild() {
		// Both lists are cleared first, so with no player or connection the tab shows an empty
		// list.
		allRows.clear();
		filteredRows.clear();

		Minecraft mc = parent.getMinecraft();
		ClientPacketListener connection = mc.getConnection();
		if (mc.player == null || connection == null) {
			return;
		}

		UUID self = mc.player.getUUID();

		for (PlayerInfo info : connection.getOnlinePlayers()) {
			if (info == null || info.getProfile() == null) continue;

			UUID uuid = info.getProfile().getId();
			String name = info.getProfile().getName();

			// The local player and entries without an id or a non-blank name are left out.
			if (uuid == null || uuid.equals(self)) continue;
			if (name == null || name.isBlank()) continue;

			allRows.add(new PlayerEntry(uuid, name));
		}

		// Sorting ignores case, e.g. "alex", "Bob", "carl".
		allRows.sort(Comparator.comparing(PlayerEntry::name, String.CASE_INSENSITIVE_ORDER));

		// The query is lowercased with Locale.ROOT and trimmed, then matched as a substring, so "
		// bo" matches both "Bob" and "Jimbo"; an empty query keeps every row.
		String query = searchText == null ? "" : searchText.toLowerCase(Locale.ROOT).trim();
		for (PlayerEntry row : allRows) {
			String name = row.name() == null ? "" : row.name();
			if (!query.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(query)) continue;
			filteredRows.add(row);
		}

		// An open menu stays open while its player is still listed, so the tick refresh keeps it.
		if (contextMenuPlayer != null && !filteredRows.contains(contextMenuPlayer)) {
			closeContextMenu();
		}

		// Re-clamps the offset after the list shrinks: with an offset of 4, filtering down to 10
		// rows gives a max of 2, so the offset becomes 2.
		scrollOffset = Mth.clamp(scrollOffset, 0, getMaxScroll());
	}

	public void tick() {
		if (parent.getCurrentTab() != PartyHudPlayersScreen.Tab.INVITE) return;
		refreshTicks++;
		// At the normal 20 ticks per second, this refreshes the list about once a second.
		if (refreshTicks >= 20) {
			refreshTicks = 0;
			rebuild();
		}
	}

	// =========================================================
	// Render
	// =========================================================
	public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTicks) {
		int left = parent.leftPos();
		int top = parent.topPos();

		int centerX = left + 88;
		gfx.drawCenteredString(parent.getMinecraft().font, Component.translatable("partyhud.invite.title"), centerX, top + 8, 0xFFFFFF);

		// search box box
		int sx = left + 51;
		// This frame surrounds the borderless EditBox, which sits 3 px inside it at (51+3, 18+3).
		int sy = top + 18;
		int sw = 112;
		int sh = 14;

		// The light top/left edges and dark bottom/right edges give the same bevel used for rows
		// and the menu.
		gfx.fill(sx, sy, sx + sw, sy + sh, 0xFF24272B);
		gfx.fill(sx, sy, sx + sw, sy + 1, 0xFFB8B8B8);
		gfx.fill(sx, sy, sx + 1, sy + sh, 0xFFB8B8B8);
		gfx.fill(sx + sw - 1, sy, sx + sw, sy + sh, 0xFF101010);
		gfx.fill(sx, sy + sh - 1, sx + sw, sy + sh, 0xFF101010);

		// The placeholder is drawn by hand and only while the box is empty and unfocused.
		if (searchBox != null && searchBox.getValue().isEmpty() && !searchBox.isFocused()) {
			gfx.drawString(parent.getMinecraft().font, Component.translatable("partyhud.search.placeholder"), sx + 6, sy + 3, 0x7A7A7A, false);
		}

		// The menu is drawn last so it appears over the rows.
		renderRows(gfx, mouseX, mouseY);
		renderScrollbar(gfx);
		renderContextMenu(gfx, mouseX, mouseY);
	}

	private void renderRows(GuiGraphics gfx, int mouseX, int mouseY) {
		int x = parent.leftPos() + ROW_X;
		int y = parent.topPos() + ROW_Y;

		int start = scrollOffset;
		// end is exclusive and capped at the list size, so a short list draws fewer than eight
		// rows.
		int end = Math.min(filteredRows.size(), start + VISIBLE_ROWS);

		PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
		// The party member list is copied into a set once per frame, so each row lookup is cheap.
		Set<UUID> partyMembers = state != null && state.members() != null
				? Set.copyOf(state.members())
				: Set.of();

		for (int i = start; i < end; i++) {
			PlayerEntry row = filteredRows.get(i);
			int ry = y + (i - start) * ROW_H;

			boolean hovered = inside(mouseX, mouseY, x, ry, ROW_W, ROW_H);
			boolean menuTarget = contextMenuOpen
					&& contextMenuPlayer != null
					&& contextMenuPlayer.uuid().equals(row.uuid());
			boolean alreadyInMyParty = partyMembers.contains(row.uuid());

			// The menu target's highlight takes priority over hover.
			int bg = menuTarget ? 0xFF3A3D43 : hovered ? 0xFF33363B : 0xFF2B2D30;
			gfx.fill(x, ry, x + ROW_W, ry + ROW_H, bg);
			gfx.fill(x, ry, x + ROW_W, ry + 1, 0xFFB8B8B8);
			gfx.fill(x, ry, x + 1, ry + ROW_H, 0xFFB8B8B8);
			gfx.fill(x + ROW_W - 1, ry, x + ROW_W, ry + ROW_H, 0xFF101010);
			gfx.fill(x, ry + ROW_H - 1, x + ROW_W, ry + ROW_H, 0xFF101010);

			// A grey square stands in until SkinCache has a skin for this id.
			ResourceLocation skin = SkinCache.getSkin(row.uuid());
			if (skin != null) {
				HudCommon.renderHead(gfx, skin, x + 2, ry + 2, 10);
			} else {
				HudCommon.fillRect(gfx, x + 2, ry + 2, 10, 10, 0xFF444444);
			}

			// Grey text marks current party members; canInvite refuses them a menu.
			int textColor = alreadyInMyParty ? 0x888888 : 0xFFFFFF;
			gfx.drawString(parent.getMinecraft().font, row.name(), x + 16, ry + 3, textColor, false);
		}
	}

	private void renderScrollbar(GuiGraphics gfx) {
		// The scrollbar only appears when the rows don't all fit.
		if (filteredRows.size() <= VISIBLE_ROWS) return;

		// At x 165 the track sits just right of the rows, which end at 8 + 155 = 163.
		int x = parent.leftPos() + 165;
		int y = parent.topPos() + ROW_Y;
		int h = VISIBLE_ROWS * ROW_H;

		gfx.fill(x, y, x + 5, y + h, 0xFF1E1F22);
		gfx.fill(x, y, x + 5, y + 1, 0xFF9B9B9B);
		gfx.fill(x, y, x + 1, y + h, 0xFF9B9B9B);
		gfx.fill(x + 4, y, x + 5, y + h, 0xFF0C0C0C);
		gfx.fill(x, y + h - 1, x + 5, y + h, 0xFF0C0C0C);

		int thumbH = getThumbHeight();
		int thumbY = getThumbY();

		// The thumb is inset 1 px on each side inside the 5 px track.
		gfx.fill(x + 1, thumbY, x + 4, thumbY + thumbH, 0xFF68707A);
	}

	private void renderContextMenu(GuiGraphics gfx, int mouseX, int mouseY) {
		if (!contextMenuOpen || contextMenuPlayer == null) return;

		int x = contextMenuX;
		int y = contextMenuY;

		boolean hoverInvite = inside(mouseX, mouseY, x, y, MENU_W, MENU_H);

		gfx.fill(x, y, x + MENU_W, y + MENU_H, hoverInvite ? 0xFF3A3D43 : 0xFF2B2D30);
		gfx.fill(x, y, x + MENU_W, y + 1, 0xFFB8B8B8);
		gfx.fill(x, y, x + 1, y + MENU_H, 0xFFB8B8B8);
		gfx.fill(x + MENU_W - 1, y, x + MENU_W, y + MENU_H, 0xFF101010);
		gfx.fill(x, y + MENU_H - 1, x + MENU_W, y + MENU_H, 0xFF101010);

		gfx.drawString(parent.getMinecraft().font, Component.translatable("partyhud.invite.action"), x + 5, y + 4, 0xFFFFFF, false);
	}

	// =========================================================
	// Input
	// =========================================================
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// The search box gets the click first, and taking focus closes the menu.
		if (searchBox != null && searchBox.mouseClicked(mouseX, mouseY, button)) {
			parent.setFocused(searchBox);
			searchBox.setFocused(true);
			closeContextMenu();
			return true;
		}

		// After closing the menu, the click falls through, so a right-click on another row reopens
		// the menu there.
		if (contextMenuOpen) {
			if (inside(mouseX, mouseY, contextMenuX, contextMenuY, MENU_W, MENU_H)) {
				// Membership is checked again at click time, because party state can change while
				// the menu is open.
				if (button == 0 && contextMenuPlayer != null && canInvite(contextMenuPlayer)) {
					PacketDistributor.sendToServer(new InviteToPartyC2SPacket(contextMenuPlayer.uuid()));
					closeContextMenu();
					return true;
				}
				if (button == 0 || button == 1) {
					closeContextMenu();
				}
			} else if (button == 0 || button == 1) {
				closeContextMenu();
			}
		}

		int left = parent.leftPos() + ROW_X;
		int top = parent.topPos() + ROW_Y;

		int start = scrollOffset;
		int end = Math.min(filteredRows.size(), start + VISIBLE_ROWS);

		for (int i = start; i < end; i++) {
			int ry = top + (i - start) * ROW_H;
			if (inside(mouseX, mouseY, left, ry, ROW_W, ROW_H)) {
				PlayerEntry target = filteredRows.get(i);

				if (button == 1) {
					if (!canInvite(target)) {
						closeContextMenu();
						return true;
					}

					// The menu anchors at the mouse x and the bottom edge of the row.
					openContextMenuFor(target, (int) mouseX, ry + ROW_H);

					// Keeps the menu inside the background with a 6 px margin, and at least 20 px
					// below the top.
					int maxX = parent.leftPos() + PartyHudPlayersScreen.BG_WIDTH - MENU_W - 6;
					int maxY = parent.topPos() + PartyHudPlayersScreen.BG_HEIGHT - MENU_H - 6;

					contextMenuX = Mth.clamp(contextMenuX, parent.leftPos() + 6, maxX);
					contextMenuY = Mth.clamp(contextMenuY, parent.topPos() + 20, maxY);
					return true;
				}

				if (button == 0) {
					closeContextMenu();
					return true;
				}
			}
		}

		int scrollX = parent.leftPos() + 165;
		int scrollY = parent.topPos() + ROW_Y;
		int scrollH = VISIBLE_ROWS * ROW_H;

		// The track only takes presses while the scrollbar is shown, and the press jumps straight
		// to that position.
		if (inside(mouseX, mouseY, scrollX, scrollY, 5, scrollH) && filteredRows.size() > VISIBLE_ROWS) {
			closeContextMenu();
			draggingScroll = true;
			setScrollFromMouse(mouseY);
			return true;
		}

		// Clicks that hit nothing here return false, leaving them to the parent.
		if (button == 0 || button == 1) {
			closeContextMenu();
		}

		return false;
	}

	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		// A release always ends a drag and returns false, so the parent still sees it.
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

	public boolean mouseScrolled(double mouseX, double mouseY, double delta) {
		int max = getMaxScroll();
		if (max <= 0) return false;

		closeContextMenu();

		// A negative delta (wheel down) moves one row toward the end, and a positive one moves one
		// row back.
		if (delta < 0 && scrollOffset < max) {
			scrollOffset++;
			return true;
		}
		if (delta > 0 && scrollOffset > 0) {
			scrollOffset--;
			return true;
		}
		return false;
	}

	public boolean charTyped(char codePoint, int modifiers) {
		// Typed characters go to the box only while it has focus.
		return searchBox != null && searchBox.isFocused() && searchBox.charTyped(codePoint, modifiers);
	}

	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (searchBox != null && searchBox.isFocused()) {
			closeContextMenu();
			// Any key pressed while the box has focus closes the menu.
			return searchBox.keyPressed(keyCode, scanCode, modifiers);
		}
		return false;
	}

	// =========================================================
	// Helpers
	// =========================================================
	private boolean canInvite(PlayerEntry player) {
		if (player == null || player.uuid() == null) return false;
		PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
		// Without party state, every listed player counts as invitable.
		if (state == null || state.members() == null) return true;
		return !state.members().contains(player.uuid());
	}

	private void openContextMenuFor(PlayerEntry player, int mouseX, int anchorY) {
		this.contextMenuOpen = true;
		this.contextMenuPlayer = player;
		this.contextMenuX = mouseX;
		this.contextMenuY = anchorY;
	}

	private void closeContextMenu() {
		this.contextMenuOpen = false;
		this.contextMenuPlayer = null;
	}

	private int getMaxScroll() {
		// For example, 13 rows with 8 visible allow offsets 0..5.
		return Math.max(0, filteredRows.size() - VISIBLE_ROWS);
	}

	private int getThumbHeight() {
		int h = VISIBLE_ROWS * ROW_H;
		if (filteredRows.size() <= VISIBLE_ROWS) return h;

		float ratio = (float) VISIBLE_ROWS / filteredRows.size();
		// The thumb is proportional to the share of rows shown: with 20 rows, 112 × 0.4 = 44.8
		// truncates to 44; it is never shorter than 12.
		return Mth.clamp((int)(h * ratio), 12, h);
	}

	private int getThumbY() {
		int max = getMaxScroll();
		int y = parent.topPos() + ROW_Y;
		if (max <= 0) return y;

		int totalH = VISIBLE_ROWS * ROW_H;
		int thumbH = getThumbHeight();
		int movable = totalH - thumbH;

		// With 20 rows, max is 12, the thumb is 44 and movable is 68, so offset 6 places the thumb
		// 34 px down.
		return y + Math.round((scrollOffset / (float) max) * movable);
	}

	private void setScrollFromMouse(double mouseY) {
		int max = getMaxScroll();
		if (max <= 0) {
			scrollOffset = 0;
			return;
		}

		int trackTop = parent.topPos() + ROW_Y;
		int totalH = VISIBLE_ROWS * ROW_H;
		int thumbH = getThumbHeight();
		int movable = totalH - thumbH;

		// This centres the thumb on the cursor. With the mouse 56 px below trackTop and a thumb of
		// 44, relative is 34, 34/68 = 0.5, and 0.5 × 12 = offset 6.
		double relative = mouseY - trackTop - (thumbH / 2.0);
		double progress = movable <= 0 ? 0.0 : Mth.clamp(relative / movable, 0.0, 1.0);
		scrollOffset = Mth.clamp((int) Math.round(progress * max), 0, max);
	}

	private boolean inside(double mouseX, double mouseY, int x, int y, int w, int h) {
		// Both edges are inclusive, so a pixel on the boundary between two rows matches the
		// earlier row first in the click loop.
		return mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
	}
}
