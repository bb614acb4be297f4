// Stand-in for Minecraft's CustomPayloadS2CPacket (intermediary class_2658): a payload's id and
// the bytes its codec wrote.
package net.minecraft;

/**
 * Holds the written bytes; the game's packet holds the payload object.
 */
public record class_2658(class_2960 id, byte[] bytes) implements class_2596<Object> {
}
