// Stand-in for Google Play Games' Games: the API and scope names and the achievement, event and
// leaderboard calls; the calls need a connected client, which never exists here, so they do nothing.
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

	public static class Achievements {
		public static void unlock(GoogleApiClient client, String id) {
		}
	}

	public static class Events {
		public static void increment(GoogleApiClient client, String id, int amount) {
		}
	}

	public static class Leaderboards {
		public static void submitScore(GoogleApiClient client, String id, long score) {
		}
	}
}
