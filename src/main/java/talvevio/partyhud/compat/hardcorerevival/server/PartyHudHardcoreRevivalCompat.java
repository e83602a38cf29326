package talvevio.partyhud.compat.hardcorerevival.server;

import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

public final class PartyHudHardcoreRevivalCompat {
   private static final String MODID = "hardcorerevival";

   private PartyHudHardcoreRevivalCompat() {}

   public static boolean isLoaded() {
      return ModList.get().isLoaded(MODID);
   }

   /**
    * False when hardcorerevival is absent, the player is null, or the lookup throws.
    */
   public static boolean needsHelp(ServerPlayer player) {
      if (!isLoaded() || player == null) {
         return false;
      }
      // The API is touched only after the mod check passes.
      try {
         return HardcoreRevivalAPI.isKnockedOut(player);
      } catch (Throwable ignored) {
         return false;
      }
   }

   /**
    * At least 1 while the player is knocked out, since the client reads ticksLeft > 0 as knocked
    * out.
    */
   public static int ticksLeft(ServerPlayer player) {
      if (!isLoaded() || player == null) {
         return 0;
      }
      try {
         if (!HardcoreRevivalAPI.isKnockedOut(player)) {
            return 0;
         }
         return Math.max(1, HardcoreRevivalAPI.getKnockoutTicksLeft(player));
      } catch (Throwable ignored) {
         return 0;
      }
   }
}
