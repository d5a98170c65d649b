/*
 * Yes-or-cancel dialog with a caption and body text; the confirm button runs an optional callback
 * and then closes the dialog, while cancel only closes it.
 */
package de.belrivex.uriw.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;

public class ConfirmationDialog extends CustomDialog {

  private final String caption;
  private final String body;
  /**
   * Stays null unless setOnClick or create assigns it.
   */
  protected Runnable onClick;

  public ConfirmationDialog(AndroidLauncher launcher, String caption, String body) {
    super(launcher, R.layout.confirmdialog);
    this.caption = caption;
    this.body = body;
  }

  /**
   * Builds, wires and shows the dialog in one step; any exception along the way yields null, so
   * callers must check the result.
   */
  public static ConfirmationDialog create(AndroidLauncher launcher, String caption, String body, Runnable onClick) {
    ConfirmationDialog conf = null;
    try {
      conf = new ConfirmationDialog(launcher, caption, body);
      conf.setOnClick(onClick);
      conf.show();
    } catch (Exception e) {
      conf = null;
    }
    return conf;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TextView captionB = (TextView) findViewById(R.id.caption);
    captionB.setText(caption);
    TextView bodyB = (TextView) findViewById(R.id.body);
    bodyB.setText(body);
    Button closeButton = (Button) findViewById(R.id.button);
    closeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // The callback runs before dismiss, so it executes while the dialog is still open.
        if (onClick != null) {
          onClick.run();
        }
        dismiss();
      }
    });
    Button cancel = (Button) findViewById(R.id.button2);
    cancel.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  public void setOnClick(Runnable onClick) {
    this.onClick = onClick;
  }

}
