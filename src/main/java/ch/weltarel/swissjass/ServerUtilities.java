/*
 * Sends this device's registration data to one fixed HTTP endpoint as form parameters, and the
 * action field picks insert, delete, update or invite. register and unregister use postAndWait,
 * which blocks until the server answers and turns a failed answer into an exception, so they can
 * record the outcome with GCMRegistrar. update and invite use post, which returns before any
 * answer arrives and never looks at it. Only register retries, sleeping between attempts, so it
 * and postAndWait hold the calling thread for the whole exchange.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.Random;

public final class ServerUtilities
{
    /**
     * Caps register at five attempts, with at most four sleeps between them.
     */
    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;
    private static final Random random = new Random();


    /**
     * Register this account/device pair within the server.
     */
    static boolean register(final Context context, final String regId)
    {
        Log.i("GCMDebug", "registering device (regId = " + regId + ")");
        // Every method posts to this same endpoint, and the action parameter tells the server
        // which operation to run.
        String serverUrl = "http://www.server.example/android/gcmServer.php";


        // A missing package entry is swallowed, and the version fields are then sent as empty
        // strings.
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String versionName = "";
        String versionCode = "";
        if (pInfo != null) {
            versionName = pInfo.versionName;
            versionCode = String.valueOf(pInfo.versionCode);
        }


        RequestParams params = new RequestParams();
        params.put("regid", regId);
        params.put("email","");
        params.put("verName",versionName);
        params.put("verCode",versionCode);
        params.put("package",context.getPackageName());
        params.put("osRelease", Build.VERSION.RELEASE);
        params.put("action","insert");
        // The preference defaults to false, so an unset value sends "0".
        boolean sendInvitation = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showInviteNotification", false);
        if (sendInvitation)
            params.put("sendInvitation","1");
        else
            params.put("sendInvitation","0");

        // The first wait is 2000 ms plus 0 to 999 ms of jitter, and it doubles after each failure.
        // Starting at 2500, the waits are 2500, 5000, 10000 and 20000 ms.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d("GCMDebug", "Attempt #" + i + " to register");
            try {
                //Send a http-request
                postAndWait(serverUrl, params);
                // This is reached only when postAndWait returned without throwing, that is, when
                // the server answered with success.
                GCMRegistrar.setRegisteredOnServer(context, true);
                return true;
            } catch (Exception e) {
                // Any error is retried
                Log.e("GCMDebug", "Failed to register on attempt " + i, e);
                // There is no sleep after the fifth failure: the loop ends and false is returned.
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d("GCMDebug", "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    Log.d("GCMDebug", "Thread interrupted: abort remaining retries!");
                    // Restores the interrupt flag that sleep cleared so callers can still see it,
                    // then abandons the remaining attempts.
                    Thread.currentThread().interrupt();
                    return false;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }
        return false;
    }

    /**
     * Unregister this account/device pair within the server.
     */
    static void unregister(final Context context,
                                  final String regId)
    {
        String serverUrl = "http://www.server.example/android/gcmServer.php";


        RequestParams params = new RequestParams();
        params.put("regid", regId);
        params.put("action","delete");

        try {
            //Send a http-request
            postAndWait(serverUrl, params);
            // The flag is cleared only on a successful answer; on any failure it keeps its
            // previous value.
            GCMRegistrar.setRegisteredOnServer(context, false);
        } catch (Exception e) {
            // Ignored: the device then stays registered in the server.
        }
    }

    /**
     * Update this account/device pair within the server.
     */

    static void update(final Context context, final String regId) {
        String serverUrl = "http://www.server.example/android/gcmServer.php";
        // Carries the same fields as register except email, with action set to update.
        RequestParams params = new RequestParams();

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        String versionName = "";
        String versionCode = "";
        if (pInfo != null) {
            versionName = pInfo.versionName;
            versionCode = String.valueOf(pInfo.versionCode);
        }

        params.put("regid", regId);
        params.put("verName", versionName);
        params.put("verCode", versionCode);
        params.put("package",context.getPackageName());
        params.put("osRelease", Build.VERSION.RELEASE);
        params.put("action", "update");

        boolean sendInvitation = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showInviteNotification", false);
        if (sendInvitation)
            params.put("sendInvitation","1");
        else
            params.put("sendInvitation","0");


        // post returns once the request is queued, so this catch sees only errors raised while
        // starting it, never a failed server answer.
        try {
            //Send a http-request
            post(serverUrl, params);
        } catch (Exception e) {
            Log.e("GCMDebug", "Failed to update ", e);
        }
    }

    /**
     * Issue a POST request to the server.
     *
     * @param endpoint POST address.
     * @param params request parameters.
     *
     * @throws Exception propagated from POST.
     */
    public static void post(String endpoint, RequestParams params)
            throws Exception {

        // A new client is made for each call, and all four callbacks are empty, so the response
        // and any failure are discarded.
        AsyncHttpClient client = new AsyncHttpClient();
        client.post(endpoint, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // called when response HTTP status is "200 OK"
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

        });

    }

    /**
     * Issue a POST request to the server and wait for its answer.
     *
     * @throws Exception if the request fails or the server answers with an error status.
     */
    private static void postAndWait(String endpoint, RequestParams params)
            throws Exception {

        // The one-element array lets the anonymous handler write the outcome back. It starts as a
        // "no answer" error so that a call in which neither callback runs still throws.
        final Throwable[] failure = { new Exception("no answer from " + endpoint) };
        // SyncHttpClient runs the handler callbacks before post returns, so failure[0] holds its
        // final value at the check below.
        new SyncHttpClient().post(endpoint, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                failure[0] = null;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                failure[0] = e;
            }

        });
        if (failure[0] != null) {
            // Wraps the callback's throwable so that callers see a plain Exception with the
            // original as its cause.
            throw new Exception(failure[0]);
        }
    }

    /**
     * Asks the server to send message to memberid, which travels in the regid field. The post is
     * fire-and-forget, and any exception is ignored.
     */
    static void invite(String memberid, String message) {

        RequestParams params = new RequestParams();
        params.put("action","invite");
        params.put("message",message);
        params.put("regid",memberid);

        try {
            //Send a http-request
            post("http://www.server.example/android/gcmServer.php", params);
        } catch (Exception e) {

        }

    }
}
