/*
 * Drives the chest button's dialog through its inventory tab and shop tab, and checks the
 * resulting counts in the server's copy of the player. One test opens a box and buys with
 * plombium. Another buys a plombium pack, first with billing unavailable and then with a purchase
 * the store reports as paid. The last makes the inventory request fail and retries it. Rows are
 * reached through RecyclerViews, which only create views for positions that have been laid out.
 */
package de.belrivex.uriw;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;

import de.belrivex.uriw.dialogs.BoxContentDialog;
import de.belrivex.uriw.dialogs.ConfirmationDialog;
import de.belrivex.uriw.dialogs.InfoDialog;
import de.belrivex.uriw.dialogs.InventoryDialog;
import de.belrivex.uriw.util.IabHelper;
import de.belrivex.uriw.util.Purchase;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InventoryTest extends AppTest {

	/** The chest button's dialog, at the inventory tab or the shop tab. */
	private Dialog open(boolean shop) {
		// This stage point opens the inventory dialog. Shop mode then selects tab 1.
		tapStage(365, 125);
		waitFor(() -> dialog() instanceof InventoryDialog);
		Dialog dialog = dialog();
		if (shop) {
			assertTrue(((TabHost) dialog.findViewById(R.id.itemsTabHost)).getTabWidget().getChildTabViewAt(1).performClick());
		}
		return dialog;
	}

	/** A row of a list, scrolled to and laid out with the item of that name. */
	private View row(Dialog dialog, int list, int position, String name) {
		RecyclerView view = dialog.findViewById(list);
		// A RecyclerView returns null for a position that has no view yet. In that case the loop
		// scrolls there and checks again on the next frame, until the row shows the expected name.
		waitFor(() -> {
			RecyclerView.ViewHolder row = view.findViewHolderForAdapterPosition(position);
			if (row == null) view.scrollToPosition(position);
			return row != null && name.equals(text(row.itemView, R.id.detailName));
		});
		return view.findViewHolderForAdapterPosition(position).itemView;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void press(View row, int amount) {
		// A negative amount leaves the seek bar where it is. The tests use this to press with no
		// amount chosen.
		if (amount >= 0) ((SeekBar) row.findViewById(R.id.seekent)).setProgress(amount);
		assertTrue(row.findViewById(R.id.use_button).performClick());
		frames(2);
	}

	@Test
	public void itemsShowByGroupABoxOpensAndTheShopSellsForPlombium() throws Exception {
		// The inventory object belongs to the server's player, so the later checks on inv read the
		// server's counts directly.
		JSONObject inv = player().getJSONObject("inv").put("2", 2);
		Dialog dialog = open(false);
		// boxes first, then the resources and speed-ups
		assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.itemlist)).getAdapter().getItemCount());
		row(dialog, R.id.itemlist, 0, "Supply chest");
		// Each toggle shows one group of items. The default group lists only the chest, while
		// toggle1 lists only the hammer.
		click(dialog, R.id.toggle1);
		assertEquals(1, ((RecyclerView) dialog.findViewById(R.id.itemlist)).getAdapter().getItemCount());
		row(dialog, R.id.itemlist, 0, "Builder's hammer");
		click(dialog, R.id.toggle4);
		// Opening both chests should bring item 2 from 2 to 0, item 1 to 6 and item 3 to 2. The
		// box-content grid should show the two kinds received.
		press(row(dialog, R.id.itemlist, 0, "Supply chest"), 2);
		waitFor(() -> dialog() instanceof BoxContentDialog);
		assertEquals(2, ((GridView) dialog().findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(0, inv.getInt("2"));
		assertEquals(6, inv.getInt("1"));
		assertEquals(2, inv.getInt("3"));

		dialog = open(true);
		View hammers = row(dialog, R.id.shoplist, 0, "Builder's hammer");
		press(hammers, -1); // no amount chosen: nothing bought
		assertTrue(dialog.isShowing());
		// Buying two hammers should raise item 1 from 6 to 8, leave 30 plombium and close the
		// dialog.
		press(hammers, 2);
		waitFor(() -> player().optInt("plombium") == 30);
		assertEquals(8, inv.getInt("1"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aPlombiumPackEndsUnpaidUnlessTheStoreReportsItPaid() throws Exception {
		Dialog dialog = open(true);
		View pack = row(dialog, R.id.shoplist, 2, "50 Plombium");
		assertEquals("50 APPC", text(pack, R.id.amount));
		// With billing unavailable the balance should stay at 50, and postBuy.php should never be
		// requested.
		press(pack, -1);
		frames(10);
		assertEquals(50, player().getInt("plombium"));
		assertFalse(server.requests.contains("postBuy.php"));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog(); // the player reads why, with an OK button
		assertTrue(error.isShowing());
		assertTrue(shadowOf(error).getMessage().toString().contains("Billing unavailable"));
		assertTrue(error.getButton(AlertDialog.BUTTON_NEUTRAL).performClick());

		// A purchase the store already reports for plomb110 should add 110 plombium, taking the
		// balance from 50 to 160, and then show the purchase info.
		IabHelper.addPurchase(new Purchase("{\"productId\":\"plomb110\"}"));
		press(row(open(true), R.id.shoplist, 3, "110 Plombium"), -1);
		waitFor(() -> dialog() instanceof InfoDialog);
		assertEquals(160, player().getInt("plombium"));
		assertEquals(launcher.getString(R.string.purchaseInfo), text(dialog(), R.id.caption));
	}

	@Test
	public void aNetworkErrorOffersToRetry() throws Exception {
		// Without inv the server fails the inventory request. The client should then offer a retry
		// through a confirmation dialog, which succeeds once inv is put back.
		JSONObject inv = (JSONObject) player().remove("inv"); // the server fails on the inventory
		tapStage(365, 125);
		waitFor(() -> dialog() instanceof ConfirmationDialog);
		assertEquals(launcher.getString(R.string.networkError), text(dialog(), R.id.caption));
		player().put("inv", inv);
		click(dialog(), R.id.button);
		waitFor(() -> dialog() instanceof InventoryDialog);
	}
}
