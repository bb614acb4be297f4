package cyou.rimuru.shootingstardemo.magic;

/**
 * A castable skill: its id within its set, the name shown to players, its cooldown and duration
 * in ticks, and the range its cast strength is mapped onto.
 */
public interface Skill {
    String getId();

    String getDisplayName();

    /**
     * Game ticks before the skill can be cast again after a successful cast.
     */
    int getCooldownTicks();

    /** Steps a running spell of this skill takes before it ends. */
    int getDuration();

    /** Range of the cast strength, or null for a fixed strength of 1. */
    SkillConfig getConfig();

    String name();
}
