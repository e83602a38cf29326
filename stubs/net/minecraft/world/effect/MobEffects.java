// Stand-in for Minecraft's MobEffects. Poison hurts every 25 ticks, regeneration heals every 50,
// wither hurts every 40, as at amplifier 0.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    public static final Holder<MobEffect> POISON = Holder.direct(new MobEffect("poison", 25, -1.0F));
    public static final Holder<MobEffect> REGENERATION = Holder.direct(new MobEffect("regeneration", 50, 1.0F));
    public static final Holder<MobEffect> WITHER = Holder.direct(new MobEffect("wither", 40, -1.0F));

    private MobEffects() {}
}
