package cyou.rimuru.shootingstardemo.magic;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_304;

/**
 * The Stellar Remote: skills are cast while it is held. Using it in the air hands it to the
 * client's {@link #useHandler}; the client also supplies the key labels shown for it.
 */
public class RemoteItem extends class_1792 {
    /**
     * Static hooks shared by every remote; each stays null until the client assigns it.
     */
    public static BiConsumer<class_1657, RemoteItem> useHandler;
    public static Function<class_304, class_2561> keyLabeler;
    public static Supplier<String> keyNameSupplier;

    /** The entity type the remote's skills summon. */
    public final class_1299<?> entityType;
    /** The skill this remote is bound to; null casts the client's current skill. */
    public Skill skill;

    public RemoteItem(class_1299<?> entityType, class_1792.class_1793 settings) {
        super(settings);
        this.entityType = entityType;
    }

    @Override
    public class_1269 method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        // The handler runs only when world.method_8608() is true, and the result is field_5812
        // whether it runs or not.
        if (world.method_8608() && useHandler != null) useHandler.accept(user, this);
        return class_1269.field_5812;
    }

    /** The player holds a remote, in either hand, that may cast the set's skills. */
    public static boolean canCast(class_1657 player, SkillSet set) {
        // Both hands are checked, so a remote in either hand counts. An unbound remote allows any
        // set; a bound one allows only the set that lists its skill.
        for (class_1268 hand : class_1268.values()) {
            if (player.method_5998(hand).method_7909() instanceof RemoteItem remote
                    && (remote.skill == null || set.skillList.contains(remote.skill))) {
                return true;
            }
        }
        return false;
    }

    /** The client side of canCast: no player, no cast. */
    public static boolean canUse(class_1657 player, SkillSet set) {
        return player != null && canCast(player, set);
    }
}
