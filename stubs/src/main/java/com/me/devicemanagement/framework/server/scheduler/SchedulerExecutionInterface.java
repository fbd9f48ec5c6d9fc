package com.me.devicemanagement.framework.server.scheduler;

import java.util.Properties;

/**
 * Stand-in for the platform's scheduled task: what the scheduler runs.
 */
public interface SchedulerExecutionInterface {
    void executeTask(Properties properties);
}
