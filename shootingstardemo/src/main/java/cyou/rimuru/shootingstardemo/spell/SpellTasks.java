package cyou.rimuru.shootingstardemo.spell;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.MinecraftServer;

/**
 * Work that spells hand over to run a number of server ticks later.
 */
public final class SpellTasks {
    private static final List<Task> TASKS = new ArrayList<>();

    private SpellTasks() {}

    /**
     * The delay counts calls to tick: 3 runs on the third call after scheduling. A delay of 1, 0
     * or less runs on the first call.
     */
    public static void schedule(int delayTicks, Runnable action) {
        TASKS.add(new Task(delayTicks, action));
    }

    public static void tick(MinecraftServer server) {
        // Tasks scheduled while running are kept for a later tick.
        List<Task> due = new ArrayList<>();
        for (Iterator<Task> it = TASKS.iterator(); it.hasNext(); ) {
            Task task = it.next();
            if (--task.ticksLeft <= 0) {
                due.add(task);
                it.remove();
            }
        }
        // Due tasks run in the order they were scheduled, and only after the list has been pruned.
        due.forEach(task -> task.action.run());
    }

    public static void clear() {
        TASKS.clear();
    }

    private static final class Task {
        int ticksLeft;
        final Runnable action;

        Task(int ticksLeft, Runnable action) {
            this.ticksLeft = ticksLeft;
            this.action = action;
        }
    }
}
