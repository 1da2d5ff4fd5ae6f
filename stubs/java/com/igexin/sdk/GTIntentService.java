/*
 * Stand-in for com.igexin.sdk.GTIntentService of the Getui push SDK (not served here).
 * The app subclasses it and declares the subclass as a <service> in the manifest; the SDK
 * starts that service with what it receives. Here PushManager does the starting: each intent
 * carries one event (EXTRA_EVENT) and onStartCommand hands it to the matching callback, on the
 * thread that runs onStartCommand.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    public static final String TAG = "GTIntentService";

    /** The action of the intents PushManager starts the service with. */
    public static final String ACTION_EVENT = "com.igexin.sdk.action.EVENT";
    public static final String EXTRA_EVENT = "event";
    public static final String EXTRA_PID = "pid";
    public static final String EXTRA_CLIENT_ID = "clientid";
    public static final String EXTRA_ONLINE = "online";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";

    public static final String EVENT_SERVICE_PID = "service_pid";
    public static final String EVENT_CLIENT_ID = "client_id";
    public static final String EVENT_ONLINE_STATE = "online_state";
    public static final String EVENT_MESSAGE_DATA = "message_data";
    public static final String EVENT_COMMAND_RESULT = "command_result";
    public static final String EVENT_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String EVENT_NOTIFICATION_CLICKED = "notification_clicked";

    public void onReceiveServicePid(Context context, int pid) {
    }

    public void onReceiveClientId(Context context, String clientid) {
    }

    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }

    public void onReceiveOnlineState(Context context, boolean online) {
    }

    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only an intent carrying ACTION_EVENT and one of the seven EVENT_ names reaches a
        // callback. Any other start, including a null intent, does nothing, and because stopSelf
        // is never called the service stays started afterwards.
        if (intent != null && ACTION_EVENT.equals(intent.getAction())) {
            dispatch(intent);
        }
        return START_NOT_STICKY;
    }

    private void dispatch(Intent intent) {
        String event = intent.getStringExtra(EXTRA_EVENT);
        if (event == null) {
            return;
        }
        switch (event) {
            case EVENT_SERVICE_PID:
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
                break;
            case EVENT_CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                break;
            case EVENT_ONLINE_STATE:
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
                break;
            case EVENT_MESSAGE_DATA:
                onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra(EXTRA_MESSAGE_ID),
                        intent.getByteArrayExtra(EXTRA_PAYLOAD)));
                break;
            case EVENT_COMMAND_RESULT:
                onReceiveCommandResult(this, new GTCmdMessage(intent.getIntExtra(EXTRA_ACTION, 0)));
                break;
            case EVENT_NOTIFICATION_ARRIVED:
                onNotificationMessageArrived(this, new GTNotificationMessage(intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_CONTENT)));
                break;
            case EVENT_NOTIFICATION_CLICKED:
                onNotificationMessageClicked(this, new GTNotificationMessage(intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_CONTENT)));
                break;
            default:
                break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
