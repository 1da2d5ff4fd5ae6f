/*
 * Stand-in for com.igexin.sdk.PushManager of the Getui push SDK (not served here).
 * There is no Getui server: initialize() gives this install a client id (made once, kept in
 * the app's SharedPreferences), goes online, and tells the app's GTIntentService subclass (the one
 * declared as a <service> in the manifest) its pid, client id and online state. What a test or a
 * run hands to deliverPayload() reaches that service's onReceiveMessageData as a pass-through
 * message, the way a push from the server would. Events go to the service by startService, as the
 * SDK does; under Robolectric a test runs the started service itself.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Process;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final String PREFS = "igexin_stand_in";
    private static final String KEY_CLIENT_ID = "clientid";

    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private String clientId;
    private boolean online;
    private IUserLoggerInterface logger;
    private Class<? extends GTIntentService> serviceClass;
    private int messageCount;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setDebugLogger(Context context, IUserLoggerInterface logger) {
        this.logger = logger;
    }

    /** Starts the SDK: client id, online, and the first events to the app's service. */
    public synchronized void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        clientId = prefs.getString(KEY_CLIENT_ID, null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
        }
        online = true;
        log("initialize, clientid = " + clientId);
        deliver(event(GTIntentService.EVENT_SERVICE_PID).putExtra(GTIntentService.EXTRA_PID, Process.myPid()));
        deliver(event(GTIntentService.EVENT_CLIENT_ID).putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
        deliver(event(GTIntentService.EVENT_ONLINE_STATE).putExtra(GTIntentService.EXTRA_ONLINE, true));
    }

    /** The client id, or null before initialize. */
    public synchronized String getClientid(Context context) {
        return clientId;
    }

    public synchronized void turnOnPush(Context context) {
        setOnline(true);
    }

    public synchronized void turnOffPush(Context context) {
        setOnline(false);
    }

    /**
     * Delivers a pass-through message with this payload to the app's service (stand-in entry point
     * for tests and runs). False when the SDK is not initialized and online, or no service is
     * declared.
     */
    public synchronized boolean deliverPayload(byte[] payload) {
        if (appContext == null || !online) {
            log("deliverPayload ignored: not initialized or offline");
            return false;
        }
        messageCount++;
        return deliver(event(GTIntentService.EVENT_MESSAGE_DATA)
                .putExtra(GTIntentService.EXTRA_MESSAGE_ID, clientId + "-" + messageCount)
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload));
    }

    public boolean deliverPayload(String payload) {
        return deliverPayload(payload.getBytes(StandardCharsets.UTF_8));
    }

    private void setOnline(boolean online) {
        if (appContext == null || this.online == online) {
            return;
        }
        this.online = online;
        deliver(event(GTIntentService.EVENT_ONLINE_STATE).putExtra(GTIntentService.EXTRA_ONLINE, online));
    }

    private Intent event(String event) {
        return new Intent(GTIntentService.ACTION_EVENT).putExtra(GTIntentService.EXTRA_EVENT, event);
    }

    private boolean deliver(Intent intent) {
        Class<? extends GTIntentService> target = findService();
        if (target == null) {
            log("no GTIntentService declared in the manifest");
            return false;
        }
        intent.setClass(appContext, target);
        try {
            return appContext.startService(intent) != null;
        } catch (RuntimeException e) {
            log("cannot start " + target.getName() + ": " + e);
            return false;
        }
    }

    /** The app's GTIntentService subclass, looked up among the services its manifest declares. */
    @SuppressWarnings("unchecked")
    private Class<? extends GTIntentService> findService() {
        if (serviceClass != null) {
            return serviceClass;
        }
        try {
            PackageInfo info = appContext.getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services == null) {
                return null;
            }
            for (ServiceInfo service : info.services) {
                try {
                    Class<?> type = Class.forName(service.name, false, appContext.getClassLoader());
                    if (GTIntentService.class.isAssignableFrom(type)) {
                        serviceClass = (Class<? extends GTIntentService>) type;
                        return serviceClass;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }

    private void log(String message) {
        if (logger != null) {
            logger.log("[GTStandIn] " + message);
        }
    }
}
