// Stand-in server (not the real Paper server): part of the stand-in that loads plugins and runs a console.
package standin;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.logging.Level;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Tick-based scheduler: tasks run only inside runTicks, in order of their due tick then of their id. A task
 * is due max(1, delay) ticks after it is scheduled, so runTask runs on the next tick. Async tasks run on the
 * tick thread too, which keeps every run deterministic.
 */
final class SScheduler implements BukkitScheduler {
    private final StandinServer server;
    private final PriorityQueue<Task> queue = new PriorityQueue<>(
            Comparator.comparingLong((Task t) -> t.next).thenComparingInt(t -> t.id));
    private final Map<Integer, Task> tasks = new HashMap<>();
    private int nextId = 1;
    private long tick;

    SScheduler(StandinServer server) { this.server = server; }

    final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable runnable;
        final long period;
        final boolean sync;
        long next;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable runnable, long next, long period, boolean sync) {
            this.id = id;
            this.owner = owner;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
            this.sync = sync;
        }

        @Override public int getTaskId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public boolean isSync() { return sync; }
        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelTask(id); }
    }

    long currentTick() { return tick; }

    private synchronized Task schedule(Plugin plugin, Runnable task, long delay, long period, boolean sync) {
        if (plugin == null) throw new IllegalArgumentException("Plugin cannot be null");
        if (task == null) throw new IllegalArgumentException("Task cannot be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        if (period == 0) period = 1;
        else if (period < -1) period = -1;
        Task t = new Task(nextId++, plugin, task, tick + Math.max(1, delay), period, sync);
        tasks.put(t.id, t);
        queue.add(t);
        return t;
    }

    @Override public BukkitTask runTask(Plugin p, Runnable r) { return schedule(p, r, 0, -1, true); }
    @Override public BukkitTask runTaskAsynchronously(Plugin p, Runnable r) { return schedule(p, r, 0, -1, false); }
    @Override public BukkitTask runTaskLater(Plugin p, Runnable r, long delay) { return schedule(p, r, delay, -1, true); }
    @Override public BukkitTask runTaskLaterAsynchronously(Plugin p, Runnable r, long delay) { return schedule(p, r, delay, -1, false); }
    @Override public BukkitTask runTaskTimer(Plugin p, Runnable r, long delay, long period) { return schedule(p, r, delay, period, true); }
    @Override public BukkitTask runTaskTimerAsynchronously(Plugin p, Runnable r, long delay, long period) {
        return schedule(p, r, delay, period, false);
    }

    @Override public synchronized void cancelTask(int taskId) {
        Task t = tasks.remove(taskId);
        if (t != null) {
            t.cancelled = true;
            queue.remove(t);
        }
    }

    @Override public synchronized void cancelTasks(Plugin plugin) {
        for (Task t : tasks.values().toArray(new Task[0])) if (t.owner == plugin) cancelTask(t.id);
    }

    @Override public synchronized boolean isQueued(int taskId) { return tasks.containsKey(taskId); }

    /** Advances n ticks, running every task that falls due, then the worlds' tick. */
    void runTicks(int n) {
        for (int i = 0; i < n; i++) {
            synchronized (this) {
                tick++;
            }
            while (true) {
                Task t;
                synchronized (this) {
                    t = queue.peek();
                    if (t == null || t.next > tick) break;
                    queue.poll();
                }
                try {
                    t.runnable.run();
                } catch (Throwable ex) {
                    server.getLogger().log(Level.WARNING, "Task #" + t.id + " for " + t.owner.getDescription().getFullName()
                            + " generated an exception", ex);
                }
                synchronized (this) {
                    if (t.period > 0 && !t.cancelled) {
                        t.next = tick + t.period;
                        queue.add(t);
                    } else {
                        tasks.remove(t.id);
                    }
                }
            }
            server.tickWorlds();
        }
    }
}
