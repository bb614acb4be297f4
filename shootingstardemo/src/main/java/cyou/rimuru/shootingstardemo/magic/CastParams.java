/*
 * Holds the multiplier, range and duration a skill is cast with. fromSkill builds them from a
 * skill's defaults, and adjustedFor clamps values handed in by a caller against the skill's
 * config. Range is measured on the RANGES ladder, whose last step is infinite and means unlimited.
 */
package cyou.rimuru.shootingstardemo.magic;

public record CastParams(float multiplier, float range, float duration) {
    public static final float INFINITY = Float.POSITIVE_INFINITY;

    public static final float[] RANGES = {
            2, 3, 4, 5, 6, 8, 10, 12, 15, 20, 25, 30,
            40, 50, 60, 80, 100, 150, 200, 300, 500, 1000, INFINITY
    };
    public static final float MAX_RANGE = RANGES[RANGES.length - 1];

    public static final SkillConfig DEFAULT_CONFIG = new SkillConfig(0.3f, 3, 1, true, 0);

    public static CastParams fromSkill(Skill skill) {
        SkillConfig cfg = skill.getConfig();
        return new CastParams(
                cfg == null ? 1 : cfg.getDefault(),
                MAX_RANGE,
                DEFAULT_CONFIG.getDefault()
        );
    }

    /**
     * The multiplier goes through the skill's config, or is 1 when it has none, and duration
     * always goes through DEFAULT_CONFIG. A range below 2, or NaN, becomes 2.
     */
    public CastParams adjustedFor(Skill skill) {
        SkillConfig cfg = skill.getConfig();
        return new CastParams(
                cfg == null ? 1 : cfg.fromFraction(multiplier),
                range >= RANGES[0] ? Math.min(range, MAX_RANGE) : RANGES[0],
                DEFAULT_CONFIG.fromFraction(duration)
        );
    }

    public boolean isUnlimited() {
        return range == INFINITY;
    }

    /* Index of the range step closest to val on a logarithmic scale */
    public static int indexFor(float val) {
        if (val >= MAX_RANGE) return RANGES.length - 1;
        int best = 0;
        for (int i = 1; i < RANGES.length; i++) {
            // Compares ratios, not differences, so 7 picks 8 (index 5), because ln(8/7)≈0.13 beats
            // ln(7/6)≈0.15. A tie keeps the lower index, and the infinite last step never wins
            // here.
            if (Math.abs(Math.log(RANGES[i] / val)) < Math.abs(Math.log(RANGES[best] / val))) best = i;
        }
        return best;
    }

    public float getMultiplier() {
        return multiplier;
    }

    public float getRange() {
        return range;
    }

    public float getDuration() {
        return duration;
    }
}
