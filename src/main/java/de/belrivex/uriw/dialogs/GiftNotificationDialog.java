/*
 * Shows one item's localized name, description and picture, with a close button. The static show
 * overloads differ only in layout and count, and those without a count pass 1. The count, when 2
 * or more, is shown as a prefix on the name.
 */
package de.belrivex.uriw.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.pojo.Item;

public class GiftNotificationDialog  extends CustomDialog {

    private final Item item;
    private final long amount;
    private final Activity activity;

    public GiftNotificationDialog(Activity c, long amount, Item item, int layout) {
        super(c, layout);
        this.amount = amount;
        this.item = item;
        activity = c;
    }

    /**
     * Shows an ItemDetailsDialog to present more information on the item that was clicked.
     * @param c The activity responsible for showing the dialog.
     * @param item The item that was clicked.
     */
    public static void show(Activity c, Item item) {
        // Uses the item detail layout with a count of 1, so no prefix is shown.
        final GiftNotificationDialog td = new GiftNotificationDialog(c, 1, item, R.layout.dialog_itemdetail);
        td.setCancelable(true);
        td.show();
    }

    public static void show(AndroidLauncher c, Item item, int layout) {
        final GiftNotificationDialog td = new GiftNotificationDialog(c, 1, item, layout);
        td.setCancelable(true);
        td.show();
    }

    /**
     * The Integer amount is unboxed into the long constructor parameter, so it must not be null.
     */
    public static void show(AndroidLauncher c, Integer amount, Item item) {
        final GiftNotificationDialog td = new GiftNotificationDialog(c, amount, item, R.layout.dialog_giftnotification);
        td.setCancelable(true);
        td.show();
    }

    public static void show(AndroidLauncher c, Integer amount, Item item, int layout) {
        final GiftNotificationDialog td = new GiftNotificationDialog(c, amount, item, layout);
        td.setCancelable(true);
        td.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView detailName = (TextView) findViewById(R.id.detailName);
        // A count below 2 shows the bare name; otherwise it is prefixed, e.g. 3 puts "3x " before
        // the name.
        if (amount < 2) {
            // The R.string.lang resource selects the language passed to getName and getDesc.
            detailName.setText(item.getName(getContext().getString(R.string.lang)));
        } else {
            detailName.setText(amount + "x " + item.getName(getContext().getString(R.string.lang)));
        }
        ((TextView) findViewById(R.id.detailShort)).setText(item.getDesc(getContext().getString(R.string.lang)));
        final ImageView detailImage = (ImageView) findViewById(R.id.detailimg);
        // The bitmap is looked up only for a non-empty image key; otherwise the image set in the
        // layout stays.
        if (item.image != null && !"".equals(item.image)) {
            detailImage.setImageBitmap(UrlandIW.getInstance().getBitmap(item.image));
        }
        ((Button) findViewById(R.id.no_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
