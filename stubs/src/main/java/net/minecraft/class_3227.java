// Stand-in for Minecraft's ServerLightingProvider (intermediary class_3227): there is no light
// here, so every task completes at once; it keeps which sections it was told are empty.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class class_3227 {
    public final Set<class_4076> emptySections = new HashSet<>();

    /** setSectionStatus: whether the section at pos now holds only air. */
    public void method_15551(class_4076 pos, boolean empty) {
        if (empty) emptySections.add(pos);
        else emptySections.remove(pos);
    }

    /** enqueue(x, z): a future done once the chunk's pending light work is; here at once. */
    public CompletableFuture<?> method_53694(int chunkX, int chunkZ) {
        return CompletableFuture.completedFuture(null);
    }
}
