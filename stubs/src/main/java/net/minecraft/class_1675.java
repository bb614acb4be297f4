// Stand-in for Minecraft's ProjectileUtil (intermediary class_1675).
package net.minecraft;

import java.util.function.Predicate;

public final class class_1675 {
    private class_1675() {}

    /** raycast: the nearest entity in the box whose grown hitbox the segment crosses. */
    public static class_3966 method_18075(class_1297 entity, class_243 min, class_243 max, class_238 box,
            Predicate<class_1297> predicate, double maxDistanceSq) {
        class_3966 best = null;
        double bestSq = maxDistanceSq;
        for (class_1297 other : entity.method_37908().method_8333(entity, box, predicate)) {
            var hit = other.method_5829().method_1014(0.3).method_992(min, max);
            if (hit.isEmpty()) continue;
            double sq = min.method_1025(hit.get());
            if (sq < bestSq) {
                bestSq = sq;
                best = new class_3966(other, hit.get());
            }
        }
        return best;
    }
}
