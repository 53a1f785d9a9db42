// Stand-in for Firebase Storage: the Task of an upload, completed once the bytes are stored.
package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

/**
 * Unlike Firebase's UploadTask, a StorageTask with pause, resume, cancel and progress listeners,
 * this stub only forwards these Task calls to the finished task it wraps.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    private final Task<TaskSnapshot> task;

    /** The state of a finished upload. */
    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }

    UploadTask(Task<TaskSnapshot> task) {
        this.task = task;
    }

    @Override public boolean isComplete() { return task.isComplete(); }
    @Override public boolean isSuccessful() { return task.isSuccessful(); }
    @Override public boolean isCanceled() { return task.isCanceled(); }
    @Override public TaskSnapshot getResult() { return task.getResult(); }
    @Override public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X { return task.getResult(type); }
    @Override public Exception getException() { return task.getException(); }
    @Override public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) { return task.addOnSuccessListener(l); }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) { return task.addOnSuccessListener(e, l); }
    @Override public Task<TaskSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) { return task.addOnSuccessListener(a, l); }
    @Override public Task<TaskSnapshot> addOnFailureListener(OnFailureListener l) { return task.addOnFailureListener(l); }
    @Override public Task<TaskSnapshot> addOnFailureListener(Executor e, OnFailureListener l) { return task.addOnFailureListener(e, l); }
    @Override public Task<TaskSnapshot> addOnFailureListener(Activity a, OnFailureListener l) { return task.addOnFailureListener(a, l); }

    @Override
    public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> continuation) {
        return task.continueWithTask(continuation);
    }
}
