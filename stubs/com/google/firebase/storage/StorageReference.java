// Stand-in for Firebase Storage: an object path in the bucket, stored as the file
// <files dir>/firebase-storage/<path>; its download URL is that file's file: Uri.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String p = (path + "/" + pathString).replaceAll("/+", "/");
        return new StorageReference(p.replaceAll("^/|/$", ""));
    }

    private File file() {
        return new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "firebase-storage/" + path);
    }

    /**
     * Writes on the calling thread, so the returned task has already finished, whereas Firebase
     * uploads in the background.
     */
    public UploadTask putBytes(byte[] bytes) {
        TaskCompletionSource<UploadTask.TaskSnapshot> done = new TaskCompletionSource<>();
        File f = file();
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
            done.setResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            done.setException(e);
        }
        return new UploadTask(done.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        File f = file();
        // Fails with a plain FirebaseException, where Firebase gives a StorageException.
        if (!f.isFile()) return Tasks.forException(new FirebaseException("Object does not exist at location."));
        return Tasks.forResult(Uri.fromFile(f));
    }
}
