// Stand-in for the support library's notification builder under its obfuscated name: hands on
// to NotificationCompat.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public final class v {
    private v() {
    }

    public static class c {
        private final NotificationCompat.Builder builder;

        @SuppressWarnings("deprecation")
        public c(Context context) {
            builder = new NotificationCompat.Builder(context);
        }

        /** Small icon. */
        public c a(int iconId) {
            builder.setSmallIcon(iconId);
            return this;
        }

        /** Title. */
        public c a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Build. */
        public Notification b() {
            return builder.build();
        }
    }
}
