/*
 * Declares the mod's items as static constants, each built by class_1802.method_51348 from a key
 * in the shooting_star_demo namespace and a settings chain. registerAll registers a creative tab
 * listing all seven items and also appends STELLAR_REMOTE to class_7706.field_40202. The item
 * fields are static initializers, so they exist as soon as the class loads, before registerAll's
 * body runs; the tab's icon and entry lambdas read them later. STELLAR_REMOTE is a RemoteItem tied
 * to EntityTypeRegistry.SKILL_ENTITY, STELLAR_CORE is a SkillItem, and the other five are
 * class_1747 items wrapping ItemRegistry entries.
 */
package cyou.rimuru.shootingstardemo.registry;

import cyou.rimuru.shootingstardemo.magic.RemoteItem;
import cyou.rimuru.shootingstardemo.magic.SkillItem;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1814;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_9334;

public final class ModItems {
    private ModItems() {}

    /**
     * Calling this first initializes the class, so every item constant below is already built when
     * the tab is registered.
     */
    public static void registerAll() {
        /* Creative tab */
        class_2378.method_10230(class_7923.field_44687,
                class_2960.method_60655("shooting_star_demo", "shooting_star_demo"),
                FabricItemGroup.builder().method_47321(
                        class_2561.method_43471("itemGroup.shooting_star_demo")
                ).method_47320(
                        () -> new class_1799(STELLAR_REMOTE)
                ).method_47317((ctx, out) -> {
                    // Entries appear in the tab in this order, and an item not listed here stays
                    // out of this tab.
                    out.method_45421(STELLAR_REMOTE);
                    out.method_45421(STELLAR_CORE);
                    out.method_45421(STAR_CORE);
                    out.method_45421(GUNGNIR_HULL);
                    out.method_45421(GUNGNIR_SEAM);
                    out.method_45421(STAR_TRACE);
                    out.method_45421(LATTICE_EDGE);
                }).method_47324()
        );
        // STELLAR_REMOTE is the only item also added to this second tab, through Fabric's
        // modify-entries event.
        net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents.modifyEntriesEvent(
                net.minecraft.class_7706.field_40202
        ).register((FabricItemGroupEntries entries) -> {
            entries.method_45421(STELLAR_REMOTE);
        });
    }

    /**
     * Each item pairs a key with a constant, and the path string names the item inside the
     * shooting_star_demo namespace.
     */
    public static final class_5321<class_1792> STELLAR_REMOTE_KEY = class_5321.method_29179(
            class_7924.field_41197,
            class_2960.method_60655("shooting_star_demo", "stellar_remote")
    );
    /**
     * The lambda receives the settings built on the next argument and passes them to RemoteItem
     * together with EntityTypeRegistry.SKILL_ENTITY.
     */
    public static final class_1792 STELLAR_REMOTE = class_1802.method_51348(
            STELLAR_REMOTE_KEY,
            s -> new RemoteItem(EntityTypeRegistry.SKILL_ENTITY, s),
            new class_1792.class_1793().method_7889(1).method_7894(class_1814.field_8904).method_24359()
    );

    public static final class_5321<class_1792> STELLAR_CORE_KEY = class_5321.method_29179(
            class_7924.field_41197,
            class_2960.method_60655("shooting_star_demo", "stellar_core")
    );
    /**
     * Uses the same chain as STELLAR_REMOTE, except method_7889 gets 16, and adds the
     * class_9334.field_49641 component set to true.
     */
    public static final class_1792 STELLAR_CORE = class_1802.method_51348(
            STELLAR_CORE_KEY,
            SkillItem::new,
            new class_1792.class_1793().method_7889(16).method_7894(class_1814.field_8904).method_24359().method_57349(class_9334.field_49641, true)
    );

    /* Block items */

    public static final class_5321<class_1792> STAR_CORE_KEY = class_5321.method_29179(
            class_7924.field_41197,
            class_2960.method_60655("shooting_star_demo", "star_core")
    );
    /**
     * Each block item wraps the ItemRegistry entry of the same name, and its settings use only
     * method_63685.
     */
    public static final class_1792 STAR_CORE = class_1802.method_51348(
            STAR_CORE_KEY,
            s -> new class_1747(ItemRegistry.STAR_CORE, s),
            new class_1792.class_1793().method_63685()
    );

    public static final class_5321<class_1792> GUNGNIR_HULL_KEY = class_5321.method_29179(
            class_7924.field_41197,
            class_2960.method_60655("shooting_star_demo", "gungnir_hull")
    );
    public static final class_1792 GUNGNIR_HULL = class_1802.method_51348(
            GUNGNIR_HULL_KEY,
            s -> new class_1747(ItemRegistry.GUNGNIR_HULL, s),
            new class_1792.class_1793().method_63685()
    );

    public static final class_5321<class_1792> GUNGNIR_SEAM_KEY = class_5321.method_29179(
            class_7924.field_41197,
            class_2960.method_60655("shooting_star_demo", "gungnir_seam")
    );
    public static final class_1792 GUNGNIR_SEAM = class_1802.method_51348(
            GUNGNIR_SEAM_KEY,
            s -> new class_1747(ItemRegistry.GUNGNIR_SEAM, s),
            new class_1792.class_1793().method_63685()
    );

    public static final class_5321<class_1792> STAR_TRACE_KEY = class_5321.method_29179(
            class_7924.field_41197,
            class_2960.method_60655("shooting_star_demo", "star_trace")
    );
    public static final class_1792 STAR_TRACE = class_1802.method_51348(
            STAR_TRACE_KEY,
            s -> new class_1747(ItemRegistry.STAR_TRACE, s),
            new class_1792.class_1793().method_63685()
    );

    public static final class_5321<class_1792> LATTICE_EDGE_KEY = class_5321.method_29179(
            class_7924.field_41197,
            class_2960.method_60655("shooting_star_demo", "lattice_edge")
    );
    /**
     * Adding another block item takes a key, a constant built the same way, and a line in
     * registerAll's entry list.
     */
    public static final class_1792 LATTICE_EDGE = class_1802.method_51348(
            LATTICE_EDGE_KEY,
            s -> new class_1747(ItemRegistry.LATTICE_EDGE, s),
            new class_1792.class_1793().method_63685()
    );
}
