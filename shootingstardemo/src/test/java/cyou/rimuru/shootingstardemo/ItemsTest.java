/*
 * Checks the mod's items after the test server starts: the mod tab's stacks and their order, its
 * icon, what a separately built tab lists, then one item's stack limit, a component, a translation
 * key and its tooltip lines. Stacks are compared as their toString text, count then id.
 */
package cyou.rimuru.shootingstardemo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cyou.rimuru.shootingstardemo.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import org.junit.jupiter.api.Test;

class ItemsTest {
    @Test
    void creativeTabsListTheItemsInOrder() {
        // Each test starts the test server before it reads any registry.
        TestHost.server();
        class_2960 id = class_2960.method_60655(ShootingStarDemo.MOD_ID, "shooting_star_demo");
        class_1761 tab = class_7923.field_44687.method_63535(id);
        List<String> entries = tab.displayStacks(class_5321.method_29179(class_7924.field_44688, id)).stream()
            .map(class_1799::toString).toList();
        assertEquals(List.of("1 shooting_star_demo:stellar_remote", "1 shooting_star_demo:stellar_core",
            "1 shooting_star_demo:star_core", "1 shooting_star_demo:gungnir_hull", "1 shooting_star_demo:gungnir_seam",
            "1 shooting_star_demo:star_trace", "1 shooting_star_demo:lattice_edge"), entries);
        assertEquals(ModItems.STELLAR_REMOTE, tab.method_7747().method_7909());
        // A tab built fresh from class_1761.class_7913 and listed for class_7706.field_40202 holds
        // only the remote.
        assertEquals(List.of("1 shooting_star_demo:stellar_remote"),
            new class_1761.class_7913().method_47324().displayStacks(class_7706.field_40202).stream().map(class_1799::toString).toList());
        // Stellar cores stack to 16.
        assertEquals(16, ModItems.STELLAR_CORE.method_7882());
        // A new stellar core stack carries component field_49641 set to true.
        assertEquals(Boolean.TRUE, new class_1799(ModItems.STELLAR_CORE).method_57824(net.minecraft.class_9334.field_49641));
        assertEquals("block.shooting_star_demo.star_core", ModItems.STAR_CORE.method_7876());
    }

    @Test
    void skillItemTooltipHasTwoLoreLinesAndAHint() {
        TestHost.server();
        List<class_2561> lines = new ArrayList<>();
        class_1792 core = ModItems.STELLAR_CORE;
        // The tooltip is collected through lines::add; no context object is passed.
        core.method_67187(new class_1799(core), class_1792.class_9635.field_51353, null, lines::add, class_1836.field_41070);
        // Translation keys are compared rather than text, so the test does not depend on language
        // files.
        assertEquals(List.of("item.shooting_star_demo.stellar_core.lore", "item.shooting_star_demo.stellar_core.lore2",
            "item.shooting_star_demo.stellar_core.hint"), lines.stream().map(t -> ((class_5250) t).getTranslationKey()).toList());
        // Only the first lore line and the hint have their colors checked; the second lore line is
        // not.
        assertEquals(class_124.field_1068.method_532(), lines.get(0).method_10866().getColorRgb());
        assertEquals(class_124.field_1080.method_532(), lines.get(2).method_10866().getColorRgb());
    }
}
