// Stand-in for Minecraft's DamageSource (intermediary class_1282): a damage type's name, the entity
// that dealt the damage and the one it is attributed to.
package net.minecraft;

public record class_1282(String name, class_1297 source, class_1297 attacker) {
}
