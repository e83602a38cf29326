package talvevio.partyhud.client.hud;

import talvevio.partyhud.client.PartyHudClientState;
import talvevio.partyhud.client.PartyHudFavoritesClient;
import talvevio.partyhud.client.PartyHudPositionRegistry;
import talvevio.partyhud.config.ClientConfig;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Renders tracker boxes for tracked party members on screen
 */
public class PartyTrackerRenderer {
    
    
    /**
     * Render tracker icons for all tracked party members
     */
    public static void render(GuiGraphics graphics, float partialTicks, 
                            int windowWidth, int windowHeight, 
                            int guiWidth, int guiHeight) {
        // Draws nothing while tracking is disabled, no world is loaded, or the party is empty.
        if (!ClientConfig.ENABLE_TRACKER.get()) return;
        
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        
        PartyHudClientState.PartyState state = PartyHudClientState.getPartyState();
        if (state == null || state.members().isEmpty()) return;
        
        // Local copy of the member set for iteration
        Set<UUID> memberSnapshot = new HashSet<>(state.members());
        // Used only for membership checks, so it is not copied.
        Set<UUID> trackedSnapshot = PartyHudFavoritesClient.getFavorites();
        
        // Get camera info for 3D projection
        Camera camera = mc.gameRenderer.getMainCamera();
        Vec3 cameraPos = camera.getPosition();
        
        for (UUID memberId : memberSnapshot) {
            // Skip self
            if (memberId.equals(mc.player.getUUID())) continue;
            
            // Skip if not tracked
            if (!trackedSnapshot.contains(memberId)) continue;
            
            // Get world position
            Vec3 worldPos = getTrackedWorldPos(mc, memberId, partialTicks);
            // Skipped when the member is not loaded and has no fresh registry entry in this
            // dimension.
            if (worldPos == null) continue;
            
            // Distance is from the local player, not the camera, to the icon point 0.25 below the
            // feet.
            double distSqr = mc.player.distanceToSqr(worldPos.x, worldPos.y, worldPos.z);
            if (distSqr < 64) continue; // hide if too close (<8)

            // Project to screen
            ScreenPos screenPos = projectToScreen(mc, camera, cameraPos, worldPos, windowWidth, windowHeight);
            if (screenPos == null) continue;
            
            // Convert window coordinates to GUI coordinates using guiWidth/guiHeight
            int guiX = screenPos.x * guiWidth / windowWidth;
            int guiY = screenPos.y * guiHeight / windowHeight;
            
            // Clamp to screen bounds with padding
            guiX = Mth.clamp(guiX, 8, guiWidth - 8);
            guiY = Mth.clamp(guiY, 8, guiHeight - 8);
            
            // Distance in whole blocks
            int distance = (int) Math.sqrt(distSqr);
            
            // Render tracker icon box with distance
            renderTrackerIcon(graphics, memberId, guiX, guiY, distance);
            
        }
    }
    
    /**
     * Get world position for tracked player
     */
    private static Vec3 getTrackedWorldPos(Minecraft mc, UUID target, float partialTicks) {
        // Check for live entity first
        Player targetPlayer = mc.level.getPlayerByUUID(target);
        // A loaded entity wins over the registry, so the icon follows live movement whenever the
        // player is in range.
        if (targetPlayer != null && !targetPlayer.isRemoved()) {
            // Smooth interpolation between ticks (prevents jitter)
            double x = targetPlayer.xo + (targetPlayer.getX() - targetPlayer.xo) * partialTicks;
            // Both branches apply the same 0.25 drop, so the icon does not jump when the source
            // switches.
            double y = targetPlayer.yo + (targetPlayer.getY() - targetPlayer.yo) * partialTicks - 0.25; // Icon offset
            double z = targetPlayer.zo + (targetPlayer.getZ() - targetPlayer.zo) * partialTicks;
            return new Vec3(x, y, z);
        }
        
        // Fallback to position registry
        PartyHudPositionRegistry.PosData stored = PartyHudPositionRegistry.get(target);
        // Null if the entry is missing or older than 200 ticks. Stored positions are not
        // interpolated.
        if (stored == null) return null;
        
        // Check dimension scope
        ResourceLocation currentDim = mc.level.dimension().location();
        // A position from another dimension would project to a meaningless spot.
        if (!stored.dimension.equals(currentDim)) return null;
        
        return new Vec3(stored.x, stored.y - 0.25, stored.z);
    }
    
    
    /**
     * Project 3D world position to 2D screen coordinates (window space)
     */
    private static ScreenPos projectToScreen(Minecraft mc, Camera camera, Vec3 cameraPos, Vec3 worldPos,
                                            int windowWidth, int windowHeight) {
        // Calculate relative position
        Vec3 relative = worldPos.subtract(cameraPos);
        
        // Rotate by camera rotation quaternion AND transform to view space
        Vector3f viewSpace = new Vector3f((float)relative.x, (float)relative.y, (float)relative.z);
        
        // Get camera rotation and rotate the point into view space (manual conjugate)
        Quaternionf rotation = new Quaternionf(camera.rotation());
        // For a unit quaternion the conjugate is the inverse, which turns the world-relative
        // offset into camera space.
        rotation.conjugate();
        viewSpace.rotate(rotation);
        
        // From here on, negative z counts as in front of the camera.
        float x = viewSpace.x;
        float y= viewSpace.y;
        float z = viewSpace.z;

        
        // Reject points behind camera
        if (z >= -0.05f) return null;
        
        // Horizontal offset per unit of depth: 0 at center, 1 at 45 degrees to the side.
        float sideFactor = x / Math.abs(z); // + is right, - is left

        float mx = x * 0.92f;
        // At a sideFactor of 1 the point drops by 0.08 view units.
        float my = y - (Math.abs(sideFactor) * 0.08f); // Strongest at edges, weakest at center
        
        // Project to screen with perspective divide, using the vertical FOV for both axes
        double fovY = mc.options.fov().get();
        // Example: windowHeight 1080 and fov 70 give 540 / tan(35°) ≈ 771 pixels.
        double focalLength = (windowHeight / 2.0) / Math.tan(Math.toRadians(fovY / 2.0));
        
        // Apply scale and round to nearest pixel to avoid drift
        int screenX = (int) Math.round(windowWidth / 2.0 - (mx * focalLength / z));
        int screenY = (int) Math.round(windowHeight / 2.0 + (my * focalLength / z));
        
        // Allow off-screen coordinates with a small margin
        final int OFFSCREEN_MARGIN = 64;
        // The margin is in window pixels. Points inside it are clamped to the GUI edge by the
        // caller.
        if (screenX < -OFFSCREEN_MARGIN || screenY < -OFFSCREEN_MARGIN ||
            screenX > windowWidth + OFFSCREEN_MARGIN || screenY > windowHeight + OFFSCREEN_MARGIN) {
            return null; // Too far off-screen, skip
        }
        
        return new ScreenPos(screenX, screenY);
    }
    
