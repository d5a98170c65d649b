/*
 * Message dialog with a caption, body text and a single button that runs an optional callback and
 * then closes the dialog.
 */
package de.belrivex.uriw.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;

public class InfoDialog extends CustomDialog {

	private final String caption;
	private final String body;
	protected Runnable onClick;

	public InfoDialog(AndroidLauncher launcher, String caption, String body) {
		super(launcher, R.layout.infodialog);
		this.caption = caption;
		this.body = body;
		this.setCanceledOnTouchOutside(false);
	}

	/**
	 * Returns null if building or showing the dialog throws, so callers must check the result.
	 */
	public static InfoDialog create(AndroidLauncher launcher, String caption, String body) {
		InfoDialog conf = null;
		try {
			conf = new InfoDialog(launcher, caption, body);
			conf.show();
		} catch (Exception e) {
			conf = null;
		}
		return conf;
	}

	/**
	 * Unlike the overload above, exceptions from show reach the caller instead of becoming null.
	 */
	public static InfoDialog create(AndroidLauncher launcher, String caption, String body, Runnable onClick) {
		InfoDialog conf = new InfoDialog(launcher, caption, body);
		conf.setOnClick(onClick);
		conf.show();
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
				// With no callback set, the button only closes the dialog.
				if (onClick != null) {
					onClick.run();
				}
				dismiss();
			}
		});
	}

	public void setOnClick(Runnable onClick) {
		this.onClick = onClick;
	}

}
