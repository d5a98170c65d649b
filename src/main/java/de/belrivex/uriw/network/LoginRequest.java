/*
 * Sends login credentials to login.php, whose base address comes from the urlandiw.endpoint system
 * property, while a progress dialog blocks the UI. After a successful reply that is not a test, it
 * stores the returned session key in UrlandIW before notifying the listener, so requests built
 * later with createJO carry that key. On an error it hides the dialog and opens a confirmation
 * dialog whose action hands this request back to UrlandIW.add.
 */
package de.belrivex.uriw.network;

import android.app.ProgressDialog;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.dialogs.ConfirmationDialog;

import org.json.JSONObject;

public class LoginRequest extends CustomJsonRequest {
    protected ProgressDialog pd;
    private AndroidLauncher context;
    /**
     * When true the reply is only passed on, and the stored session key stays as it was.
     */
    private boolean isTest;

    /**
     * Leaves context, listener and isTest unset, so showProgress returns at once and onResponse
     * notifies nobody.
     */
    public LoginRequest(int method, String url, JSONObject jsonRequest, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, errorListener);

        showProgress();
    }

    public LoginRequest(String username, String timestamp, String challenge, NetworkResponse listener) {
        this(username, timestamp, challenge, false, listener);
    }

    public LoginRequest(String username, String timestamp, String challenge, boolean test, NetworkResponse listener) {
        super(Method.POST, System.getProperty("urlandiw.endpoint", "https://www.game-server.example/urlandiw/") + "login.php", createJO("username", username, "timestamp", timestamp, "challenge", challenge), UrlandIW.getInstance());

        // The launcher has to be set before showProgress runs, because showProgress returns early
        // on a null context.
        context = AndroidLauncher.getInstance();

        isTest = test;

        this.listener = listener;

        showProgress();
    }

    private void hideProgress() {
        if (context == null) return;

        context.runOnUiThread(new Runnable() {
            public void run() {
                if (pd != null) {
                    pd.dismiss();
                }
            }
        });
    }

    /**
     * Problems creating the retry dialog are logged as warnings and not passed on.
     */
    public void deliverError(VolleyError error) {
        hideProgress();

        super.deliverError(error);

        try {
            ConfirmationDialog.create(context, context.getString(R.string.networkError), context.getString(R.string.networkErrorBody), new Runnable() {
                @Override
                public void run() {
                    UrlandIW.getInstance().add(LoginRequest.this);
                }
            });
        } catch (Exception e) {
            Log.w("UrlandIW", e.getMessage(), e);
        }
    }

    @Override
    public void onResponse(JSONObject o) {
        hideProgress();

        // Store the session key after a successful real login
        if (!isTest && o.optString("result", "error").equals("success")) {
            UrlandIW.getInstance().sessionkey = o.optString("sessionkey");
        }

        super.onResponse(o);
    }

    /**
     * Reads the stored reply, so the answer only means something after onResponse has run; a
     * missing result field counts as failure.
     */
    public boolean success() {
        return response.optString("result", "error").equals("success");
    }

    protected void showProgress() {
        if (context == null) return;

        context.runOnUiThread(new Runnable() {
            public void run() {
                pd = new ProgressDialog(context);
                pd.setMessage(context.getString(R.string.contactingHeadquarter));

                try {
                    if (!context.isFinishing()) pd.show();
                } catch (Throwable th) {
                    // dialog could not be shown, proceed without it
                    pd = null;
                }
            }
        });
    }
}
