/*
 * Collects a new password twice. Once the trimmed first entry is 4 to 20 characters long and the
 * trimmed second entry matches it, the password goes to the game singleton's changePassword and
 * the dialog closes. Otherwise a long toast names the problem and the dialog stays open. pw1 and
 * pw2 are assigned only in onCreate, so doRegister depends on onCreate having run first.
 */
package de.belrivex.uriw.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;

public class PwChangeDialog extends CustomDialog {

	private EditText pw1;
	private EditText pw2;

	public PwChangeDialog(Activity activity) {
		super(activity, R.layout.dialog_pwchange);
	}

	public static void show(Activity c) {
		PwChangeDialog pwd = new PwChangeDialog(c);
		// Cancelable, so the back key can close the dialog without any password change.
		pwd.setCancelable(true);
		pwd.show();
	}
	
	public void doRegister() {
		String pwVal = pw1.getText().toString().trim();
		// Length is measured after trimming, so "  abc " counts as 3 characters and is rejected.
		if (pwVal.length() < 4 || pwVal.length() > 20) {
			Toast.makeText(c, c.getString(R.string.invalidPwLength), Toast.LENGTH_LONG).show();
		} else {
			if (!pw2.getText().toString().trim().equals(pwVal)) {
				Toast.makeText(c,  c.getString(R.string.pwDontMatch), Toast.LENGTH_LONG).show();
			} else {
				UrlandIW game = UrlandIW.getInstance();
				game.changePassword(c, pwVal);
				// The dialog closes only after the password has been handed to the game.
				dismiss();
			}
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pw1 = (EditText) findViewById(R.id.pw1);
		pw2 = (EditText) findViewById(R.id.pw2);
		Button ok = (Button) findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doRegister();
			}
		});
	}

}
