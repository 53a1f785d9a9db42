/*
 * Helpers for settings, premium and admin tests. They trigger WorkManager work by tag, sign up a
 * user with a one-member circle, open MainActivity, list the activities it started and press
 * dialog buttons. FileImageDecoder is a Robolectric shadow that makes ImageDecoder read file
 * descriptors as streams. It applies only to tests that list it among their shadows.
 */
package com.norvano.family360

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.ImageDecoder
import androidx.appcompat.app.AlertDialog
import androidx.work.impl.WorkManagerImpl
import com.norvano.family360.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowImageDecoder
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.InputStream
import org.robolectric.shadows.ShadowDialog

/** Settings, premium and admin tests: running due work, the main screen of a user with a circle, started screens, dialogs. */
object AreaIJSupport {
    /** Runs the tagged work now, as WorkManager does once its delay is over. */
    @JvmStatic fun runWork(tag: String) {
        val workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication())
        // Starts every work item with the tag by id, without waiting for any initial delay.
        for (info in workManager.getWorkInfosByTag(tag).get()) workManager.startWork(info.id.toString())
        TestSupport.idle()
    }

    /** A signed-in user's main screen (UsersInfo and a circle written), and the screens it started. */
    @JvmStatic fun mainScreen(name: String): Pair<MainActivity, List<Intent>> {
        val uid = TestSupport.signUp(name)
        TestSupport.write("UsersInfo/$uid/name", name)
        // The circle id is c-<uid>, so each user gets a circle of their own, with the user as its
        // only member and admin.
        TestSupport.circle("c-$uid", "Home", "ABC123", uid)
        val main = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
        TestSupport.idle()
        // Draining right after start means a later started(main) sees only later starts.
        return main to started(main)
    }

    /** Every activity the screen started since last asked, oldest first. */
    @JvmStatic fun started(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList().asReversed()

    /**
     * Robolectric's legacy graphics decode an image from a stream but not from a file descriptor, which
     * ImageView.setImageURI(file Uri) uses: read the descriptor as a stream.
     */
    @Implements(value = ImageDecoder::class, isInAndroidSdk = false)
    class FileImageDecoder : ShadowImageDecoder() {
        // Replaces the native descriptor decode. The descriptor is wrapped in a FileInputStream
        // and passed to ImageDecoder's non-public createFromStream, with the second flag fixed at
        // true and preferAnimation and source passed through.
        companion object {
            @Implementation @JvmStatic
            fun nCreate(fd: FileDescriptor, length: Long, preferAnimation: Boolean, source: ImageDecoder.Source): ImageDecoder =
                ReflectionHelpers.callStaticMethod(ImageDecoder::class.java, "createFromStream",
                    ClassParameter.from(InputStream::class.java, FileInputStream(fd)), ClassParameter.from(Boolean::class.javaPrimitiveType, true),
                    ClassParameter.from(Boolean::class.javaPrimitiveType, preferAnimation), ClassParameter.from(ImageDecoder.Source::class.java, source))
        }
    }

    /**
     * Expects an androidx AlertDialog; a platform dialog makes the cast throw.
     */
    @JvmStatic fun clickDialogButton(which: Int = DialogInterface.BUTTON_POSITIVE) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        TestSupport.idle()
    }
}
