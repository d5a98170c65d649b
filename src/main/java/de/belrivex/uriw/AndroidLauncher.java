/*
 * Hosts the libGDX game in an Android activity and links it to Android and the game server. It
 * implements the game's callback interface mostly by forwarding queries and actions to the
 * UrlandIW singleton, and by putting dialogs and toasts on the UI thread. In-app billing goes
 * through IabHelper: onCreate starts setup, the inventory listener loads prices and consumes any
 * owned coin pack, and each successful consumption is reported to the server. A Google API client
 * for Games is built in onCreate, connected in onStart and disconnected in onStop. While it is
 * connected, submitted achievements, events and scores are queued and drained in passes on the UI
 * thread.
 */
package de.belrivex.uriw;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.appinvite.AppInviteInvitation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import de.belrivex.uriw.dialogs.BoostDialog;
import de.belrivex.uriw.dialogs.ConfirmationDialog;
import de.belrivex.uriw.dialogs.GiftNotificationDialog;
import de.belrivex.uriw.dialogs.InfoDialog;
import de.belrivex.uriw.dialogs.InventoryDialog;
import de.belrivex.uriw.dialogs.MissionsDialog;
import de.belrivex.uriw.dialogs.ProfileDialog;
import de.belrivex.uriw.dialogs.RankingDialog;
import de.belrivex.uriw.dialogs.SettingsDialog;
import de.belrivex.uriw.listeners.RankingResult;
import de.belrivex.uriw.network.CustomJsonRequest;
import de.belrivex.uriw.network.FetchServerPlayer;
import de.belrivex.uriw.network.NetworkResponse;
import de.belrivex.uriw.pojo.Building;
import de.belrivex.uriw.pojo.Enemy;
import de.belrivex.uriw.pojo.House;
import de.belrivex.uriw.pojo.Item;
import de.belrivex.uriw.pojo.Mission;
import de.belrivex.uriw.pojo.PlayerUnit;
import de.belrivex.uriw.pojo.RankingEntry;
import de.belrivex.uriw.pojo.ResourceCost;
import de.belrivex.uriw.pojo.Unit;
import de.belrivex.uriw.pojo.World;
import de.belrivex.uriw.screens.CityScreen;
import de.belrivex.uriw.util.IabBroadcastReceiver;
import de.belrivex.uriw.util.IabHelper;
import de.belrivex.uriw.util.IabResult;
import de.belrivex.uriw.util.Inventory;
import de.belrivex.uriw.util.Purchase;
import de.belrivex.uriw.util.SkuDetails;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Game code reaches this activity through the ICallback passed to UrImpWar or through
 * getInstance(). Billing results come back through the anonymous listener fields below.
 */
public class AndroidLauncher extends AndroidApplication implements ICallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, IabBroadcastReceiver.IabBroadcastListener{
    /**
     * Request code passed to launchPurchaseFlow; IabHelper.handleActivityResult in
     * onActivityResult uses it to recognise the purchase result.
     */
    private static final int PURCHASE = 8991;
    /**
     * Request code for the invitation activity started by sendInvites; its result also passes
     * through onActivityResult.
     */
    private static final int REQUEST_INVITE = 9013;
    /**
     * Set in onCreate and reset to null by doRestart. It is static so code without a Context can
     * reach the current activity.
     */
    protected static AndroidLauncher instance;
    // Storage for in-app billing
    public final static String SKU_COIN50 = "plomb50";
    /**
     * These four coin product ids are queried for details in onCreate, priced in the inventory
     * listener, and consumed when found owned or just bought.
     */
    public final static String SKU_COIN110 = "plomb110";
    public final static String SKU_COIN300 = "plomb300";
    public final static String SKU_COIN650 = "plomb650";

    /**
     * Maps product id to localized price string and is filled by the inventory listener. getPrice
     * returns "" for ids not loaded yet.
     */
    protected Map<String, String> prices = new HashMap<>();
    /**
     * Stays null if building the client in onCreate threw. isSignedIn treats null as signed out,
     * and onStart/onStop swallow the exceptions that follow.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * The same list object is handed out by every getHouses call and refilled each time.
     */
    protected List<House> houseCache = new LinkedList<>();
    // The billing helper object
    private IabHelper mHelper;
    // Receives broadcasts about updated purchases
    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Maps product id to store title, filled together with prices.
     */
    public Map<String, String> skuNames = new HashMap<>();
    private UrImpWar game;
    /**
     * Pending achievement ids. submitAchievements replaces the whole list, and handleNext removes
     * ids from its front.
     */
    private List<String> currentAchievements = new LinkedList<>();
    /**
     * Pending score per leaderboard id; when merging, a queued score wins over a newly submitted
     * one for the same id.
     */
    private Map<String, Long> currentScores = new HashMap<>();
    /**
     * Pending increment per event id; when merging, increments for the same id are added together.
     */
    private Map<String, Long> currentEvents = new HashMap<>();
    /**
     * True while a handleNext pass is posted but not yet finished. The submit methods start a new
     * pass only while it is false.
     */
    private boolean isRunning = false;

