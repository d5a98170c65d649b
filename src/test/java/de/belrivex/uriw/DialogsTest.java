package de.belrivex.uriw;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import de.belrivex.uriw.dialogs.InfoDialog;
import de.belrivex.uriw.dialogs.RankingDialog;
import de.belrivex.uriw.dialogs.SettingsDialog;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DialogsTest extends AppTest {

	/** Rank, name and value of a ranking list's row, once it is shown. */
	private List<String> row(Dialog dialog, int list, int position) {
		// Reads one row of a ranking list for the row checks further down.
		ListView view = dialog.findViewById(list);
		// The list builds its rows only after a few frames, so this waits until a child exists at
		// that position before reading it.
		waitFor(() -> view.getChildCount() > position);
		View row = view.getChildAt(position);
		return List.of(text(row, R.id.rl_rank), text(row, R.id.rl_txtHeader), text(row, R.id.rl_txtBody));
	}

	/**
	 * This overload reads from a row view, while the inherited text() reads from a dialog.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rankingsListPveAndPvpWins() throws Exception {
		String me = player().put("pve", 1000).put("pvp", 1001).getString("username");
		// Copying through toString gives Gawain a separate JSON object, so the edits here leave
		// the player untouched. With 2000 PvE wins and 0 PvP wins, Gawain should rank above the
		// player in PvE and below in PvP.
		server.players.put("Gawain", new JSONObject(player().toString()).put("id", 900002).put("username", "Gawain").put("pve", 2000).put("pvp", 0));
		tapStage(595, 125);
		waitFor(() -> dialog() instanceof RankingDialog);
		Dialog ranking = dialog();
		assertEquals(List.of("1", "Gawain", "2000"), row(ranking, R.id.toppvelist, 0));
		assertEquals(List.of("2", me, "1000"), row(ranking, R.id.toppvelist, 1));
		// Tab 1 switches to the PvP list.
		assertTrue(((TabHost) ranking.findViewById(R.id.itemsTabHost)).getTabWidget().getChildTabViewAt(1).performClick());
		assertEquals(List.of("1", me, "1001"), row(ranking, R.id.toppvplist, 0));
		// The PvP list should have one row for each player the server knows.
		assertEquals(server.players.size(), ((ListView) ranking.findViewById(R.id.toppvplist)).getAdapter().getCount());
	}

	@Test
	public void settingsSetTheVolumesShowTheVersionAndSignInNeedsPlayServices() throws Exception {
		tapStage(835, 125);
		waitFor(() -> dialog() instanceof SettingsDialog);
		Dialog settings = dialog();
		assertEquals("1", text(settings, R.id.versioninfo));
		SeekBar music = settings.findViewById(R.id.musicvol), sound = settings.findViewById(R.id.soundvol);
		// Music volume starts at 100 on the bar.
		assertEquals(100, music.getProgress());
		music.setProgress(0);
		sound.setProgress(40);
		// A bar value of 0 should give volume 0, and a sound value of 40 should give 0.4, so the
		// bars act on the managers straight away.
		assertEquals(0f, game.getMusicManager().getVolume(), 0f);
		assertEquals(0.4f, game.getSoundManager().getVolume(), 0.001f);
		// without Play services there is no sign-in, so no invites
		assertEquals(View.GONE, settings.findViewById(R.id.btn_invite).getVisibility());
		click(settings, R.id.sign_in_button);
		assertTrue(dialog() instanceof InfoDialog);
		assertEquals(launcher.getString(R.string.noGooglePlay), text(dialog(), R.id.body));
	}
}
