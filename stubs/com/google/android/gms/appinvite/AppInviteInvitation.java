// Stand-in for Google Play services' AppInviteInvitation: the builder makes an intent carrying the invitation's texts.
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

public class AppInviteInvitation {

	public static class IntentBuilder {
		private final Intent intent = new Intent("com.google.android.gms.appinvite.ACTION_APP_INVITE");

		public IntentBuilder(CharSequence title) {
			intent.putExtra("title", title);
		}

		/**
		 * The message length is not checked here; the Play services builder rejects messages over
		 * 100 characters with an IllegalArgumentException.
		 */
		public IntentBuilder setMessage(CharSequence message) {
			intent.putExtra("message", message);
			return this;
		}

		public IntentBuilder setDeepLink(Uri deepLink) {
			intent.putExtra("deepLink", deepLink);
			return this;
		}

		/**
		 * No length check here; Play services requires 2 to 20 characters and throws
		 * IllegalArgumentException otherwise.
		 */
		public IntentBuilder setCallToActionText(CharSequence text) {
			intent.putExtra("callToActionText", text);
			return this;
		}

		public Intent build() {
			return intent;
		}
	}
}
