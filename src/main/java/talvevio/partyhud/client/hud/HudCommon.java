/*
 * Stateless helpers shared by the HUD row styles. They pick a health bar colour from a player's
 * active effects, format HP as count and percentage text, and decide whether a player counts as
 * freezing. They also draw the face from a skin texture and fill a rectangle given by width and
 * height instead of corners.
 */
package talvevio.partyhud.client.hud;

import java.util.Collection;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public class HudCommon {

    public static int getHealthBarColor(AbstractClientPlayer target) {
        int color = 0xFFCC0000; // default red-ish (RGB 204,0,0)

        Collection<MobEffectInstance> effects = target.getActiveEffects();
        // First pass: wither overrides everything
        for (MobEffectInstance e : effects) {
            // Wither gets its own first pass, so it wins no matter where it sits among the
            // effects.
            if (e.getEffect().is(MobEffects.WITHER)) {
                return 0xFF201020; // dark bar when withering
            }
        }

        // Second pass: poison and regen (only if not overridden by wither)
        for (MobEffectInstance e : effects) {
            // Poison always sets green, while regen only replaces the default red. Poison plus
            // regen is therefore green in either order: regen seen first gives yellow, then poison
            // overwrites it.
            if (e.getEffect().is(MobEffects.POISON)) {
                color = 0xFF00AA00; // green bar when poisoned
            } else if (e.getEffect().is(MobEffects.REGENERATION)) {
                if (color == 0xFFCC0000) {
                    color = 0xFFFFCC00; // yellow when regenerating, unless already green (poison + regen => green)
                }
            }
        }
        return color;
    }


    public static String buildHpText(AbstractClientPlayer target, float hp, float maxHp) {
        // Ceiling rounding keeps a sliver of health visible, and zero or negative hp shows 0. For
        // example, hp 7.2 of 20 gives "8/20".
        int hpInt = hp > 0 ? (int) Math.ceil(hp) : 0;
        int maxInt = (int) Math.ceil(maxHp);
        String hpText = hpInt + "/" + maxInt;

        float absorption = target.getAbsorptionAmount(); // 2 abs = 1 heart
        if (absorption > 0.0F) {
            // Math.round rounds halves up: absorption 3 gives 1.5, which becomes "+2", and
            // absorption 1 gives "+1".
            int extraHearts = Math.round(absorption / 2.0F);
            hpText += " +" + extraHearts;
        }
        return hpText;
    }

    public static String buildHpPercentText(float hp, float maxHp) {
        // Guards against division by zero. Otherwise hp 7 of 20 gives "35%", and hp above maxHp
        // gives more than 100%.
        if (maxHp <= 0.0F) return "0%";
        int pct = Math.round(hp / maxHp * 100.0F);
        return pct + "%";
    }

    public static boolean isFreezing(AbstractClientPlayer player) {
        int frozen = player.getTicksFrozen();
        int required = player.getTicksRequiredToFreeze();
        // Integer division sets the threshold: a requirement of 140 gives 35 ticks. The frozen > 0
        // check stops a requirement below 4 from yielding a threshold of 0 that would always
        // match.
        return frozen > 0 && frozen >= required / 4;
    }

    public static void renderHead(GuiGraphics g, ResourceLocation skin, int x, int y, int size) {
        // The 8x8 region at (8,8) of the 64x64 skin is the face, stretched to size. The region at
        // (40,8) is the hat layer, drawn second so it sits on top.
        g.blit(skin, x, y, size, size, 8.0f, 8.0f, 8, 8, 64, 64); // base
        g.blit(skin, x, y, size, size, 40.0f, 8.0f, 8, 8, 64, 64); // overlay
    }

    public static void fillRect(GuiGraphics g, int x, int y, int w, int h, int color) {
        // GuiGraphics.fill takes two corners, so the width and height are turned into the far
        // corner here.
        g.fill(x, y, x + w, y + h, color);
    }
}
