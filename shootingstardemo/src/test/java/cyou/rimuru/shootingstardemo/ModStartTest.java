/*
 * Starting the shared test server runs the mod's initialiser on its first call. Afterwards
 * SkillSet holds four skills, the ids tess_rw_16, lattice_edge and stellar_remote under the mod's
 * namespace resolve in the three lookups queried, and the item lookup's method_7882 gives 1.
 */
package cyou.rimuru.shootingstardemo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import cyou.rimuru.shootingstardemo.magic.SkillSet;

import net.minecraft.class_2960;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class ModStartTest {
    @Test
    void startRegistersTheSkillsSoundsBlocksAndItems() {
        TestHost.server();
        assertEquals(4, SkillSet.count());
        assertNotNull(class_7923.field_41172.method_63535(class_2960.method_60655(ShootingStarDemo.MOD_ID, "tess_rw_16")));
        assertNotNull(class_7923.field_41175.method_63535(class_2960.method_60655(ShootingStarDemo.MOD_ID, "lattice_edge")));
        assertEquals(1, class_7923.field_41178.method_63535(class_2960.method_60655(ShootingStarDemo.MOD_ID, "stellar_remote")).method_7882());
    }
}
