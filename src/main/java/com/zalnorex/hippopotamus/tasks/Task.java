/*
 * Holds one unit of work for TaskManager: its type string, two arguments, and the listener told
 * when it finishes.
 */
package com.zalnorex.hippopotamus.tasks;

public class Task {
    public TaskListener listener;
    public String type;
    public final Object arg1;
    public final Object arg2;
    
    public Task(TaskListener _listener, String _type, Object _arg1, Object _arg2) {
        listener = _listener;
        type = _type;
        arg1 = _arg1;
        arg2 = _arg2;
    }
}
