/*
 * Callbacks that TaskManager calls on the UI thread, once for each completed task or once with an
 * error message.
 */
package com.zalnorex.hippopotamus.tasks;

public interface TaskListener {
    void notifyTaskCompleted(Task task);
    void notifyTaskError(String error);
}
