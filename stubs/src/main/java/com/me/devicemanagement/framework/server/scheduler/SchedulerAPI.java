package com.me.devicemanagement.framework.server.scheduler;

import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in for the platform's scheduler: creates the named task class and runs it on another
 * thread at taskInfo's schedulerTime. A task due now runs on a thread the JVM waits for; a later
 * one on a daemon thread, so it does not keep the JVM alive.
 */
public class SchedulerAPI {
    private static final Logger LOGGER = Logger.getLogger(SchedulerAPI.class.getName());
    private final ScheduledExecutorService laterTasks = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "scheduled-task");
        thread.setDaemon(true);
        return thread;
    });

    public void executeAsynchronously(String className, HashMap taskInfo, Properties taskProps) {
        Object schedulerTime = taskInfo.get("schedulerTime");
        long delay = schedulerTime == null ? 0 : Long.parseLong(schedulerTime.toString()) - System.currentTimeMillis();
        Runnable run = () -> {
            try {
                ((SchedulerExecutionInterface) Class.forName(className).getDeclaredConstructor().newInstance()).executeTask(taskProps);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Task " + taskInfo.get("taskName") + " failed", ex);
            }
        };
        LOGGER.log(Level.INFO, "Task {0} ({1}) runs in {2} ms", new Object[]{taskInfo.get("taskName"), className, Math.max(delay, 0)});
        if (delay > 0) {
            laterTasks.schedule(run, delay, TimeUnit.MILLISECONDS);
        } else {
            new Thread(run, String.valueOf(taskInfo.get("taskName"))).start();
        }
    }

    public void executeAsynchronousWithDelay(String className, HashMap taskInfo, Properties taskProps) {
        executeAsynchronously(className, taskInfo, taskProps);
    }
}
