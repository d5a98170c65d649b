/*
 * A SecuredRequest that shows a modal progress dialog from construction until a response or an
 * error arrives. Showing and hiding both run through the activity's UI thread. Nothing is shown if
 * the context is null or the activity is finishing. On an error it also opens a confirmation
 * dialog whose action hands this same request back to UrlandIW.add.
 */
package de.belrivex.uriw.network;

import android.app.ProgressDialog;
import android.util.Log;

import com.android.volley.VolleyError;

import de.belrivex.uriw.AndroidLauncher;
import de.belrivex.uriw.R;
import de.belrivex.uriw.UrlandIW;
import de.belrivex.uriw.dialogs.ConfirmationDialog;

import org.json.JSONObject;

public class BlockingRequest extends SecuredRequest {
    /**
     * Null until the UI-thread runnable creates it, and set back to null if showing fails, which
     * is why hideProgress checks it before dismissing.
     */
    protected ProgressDialog pd;
    private final AndroidLauncher context;

    public BlockingRequest(AndroidLauncher context, String file, NetworkResponse listener, String... params) {
        super(file, listener, params);

        this.context = context;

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

    private void showProgress() {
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

    /**
     * Problems creating the confirmation dialog, such as a null context, are logged as warnings
     * and not passed on.
     */
    public void deliverError(VolleyError error) {
        hideProgress();

        super.deliverError(error);

        try {
            ConfirmationDialog.create(context, context.getString(R.string.networkError), context.getString(R.string.networkErrorBody), new Runnable() {
                @Override
                public void run() {
                    UrlandIW.getInstance().add(BlockingRequest.this);
                }
            });
        } catch (Exception e) {
            Log.w("UrlandIW", e.getMessage(), e);
        }
    }

    @Override
    public void onResponse(JSONObject o) {
        hideProgress();

        super.onResponse(o);
    }
}
