// Stand-in for Minecraft's ChunkTicketType (intermediary class_3230): how long a ticket lasts
// (0: until removed) and what it keeps (flag 2: the chunk loaded).
package net.minecraft;

public final class class_3230 {
    private final long expiryTicks;
    private final int flags;

    public class_3230(long expiryTicks, int flags) {
        this.expiryTicks = expiryTicks;
        this.flags = flags;
    }

    @Override
    public String toString() {
        return "ChunkTicketType[" + expiryTicks + ", " + flags + "]";
    }
}
