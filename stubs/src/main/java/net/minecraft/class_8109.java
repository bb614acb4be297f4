// Stand-in for Minecraft's DamageSources (intermediary class_8109): makes the damage sources the
// build uses.
package net.minecraft;

public class class_8109 {
    /** magic. */
    public class_1282 method_48831() {
        // A new source each call; the game returns one shared source.
        return new class_1282("magic", null, null);
    }

    /** indirectMagic. */
    public class_1282 method_48815(class_1297 source, class_1297 attacker) {
        return new class_1282("indirectMagic", source, attacker);
    }
}
