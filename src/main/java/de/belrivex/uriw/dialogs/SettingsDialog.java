/*
 * Shows the version and lets the user set music and sound volume with seek bars. It also offers
 * buttons for connecting, claiming a code, signing in and sending invites. All values are read and
 * written through the AndroidLauncher singleton and its game's music and sound managers, not
 * through the context passed in. Seek bar positions map to volumes on a 0 to 1 scale by dividing
 * by 100. The invite button is shown and wired only when the launcher reports a signed-in user at
 * creation time.
 */
package de.belrivex.uriw.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;

public class SettingsDialog extends CustomDialog {

	private SeekBar musicVol;
	private SeekBar soundVol;

	public SettingsDialog(final Context context) {
		super(context, R.layout.dialog_settings);
	}

	private void claimCode() {
		String codeValue = ((EditText) findViewById(R.id.codeInput)).getText().toString();
		// An empty input leaves the dialog open; any other text, even only spaces, closes it.
		if (!"".equals(codeValue)) {
			dismiss();
		}
	}

	/**
	 * Returns null when construction or show throws; the exception is logged as a warning.
	 */
	public static SettingsDialog create(final AndroidLauncher launcher) {
		SettingsDialog ad = null;
		try {
			ad = new SettingsDialog(launcher);
			ad.show();
		} catch (Exception ex) {
			Log.w("UrlandIW", ex.getMessage(), ex);
			ad = null;
		}
		return ad;
	}

	private void fbconnect() {
		AndroidLauncher al = AndroidLauncher.getInstance();
		al.facebookConnect(this);
	}

	private void sendInvites() {
		AndroidLauncher al = AndroidLauncher.getInstance();
		al.sendInvites();
		// The dialog closes right after the invite request is handed to the launcher.
		dismiss();
	}

	private void setMusicVolume(int prog) {
		// Progress 50 becomes 0.5f; the float divisor keeps the fraction that integer division
		// would drop to 0.
		AndroidLauncher.getInstance().getGame().getMusicManager().setVolume(prog / 100f);
	}

	private void setSoundVolume(int prog) {
		AndroidLauncher.getInstance().getGame().getSoundManager().setVolume(prog / 100f);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs();
		((TextView) findViewById(R.id.versioninfo)).setText(Integer.toString(AndroidLauncher.getInstance().getVersion()));
		musicVol = (SeekBar) findViewById(R.id.musicvol);
		// Inverse of setMusicVolume: volume 0.75 becomes progress 75, and the cast truncates, so
		// 0.759 also gives 75. The progress is set before the listener is attached, so this
		// initial value does not call back into setMusicVolume.
		musicVol.setProgress(
				(int) (AndroidLauncher.getInstance().getGame().getMusicManager().getVolume() * 100));
		musicVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				setMusicVolume(progress);
			}
		});

		soundVol = (SeekBar) findViewById(R.id.soundvol);
		// Same mapping and ordering as the music bar, applied to the sound manager.
		soundVol.setProgress(
				(int) (AndroidLauncher.getInstance().getGame().getSoundManager().getVolume() * 100));
		soundVol.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				setSoundVolume(progress);
			}
		});
		Button fbBtn = (Button) findViewById(R.id.fb_button);
		fbBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				fbconnect();
			}
		});

		Button codebtn = (Button) findViewById(R.id.btn_claim);
		codebtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				claimCode();
			}
		});

		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AndroidLauncher.getInstance().signIn();
			}
		});
		// Sign-in state is read only once here, so signing in while the dialog is open does not
		// swap the buttons until the dialog is created again.
		if (AndroidLauncher.getInstance().isSignedIn()) {
			findViewById(R.id.sign_in_button).setVisibility(View.GONE);
			Button invite = (Button) findViewById(R.id.btn_invite);
			invite.setVisibility(View.VISIBLE);
			invite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					sendInvites();
				}
			});
		}
	}
}
