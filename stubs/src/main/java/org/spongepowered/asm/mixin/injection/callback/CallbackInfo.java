// Stand-in for the Mixin library's CallbackInfo: handed to an injected handler, which may cancel
// the rest of the target method when the injection is cancellable.
package org.spongepowered.asm.mixin.injection.callback;

public class CallbackInfo {
    private final String name;
    private final boolean cancellable;
    private boolean cancelled;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        // Throws IllegalStateException; Mixin throws its own CancellationException.
        if (!cancellable) throw new IllegalStateException("The call to " + name + " is not cancellable");
        cancelled = true;
    }
}
