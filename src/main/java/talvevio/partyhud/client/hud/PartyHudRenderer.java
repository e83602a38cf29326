package talvevio.partyhud.client.hud;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.PartyHudHealthRegistry;
import talvevio.partyhud.client.PartyHudPlayerRegistry;
import talvevio.partyhud.client.hud.styles.CompactHudOverlay;
import talvevio.partyhud.client.hud.styles.ModernHudOverlay;
import talvevio.partyhud.client.hud.styles.RpgHudOverlay;
import talvevio.partyhud.client.hud.styles.StandardHudOverlay;
import talvevio.partyhud.client.status.PartyHudExternalStatusEntry;
import talvevio.partyhud.client.status.PartyHudExternalStatusRail;
import talvevio.partyhud.client.status.PartyHudExternalStatuses;
import talvevio.partyhud.config.ClientConfig;
import talvevio.partyhud.config.OverlayPosition;
import talvevio.partyhud.config.OverlayStyle;
import talvevio.partyhud.config.PartyHudConfigIO;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

/**
 * Draws rows for favorited party members other than the local player, at most 8, in a stable
 * order.
 */
public class PartyHudRenderer {

    // how many party members we ever draw
    private static final int MAX_VISIBLE_PARTY_MEMBERS = 8;

    // we remember ORDER so they don't jump around
    private static final List<UUID> ORDERED_PARTY = new ArrayList<>();

    // external status integrations init flag
    private static boolean externalStatusesInitialized = false;

    // drag mode of the edit screens: the rows drawn last, as x, y, width, height
    private static boolean dragMode = false;
    private static boolean dragging = false;
    private static int[] lastBounds = null;

    public static void render(GuiGraphics graphics,
                              float partialTicks,
                              int screenWidth,
                              int screenHeight) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer local = mc.player;
        if (local == null) return;

        // Runs once, on the first frame that has a local player.
        ensureExternalStatusesInitialized();

        // get current party state
        var state = PartyHudClientState.getPartyState();
        if (state == null || state.members() == null || state.members().isEmpty()) {
            ORDERED_PARTY.clear();
            return;
        }

        // favorites gate (no favorites = nothing shown)
        Set<UUID> favoritesSet = PartyHudFavoritesClient.getFavorites();
        if (favoritesSet == null || favoritesSet.isEmpty()) {
            ORDERED_PARTY.clear();
            return;
        }

        // 1. party = everyone except me
        Set<UUID> currentParty = new LinkedHashSet<>(state.members());
        // The local player never gets a row.
        currentParty.remove(local.getUUID());

        // only keep those UUIDs that are favorited by this player
        Set<UUID> filtered = new LinkedHashSet<>();
        for (UUID id : currentParty) {
            if (favoritesSet.contains(id)) filtered.add(id);
        }
        currentParty = filtered;

        // 1b. only keep members with REAL client data (no hp=0 targets)
        Set<UUID> validParty = new LinkedHashSet<>();
        for (UUID id : currentParty) {
            PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(id);
            if (data == null) continue;
            if (data.maxHp <= 0.0f) continue; // skip junk targets
            validParty.add(id);
        }
        currentParty = validParty;

        // 2. merge with previous order so HP bars don't swap
        for (UUID u : currentParty) {
            if (!ORDERED_PARTY.contains(u)) {
                ORDERED_PARTY.add(u);
            }
        }
        ORDERED_PARTY.removeIf(u -> !validParty.contains(u));

        // 3. We ONLY render favorites.
        //    - If someone is hp=0 / missing => don't show them at all and don't create blanks.
        //    - If all fav are offline/no data => nothing appears.
        List<UUID> visiblePartyUuids = new ArrayList<>();
        for (UUID u : ORDERED_PARTY) {
            // The cap applies after ordering, so members past the first 8 in join order are not
            // drawn.
            if (visiblePartyUuids.size() >= MAX_VISIBLE_PARTY_MEMBERS) break;
            PartyHudHealthRegistry.PlayerHudData d = PartyHudHealthRegistry.getData(u);
            if (d == null) continue;
            if (d.maxHp <= 0.0f) continue; // no fake rows
            visiblePartyUuids.add(u);
        }

