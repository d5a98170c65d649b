// Stand-in for the AppCoins SDK's WalletUtils: the SDK is not on this machine; the context is not kept.
package com.appcoins.sdk.billing.helpers;

import android.content.Context;

public class WalletUtils {
	public static void setContext(Context context) {
	}
}
