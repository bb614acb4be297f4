// Stand-in for Minecraft's ServerLightingProvider (intermediary class_3227): there is no light
// here, so every task completes at once; section updates are counted.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

public class class_3227 {
    private int sectionUpdates;

    public void method_15551(class_4076 pos, boolean notReady) {
        sectionUpdates++;
    }

    /** enqueue(x, z): a future done once the chunk's pending light work is; here at once. */
    public CompletableFuture<?> method_53694(int chunkX, int chunkZ) {
        return CompletableFuture.completedFuture(null);
    }
}
