// Stand-in for the Getui push SDK's PushManager: registration (a client id from the package) and delivery of a pass-through payload it is given.
package com.igexin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the Getui push SDK's PushManager: registration only. Once initialised and given the intent service,
 * it hands that service a client id derived from the app's package (on the main looper, once per process); no
 * message arrives but the pass-through payloads handed to deliver(), as the push cloud would send them.
 */
public class PushManager {

    private static final String TAG = "PushManager";
    private static PushManager instance;

    private Context appContext;
    private Class<? extends GTIntentService> intentService;
    private boolean clientIdSent;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context, Class<?> userPushService) {
        appContext = context.getApplicationContext();
        sendClientIdOnce();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        intentService = service;
        sendClientIdOnce();
    }

    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return false;
    }

    /**
     * Hands the registered intent service a pass-through message (as the SDK does when the push cloud sends one), on
     * the main looper; false when no intent service is registered yet.
     */
    public synchronized boolean deliver(final String taskId, final String messageId, final byte[] payload) {
        if (appContext == null || intentService == null) {
            return false;
        }
        final Context context = appContext;
        final Class<? extends GTIntentService> serviceClass = intentService;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    GTIntentService service = serviceClass.newInstance();
                    service.attach(context);
                    service.onReceiveMessageData(context, new GTTransmitMessage(taskId, messageId, payload));
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG, "cannot deliver the message", e);
                }
            }
        });
        return true;
    }

    private void sendClientIdOnce() {
        if (clientIdSent || appContext == null || intentService == null) {
            return;
        }
        clientIdSent = true;
        final Context context = appContext;
        final Class<? extends GTIntentService> serviceClass = intentService;
        final String clientId = clientId(context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    serviceClass.newInstance().onReceiveClientId(context, clientId);
                } catch (Exception e) {
                    Log.w(TAG, "cannot deliver the client id", e);
                }
            }
        });
    }

    private static String clientId(String packageName) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(packageName.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return Integer.toHexString(packageName.hashCode());
        }
    }
}
