/*
 * Abstract start and stop lifecycle, plus a factory for its inner Task type.
 */
package com.torveria.lzclib.executor;

public abstract class Executor {
    public abstract void start();
    public abstract void stop();
    public abstract Task CreateTask();
    public   abstract class Task{}
}
