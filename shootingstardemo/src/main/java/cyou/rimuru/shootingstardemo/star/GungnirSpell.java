package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.registry.SoundRegistry;

import net.minecraft.class_243;
import net.minecraft.class_3222;

/**
 * Gungnir: marks its target, counts down, then the spear is released and strikes what stands within
 * 4 blocks of where it lands, harder and narrower than the shooting star.
 */
public final class GungnirSpell extends StarStrikeSpell {
    public GungnirSpell(class_3222 caster, class_243 target, long seed, CastParams params) {
        // Fires at step 60, so the countdown sounds play at steps 20 and 40. Each hit deals 30
        // before the cast's multiplier.
        super(StarVariant.GUNGNIR, caster, target, seed, params, 60, 4.0, 30.0F, 0xFFC840,
                SoundRegistry.GUNGNIR_MARK, SoundRegistry.GUNGNIR_COUNTDOWN, SoundRegistry.GUNGNIR_RELEASE,
                SoundRegistry.GUNGNIR_BOOM, SoundRegistry.GUNGNIR_WIND);
    }
}
