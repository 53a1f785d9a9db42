// Stand-in for Firebase/Play App Invites (com.google.android.gms.appinvite.AppInviteInvitation): the invitation becomes a
// plain ACTION_SEND share of the message and deep link; a share reports no invitation ids unless its result carries them.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public final class AppInviteInvitation {
    private static final String EXTRA_INVITATION_IDS = "com.google.android.gms.appinvite.RESULT_INVITATION_IDS";

    private AppInviteInvitation() {}

    public static String[] getInvitationIds(int resultCode, Intent result) {
        String[] ids = result == null ? null : result.getStringArrayExtra(EXTRA_INVITATION_IDS);
        return ids == null ? new String[0] : ids;
    }

    public static final class IntentBuilder {
        private final CharSequence title;
        private CharSequence message;
        private Uri deepLink;

        public IntentBuilder(CharSequence title) {
            if (title == null) throw new NullPointerException("title must not be null");
            this.title = title;
        }

        public IntentBuilder setMessage(CharSequence message) { this.message = message; return this; }

        public IntentBuilder setDeepLink(Uri deepLink) { this.deepLink = deepLink; return this; }

        /**
         * Returns a chooser over a plain text share, where the library gives an intent for its own
         * invite screen. The subject is the title, and the text is the message and deep link on
         * separate lines, trimmed, so a message alone gives just the message.
         */
        public Intent build() {
            String text = (message == null ? "" : message + "\n") + (deepLink == null ? "" : deepLink.toString());
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title.toString())
                    .putExtra(Intent.EXTRA_TEXT, text.trim());
            return Intent.createChooser(send, title);
        }
    }
}
