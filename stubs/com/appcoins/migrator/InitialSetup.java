// Stand-in for the AppCoins SDK's InitialSetup: the SDK is not on this machine; starting proof-of-attention does nothing.
package com.appcoins.migrator;

import android.app.Application;
import android.content.Context;

public class InitialSetup {
	public static void startPOA(Application application, Context context) {
	}
}
