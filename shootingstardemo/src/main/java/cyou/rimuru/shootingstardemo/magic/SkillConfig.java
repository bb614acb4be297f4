package cyou.rimuru.shootingstardemo.magic;

/**
 * The range a cast value may take: a fraction in 0..1 maps onto min..max, on a logarithmic
 * scale when {@code logarithmic} is set, snapped to {@code step} when it is above 0.
 */
public record SkillConfig(float min, float max, float defaultValue, boolean logarithmic, float step) {
    public float getDefault() {
        return defaultValue;
    }

    public float fromFraction(float fraction) {
        float f = Math.max(0, Math.min(1, fraction));
        // E.g. min 0.3, max 3, logarithmic: fraction 0.5 gives about 0.95. Linear with min 0 and
        // max 10, it gives 5.
        float value = logarithmic ? (float) (min * Math.pow(max / min, f)) : min + (max - min) * f;
        // Clamped after snapping, because rounding to step can land outside min..max.
        return valueAt(step > 0 ? Math.round(value / step) * step : value);
    }

    /** The value clamped into min..max. */
    public float valueAt(float value) {
        return Math.max(min, Math.min(max, value));
    }
}
