/*
 * Shows in a grid the items a box holds or gave, under a header describing the box. showDialog
 * with a long amount reports how many boxes were opened. showContentDialog lists what a box can
 * contain. The Integer overload passes neither box nor amount, so only the received items appear,
 * under a youReceived caption.
 */
package de.belrivex.uriw.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.list.BoxContentAdapter;
import de.belrivex.uriw.pojo.InventoryItem;

import java.util.List;

public class BoxContentDialog extends CustomDialog {

  private final List<InventoryItem> list;
  private final InventoryItem item;
  private final long amount;
  private boolean contentOnly = false;

  public boolean isContentOnly() {
    return contentOnly;
  }

  public void setContentOnly(boolean contentOnly) {
    this.contentOnly = contentOnly;
  }

  public BoxContentDialog(Activity c, long amount, InventoryItem item, List<InventoryItem> list) {
    super(c, R.layout.dialog_boxcontent);
    this.amount = amount;
    this.item = item;
    this.list = list;
  }

  public static void showContentDialog(Activity c, InventoryItem item, List<InventoryItem> gifts) {
    final BoxContentDialog td = new BoxContentDialog(c, 0, item, gifts);
    td.setCancelable(true);
    td.setContentOnly(true);
    td.show();
  }

  public static void showDialog(Activity c, long amount, InventoryItem item, List<InventoryItem> gifts) {
    final BoxContentDialog td = new BoxContentDialog(c, amount, item, gifts);
    td.setCancelable(true);
    td.show();
  }

  /**
   * Java picks this overload only for an Integer object; a plain int argument widens to long and
   * reaches the overload above instead.
   */
  public static void showDialog(Activity c, Integer amount, InventoryItem item, List<InventoryItem> gifts) {
    final BoxContentDialog td = new BoxContentDialog(c, 0, null, gifts);
    td.setCancelable(true);
    td.show();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    final GridView gridview = (GridView) findViewById(R.id.gridview);
    BoxContentAdapter adapter = new BoxContentAdapter(getContext(), list);
    gridview.setAdapter(adapter);

    final TextView detailName = (TextView) findViewById(R.id.detailName);
    // Without a box, the header row is hidden and the caption states what was received.
    if (item == null) {
      ((LinearLayout) findViewById(R.id.br_txtHeader)).setVisibility(View.GONE);
      ((TextView) findViewById(R.id.youOpenendN)).setText(getContext().getString(R.string.youReceived));
    } else {
      detailName.setText(item.name);
      ((TextView) findViewById(R.id.detailShort)).setText(item.desc);
      final ImageView detailImage = (ImageView) findViewById(R.id.detailimg);
      // The bitmap is fetched only for a non-empty image key.
      if (item.image != null && !"".equals(item.image)) {
        detailImage.setImageBitmap(UrlandIW.getInstance().getBitmap(item.image));
      }
      final TextView youOpenedName = (TextView) findViewById(R.id.youOpenendN);
      // contentOnly must be set before show, because it is read here when the dialog is first
      // created.
      if (contentOnly ) {
      	youOpenedName.setText(R.string.canContain);
      } else {
      	// amount fills the youOpenendN format string, e.g. 3 for three opened boxes.
      	youOpenedName.setText(getContext().getString(R.string.youOpenendN, amount));
      }
    }

    ((Button) findViewById(R.id.no_button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

}
