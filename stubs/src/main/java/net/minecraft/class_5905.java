// Stand-in for Minecraft's TitleFadeS2CPacket (intermediary class_5905).
package net.minecraft;

public record class_5905(int fadeIn, int stay, int fadeOut) implements class_2596<Object> {
}