        if (visiblePartyUuids.isEmpty()) {
            // no valid party members right now => no HUD bars
            return;
        }

        // update trailing HP animation
        PartyHudHealthRegistry.updateAllTrails();

        // ================================
        // layout sizing based on config
        // ================================
        float barScale = ClientConfig.BAR_SCALE.get() / 100.0F;

        int baseFrameHeight = 16;               // HUD row height at 100%
        // Face is 20 at 100%. At 150% it is round(20*1.5)=30, making frameWidth 30+96=126, since
        // barWidth is not scaled.
        int faceBaseSize = Math.round(baseFrameHeight * 1.25F); // 25% bigger face
        int faceSize = Math.round(faceBaseSize * barScale);

        int barWidth = 96;                      // at 100%
        int frameWidth = faceSize + barWidth;   // face on left, bar on right

        int effectiveHeight = faceSize;         // row height (should be same as face size)

        // gap between party bars (keep 4px base, applied to barScale)
        int baseGap = 4;
        // At 25% scale, round(4*0.25)=1, raised to the floor of 2.
        int gap = Math.max(2, Math.round(baseGap * barScale));

        OverlayPosition pos = ClientConfig.OVERLAY_POSITION.get();
        OverlayStyle style = ClientConfig.OVERLAY_STYLE.get();

        // compute base position (top row anchor)
        int[] base = computeBasePos(pos, screenWidth, screenHeight, frameWidth, effectiveHeight, visiblePartyUuids.size(), gap);
        int baseX = base[0];
        int baseY = base[1];
        lastBounds = new int[]{baseX, baseY, frameWidth, visiblePartyUuids.size() * (effectiveHeight + gap) - gap};

