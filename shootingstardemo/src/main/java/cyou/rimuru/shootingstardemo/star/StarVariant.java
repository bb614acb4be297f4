package cyou.rimuru.shootingstardemo.star;

import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillConfig;

/**
 * The star strikes: each is a skill of the star set, launched by {@link StarStrikeLauncher}.
 */
public enum StarVariant implements Skill {
    /**
     * Cooldowns are seconds times 20 ticks: 10, 20, 30 and 60 seconds here.
     */
    SHOOTING_STAR("shooting_star", "Shooting Star", 10 * 20, 100, new SkillConfig(0.25F, 4F, 1F, true, 0F)),
    GUNGNIR("gungnir", "Gungnir", 20 * 20, 120, new SkillConfig(0.25F, 4F, 1F, true, 0F)),
    SEVEN_STARS("seven_stars", "Seven Stars", 30 * 20, 160, new SkillConfig(0.25F, 4F, 1F, true, 0F)),
    // Strength is the radius scale times TesseractSpell.RADIUS_DIVISOR; it runs to FRAME_TICK.
    TESSERACT("tesseract", "Tesseract", 60 * 20, TesseractSpell.FRAME_TICK, new SkillConfig(0.05F, 0.8F, 0.4F, false, 0F));

    public final String id;
    public final String displayName;
    private final int cooldownTicks;
    private final int duration;
    private final SkillConfig config;

    StarVariant(String id, String displayName, int cooldownTicks, int duration, SkillConfig config) {
        this.id = id;
        this.displayName = displayName;
        this.cooldownTicks = cooldownTicks;
        this.duration = duration;
        this.config = config;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public int getCooldownTicks() {
        return cooldownTicks;
    }

    @Override
    public int getDuration() {
        return duration;
    }

    @Override
    public SkillConfig getConfig() {
        return config;
    }

    /** How hard the Tesseract pushes entities out of its cells, in blocks per tick. */
    public double pushStrength() {
        return 1.2;
    }
}