    /**
     * Draws the tracker box (player face or plain square) and, when the crosshair is on it, the distance.
     */
    private static void renderTrackerIcon(GuiGraphics graphics, UUID playerId, int x, int y, int distance) {
        Minecraft mc = Minecraft.getInstance();
        
        // Sizes are in GUI-scaled pixels, the same space as the crosshair.
        final int WORLD_BOX_SIZE = 8;
        final int RENDER_SIZE = WORLD_BOX_SIZE;
        int rx = x, ry = y;
        int half = RENDER_SIZE / 2;
        
        int boxLeft = rx - half;
        int boxTop = ry - half;
        
        // Check if player is looking at the tracker box (crosshair hit detection)
        // Calculate screen-space bounds before any transformations
        int screenWidth = mc.getWindow().getGuiScaledWidth();
        int screenHeight = mc.getWindow().getGuiScaledHeight();
        int crosshairX = screenWidth / 2;
        int crosshairY = screenHeight / 2;
        
        // Both edges are inclusive, so the hit area is 9 pixels wide.
        boolean isLooking = crosshairX >= boxLeft && crosshairX <= boxLeft + WORLD_BOX_SIZE &&
                           crosshairY >= boxTop && crosshairY <= boxTop + WORLD_BOX_SIZE;
        
        ResourceLocation skin = SkinCache.getSkin(playerId);
        
        if (skin != null) {
            // Draw the player's face inside the bounding box
            graphics.pose().pushPose();
            HudCommon.renderHead(graphics, skin, boxLeft, boxTop, WORLD_BOX_SIZE);
            graphics.pose().popPose();
            if (!isLooking) {
                // Translucent black drawn over the face.
                int overlayColor = 0x88000000; // Dim the face when not looked at
                HudCommon.fillRect(graphics, boxLeft, boxTop, WORLD_BOX_SIZE, WORLD_BOX_SIZE, overlayColor);
            }
        } else {
            // Fallback: plain grey square
            int boxColor = isLooking ? 0xFF444444 : 0x88555555; // Brighter when looked at
            HudCommon.fillRect(graphics, boxLeft, boxTop, WORLD_BOX_SIZE, WORLD_BOX_SIZE, boxColor);
            
        }

        
        // The distance only shows under the crosshair.
        if (!isLooking) return; // Skip text rendering if not looking at it
        
        String text = distance + "m";

        
        // Draw small distance text below the box
        graphics.pose().pushPose();
        graphics.pose().scale(0.7f, 0.7f, 1.0f);
        // Divided by 0.7 so the text lands at x and half+2 below y once scaled. For example, x=100
        // becomes 142, and 142*0.7 ≈ 99.
        int txOriginal = (int)(x / 0.7f);
        int tyOriginal = (int)((y + half + 2) / 0.7f);

        int textWidth = mc.font.width(text);
        // The width is in scaled units, matching txOriginal, so the text stays centered.
        int textX = txOriginal - textWidth / 2;
        graphics.drawString(mc.font, text, textX, tyOriginal, 0xFFFFFFFF, true); // White text when looking

        graphics.pose().popPose();
    }
    
    private record ScreenPos(int x, int y) {}
}
