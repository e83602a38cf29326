/*
 * Runs after the minimap's server-data init has finished and adds a
 * PartyHudSyncedPlayerTrackerSystem to its synced player tracker manager under the key "partyhud".
 * Hooking the tail means the manager exists before registration is tried.
 */
package talvevio.partyhud.mixin.xaero;

import talvevio.partyhud.compat.xaero.PartyHudSyncedPlayerTrackerSystem;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xaero.common.IXaeroMinimap;
import xaero.common.server.IMinecraftServer;
import xaero.common.server.MinecraftServerData;
import xaero.common.server.MineraftServerDataInitializer;

/**
 * Registers the party tracker system with Xaero's minimap server data once it is initialized.
 */
@Mixin(value = MineraftServerDataInitializer.class, remap = false)
public abstract class MineraftServerDataInitializerMixin {
   @Inject(method = "init", at = @At("TAIL"), remap = false)
   private void partyhud$registerTrackerSystem(MinecraftServer server, IXaeroMinimap modMain, CallbackInfo ci) {
      // The cast depends on MinecraftServer implementing IMinecraftServer at runtime. If the data
      // is still null, nothing is registered and party tracking stays absent for that server.
      MinecraftServerData data = ((IMinecraftServer)server).getXaeroMinimapServerData();
      if (data != null) {
         data.getSyncedPlayerTrackerSystemManager().register("partyhud", new PartyHudSyncedPlayerTrackerSystem());
      }
   }
}
