// Stand-in for Minecraft's EntitySpawnS2CPacket (intermediary class_2604): tells a client of an
// entity the server added, by id, type and position.
package net.minecraft;

public record class_2604(int id, class_1299<?> type, double x, double y, double z) implements class_2596<Object> {
}