        for (int i = 0; i < visiblePartyUuids.size(); i++) {
            UUID targetId = visiblePartyUuids.get(i);

            // Rows stack downward from the anchor, spaced by the scaled face size plus gap.
            int y = baseY + i * (effectiveHeight + gap);

            // Style renderers receive the unscaled 16 as height, while row spacing uses the scaled
            // face size.
            renderPartyEntry(graphics, targetId, baseX, y, frameWidth, baseFrameHeight, style);
        }
    }

    private static void ensureExternalStatusesInitialized() {
        if (externalStatusesInitialized) return;
        externalStatusesInitialized = true;

        PartyHudExternalStatuses.init();
    }

    private static void renderPartyEntry(GuiGraphics g,
                                         UUID uuid,
                                         int x,
                                         int y,
                                         int width,
                                         int height,
                                         OverlayStyle style) {
        PartyHudHealthRegistry.PlayerHudData data = PartyHudHealthRegistry.getData(uuid);
        if (data == null) return;
        if (data.maxHp <= 0.0f) return; // skip junk, no blank box

        // -----------------------------
        // figure out display name
        // -----------------------------
        String name = null;

        // Name comes from party state first, then the name registry, then the translated unknown
        // label.
        var state = PartyHudClientState.getPartyState();
        if (state != null && state.names() != null) {
            name = state.names().get(uuid);
        }

        if (name == null || name.isEmpty()) {
            name = PartyHudPlayerRegistry.getName(uuid);
        }

        if (name == null || name.isEmpty()) {
            // translatable "Unknown" fallback
            name = Component.translatable("partyhud.player.unknown").getString();
        }

        float hp = data.hp;
        float maxHp = data.maxHp;
        // Not clamped; hp above max gives a ratio above 1.
        float ratio = maxHp > 0 ? (hp / maxHp) : 0.0f;

        // external status entries for this player
        List<PartyHudExternalStatusEntry> extraStatuses = PartyHudExternalStatusRail.collect(uuid);

        // draw according to selected style
        switch (style) {
            case MODERN -> ModernHudOverlay.renderFar(
                    g, uuid, name, data, x, y, width, height, ratio, extraStatuses
            );
            case COMPACT -> CompactHudOverlay.renderFar(
                    g, uuid, name, data, x, y, width, height, ratio, extraStatuses
            );
            case STANDARD -> StandardHudOverlay.renderFar(
                    g, uuid, name, data, x, y, width, height, ratio, extraStatuses
            );
            case RPG -> RpgHudOverlay.renderFar(
                    g, uuid, name, data, x, y, width, height, ratio, extraStatuses
            );
        }
    }

    public static void setDragMode(boolean enabled) {
        dragMode = enabled;
        if (!enabled) dragging = false;
    }

    /**
     * In drag mode a left press on the drawn rows picks the HUD up.
     */
    public static boolean mouseClicked(double mouseX, double mouseY, int button, int screenWidth, int screenHeight) {
        int[] b = lastBounds;
        dragging = dragMode && button == 0 && b != null
                && mouseX >= b[0] && mouseX < b[0] + b[2] && mouseY >= b[1] && mouseY < b[1] + b[3];
        return dragging;
    }

    /**
     * The HUD's place is one of the OverlayPosition anchors, so a dragged HUD moves to the anchor
     * nearest the cursor.
     */
    public static boolean mouseDragged(double mouseX, double mouseY, int button, int screenWidth, int screenHeight) {
        if (!dragging) return false;
        OverlayPosition nearest = ClientConfig.OVERLAY_POSITION.get();
        double best = Double.MAX_VALUE;
        for (OverlayPosition pos : OverlayPosition.values()) {
            String n = pos.name();
            double ax = n.endsWith("LEFT") ? 0 : n.endsWith("RIGHT") ? screenWidth : screenWidth / 2.0;
            double ay = n.startsWith("TOP") ? 0 : n.startsWith("BOTTOM") ? screenHeight : screenHeight / 2.0;
            double d = (mouseX - ax) * (mouseX - ax) + (mouseY - ay) * (mouseY - ay);
            if (d < best) {
                best = d;
                nearest = pos;
            }
        }
        ClientConfig.OVERLAY_POSITION.set(nearest);
        return true;
    }

    /**
     * The drop saves the anchor the HUD ended on.
     */
    public static boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (!dragging) return false;
        dragging = false;
        PartyHudConfigIO.saveClientConfig();
        return true;
    }

    private static int[] computeBasePos(OverlayPosition pos,
                                        int screenWidth,
                                        int screenHeight,
                                        int frameWidth,
                                        int frameHeight,
                                        int frameCount,
                                        int gap) {
        // Example: 3 rows of 20 with gap 4 gives 3*20+2*4=68. The caller only calls with at least
        // one row.
        int totalHeight = frameCount * frameHeight + (frameCount - 1) * gap;
        int x = 0;
        int y = 0;

        // Edges use a 10px margin and centers use integer division. Nothing is clamped, so
        // oversized stacks can start off-screen.
        switch (pos) {
            case TOP_LEFT -> {
                x = 10;
                y = 10;
            }
            case TOP_RIGHT -> {
                x = screenWidth - frameWidth - 10;
                y = 10;
            }
            case BOTTOM_LEFT -> {
                x = 10;
                y = screenHeight - totalHeight - 10;
            }
            case BOTTOM_RIGHT -> {
                x = screenWidth - frameWidth - 10;
                y = screenHeight - totalHeight - 10;
            }
            case CENTER_LEFT -> {
                x = 10;
                y = (screenHeight - totalHeight) / 2;
            }
            case CENTER_RIGHT -> {
                x = screenWidth - frameWidth - 10;
                y = (screenHeight - totalHeight) / 2;
            }
            case TOP_CENTER -> {
                x = (screenWidth - frameWidth) / 2;
                y = 10;
            }
            case BOTTOM_CENTER -> {
                x = (screenWidth - frameWidth) / 2;
                y = screenHeight - totalHeight - 10;
            }
        }

        return new int[]{x, y};
    }
}