    /**
     * Reports whether Google Play services can be used, without a dialog. A recoverable problem
     * only posts a notification, an unsupported device is only logged, and any exception counts as
     * unavailable. startRunner calls this before every drain pass.
     */
    private boolean checkPlayServices() {
        boolean available = false;
        try {
            int googleServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

            if (googleServices != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil
                        .isUserRecoverableError(googleServices))
                    GooglePlayServicesUtil.showErrorNotification(googleServices, this);
                else Log.i("UrlandIW", "This device is not supported by Google Play Services, let's run without.");
            }
            else available = true;
        }
        catch (Exception e) {
        }
        return available;
    }

    /**
     * Relaunches the app by scheduling its launch intent with AlarmManager about 100 ms ahead,
     * then ends the process with System.exit(0). If any step throws, the process exits with -1 and
     * nothing is scheduled. If the context, package manager or intent is missing, only an error is
     * logged and the process keeps running.
     */
    public static void doRestart(Context context) {
        // log the call stack leading to the restart
        try {
            // The exception is thrown and caught only so the log entry carries the stack trace of
            // whoever asked for the restart.
            throw new Exception("automatic restart");
        } catch (Exception e) {
            Log.i("UrlandIW", e.getMessage(), e);
        }

        try {
            // fall back to the running instance
            if (context == null) {
                context = instance;
            }
            // Cleared before the restart so getInstance stops returning the activity being torn
            // down. This also happens when the restart cannot be scheduled.
            instance = null;
            // check if the context is given
            if (context != null) {
                // fetch the package manager so we can get the default launch activity
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    // check if we got the PackageManager
                    Intent mStartActivity = pm.getLaunchIntentForPackage(
                            context.getPackageName()
                    );
                    if (mStartActivity == null) {
                        // If the package manager reports no launch intent, an explicit intent for
                        // this activity is used instead.
                        mStartActivity = new Intent(null, AndroidLauncher.class);
                    }
                    if (mStartActivity != null) {
                        // With CLEAR_TOP the relaunch replaces any copy of the activity still on
                        // the stack instead of adding a second one.
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        // FLAG_CANCEL_CURRENT replaces an earlier pending intent with the same
                        // request code, so repeated restarts leave only one scheduled launch.
                        PendingIntent mPendingIntent = PendingIntent
                                .getActivity(context, mPendingIntentId, mStartActivity,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // RTC does not wake the device. The alarm fires once at the current
                        // wall-clock time plus 100 ms, after the exit below has ended the process.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        System.exit(0);
                    } else {
                        Log.e("UrlandIW", "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e("UrlandIW", "Was not able to restart application, PM null");
                }
            } else {
                Log.e("UrlandIW", "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e("UrlandIW", "Was not able to restart application");
            System.exit(-1);
        }
    }

    /**
     * A stricter check used for explicit sign-in. A resolvable error shows both a notification and
     * the platform error dialog; an unresolvable one shows an InfoDialog saying Play is missing.
     * It returns true only when services report SUCCESS, and an exception counts as unavailable.
     */
    private boolean forcePlayServices() {
        boolean available = false;
        try {
            int googleServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

            if (googleServices != ConnectionResult.SUCCESS) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(googleServices)) {
                    GoogleApiAvailability.getInstance().showErrorNotification(this, googleServices);
                    GoogleApiAvailability.getInstance().getErrorDialog(this, googleServices, 9999).show();
                } else {
                    InfoDialog.create(this, getString(R.string.error), getString(R.string.noGooglePlay));
                }
            }
            else available = true;
        }
        catch (Exception e) {
        }
        return available;
    }

    /**
     * Null before the first onCreate and after doRestart.
     */
    public static AndroidLauncher getInstance() {
        return instance;
    }

    /**
     * One drain pass on the UI thread. While the client is connected it unlocks at most one
     * achievement, increments at most one event and submits at most one score, then calls
     * startRunner again if any queue still has entries. Long values are narrowed to int for the
     * Games calls, so values above Integer.MAX_VALUE wrap.
     */
    private void handleNext() {
        isRunning=true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (currentAchievements.isEmpty() || mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {

                }
                else {
                    // Achievements leave in list order, so the first id of the most recent
                    // submitAchievements list goes first.
                    String next = currentAchievements.remove(0);
                    Games.Achievements.unlock(mGoogleApiClient, next);
                }
                if (currentEvents.isEmpty() || mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {

                }
                else {
                    // Events and scores leave in HashMap iteration order, which is unspecified.
                    // The key is removed before the call, so a failing call is not retried.
                    String next = currentEvents.keySet().iterator().next();
                    long increment = currentEvents.get(next);
                    currentEvents.remove(next);
                    Games.Events.increment(mGoogleApiClient, next, (int) increment);
                }
                if (currentScores.isEmpty() || mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {

                }
                else {
                    String next = currentScores.keySet().iterator().next();
                    long score = currentScores.get(next);
                    currentScores.remove(next);
                    Games.Leaderboards.submitScore(mGoogleApiClient, next, (int) score);
                }
                isRunning=false;
                // The check comes after isRunning is reset, so a pass that emptied every queue
                // ends the chain. For example, three queued achievements take three passes.
                if (!currentAchievements.isEmpty() || !currentEvents.isEmpty() || !currentScores.isEmpty()) startRunner();
            }
        });
    }

    /**
     * Sends a consumed purchase's original receipt JSON to the game server from the UI thread.
     * Only a reply whose status is "success" shows the confirmation dialog; a missing or other
     * status shows nothing.
     */
    private void sendPurchase(final String originalJson) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UrlandIW.getInstance().sendPurchase(originalJson, new NetworkResponse() {
                    @Override
                    public void onResponse(CustomJsonRequest req) {
                        if (req.response.optString("status", "").equals("success")) {
                            InfoDialog.create(AndroidLauncher.this, getString(R.string.purchaseInfo), getString(R.string.purchdesc));
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void setWaitScreen(boolean b) {}

    /**
     * Starts a drain pass only while the Games client is connected and Play services check out.
     * Exceptions from the check are dropped, and queued entries stay until the next submit call
     * starts another pass.
     */
    private void startRunner() {
        if (isSignedIn()) {
            try {
                if (checkPlayServices()) {
                    handleNext();
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * Modal dialog with one OK button that only dismisses it; the message is also logged at debug
     * level.
     */
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        bld.create().show();
        Log.d("UrlandIW", "Showing alert dialog: " + message);
    }

    @Override
    public void buildHouse(int x, int y, int nr) {
        UrlandIW.getInstance().buildHouse(x,y, nr);
    }

    /**
     * Starts the store purchase flow for the given product id; the result arrives in
     * mPurchaseFinishedListener. Any exception from launching is only logged, so the user gets no
     * message.
     */
    public void buyItem(String sku) {
        try {
            mHelper.launchPurchaseFlow(this, sku, PURCHASE, mPurchaseFinishedListener);
        } catch (Exception e) {
            Log.w("UrlandIW", e.getMessage(), e);

        }
    }

    /**
     * A fight needs at least 5 energy. Below that, the need-energy dialog names 5; otherwise a
     * confirmation dialog starts the fight only if the user confirms. The energy check and dialogs
     * run inside runOnUiThread.
     */
    @Override
    public void callEnemy() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (UrlandIW.getInstance().getResource().getEnergy() < 5) {
                    needEnergy(5);
                }
                else {
                    ConfirmationDialog.create(AndroidLauncher.this, getString(R.string.enemyCaption), getString(R.string.enemyBody), new Runnable() {
                        @Override
                        public void run() {
                            UrlandIW.getInstance().startFight(AndroidLauncher.this);
                        }
                    });
                }
            }
        });
    }

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
                // Consuming removes the coin purchase from the store inventory so the product can
                // be bought again. Only on success is the receipt forwarded to the server through
                // sendPurchase; a failure shows an error alert. updateUi and setWaitScreen run in
                // both cases.
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d("UrlandIW", "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) return;

                    if (result.isSuccess()) {
                        // successfully consumed, so report the purchase to the server
                        Log.d("UrlandIW", "Consumption successful. Provisioning.");
                        sendPurchase(purchase.getOriginalJson());
                    }
                    else {
                        complain("Error while consuming: " + result);
                    }
                    updateUi();
                    setWaitScreen(false);
                    Log.d("UrlandIW", "End consumption flow.");
                }
            };

    /**
     * Logs the message as an error and shows it in an alert prefixed with "Error: ".
     */
    void complain(String message) {
        Log.e("UrlandIW", "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    @Override
    public void die(Enemy enemy) {
        // The server is told which unit type died, not which enemy instance.
        UrlandIW.getInstance().killUnitRequest(enemy.getType());
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Runs after every inventory query: the first one from onCreate and the ones started by
        // receivedBroadcast. It records price and title for each coin product that came back with
        // details. It then consumes the first owned coin pack in the order 50, 110, 300, 650 and
        // returns, so at most one pack is consumed per query; owning both 110 and 650 consumes
        // only 110 here.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (UrImpWar.doDebug) Log.i("UrlandIW", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // A failed query leaves prices and names unchanged and stops before any
                // consumption.
                complain("Failed to query inventory: " + result);
                return;
            }

            if (UrImpWar.doDebug) Log.i("UrlandIW", "Query inventory was successful.");

            // The price block has its own try, so a failure while reading details still lets owned
            // packs be consumed below. If a query returns no details for a product, its earlier
            // price and title stay in the maps.
            try {
                // Fill prices and names of the coin skus
                SkuDetails skuDetails = inventory.getSkuDetails(SKU_COIN50);
                if (skuDetails != null) {
                    prices.put(SKU_COIN50, skuDetails.getPrice());
                    skuNames.put(SKU_COIN50, skuDetails.getTitle());
                }
                else {
                    if (UrImpWar.doDebug) {
                        Log.i("UrlandIW", "No price for 50 Coins.");
                    }
                }
                skuDetails = inventory.getSkuDetails(SKU_COIN110);
                if (skuDetails != null) {
                    prices.put(SKU_COIN110, skuDetails.getPrice());
                    skuNames.put(SKU_COIN110, skuDetails.getTitle());
                }
                else {
                    if (UrImpWar.doDebug) {
                        Log.i("UrlandIW", "No price for 110 Coins.");
                    }
                }

                skuDetails = inventory.getSkuDetails(SKU_COIN300);
                if (skuDetails != null) {
                    prices.put(SKU_COIN300, skuDetails.getPrice());
                    skuNames.put(SKU_COIN300, skuDetails.getTitle());
                }
                else {
                    if (UrImpWar.doDebug) {
                        Log.i("UrlandIW", "No price for 300 Coins.");
                    }
                }
                skuDetails = inventory.getSkuDetails(SKU_COIN650);
                if (skuDetails != null) {
                    prices.put(SKU_COIN650, skuDetails.getPrice());
                    skuNames.put(SKU_COIN650, skuDetails.getTitle());
                }
                else {
                    if (UrImpWar.doDebug) {
                        Log.i("UrlandIW", "No price for 650 Coins.");
                    }
                }
            }
            catch (Exception e) {
                Log.w("UrlandIW", e.getMessage(), e);
            }

            // Do we have the plombium?
            Purchase coin50Purchase = inventory.getPurchase(SKU_COIN50);
            // Owned means the store still holds a purchase that was not consumed, for example one
            // whose earlier consumption failed. Consuming it here sends it to the server through
            // the consume listener.
            if (coin50Purchase != null && verifyDeveloperPayload(coin50Purchase)) {
                try {
                    // Looks the purchase up again instead of reusing coin50Purchase; both refer to
                    // the same product id.
                    mHelper.consumeAsync(inventory.getPurchase(SKU_COIN50), mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error consuming coins. Another async operation in progress.");
                }
                // Returns even when consumeAsync threw, so any other owned packs wait for a later
                // query.
                return;
            }

            coin50Purchase = inventory.getPurchase(SKU_COIN110);
            if (coin50Purchase != null && verifyDeveloperPayload(coin50Purchase)) {
                try {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_COIN110), mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error consuming coins. Another async operation in progress.");
                }
                return;
            }

            coin50Purchase = inventory.getPurchase(SKU_COIN300);
            if (coin50Purchase != null && verifyDeveloperPayload(coin50Purchase)) {
                try {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_COIN300), mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error consuming coins. Another async operation in progress.");
                }
                return;
            }
            coin50Purchase = inventory.getPurchase(SKU_COIN650);
            if (coin50Purchase != null && verifyDeveloperPayload(coin50Purchase)) {
                try {
                    mHelper.consumeAsync(inventory.getPurchase(SKU_COIN650), mConsumeFinishedListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error consuming coins. Another async operation in progress.");
                }
                return;
            }

            // Reached only when none of the four products is owned.
            updateUi();
            setWaitScreen(false);
            if (UrImpWar.doDebug) Log.i("UrlandIW", "Initial inventory query finished; enabling main UI.");
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                // Handles the end of buyItem's purchase flow. A failure shows an alert and stops.
                // A purchase of any of the four coin products is consumed at once, and the consume
                // listener then reports it to the server. A purchase with any other product id is
                // left unconsumed.
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    Log.d("UrlandIW", "Purchase finished: " + result + ", purchase: " + purchase);

                    // if we were disposed of in the meantime, quit.
                    if (mHelper == null) return;

                    if (result.isFailure()) {
                        complain("Error purchasing: " + result);
                        setWaitScreen(false);
                        return;
                    }
                    if (!verifyDeveloperPayload(purchase)) {
                        complain("Error purchasing. Authenticity verification failed.");
                        setWaitScreen(false);
                        return;
                    }

                    Log.d("UrlandIW", "Purchase successful.");

                    // All four branches make the same consume call; the chain only limits
                    // consumption to the known coin products.
                    if (purchase.getSku().equals(SKU_COIN50)) {
                        // bought coins, so consume them
                        try {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            complain("Error consuming gas. Another async operation in progress.");
                            setWaitScreen(false);
                            return;
                        }
                    }
                    else if (purchase.getSku().equals(SKU_COIN110)) {
                        try {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            complain("Error consuming gas. Another async operation in progress.");
                            setWaitScreen(false);
                            return;
                        }
                    }
                    else if (purchase.getSku().equals(SKU_COIN300)) {
                        try {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            complain("Error consuming gas. Another async operation in progress.");
                            setWaitScreen(false);
                            return;
                        }
                    }
                    else if (purchase.getSku().equals(SKU_COIN650)) {
                        try {
                            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            complain("Error consuming gas. Another async operation in progress.");
                            setWaitScreen(false);
                            return;
                        }
                    }
                }
            };

    /** Reads the developer payload of a purchase; every purchase is accepted. */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        return true;
    }


    @Override
    public void forceTutorialTask() {
        UrlandIW.getInstance().forceTutorialTask();
    }

    @Override
    public Building getBuilding(int buildingType) {
        return UrlandIW.getInstance().getBuilding(buildingType);
    }

    /**
     * Returns the UrImpWar created in onCreate, or null before that.
     */
    public UrImpWar getGame() {
        return game;
    }

    @Override
    public House getHouse(long id) {
        return UrlandIW.getInstance().getHouse(id);
    }

    /**
     * Refills the shared houseCache from the server-side house map on every call and returns that
     * same list. A list a caller holds therefore changes on the next call. If the map is null the
     * list comes back empty; if reading it throws, the list holds whatever was added before the
     * exception.
     */
    @Override
    public List<House> getHouses() {
        houseCache.clear();
        try {
            if (UrlandIW.getInstance().getHouses() != null) houseCache.addAll(UrlandIW.getInstance().getHouses().values());
        } catch (Exception e) {
            // ignored
        }
        return houseCache;
    }

    @Override
    public int getLevel() {
        return UrlandIW.getInstance().getLevel();
    }

    /**
     * Each house of type HOUSING adds one to the limit, whatever its level; for example three
     * housing houses give 3.
     */
    @Override
    public int getMaxHousing() {
        int count = 0;
        for (House house:getHouses()) {
            // house type 8 provides housing
            if (house.houseType== House.HOUSING) count++;
        }
        return count;
    }

    @Override
    public List<Mission> getMissions() {
        return UrlandIW.getInstance().getWorld().getMissions();
    }

    @Override
    public int getMoves() {
        // Moves are the player's energy. This returns 0 until resource data has arrived.
        ResourceCost resource = UrlandIW.getInstance().getResource();
        if (resource == null) return 0;
        return resource.getEnergy();
    }

    @Override
    public Integer getOre() {
        // Like stone and wood, ore reads as 0 while no resource data is loaded.
        ResourceCost resource = UrlandIW.getInstance().getResource();
        return resource == null ? 0 : resource.getOre();
    }

    @Override
    public long getPlayerId() {
        return UrlandIW.getInstance().getPlayerId();
    }

    @Override
    public Collection<PlayerUnit> getPlayerUnits() {
        return UrlandIW.getInstance().playerUnits.values();
    }

    @Override
    public int getPlombium() {
        return UrlandIW.getInstance().getPlombium();
    }

    /**
     * Returns "" for ids whose price has not been loaded, so callers can display the value
     * directly.
     */
    public String getPrice(String itemName) {
        return prices.containsKey(itemName) ? prices.get(itemName) : "";
    }

    @Override
    public long getProtected() {
        return UrlandIW.getInstance().getProtected();
    }

    @Override
    public int getPve() {
        return UrlandIW.getInstance().getPve();
    }

    @Override
    public int getPvp() {
        return UrlandIW.getInstance().getPvp();
    }

    @Override
    public long getServerTime() {
        return UrlandIW.getInstance().getServerTime();
    }

    @Override
    public Integer getStone() {
        ResourceCost resource = UrlandIW.getInstance().getResource();
        return resource == null ? 0 : resource.getStone();
    }

    /**
     * Storage starts at 100 and each warehouse adds 100 per level. A level 2 and a level 3
     * warehouse give 100 + 200 + 300 = 600. Other house types add nothing.
     */
    @Override
    public int getStorageMax() {
        int max = 100;
        for (House house:getHouses()) {
            if (house.houseType==House.WAREHOUSE) {
                max += (100 * house.level);
            }
        }
        return max;
    }

    @Override
    public Unit getUnit(int type) {
        // The unit map is read with a long key, so the int type is widened before the lookup.
        return UrlandIW.getInstance().units.get((long)type);
    }

    @Override
    public Collection<Unit> getUnits() {
        return UrlandIW.getInstance().getAllUnits();
    }

    @Override
    public String getUsername() {
        return UrlandIW.getInstance().getUsername();
    }

    public int getVersion() {
        return UrlandIW.getInstance().getVersionNumber();
    }

    @Override
    public Integer getWood() {
        ResourceCost resource = UrlandIW.getInstance().getResource();
        return resource == null ? 0 : resource.getWood();
    }

    @Override
    public World getWorld() {
        return UrlandIW.getInstance().getWorld();
    }

    /**
     * Shows the gift dialog on the UI thread with the received count and item.
     */
    public void giftNotification(final Integer count, final Item item) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GiftNotificationDialog.show(AndroidLauncher.this, count, item);
            }
        });
    }

    /**
     * Signed in means only that the Games client exists and reports a connection.
     */
    public boolean isSignedIn() {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /**
     * Builds a new list on each call with the buildings whose requirements the player meets now.
     */
    @Override
    public List<Building> listPossibleBuildings() {
        List<Building> theList = new LinkedList<>();
        for (Building building:UrlandIW.getInstance().buildings.values()) {
            if (UrlandIW.getInstance().meetRequirements(building.getRequirements())) theList.add(building);
        }
        return theList;
    }

    /**
     * Filters all units by the player's requirements. The result depends only on those
     * requirements, not on the house passed in.
     */
    @Override
    public Collection<Unit> listPossibleUnits(House house) {
        List<Unit> theList = new LinkedList<>();
        for (Unit unit:getUnits()) {
            if (UrlandIW.getInstance().meetRequirements(unit.getRequirements())) theList.add(unit);
        }
        return theList;
    }

    /**
     * Reports the lost combat to the server and shows the level-lost dialog when the server
     * answers, whatever the reply says.
     */
    @Override
    public void looseLevel() {
        UrlandIW.getInstance().sendCombatResult(this, "lost", new NetworkResponse() {
            @Override
            public void onResponse(CustomJsonRequest req) {
                InfoDialog.create(AndroidLauncher.this, getString(R.string.levelLost), getString(R.string.lostInfo));
            }
        });
    }

    /**
     * Shows the mission-lost dialog on the UI thread. The game's follow-up runnable runs only from
     * the dialog's callback, posted back to the libGDX thread with Gdx.app.postRunnable.
     */
    @Override
    public void looseMission(final Runnable runnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoDialog.create(AndroidLauncher.this, getString(R.string.ohno), getString(R.string.missionLost), new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(runnable);
                    }
                });
            }
        });
    }

    @Override
    public void maxStorageWarning() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoDialog.create(AndroidLauncher.this, getString(R.string.ohno), getString(R.string.storageExceeded));
            }
        });
    }

    @Override
    public void needEnergy(final int energy) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The required energy is inserted into the needEnergy string as text.
                InfoDialog.create(AndroidLauncher.this, getString(R.string.ohno), getString(R.string.needEnergy, Integer.toString(energy)));
            }
        });
    }

    @Override
    public void noBuildBecauseLevel() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoDialog.create(AndroidLauncher.this, getString(R.string.ohno), getString(R.string.noBuildBecauseLevel));
            }
        });
    }

    @Override
    public void noTrainBecauseHousing() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoDialog.create(AndroidLauncher.this, getString(R.string.ohno), getString(R.string.noTrainBecauseHousing));
            }
        });
    }

    public void facebookConnect(SettingsDialog dialog) {
    }

    @Override
    public void notDuringCombat() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown as a long toast instead of a dialog, so no button needs to be pressed.
                Toast.makeText(AndroidLauncher.this, getString(R.string.notDuringCombat), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The billing helper sees every result first. Results it does not claim, or all results when
     * the helper is gone, go to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The game gets the back press first; the activity's default handling runs only when the
        // game returns false.
        if (!game.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * instance is set first, so getInstance already works while the game initializes. The billing
     * helper is created and its setup started after that. The Games client is built last and is
     * connected later, in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        game = new UrImpWar(this);
        initialize(game, config);
        // Create the helper, passing it our context and the public key to verify signatures with
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        // compute your public key and store it in base64EncodedPublicKey
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        // Verbose billing logging follows the game's debug flag.
        if (UrImpWar.doDebug) {
            mHelper.enableDebugLogging(true, "UrlandIW");
        }

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            // Runs once setup ends. On failure it only complains, so no receiver is registered and
            // no inventory is loaded. On success it registers for purchase-update broadcasts,
            // which end up in receivedBroadcast, and queries the inventory with details for the
            // four coin products.
            public void onIabSetupFinished(IabResult result) {
                Log.d("UrlandIW", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Dynamically register for broadcast messages about updated purchases.
                mBroadcastReceiver = new IabBroadcastReceiver(AndroidLauncher.this);
                IntentFilter broadcastFilter = new IntentFilter("com.appcoins.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d("UrlandIW", "Setup successful. Querying inventory.");
                try {
                    List<String> moreSkus = new ArrayList<>();
                    moreSkus.add(SKU_COIN50);
                    moreSkus.add(SKU_COIN110);
                    moreSkus.add(SKU_COIN300);
                    moreSkus.add(SKU_COIN650);
                    // true asks for product details so the inventory listener can fill prices and
                    // titles. No subscription ids are passed.
                    mHelper.queryInventoryAsync(true, moreSkus, null, mGotInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            }
        });
        try {
            // Requests the Games API with the games scope. This activity's connection callbacks
            // are empty, so the connection state is only read through isConnected.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                    .build();
        } catch (Exception e) {
            Log.w("UrlandIW", e.getMessage(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered only if billing setup got far enough to create it. The
        // helper is then disposed and set to null, so billing listeners that fire later return
        // early.
        super.onDestroy();
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
        Log.d("UrlandIW", "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Connect the client.
        try {
            // Connects the Games client on every start. An exception, such as from a null client
            // after a failed build, is swallowed.
            SharedPreferences pref = getSharedPreferences("de.belrivex.uriw", MODE_PRIVATE);
            boolean logged = pref.getBoolean("autosignin", false);
            mGoogleApiClient.connect();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStop() {
        // After disconnecting, the submit methods stop queueing and handleNext skips entries until
        // the next onStart connects again.
        super.onStop();
        try {
            mGoogleApiClient.disconnect();
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the inventory from the server first and opens the dialog only after the reply,
     * whatever it contains.
     */
    @Override
    public void openInventoryDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UrlandIW.getInstance().fetchInventory(AndroidLauncher.this, new NetworkResponse() {
                    @Override
                    public void onResponse(CustomJsonRequest req) {
                        InventoryDialog.create(AndroidLauncher.this);
                    }
                });
            }
        });
    }

    @Override
    public void openMissions() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog gets the world's mission list as it stands when the dialog opens.
                MissionsDialog.create(AndroidLauncher.this, UrlandIW.getInstance().getWorld().getMissions());
            }
        });
    }

    @Override
    public void openOptionsDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingsDialog.create(AndroidLauncher.this);
            }
        });
    }

    @Override
    public void openProfileDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProfileDialog.create(AndroidLauncher.this);
            }
        });
    }

    @Override
    public void openRankingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RankingDialog.create(AndroidLauncher.this);
            }
        });
    }

    @Override
    public void openStaminaDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Logs in through the server. A reply with "sessionkey" queues a player fetch; its reply
     * parses the ping data and starts the game on both the libGDX side and the network side.
     * Content is then requested. A reply without "sessionkey" is only logged, and the game stays
     * unstarted.
     */
    @Override
    public void performLogin() {
        UrlandIW.getInstance().login(AndroidLauncher.this, new NetworkResponse() {
            @Override
            public void onResponse(CustomJsonRequest req) {
                if (UrImpWar.doDebug) Log.i("UrlandIW", "Login: " + req.response.toString());

                if (req.response.has("sessionkey")) {
                    FetchServerPlayer player = new FetchServerPlayer(AndroidLauncher.this, new NetworkResponse() {
                        @Override
                        public void onResponse(CustomJsonRequest req) {
                            UrlandIW.getInstance().parsePingResponse(req.response);
                            game.startGame();
                            UrlandIW.getInstance().startGame();
                        }
                    });
                    UrlandIW.getInstance().add(player);
                    UrlandIW.getInstance().requestContent(AndroidLauncher.this);
                }
                else {
                    Log.w("UrlandIW", req.response.toString());
                }
            }
        });
    }

    /**
     * Asks the server for the unit. Only a "success" status places the parsed unit on the given
     * city screen. A missing status defaults to "error", so it leaves the screen unchanged like
     * any other reply.
     */
    @Override
    public void pickUnit(final CityScreen context, Unit unit) {
        UrlandIW.getInstance().pickUnit(this, unit, new NetworkResponse() {
            @Override
            public void onResponse(CustomJsonRequest req) {
                if (req.response.optString("status", "error").equals("success")) {
                    PlayerUnit playerUnit = UrlandIW.getInstance().parsePlayerUnit(req.response);
                    context.placeUnit(playerUnit);
                }
            }
        });
    }

    @Override
    public void pickup(House house) {
        UrlandIW.getInstance().pickup(house);
    }

    @Override
    public void placeUnit(int tileX, int tileY, PlayerUnit unit) {
        UrlandIW.getInstance().placeUnit(this, tileX, tileY, unit);
    }

    /**
     * Called by the IabBroadcastReceiver when the store reports changed purchases. It queries the
     * inventory again without product details, so the inventory listener can consume any newly
     * owned pack.
     */
    @Override
    public void receivedBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    @Override
    public void repair(House house) {
        UrlandIW.getInstance().repair(house);
    }

    /**
     * Builds ranking entries from the server reply's short keys id, n, v and p. A reply without
     * "data" still delivers an empty list. A malformed entry throws, so nothing is delivered and
     * only a warning is logged.
     */
    public void requestRanking(final String rankingId, final RankingResult rankingResult) {
        UrlandIW.getInstance().requestRanking(rankingId, new NetworkResponse() {
            @Override
            public void onResponse(CustomJsonRequest req) {
                try {
                    ArrayList<RankingEntry> entries = new ArrayList<>();
                    if (req.response.has("data")) {
                        if (UrImpWar.doDebug) Log.i("UrlandIW", req.response.toString());
                        JSONArray list = req.response.getJSONArray("data");
                        for (int i=0;i<list.length();i++) {
                            JSONObject object = list.getJSONObject(i);
                            RankingEntry entry = new RankingEntry();
                            entry.heroId = object.getLong("id");
                            entry.heroName = object.getString("n");
                            entry.value = object.getInt("v");
                            entry.position = object.getInt("p");
                            entries.add(entry);
                        }
                    }
                    else {
                        Log.i("UrlandIW", "Could not load ranking list " + rankingId);
                    }
                    rankingResult.received(rankingId, entries);
                } catch (Exception e) {
                    Log.w("UrlandIW", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Builds an app invite whose title, message, deep link and button text come from string
     * resources. The outcome comes back under REQUEST_INVITE.
     */
    public void sendInvites() {
        Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                .setMessage(getString(R.string.invitation_message))
                .setDeepLink(Uri.parse(getString(R.string.invitation_deep_link)))
                .setCallToActionText(getString(R.string.invitation_cta))
                .build();
        startActivityForResult(intent, REQUEST_INVITE);
    }

    @Override
    public void showMissionInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only missions of kind DESTROYCRYSTALS have an explanation text. For every other
                // kind, id stays 0 and no dialog appears.
                int id = 0;
                if (game.getMission().getKind()==Mission.DESTROYCRYSTALS) {
                    id = R.string.destroyCrystals;
                }
                if (id != 0) InfoDialog.create(AndroidLauncher.this, getString(R.string.levelInfo), getString(id));
            }
        });
    }

    /**
     * Explicit sign-in. Unlike startRunner it uses forcePlayServices, so the user sees a dialog
     * when Play services need attention. It connects only when they are available.
     */
    public void signIn() {
        if (isSignedIn()) {
            Log.i("Urland", "Already signed in");
        }
        else {
            if (forcePlayServices()) mGoogleApiClient.connect();
        }
    }

    @Override
    public void stickToTutorial() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoDialog.create(AndroidLauncher.this, getString(R.string.tutorialCaption), getString(R.string.tutorialBody));
            }
        });
    }

    /**
     * Queues only while signed in; otherwise the list is dropped. The given list becomes the queue
     * itself with earlier pending ids appended, so pending [a] plus submitted [b, c] gives [b, c,
     * a]. A drain pass starts only if none is running.
     */
    public synchronized void submitAchievements(List<String> achievementList) {
        if (isSignedIn()) {
            achievementList.addAll(currentAchievements);
            currentAchievements = achievementList;
            if (!isRunning) {
                startRunner();
            }
        }
    }

    /**
     * Adds pending increments into the given map per id, so pending {x: 3} plus submitted {x: 2}
     * gives {x: 5}. The given map then becomes the queue. Nothing is queued while signed out.
     */
    public synchronized void submitEvents(Map<String, Long> eventList) {
        if (isSignedIn()) {
            for (Map.Entry<String, Long> entry:currentEvents.entrySet()) {
                eventList.put(entry.getKey(), entry.getValue() + (eventList.containsKey(entry.getKey()) ? eventList.get(entry.getKey()) : 0));
            }
            currentEvents=eventList;
            if (!isRunning) {
                startRunner();
            }
        }
    }

    /**
     * Pending scores overwrite submitted ones for the same leaderboard, so pending {r: 100} plus
     * submitted {r: 150} keeps 100. The given map then becomes the queue. Nothing is queued while
     * signed out.
     */
    public synchronized void submitScores(Map<String, Long> scoreList) {
        if (isSignedIn()) {
            for (Map.Entry<String, Long> entry:currentScores.entrySet()) {
                scoreList.put(entry.getKey(), entry.getValue());
            }
            currentScores=scoreList;
            if (!isRunning) {
                startRunner();
            }
        }
    }

    public void switchServer(final long serverId) {
        // Restart the app so it connects to the new server.
        UrlandIW.getInstance().setServerId(serverId);
        // The server id must be stored before doRestart, because doRestart normally ends the
        // process.
        AndroidLauncher.doRestart(this);
    }

    @Override
    public void tooFewResources() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoDialog.create(AndroidLauncher.this, getString(R.string.ohno), getString(R.string.tooFewResources));
            }
        });
    }

    @Override
    public void tooFewResourcesUp() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same as tooFewResources but with its own message string.
                InfoDialog.create(AndroidLauncher.this, getString(R.string.ohno), getString(R.string.tooFewResourcesUp));
            }
        });
    }

    @Override
    public void train(House house, Unit unit) {
        UrlandIW.getInstance().train(house, unit);
    }

    @Override
    public void unassignUnit(PlayerUnit unit) {
        UrlandIW.getInstance().unassignUnit(unit);
    }

    @Override
    public void upgrade(House house)  {
        UrlandIW.getInstance().upgrade(house);
    }

    private void updateUi() {}

    @Override
    public void waitForFinish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown when an action has to wait for something in progress to finish.
                InfoDialog.create(AndroidLauncher.this, getString(R.string.notyet), getString(R.string.waitUntilFinish));
            }
        });
    }

    @Override
    public void wantBoost(final House house) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Opens the boost dialog for the given house on the UI thread.
                BoostDialog.showDialog(AndroidLauncher.this, house);
            }
        });
    }

    @Override
    public void winLevel(final Runnable runnable) {
        // Reports the won combat. When the server answers, the win dialog is shown and the game's
        // runnable is handed to it.
        UrlandIW.getInstance().sendCombatResult(this, "win", new NetworkResponse() {
            @Override
            public void onResponse(CustomJsonRequest req) {
                InfoDialog.create(AndroidLauncher.this, getString(R.string.levelWon), getString(R.string.winInfo), runnable);
            }
        });
    }

    @Override
    public void winMission(final Runnable runnable) {
        // The PvE counter is raised at once, before the dialog. The mission win is reported to the
        // server only from the dialog callback, and only if the game's mission still holds a
        // mission object. The game's runnable is then posted to the libGDX thread.
        UrlandIW.getInstance().addPve();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InfoDialog.create(AndroidLauncher.this, getString(R.string.youwin), getString(R.string.missionWon), new Runnable() {
                    @Override
                    public void run() {
                        if (game.getMission().getMission()!=null) UrlandIW.getInstance().sendWinMission(game.getMission());
                        Gdx.app.postRunnable(runnable);
                    }
                });
            }
        });
    }

}
