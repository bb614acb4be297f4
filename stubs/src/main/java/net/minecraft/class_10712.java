// Stand-in for Minecraft's TooltipDisplayComponent (intermediary class_10712).
package net.minecraft;

/**
 * There is no set of hidden components here, unlike Minecraft's.
 */
public record class_10712(boolean hideTooltip) {
    public static final class_10712 field_56318 = new class_10712(false);
}
