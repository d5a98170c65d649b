/*
 * Edits the logged-in account: changing the name, opening the password dialog, switching account
 * and switching server. A switch first checks the entered email and password with
 * UrlandIW.testLogin, then asks for confirmation. On confirmation it stores the new credentials
 * and player id in UrlandIW and restarts the app. In this class, newUsername and newPlayer are set
 * only through their setters, and confirmSwitch and performSwitch read them. The server list
 * starts empty and is filled when listServers responds.
 */
package de.belrivex.uriw.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.list.ServerAdapter;
import de.belrivex.uriw.network.CustomJsonRequest;
import de.belrivex.uriw.network.NetworkResponse;
import de.belrivex.uriw.pojo.UrlandServer;

import java.util.LinkedList;

/**
 * Profil bearbeiten.
 *
 */
public class ProfileDialog extends CustomDialog {

	private EditText namefield;
	private ServerAdapter serverAdapter;
	private String newUsername;
	private Long newPlayer;

	public ProfileDialog(Context context) {
		super(context, R.layout.dialog_profile);
	}

	/**
	 * Dialog erzeugen
	 */
	public static ProfileDialog create(AndroidLauncher activity) {
		ProfileDialog dlg = null;
		try {
			dlg = new ProfileDialog(activity);
			dlg.show();
		} catch (Exception e) {
			Log.w("UrlandIW", e.getMessage(), e);
		}
		return dlg;
	}

	/**
	 * Casts c to Activity, so the dialog must be hosted by an Activity; it opens the password
	 * dialog and closes this one.
	 */
	private void performPwChange() {
		PwChangeDialog.show((Activity)this.c);
		this.dismiss();
	}

	private void switchAccount() {
		final TextView email = (TextView)findViewById(R.id.emailfield);
		final TextView pass = (TextView)findViewById(R.id.switchpass);
		UrlandIW.getInstance().testLogin(this, UrlandIW.getInstance().getServerId(), email.getText().toString(), pass.getText().toString(), new Runnable() {
			@Override
			public void run() {
				// The password is read from the field again when the success callback runs. The
				// username comes from getNewUsername, not from the email field.
				confirmSwitch(getNewUsername(), pass.getText().toString());
			}
		}, new Runnable() {
			@Override
			public void run() {
				invalidLoginData();
			}
		});
	}

	/**
	 * Fragen ob Bestätigt oder abgebrochen werden soll
	 */
	public void confirmSwitch(final String newUsername, final String password) {
		ConfirmationDialog.create((AndroidLauncher) this.c, "",this.c.getString(R.string.reallySwitch),new Runnable() {
			@Override
			public void run() {
				ProfileDialog.this.performSwitch(newUsername, password);
			}
		});
	}

	public Long getNewPlayer() {
		return newPlayer;
	}
	
	public String getNewUsername() {
		return newUsername;
	}

	public void invalidLoginData() {
		Toast.makeText(this.c, this.c.getString(R.string.invalidLoginData),Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTabs();
		namefield = (EditText) findViewById(R.id.namefield);

		Button chb = (Button) findViewById(R.id.chnamebutton);
		chb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performNameChange();
			}
		});
		Button cpb = (Button) findViewById(R.id.chpassbutton);
		cpb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performPwChange();
			}
		});
		Button sab = (Button) findViewById(R.id.switchaccount);
		sab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchAccount();
			}
		});
		TextView rm = (TextView) findViewById(R.id.registeredMail);
		rm.setText(this.c.getString(R.string.registeredMail,UrlandIW.getInstance().getUsername()));
		this.serverAdapter = new ServerAdapter(this.c, R.layout.serverlist_row, new LinkedList<UrlandServer>());
		ListView serverList = (ListView) findViewById(R.id.serverlist);
		serverList.setAdapter(this.serverAdapter);
		serverList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UrlandServer us=ProfileDialog.this.serverAdapter.getItem(position);
				// Tapping the server already in use does nothing and keeps the dialog open; any
				// other server is switched to and closes the dialog.
				if (us.id!=UrlandIW.getInstance().getServerId()) {
					AndroidLauncher.getInstance().switchServer(us.id);
					dismiss();
				}
			}
		});
		UrlandIW.getInstance().listServers(new NetworkResponse() {
			@Override
			public void onResponse(CustomJsonRequest response) {
				// Fills the adapter from the static UrlandIW.servers list rather than from the
				// response object.
				ProfileDialog.this.serverAdapter.updateItems(UrlandIW.servers);
			}
		});
	}
	
	/**
	 * Accepts 4 to 20 characters after trimming. For example, "Bob" (3) shows the length error.
	 * Only the success callback closes the dialog, after showing a confirmation.
	 */
	public void performNameChange() {
		String name=namefield.getText().toString().trim();
		if (name.startsWith("\n")) name=name.substring(1);
		if (name.length()<4||name.length()>20) {
			InfoDialog.create(AndroidLauncher.getInstance(), c.getString(R.string.error), c.getString(R.string.errorNameLength));
		} else {
			UrlandIW.getInstance().changeName(namefield.getText().toString().trim(),new Runnable() {
				@Override
				public void run() {
					InfoDialog.create(AndroidLauncher.getInstance(), "", c.getString(R.string.changeSuccess));
					dismiss();
				}
			});
		}
	}

	/**
	 * Stores username, password and the player id from setNewPlayer in UrlandIW before calling
	 * doRestart; newPlayer stays null if no setter call has been made.
	 */
	public void performSwitch(String username, String password) {
		UrlandIW.getInstance().setUsername(username);
		UrlandIW.getInstance().setPassword(password);
		UrlandIW.getInstance().setPlayerId(getNewPlayer());
		AndroidLauncher.doRestart(this.c);		
	}

	public void setNewPlayer(Long newPlayer) {
		this.newPlayer = newPlayer;
	}

	public void setNewUsername(String newUsername) {
		this.newUsername = newUsername;
	}

}
