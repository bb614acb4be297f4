package cyou.rimuru.shootingstardemo.client.magic;

import cyou.rimuru.shootingstardemo.magic.CastParams;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The values the client casts with, in the form the cast payload carries: strength and duration
 * as 0..1 fractions of their ranges (the server maps them back with
 * {@link CastParams#adjustedFor}), the range in blocks.
 */
@Environment(EnvType.CLIENT)
public final class ClientSpellParams {
    private ClientSpellParams() {}

    /** The fractions that give the skill's default strength and the default duration, unlimited range. */
    public static CastParams paramsFor(Skill skill) {
        SkillConfig cfg = skill.getConfig();
        // A skill without a config casts at fraction 1 of its strength range. The range is always
        // MAX_RANGE.
        return new CastParams(cfg == null ? 1 : fractionOf(cfg), CastParams.MAX_RANGE,
            fractionOf(CastParams.DEFAULT_CONFIG));
    }

    /** The inverse of {@link SkillConfig#fromFraction} at the config's default. */
    private static float fractionOf(SkillConfig cfg) {
        // Logarithmic configs need min above zero. For example, min 1, max 100, default 10 gives
        // 0.5.
        return (float) (cfg.logarithmic()
            ? Math.log(cfg.getDefault() / cfg.min()) / Math.log(cfg.max() / cfg.min())
            : (cfg.getDefault() - cfg.min()) / (cfg.max() - cfg.min()));
    }
}
