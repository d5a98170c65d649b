/*
 * A base Volley JSON request that passes each parsed reply to onResponse. onResponse stores the
 * reply in the public response field and then notifies an optional NetworkResponse listener with
 * the request itself. Volley gets null as its success listener and deliverResponse is overridden,
 * so subclasses hook into onResponse. createJO builds request bodies that always carry the session
 * key and the server.
 */
package de.belrivex.uriw.network;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import de.belrivex.uriw.UrImpWar;
import de.belrivex.uriw.UrlandIW;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomJsonRequest extends JsonObjectRequest implements Response.Listener<JSONObject> {
    public JSONObject response;
    protected NetworkResponse listener = null;

    public CustomJsonRequest(int method, String url, JSONObject jsonRequest, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, null, errorListener);

        if (UrImpWar.doDebug) Log.i("UrlandIW", "Calling " + url + " with " + jsonRequest.toString());
    }

    @Override
    protected void deliverResponse(JSONObject o) {
        onResponse(o);
    }

    /**
     * Creates a JSON Object from alternating key, value pairs and adds the session key and server.
     */
    protected static JSONObject createJO(String... p) {
        // Arguments are read two at a time, so an odd trailing key is dropped. For example,
        // ("action","shop") yields action=shop plus sessionkey and server. Those two are put last
        // and overwrite any parameter with the same name.
        JSONObject jo = new JSONObject();

        if (p != null) {
            for (int i = 0; i < (p.length / 2); i++) {
                try {
                    jo.put(p[i * 2], p[(i * 2) + 1]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        try {
            jo.put("sessionkey", UrlandIW.getInstance().sessionkey);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            jo.put("server", UrlandIW.getInstance().server);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jo;
    }

    /**
     * Volley orders queued requests by this value; an unset priority counts as NORMAL.
     */
    public Priority getPriority() {
        return mPriority == null ? Priority.NORMAL : mPriority;
    }

    public void setPriority(Priority prio) {
        this.mPriority = prio;
    }

    private Priority mPriority;

    public void onResponse(JSONObject o) {
        response = o;
        if (listener != null) listener.onResponse(this);
    }
}
