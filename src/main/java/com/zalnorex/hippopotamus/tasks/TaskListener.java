package com.zalnorex.hippopotamus.tasks;

public interface TaskListener {
    void notifyTaskCompeted(Task task);
    void notifyTaskError(String error);
}
