/*
 * Maps each kind of annotation server data to a synchronization service factory, and runs
 * annotation synchronization for the logged-in account. The kiosk kit's login and account-link
 * callbacks store the account's linked login and call init, which builds the synchronization
 * client once from the kit's annotation data. They then call synchronize, which runs the client's
 * sync on a background AsyncTask. init also registers a one-shot reader-finish listener, so a sync
 * runs again when the reader closes. The client, the stored login and the last task are shared
 * instance state, and synchronize does nothing until init has created the client.
 */
package com.ralvavan.afdptemplatemodule.annotation;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvavan.dp.annotations.dynamodb.DynamoDBSynchronizationServiceFactory;
import com.ralvavan.dp.connection.annotation.model.AmazonData;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitConnectionListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitControllerListener;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.reader.engine.OnReaderFinish;
import com.ralvavan.dp.reader.model.annotations.AnnotationSynchronizationService;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.events.DispatchListenersManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnnotationsController implements KioskKitConnectionListener, KioskKitControllerListener
{
    /**
     * Keys are AnnotationData subclasses and values are SynchronizationServiceFactory subclasses.
     * Lookups use the exact runtime class, so a subclass of a registered type finds no factory.
     */
    private static final Map<Class, Class> _serviceMapping;

    static
    {
        _serviceMapping = new HashMap<>();

        // Registered at class load, so any later registration for AmazonData is ignored, because
        // the first entry for a type wins.
        registerSynchronizationServiceFactory(AmazonData.class, DynamoDBSynchronizationServiceFactory.class);
    }

    private Context _context;
    /**
     * Linked login from the kit, passed to every synchronization; set to null when the account is
     * unlinked.
     */
    private String _email;
    /**
     * Created at most once, by init, and kept after unlink.
     */
    private AnnotationSynchronizationService _synchronizationClient;

    public AnnotationsController(Context context) {
        _context = context;
    }

    /**
     * The last synchronization task; synchronize checks its status so that a second run does not
     * start while one is still running.
     */
    private AsyncTask<Object, Object, Object> task = null;

    /**
     * Registers a service factory for an annotation data type, unless one is already registered for that type.
     *
     * @param annotationData         The annotation data (Data used to know the type of server)
     * @param synchronizationService is a service factory class. Will be used in order to create a SynchronizationService adapted for the annotations
     */
    public static void registerSynchronizationServiceFactory(Class<? extends AnnotationData> annotationData, Class<? extends SynchronizationServiceFactory> synchronizationService)
    {
        if (!_serviceMapping.containsKey(annotationData))
            _serviceMapping.put(annotationData, synchronizationService);
    }

    /**
     * Returns null when no factory is registered for that exact class.
     */
    public static Class<? extends SynchronizationServiceFactory> getSynchronizationServiceFactory(Class<? extends AnnotationData> annotationData)
    {
        return _serviceMapping.get(annotationData);
    }

    /**
     * Builds the client only on the first call where the kit has annotation data, putting the
     * factory's class name and the data's metadata into the settings. A factory must already be
     * registered for the data's runtime class, since the name is read directly from the lookup
     * result.
     */
    public void init(KioskKitController kit)
    {
        // Init Annotation
        if (_synchronizationClient == null)
        {
            if (kit != null && kit.getAnnotationData() != null)
            {
                AnnotationsSettings annotationsSettings = new AnnotationsSettings();
                annotationsSettings.setSynchServiceClassName(getSynchronizationServiceFactory(kit.getAnnotationData().getClass()).getName());
                annotationsSettings.setDistantSettings(kit.getAnnotationData().getMetaData());
                _synchronizationClient = new AnnotationSynchronizationService(_context, annotationsSettings);
            }
        }

        // Each call adds a new listener, and each one starts a synchronization on the first reader
        // finish and then removes itself, so it fires once.
        DispatchListenersManager.getInstance().addListener(OnReaderFinish.class, new OnReaderFinish() {
            @Override
            public void onReaderFinish() {
                synchronize();

                DispatchListenersManager.getInstance().removeListener(OnReaderFinish.class,this);
            }
        });
    }

    public void synchronize()
    {
        // A task that is PENDING or FINISHED does not block a new one; only a RUNNING task does.
        if(_synchronizationClient != null && (task == null || task.getStatus() != AsyncTask.Status.RUNNING))
        {
            task = new AsyncTask<Object, Object, Object>()
            {
                @Override
                protected Object doInBackground(Object... params)
                {
                    try
                    {
                        // Runs off the main thread; any exception is printed and swallowed, so
                        // callers never see a failed synchronization.
                        _synchronizationClient.synchronize(_email, _context.getApplicationContext().getPackageName());

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object result)
                {
                    super.onPostExecute(result);
                }
            };

            // The serial executor runs queued tasks one after another rather than in parallel.
            task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    @Override
    public void onAccountCreated(KioskKitController kitController, ConnectionError error) {

    }

    @Override
    public void onAccountFounded(KioskKitController kitController, boolean isFounded) {

    }

    @Override
    public void onForgottenParswordRequestSent(KioskKitController kitController, ConnectionError error) {

    }

    @Override
    public void onAdvantageNumberTested(KioskKitController kitController, ConnectionError error) {

    }

    @Override
    public void onLoginCompleted(KioskKitController kitController) {
        _email = kitController.getMD5LinkedLogin();

        // init must run before synchronize so that the client exists on the first login; otherwise
        // synchronize returns without doing anything.
        init(kitController);
        synchronize();
    }

    @Override
    public void onInformationsGot(KioskKitController kitController, ConnectionError error, Map<String, String> informations) {

    }

    @Override
    public void onAccountLinked(KioskKitController kitController, String email, ConnectionError error) {
        _email = kitController.getMD5LinkedLogin();

        // Same sequence as a completed login, using the kit's linked login rather than the email
        // argument.
        init(kitController);
        synchronize();
    }

    @Override
    public void onLoginFailed(KioskKitController kitController, ConnectionError error) {

    }

    @Override
    public void onIssueListUpdated(KioskKitController kitController) {

    }

    @Override
    public void onIssueContentUpdated(KioskKitController kitController, Issue issueUpdated) {

    }

    @Override
    public void onAccountUnlinked(KioskKitController kitController, ConnectionError connectionError) {
        // Only the login is cleared; the client and any reader-finish listeners remain, so a later
        // synchronization passes a null login.
        _email = null;
    }

    @Override
    public void onError(KioskKitController kitController, ConnectionError error) {

    }

    @Override
    public void canRemoveDataForIssue(List<Issue> issues) {

    }
}
