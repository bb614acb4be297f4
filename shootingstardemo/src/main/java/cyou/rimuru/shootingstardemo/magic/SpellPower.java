package cyou.rimuru.shootingstardemo.magic;

/**
 * The strength, range and spread a spell is cast with.
 */
public record SpellPower(float strength, float range, float spread) {
    /** Range value meaning no limit. */
    public static final float UNLIMITED = Float.POSITIVE_INFINITY;
    /** Selectable range steps in ascending order, ending with {@link #UNLIMITED}. */
    public static final float[] RANGE_STEPS = {
        2f, 3f, 4f, 5f, 6f, 8f, 10f, 12f, 15f, 20f, 25f, 30f, 40f, 50f, 60f, 80f, 100f, 150f, 200f, 300f, 500f, 1000f,
        UNLIMITED
    };
    /** The last range step. */
    public static final float MAX_RANGE = RANGE_STEPS[RANGE_STEPS.length - 1];

    /** Modifier applied to the spread component. */
    public static final SpellModifier DEFAULT_MODIFIER = new SpellModifier(0.3f, 3f, 1f, true, 0f);

    /** Default power for {@code spell}: its default strength, the last range step and the default spread. */
    public static SpellPower defaults(Spell spell) {
        SpellModifier mod = spell.getModifier();
        // With no modifier the strength is 1; range defaults to the last step, which is unlimited.
        return new SpellPower(mod == null ? 1f : mod.defaultValue(), MAX_RANGE, DEFAULT_MODIFIER.defaultValue());
    }

    /**
     * Clamps this request's strength with the spell's modifier and its spread with
     * {@link #DEFAULT_MODIFIER}; a range below the first step becomes the first step.
     */
    public SpellPower normalize(Spell spell) {
        SpellModifier mod = spell.getModifier();
        float strength = mod == null ? 1f : mod.clamp(this.strength);
        // Ranges below the first step, and NaN, become 2; larger ranges are capped at MAX_RANGE,
        // so 7.5 stays 7.5 and is not snapped to a step.
        float range = this.range >= RANGE_STEPS[0] ? Math.min(this.range, MAX_RANGE) : RANGE_STEPS[0];
        float spread = DEFAULT_MODIFIER.clamp(this.spread);
        return new SpellPower(strength, range, spread);
    }

    /** Whether the range has no limit. */
    public boolean isUnlimited() {
        // Exact comparison works because UNLIMITED is positive infinity, which normalize leaves
        // unchanged.
        return range == UNLIMITED;
    }

    /** Index of the range step nearest to {@code range}. */
    public static int nearestStep(float range) {
        // Ranges at or above the last step map straight to it, which also keeps infinity out of
        // the log ratio.
        if (range >= MAX_RANGE) return RANGE_STEPS.length - 1;
        int best = 0;
        // Log distance treats steps as ratios: for 35, log(40/35) is about 0.134 and log(30/35)
        // about 0.154, so 40 wins. A tie keeps the lower step.
        for (int i = 1; i < RANGE_STEPS.length; i++) {
            // Compares by ratio (log distance) rather than by difference.
            if (Math.abs(Math.log(RANGE_STEPS[i] / range))
                    < Math.abs(Math.log(RANGE_STEPS[best] / range))) {
                best = i;
            }
        }
        return best;
    }

    public float strength() {
        return strength;
    }

    public float range() {
        return range;
    }

    public float spread() {
        return spread;
    }
}
