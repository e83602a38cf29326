/*
 * Reports whether the revive_me mod marks a server player as fallen, and how many game ticks of
 * that state are left. It returns false or 0 when the mod is not loaded, the player is null, no
 * fallen data exists, or any call into the mod throws.
 */
package talvevio.partyhud.compat.reviveme.server;

import invoker54.reviveme.common.capability.FallenData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class PartyHudReviveMeCompat {
   private static final String MODID = "revive_me";

   private PartyHudReviveMeCompat() {}

   public static boolean isLoaded() {
      return ModList.get().isLoaded(MODID);
   }

   public static boolean needsHelp(ServerPlayer player) {
      if (!isLoaded() || player == null) {
         return false;
      }
      try {
         // Reads the mod's capability again on each call. Nothing is cached, so a player who is
         // revived reads as not fallen on the next query.
         FallenData cap = FallenData.get(player);
         return cap != null && cap.isFallen();
      } catch (Throwable ignored) {
         return false;
      }
   }

   public static int ticksLeft(ServerPlayer player) {
      if (!isLoaded() || player == null) {
         return 0;
      }
      try {
         FallenData cap = FallenData.get(player);
         if (cap == null || !cap.isFallen()) {
            return 0;
         }
         float sec = cap.getTimeLeft(false);
         if (sec <= 0f) {
            return 0;
         }
         // Seconds are converted at 20 ticks per second and rounded up, so 2.01 seconds becomes 41
         // ticks, not 40.
         return Math.max(0, (int)Math.ceil(sec * 20f));
      } catch (Throwable ignored) {
         return 0;
      }
   }
}
