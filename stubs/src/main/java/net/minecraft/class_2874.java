// Stand-in for Minecraft's DimensionType (intermediary class_2874), with the two components the
// mod reads: whether it has a ceiling and its logical height.
package net.minecraft;

public record class_2874(boolean comp_643, int comp_653) {
}
