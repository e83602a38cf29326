// Stand-in for Minecraft's LivingEntity: health, absorption and effects, with effect damage and
// healing on their intervals.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = 20.0F;
    private float absorption;

    protected LivingEntity(UUID uuid, Level level) {
        super(uuid, level);
    }

    public float getHealth() { return health; }

    public float getMaxHealth() { return 20.0F; }

    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }

    public float getAbsorptionAmount() { return absorption; }

    public void setAbsorptionAmount(float absorption) { this.absorption = Math.max(0.0F, absorption); }

    /** Damage goes to absorption first, then to health. */
    public void hurt(float amount) {
        // Takes no damage source, and skips the armor, resistance and invulnerability ticks that
        // Minecraft's hurt applies.
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        setHealth(health - (amount - absorbed));
    }

    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }

    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    public void addEffect(MobEffectInstance instance) { effects.put(instance.getEffect(), instance); }

    @Override
    public void tick() {
        super.tick();
        effects.values().removeIf(instance -> {
            MobEffect effect = instance.getEffect().value();
            if (instance.getDuration() % effect.interval() == 0) {
                // Poison never kills, as in the game.
                float floor = instance.getEffect() == MobEffects.POISON ? 1.0F : 0.0F;
                // Effect damage changes health directly here, so absorption does not soak it as it
                // does in Minecraft, where poison and wither go through hurt.
                if (effect.healthChange() > 0) setHealth(health + effect.healthChange());
                else if (health > floor) setHealth(Math.max(floor, health + effect.healthChange()));
            }
            return !instance.tick();
        });
    }
}
