package com.ralvavan.dp.reader.services.search;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import java.util.LinkedList;

/**
 * A service handling its requests one after the other on a worker thread, like an IntentService,
 * except that a request may finish later than {@link #onHandleIntent(Intent)} returns: the next
 * request starts only once {@link #addMessageInQueue()} was called. A request arriving while
 * another is being handled raises {@link #_highRequestReceived}, which a long job polls to stop
 * early; a request for the document already being indexed is answered
 * INDEXATION_ALREADY_IN_PROGRESS (3) and dropped. The service stops when its queue is empty.
 */
public abstract class AFPriorityService extends Service {

    public interface ChangePriorityListener {
        boolean stopIndexation();

        ResultReceiver getResultReceiver();
    }

    protected ChangePriorityListener _priorityListener;
    protected volatile boolean _highRequestReceived = false;

    private final String _name;
    private final LinkedList<Intent> _queue = new LinkedList<>();
    private Intent _current;
    private int _lastStartId;
    private HandlerThread _thread;
    private Handler _handler;

    public AFPriorityService(String name) {
        _name = name;
    }

    protected abstract void onHandleIntent(Intent intent);

    @Override
    public void onCreate() {
        super.onCreate();
        _thread = new HandlerThread("AFPriorityService[" + _name + "]");
        _thread.start();
        _handler = new Handler(_thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Intent intent;
                synchronized (_queue) {
                    if (_current != null || _queue.isEmpty()) {
                        return;
                    }
                    intent = _queue.removeFirst();
                    _current = intent;
                    // The flag tells of requests arriving while this one runs.
                    _highRequestReceived = false;
                }
                onHandleIntent(intent);
            }
        };
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (_queue) {
            _lastStartId = startId;
            if (intent == null) {
                return START_NOT_STICKY;
            }
            if (_current != null && sameDocument(_current, intent)) {
                ResultReceiver receiver = intent.getParcelableExtra(KioskSearchIntentService.REQUEST_RESULT_RECEIVER);
                if (receiver != null) {
                    Bundle info = new Bundle();
                    info.putString(KioskSearchIntentService.DOC_PATH, intent.getStringExtra(KioskSearchIntentService.DOC_PATH));
                    receiver.send(KioskSearchIntentService.INDEXATION_ALREADY_IN_PROGRESS, info);
                }
                return START_NOT_STICKY;
            }
            if (_current != null) {
                _highRequestReceived = true;
            }
            _queue.add(intent);
        }
        _handler.sendEmptyMessage(0);
        return START_NOT_STICKY;
    }

    /**
     * Ends the current request: the next queued one is started, or the service stops.
     */
    protected void addMessageInQueue() {
        boolean stop;
        int startId;
        synchronized (_queue) {
            _current = null;
            stop = _queue.isEmpty();
            startId = _lastStartId;
        }
        if (stop) {
            stopSelf(startId);
        } else {
            _handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onDestroy() {
        _thread.quitSafely();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static boolean sameDocument(Intent running, Intent incoming) {
        String request = incoming.getStringExtra(KioskSearchIntentService.REQUEST_IN);
        String path = incoming.getStringExtra(KioskSearchIntentService.DOC_PATH);
        return KioskSearchIntentService.CENTRALIZED_INDEX.equals(request)
                && request.equals(running.getStringExtra(KioskSearchIntentService.REQUEST_IN))
                && path != null && path.equals(running.getStringExtra(KioskSearchIntentService.DOC_PATH));
    }
}
