/*
 * Turns learning-activity data into Tin Can (xAPI) statements and sends them to a remote Learning
 * Record Store through one shared RemoteLRS client. A map passed to onRequestReceived goes to a
 * parser AsyncTask, which builds a Statement and writes its JSON to a temp file. That task's
 * onPostExecute hands the file to the file-based onRequestReceived, which copies it into the
 * external cache dir and queues an "endpoint,user,password,path" entry. Queued entries live in a
 * static list mirrored into the Activity's preferences, and excecuteRequest drains that list on
 * the UI thread into a sending AsyncTask. Files the store accepts are deleted; failed entries
 * return to the list, so they are retried on the next connectivity change or request.
 */
package com.ralvavan.library.tincan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.library.tincanlibrary.R;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.Internet;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.connection.ConnectivityListener;
import fi.iki.elonen.NanoHTTPD;
import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.joda.time.DateTime;

import rusticisoftware.tincan.ActivityDefinition;
import rusticisoftware.tincan.Agent;
import rusticisoftware.tincan.ContextActivities;
import rusticisoftware.tincan.Extensions;
import rusticisoftware.tincan.InteractionComponent;
import rusticisoftware.tincan.InteractionType;
import rusticisoftware.tincan.LanguageMap;
import rusticisoftware.tincan.RemoteLRS;
import rusticisoftware.tincan.Score;
import rusticisoftware.tincan.Statement;
import rusticisoftware.tincan.TCAPIVersion;
import rusticisoftware.tincan.Verb;
import rusticisoftware.tincan.json.StringOfJSON;

/**
 * Works as a connectivity listener and as the web server's request listener. The constructor must
 * get an Activity as its context, because preferences are read from Activity.getPreferences.
 */
public class WebServerRequestController implements ConnectivityListener.OnConnectivityChangedListener, QuizzWebServerControllerListener {

    /**
     * Preference key under which the pending entries are stored as a string set.
     */
    private static final String PREFERENCES_KEY_WEBSERVER_PULL = "PREFERENCES_KEY_WEBSERVER_PULL";

    /**
     * Static, so every instance shares one pending queue of "endpoint,user,password,path" or
     * bare-path entries. It is loaded from preferences only once, by the first instance.
     */
    private static List<String> _requestFiles = null;
    private Context _context = null;
    /**
     * One client for all sends and pings; each send or ping overwrites its endpoint and
     * credentials, so the last caller's settings stay in place.
     */
    private RemoteLRS _tincanDAO;
    /**
     * Set from onConnectivityChanged's worker thread and read by excecuteRequest and by the send
     * loop.
     */
    private boolean _isConnectivityAvailable;
    private SharedPreferences _sharedPref;
    /**
     * Together with _password and _endpoint, holds the last values given to the setters;
     * readTempFiles uses them for entries that carry no credentials.
     */
    private String _userName;
    private String _password;
    private String _endpoint;
    /**
     * Directory in which the parser task creates its statement files.
     */
    static String tmpdir = System.getProperty("java.io.tmpdir");

    /**
     * Preferences must be loaded before onConnectivityChanged, because a connected start drains
     * _requestFiles and writes back through _sharedPref.
     */
    public WebServerRequestController(final Context context) {
        _context = context;
        _tincanDAO = new RemoteLRS();
        this.initializePreferences();
        this.onConnectivityChanged(Internet.checkInternetConnection(_context));
        ConnectivityListener.addOnConnectivityChangedListener(this);
    }

    /**
     * initializePreferences : Initialization of preferences used to persist
     * unreceived data
     */
    public void initializePreferences() {
        // The cast throws ClassCastException when the context is not an Activity.
        _sharedPref = ((Activity) _context).getPreferences(Context.MODE_PRIVATE);
        // Later instances reuse the in-memory static list and only get their own _sharedPref.
        if (_requestFiles == null) {
            // Copies the stored set into a mutable list; a missing key gives an empty list through
            // the default set.
            _requestFiles = new ArrayList<>(_sharedPref.getStringSet(PREFERENCES_KEY_WEBSERVER_PULL, new LinkedHashSet<String>()));
        }
    }

    /**
     * updatePreferences : Update preference with unreceived data
     */
    public void updatePreferences() {
        SharedPreferences.Editor editor = _sharedPref.edit();
        // Storing as a set drops duplicates, so an entry queued twice is persisted once. commit
        // writes synchronously, and its boolean result is ignored.
        editor.putStringSet(PREFERENCES_KEY_WEBSERVER_PULL, new LinkedHashSet<>(_requestFiles));
        editor.commit();
    }

    /**
     * readTempFiles : Read the temp file to get data(endpoint, login, pwd)
     * send in a uri
     * */
    public String[] readTempFiles(String filePath) {

        // Lines are joined with no separator, so the lines "{" and "\"a\":1}" become "{\"a\":1}".
        String sCurrentLine = "";

        // An entry is "endpoint,user,password,path" or a bare path. Any other count of parts falls
        // back to the last endpoint and credentials set. The path is the part after the last comma.
        String[] list = filePath.split(",");
        // Only the file part is logged, the credentials stay out of the log
        Log.v("WebServer", "Reading file : " + filePath.substring(filePath.lastIndexOf(',') + 1));

        if( list.length != 4)
        {
            list = new String[4];
            list[0] = _endpoint;
            list[1] = _userName;
            list[2] = _password;

            String[] tmpList = filePath.split(",");
            // With a single part, the whole string is the path.
            if( tmpList.length == 1 ) {
                list[3] = filePath;
            } else {
                list[3] = filePath.substring(filePath.lastIndexOf(',') + 1);
            }
        }

        BufferedReader br =  null;

        try {

            // Up to here list[3] is a file path; after a successful read it holds the file content
            // instead.
            br = new BufferedReader(new FileReader(list[3]));

            String sCurrentLineTemp;
            while ((sCurrentLineTemp = br.readLine()) != null) {
                System.out.println(sCurrentLineTemp);
                sCurrentLine = sCurrentLine + sCurrentLineTemp;
            }

            // If reading fails, list[3] keeps the path. sendTincanRequest then fails to parse it
            // as JSON and returns false, so the entry stays queued.
            list[3] = sCurrentLine;

            System.out.println("Send WebServerRequest  String: " + sCurrentLine);
        }
        catch (IOException e) {
            e.printStackTrace();

        } finally {
            try {
                // Closed in finally so the reader is released whether or not reading succeeds.
                if (br != null)br.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        // Returns endpoint, user, password and JSON content, in that order, which is the layout
        // sendTincanRequest expects.
        return list;
    }

    /**
     * sendTincanRequest : Convert json to request parameters before sending to
     * the tincan server; true when the server took the statement
     */
    public boolean sendTincanRequest(String[] json) {
        // Any exception, from parsing the JSON or from the network, ends in a false return, and
        // the send loop then keeps the entry.
        try {
            // Instantiate a statement using the json string and send to the LRS
            Statement st = new Statement(new StringOfJSON(json[3]));

            // The client and the statement are both set to version 1.0.0, so the JSON is read and
            // sent under the same API version.
            _tincanDAO.setVersion(TCAPIVersion.V100);
            st.setVersion(TCAPIVersion.V100);

            // The credentials are applied after the statement parses and before saving. Through
            // the setters they also become the fallback values that readTempFiles uses for later
            // bare-path entries.
            this.setEndpoint(json[0]);
            this.setUserName(json[1]);
            this.setPassword(json[2]);

            // True only when saveStatement reports that the store accepted the statement.
            return _tincanDAO.saveStatement(st);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * pingServer : Send statement to check the LRS
     */
    public boolean pingServer(String endpoint, String userName, String password) {
        // Uses the same client as the sends, so the endpoint and credentials given here stay in
        // effect for later sends.
        try {
            _tincanDAO.setVersion(TCAPIVersion.V100);
            this.setEndpoint(endpoint);
            this.setUserName(userName);
            this.setPassword(password);

            // Any exception gives false, the same result as a failed ping.
            return _tincanDAO.pingServer();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as pingServer, but returns the text from pingServerResult, or the localized
     * connection_failed string when anything throws.
     */
    public String pingServerString(String endpoint, String userName, String password) {
        try {
            _tincanDAO.setVersion(TCAPIVersion.V100);
            this.setEndpoint(endpoint);
            this.setUserName(userName);
            this.setPassword(password);

            return _tincanDAO.pingServerResult(_context);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return _context.getResources().getString(R.string.connection_failed);
    }

    /**
     * setEndpoint : Set endpoint
     */
    public void setEndpoint(String string) {
        try {
            // The field is assigned before the client call, so _endpoint changes even when
            // setEndpoint throws MalformedURLException.
            _endpoint = string;
            _tincanDAO.setEndpoint(string);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * setAuth : Set auth
     */
    public void setAuth(String string) {
        // Changes only the client's auth; the stored fields that readTempFiles uses for fallback
        // stay unchanged.
        _tincanDAO.setAuth(string);
    }

    /**
     * setUserName : Set username
     */
    public void setUserName(String string) {
        // The field and the client are updated together, so readTempFiles' fallback and the client
        // agree.
        _userName = string;
        _tincanDAO.setUsername(string);
    }

    /**
     * setPassword : Set password
     */
    public void setPassword(String string) {
        // Kept in step with the client in the same way as the user name.
        _password = string;
        _tincanDAO.setPassword(string);
    }

    @Override
    public void onConnectivityChanged(final boolean isAvailable) {
        // The flag is written on a new thread, so it may still be stale when a request arrives
        // right after this call. The pending list is only touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // When connectivity is lost nothing more happens; queued entries wait for the next
                // change to available.
                _isConnectivityAvailable = isAvailable;
                if (_isConnectivityAvailable) {
                    SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
                        @Override
                        public void run() {
                            // A null list queues nothing new and only drains what is already
                            // pending.
                            excecuteRequest(null);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * No-op; this listener callback is not used here.
     */
    @Override
    public void onRequestSaved(List<String> saved) {
    }

    /**
     * Always returns false.
     */
    @Override
    public boolean onRequestReceived(NanoHTTPD.IHTTPSession session) {
        return false;
    }

    /**
     * createRequestAsyncTask : Creation of AsyncTask to analyze json files
     * send since webServer and send data to sendTincanRequest to send the
     * tincan statement;
     */
    public AsyncTask<String, Integer, List<String>> createRequestAsyncTask() {
        // Each call builds a new task, because an AsyncTask instance can run only once.
        return new AsyncTask<String, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(String... requestFiles) {
                // The list starts with every input, and each file sent is removed from it.
                List<String> resultList = new ArrayList<>(Arrays.asList(requestFiles));
                for (String currentFile : requestFiles) {
                    // Stops at the first file after cancellation or loss of connectivity; the
                    // files not yet tried stay in the result list.
                    if (isCancelled() || !_isConnectivityAvailable) {
                        break;
                    }
					/*
					 * Read Temp files to get data
					 */
                    String[] json = readTempFiles(currentFile);
					/*
					 * Send the data to the TinCan Server
					 */
                    // A statement the store did not take stays in the list, and its file is kept.
                    if (!sendTincanRequest(json)) {
                        continue;
                    }
                    // Removes the first equal entry only; a duplicate entry in the input would
                    // stay in the result.
                    resultList.remove(currentFile);
                    // The file to delete is the part after the last comma, or the whole entry for
                    // a bare path; whether the delete succeeds is not checked.
                    File file = new File(currentFile.substring(currentFile.lastIndexOf(',') + 1));
                    file.delete();
                }
                // Example: inputs A, B and C, where A is sent, B is rejected and connectivity
                // drops before C, give the result [B, C].
                return resultList;
            }

            @Override
            protected void onPostExecute(List<String> requestFiles) {
                // onPostExecute runs on the UI thread, so the shared list is re-queued there.
                super.onPostExecute(requestFiles);
                // Only the files that were not sent are put back into the pending list.
                if (requestFiles != null && !requestFiles.isEmpty()) {
                    saveRequestsInPersistance(requestFiles);
                }
            }
        };
    }

    /**
     * saveRequestsInPersistance : Saving of unsaved data, data not receive by
     * the tincanServer
     */
    private void saveRequestsInPersistance(List<String> requestFiles) {
        // A null argument adds nothing, but the list is still sorted and written out, which
        // excecuteRequest uses to persist an empty queue.
        if (requestFiles != null) {
            _requestFiles.addAll(requestFiles);
        }
        // Sorts the whole entry strings lexicographically, so entries that start with an endpoint
        // are grouped by endpoint first, ahead of their file names.
        Collections.sort(_requestFiles);
        updatePreferences();
    }

    /**
     * onRequestReceived : If request is received, create temp files with data
     * extracted
     */
    @Override
    public void onRequestReceived(String endPoint, String userName, String password, Map<String, String> files) {
        // Only the map values, which are source file paths, are used; the keys are ignored.
        Iterator<String> keys = files.keySet().iterator();
        final List<String> cacheFiles = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                // The cache file name comes from the current time, down to fractions of a second.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmssSS").format(new Date());
                File result = new File(_context.getExternalCacheDir(), "TinCanHTTP-" + timeStamp);
                // The source file is copied and left in place; only the cache copy is deleted
                // after a successful send.
                FileUtils.copyFile(new File(files.get(key)), result);
                Log.v("TINCAN ", " TINCAN onRequestReceived save FILE :  " + result.getAbsolutePath());
                // Builds the 4-part entry that readTempFiles splits. An endpoint or credential
                // that contains a comma changes the part count and triggers the fallback.
                cacheFiles.add(endPoint + "," + userName + "," + password + "," + result.getAbsolutePath());
            } catch (IOException e) {
                // A file that fails to copy is skipped and never queued.
                e.printStackTrace();
            }
        }

        // Queuing is done on the UI thread, the same thread where onPostExecute changes the list.
        SafeHandler.getInstance().postAndWaitInUI(new Runnable() {
            @Override
            public void run() {
                excecuteRequest(cacheFiles);
            }
        });
    }

    /**
     * excecuteRequest : Load tempFiles with data to send to the TinCan server
     */
    public void excecuteRequest(List<String> jsonFiles) {
        // Both branches queue the new entries first, so they are persisted whether or not a send
        // starts.
        if (_isConnectivityAvailable) {
            // Persist the pending requests
            saveRequestsInPersistance(jsonFiles);
            // The snapshot decouples the task from the shared list; a later call while this task
            // runs sends only entries queued after this point.
            List<String> toExecute = new ArrayList<>(_requestFiles);
            // Clearing before the send means entries in flight are neither in memory nor persisted
            // until onPostExecute re-adds the failures.
            _requestFiles.clear();
            saveRequestsInPersistance(null);
            // Send data to Tincan server
            AsyncTask<String, Integer, List<String>> task = createRequestAsyncTask();
            // The task gets the snapshot as an array; entries that fail come back through
            // onPostExecute.
            task.execute(toExecute.toArray(new String[toExecute.size()]));
        } else {
            // Offline, entries are only queued and persisted, to be sent on the next change to
            // available.
            saveRequestsInPersistance(jsonFiles);
        }
    }

    /**
     * onRequestReceived : Conversion of the map into tincan format
     */
    @Override
    public void onRequestReceived(final Map<String, Object> tincanMap) {
		/*
		 * Should be executed in a AsyncThread
		 */
        createDataParserAsyncTask(tincanMap).execute();
    }

    /**
     * createDataParserAsyncTask : Launch the conversion map into tincan in an
     * AsyncTask, the resulting statement file is then handed to
     * onRequestReceived to be sent;
     */
    public AsyncTask<String, Integer, File> createDataParserAsyncTask(final Map<String, Object> tincanMap) {
        // Runs the map-to-statement conversion in the background; onPostExecute then queues the
        // written file with the endpoint and credentials from the same map.
        return new AsyncTask<String, Integer, File>() {
            @Override
            protected File doInBackground(String... requestFiles) {
                File result = null;
                // A null or empty map returns a null file, and onPostExecute then does nothing.
                if (tincanMap == null || tincanMap.isEmpty()) {
                    return result;
                }


                // Defaults go in first and the caller's map second, so any caller value overrides
                // the default grouping id.
                Map<String, Object> dataMap = getDefautTincanValues();
                dataMap.putAll(tincanMap);

                try {
					/*
					 * Read data contains in the map
					 */
			        /*
			         * Set Actor
			         */
                    Agent actor = new Agent();
                    // A missing name gives an empty string; the mbox is set, with a "mailto:"
                    // prefix, only when its key is present.
                    actor.setName(CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_ACTOR_NAME", ""));
                    if (dataMap.containsKey("EDUCATION_DATAMAP_ACTOR_MBOX")) {
                        actor.setMbox("mailto:" + CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_ACTOR_MBOX", ""));
                    }
			            /*
				         * Set verbs
				         */
                    LanguageMap verbLanguageMap = new LanguageMap();
                    // One language tag is used for every language map in the statement.
                    String languageTag = TincanLocaleUtils.makeDefaultLanguageTag();
                    // The verb display text is also the completion value that later decides
                    // whether a result and context activities are built.
                    String completion = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_VERB_DISPLAY", "");
                    // The display is filled only when a verb id is given; otherwise the verb has
                    // an empty display map.
                    if (dataMap.containsKey("EDUCATION_DATAMAP_VERB_ID")) {
                        verbLanguageMap.put(languageTag, completion);
                    }
                    Verb verb = new Verb();
                    verb.setDisplay(verbLanguageMap);
                    verb.setId((CollectionsUtils.optStringFromMap(dataMap,"EDUCATION_DATAMAP_VERB_ID","")));
			            /*
				         * Set objects
				         */
                    String activityId = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_ID", "");
                    String activityName = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_NAME", "");
                    String activityDescription = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_DESCRIPTION", "");
                    String definitionType = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_TYPE", "");
                    // Null when the key is missing, so createExtensionsFromMap returns null.
                    Map<String, Object> extensionsObjectMap = CollectionsUtils.optHashMapFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_DEFINITION_EXTENSIONS", null);

                    rusticisoftware.tincan.Activity object = new rusticisoftware.tincan.Activity(activityId);
                    ActivityDefinition definitionObject = new ActivityDefinition();

                    LanguageMap activityDefinitionName = new LanguageMap();
                    activityDefinitionName.put(languageTag, activityName);

                    LanguageMap activityDefinitionDescription = new LanguageMap();
                    activityDefinitionDescription.put(languageTag, activityDescription);

                    definitionObject.setName(activityDefinitionName);
                    definitionObject.setDescription(activityDefinitionDescription);
                    // definitionObject reaches the statement only when extensions exist. Without
                    // them, the name, description and type set on it are dropped.
                    Extensions extensionsObject = createExtensionsFromMap(extensionsObjectMap);
                    if (extensionsObject != null) {
                        definitionObject.setExtensions(extensionsObject);
                        object.setDefinition(definitionObject);
                    }
                    // The type is set after the definition is attached; it is the same object, so
                    // the type still shows up in the statement.
                    if (!TextUtils.isEmpty(definitionType)) {
                        definitionObject.setType(definitionType);
                    }
                    // An interaction builds a new definition that replaces any one attached above
                    // at the setDefinition call below, so object extensions are not carried over.
                    if (dataMap.containsKey("EDUCATION_DATAMAP_OBJECT_INTERACTION")) {
                        // The value must be a Map; any other type throws, and the outer catch then
                        // ends the task.
                        Map<String, Object> interactionPattern = (Map<String, Object>) dataMap.get("EDUCATION_DATAMAP_OBJECT_INTERACTION");
                        ActivityDefinition activityDefinition = new ActivityDefinition();
                        activityDefinition.setType("http://adlnet.gov/expapi/activities/cmi.interaction");

                        // OTHER is kept when the type key is missing or holds an unlisted string.
                        InteractionType interactionType = InteractionType.OTHER;
                        if (interactionPattern.containsKey("EDUCATION_INTERACTION_TYPE_SOURCE")) {
                            //Multichoice, filling of blanks, matching
                            String type = (String) interactionPattern.get("EDUCATION_INTERACTION_TYPE_SOURCE");
                            switch (type) {
                                case "EDUCATION_INTERACTION_MULTICHOICES":
                                    interactionType = InteractionType.CHOICE;
                                    break;
                                case "EDUCATION_INTERACTION_FILLIN":
                                    interactionType = InteractionType.FILL_IN;
                                    break;
                                case "EDUCATION_INTERACTION_MATCHING":
                                    interactionType = InteractionType.MATCHING;
                                    break;
                            }
                        }

                        LanguageMap elementQuizName = new LanguageMap();
                        LanguageMap elementQuizQuestion = new LanguageMap();

                        // The interaction's name and description reuse the activity's name and
                        // description.
                        elementQuizName.put(languageTag, activityName);
                        elementQuizQuestion.put(languageTag, activityDescription);


                        activityDefinition.setName(elementQuizName);
                        activityDefinition.setDescription(elementQuizQuestion);
                        activityDefinition.setInteractionType(interactionType);

                        //Correct response pattern
                        if (interactionPattern.containsKey("responsePattern")) {
                            // The value must be an ArrayList of strings; a null value leaves the
                            // pattern unset.
                            ArrayList<String> correctAnswers = (ArrayList<String>) interactionPattern.get("responsePattern");
                            if (correctAnswers != null)
                                activityDefinition.setCorrectResponsesPattern(correctAnswers);
                        }

                        //Components
                        if (interactionPattern.containsKey("choices"))
                            buildInteractionComponents("choices", interactionPattern, activityDefinition);
                        // Each component key that is present builds its own list through
                        // buildInteractionComponents.
                        if (interactionPattern.containsKey("scale"))
                            buildInteractionComponents("scale", interactionPattern, activityDefinition);
                        if (interactionPattern.containsKey("source"))
                            buildInteractionComponents("source", interactionPattern, activityDefinition);
                        if (interactionPattern.containsKey("steps"))
                            buildInteractionComponents("steps", interactionPattern, activityDefinition);
                        if (interactionPattern.containsKey("target"))
                            buildInteractionComponents("target", interactionPattern, activityDefinition);

                        object.setDefinition(activityDefinition);
                    }
					/*
					 * Set results
					 */
                    rusticisoftware.tincan.Result tincanResult = null;
                    // A result is built only for "completed" or "answered", compared without case;
                    // any other verb display leaves the result null.
                    if (completion.equalsIgnoreCase("completed") || completion.equalsIgnoreCase("answered")) {
                        tincanResult = new rusticisoftware.tincan.Result();
                        Score score = new Score();
                        // A missing score gives 0.0.
                        score.setRaw((double) CollectionsUtils.optFloatFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_SCORE", 0.0f));

                        // The min score is only set for answered
                        if (!TextUtils.isEmpty(completion) && completion.equals("answered")) {
                            score.setMin((double) CollectionsUtils.optFloatFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_SCORE_MIN", 0.0f));
                        }

                        // A missing max gives 0.0.
                        score.setMax((double) CollectionsUtils.optFloatFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_SCORE_MAX", 0.0f));

                        //Response may be empty
                        if (!TextUtils.isEmpty(completion) && completion.equals("answered")) {
                            tincanResult.setResponse(CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_REPONSE", ""));
                        }

                        // Checks the caller's map, not the merged one. Once either flag is present
                        // both are set, and the missing one becomes false.
                        if (tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_SUCESS") || tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_COMPLETION")) {
                            tincanResult.setCompletion(CollectionsUtils.optBooleanFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_COMPLETION", false));
                            tincanResult.setSuccess(CollectionsUtils.optBooleanFromMap(dataMap, "EDUCATION_DATAMAP_RESULT_SUCESS", false));
                        }
                        // The score is attached only when the caller gave a score; otherwise the
                        // Score built above is not used.
                        if (tincanMap.containsKey("EDUCATION_DATAMAP_RESULT_SCORE")) {
                            tincanResult.setScore(score);
                        }

                        //Tries
                        if (tincanMap.containsKey("EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES")) {
                            String extensionsJSON = "";
                            String remainingTries = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_REMAINING_TRIES", "");
                            String maximumTries = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_OBJECT_MAXIMUM_TRIES", "");

                            if (!TextUtils.isEmpty(remainingTries)) {
                                // "infinite" writes both counts as JSON strings. Any other value
                                // parses both as ints, so an empty or non-numeric maximum throws
                                // and ends the task with no file.
                                if (remainingTries.equals("infinite"))
                                    extensionsJSON = "{\"" + activityId + "/remainingTries" + "\":\"" + remainingTries + "\", \"" + activityId + "/maximumTries" + "\":\"" + maximumTries + "\"}";
                                else {
                                    int remainingTriesInt = Integer.parseInt(remainingTries);
                                    int maximumTriesInt = Integer.parseInt(maximumTries);
                                    // Example: activity "act", remaining "2" and max "3" give
                                    // {"act/remainingTries":2, "act/maximumTries":3}.
                                    extensionsJSON = "{\"" + activityId + "/remainingTries" + "\":" + remainingTriesInt + ", \"" + activityId + "/maximumTries" + "\":" + maximumTriesInt + "}";
                                }
                            }

                            if (!TextUtils.isEmpty(extensionsJSON)) {
                                Extensions remainingTriesExtension = new Extensions(new StringOfJSON(extensionsJSON));
                                tincanResult.setExtensions(remainingTriesExtension);
                            }
                        }
                    }


					/*
					 * set Context
					 */
                    Map<String, Object> extensionsContextMap = CollectionsUtils.optHashMapFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_DEFINITION_EXTENSIONS", null);

                    // Context extensions come from their own map key and are attached only when
                    // createExtensionsFromMap returns a value.
                    rusticisoftware.tincan.Context context = new rusticisoftware.tincan.Context();
                    Extensions extensionsContext = createExtensionsFromMap(extensionsContextMap);
                    if (extensionsContext != null)
                        context.setExtensions(extensionsContext);

                    //If answered: contextActivities are mandatory
                    ContextActivities contextActivities = null;
                    // For "answered" a parent activity is always added, with an empty id when
                    // EDUCATION_DATAMAP_PARENT_ID is missing.
                    if (!TextUtils.isEmpty(completion) && completion.equals("answered")) {
                        contextActivities = new ContextActivities();
                        List<rusticisoftware.tincan.Activity> parentContext = new ArrayList<rusticisoftware.tincan.Activity>();
                        rusticisoftware.tincan.Activity parentActivity = new rusticisoftware.tincan.Activity();
                        parentActivity.setId(CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_PARENT_ID", ""));
                        parentContext.add(parentActivity);


                        List<rusticisoftware.tincan.Activity> groupingContext = new ArrayList<rusticisoftware.tincan.Activity>();
                        rusticisoftware.tincan.Activity groupingActivity = new rusticisoftware.tincan.Activity();
                        groupingActivity.setId(CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_GROUPING_ID", ""));
                        groupingContext.add(groupingActivity);

                        contextActivities.setParent(parentContext);

                        // When a category key is also present, the block below replaces this
                        // category list with one whose definition carries the type.
                        if (dataMap.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY")) {
                            List<rusticisoftware.tincan.Activity> categoryActivities = new ArrayList<rusticisoftware.tincan.Activity>();

                            String categoryActivityId = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "");
                            String categoryActivityDescription = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "");
                            rusticisoftware.tincan.Activity categoryActivity = new rusticisoftware.tincan.Activity(categoryActivityId, null, categoryActivityDescription);

                            categoryActivities.add(categoryActivity);
                            contextActivities.setCategory(categoryActivities);
                        }
                    }
					/*
					 * Set category
					 */
                    if (dataMap.containsKey("EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY")) {
                        // Created here when the statement is not "answered", so a category can
                        // still be sent.
                        if (contextActivities == null)
                            contextActivities = new ContextActivities();

                        List<rusticisoftware.tincan.Activity> categoryActivities = new ArrayList<>();


                        String categoryActivityId = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_ID", "");
                        String categoryActivityDefinitionType = CollectionsUtils.optStringFromMap(dataMap, "EDUCATION_DATAMAP_CONTEXT_CONTEXTACTIVITIES_CATEGORY_DEFINITION_TYPE", "");
                        rusticisoftware.tincan.Activity categoryActivity = new rusticisoftware.tincan.Activity(categoryActivityId);
                        ActivityDefinition activityDefinition = new ActivityDefinition();
                        activityDefinition.setType(categoryActivityDefinitionType);
                        categoryActivity.setDefinition(activityDefinition);
                        categoryActivities.add(categoryActivity);

                        contextActivities.setCategory(categoryActivities);
                    }

                    // Context activities are attached only when one of the two blocks above
                    // created them.
                    if (contextActivities != null) {
                        context.setContextActivities(contextActivities);
                    }
                    context.setPlatform("Android");

					/*
					 * Create the tincan statement and write it to a temp file
					 */

                    Statement currentStatement = new Statement(actor, verb, object, tincanResult, context);
                    // The timestamp and the stored time are both set to the creation moment.
                    currentStatement.setTimestamp(DateTime.now());
                    currentStatement.setStored(DateTime.now());

                    // createTempFile gives a unique name with this prefix inside tmpdir.
                    result = File.createTempFile("NanoHTTPD-", "", new File(tmpdir));
                    Log.v("TINCAN ", " TINCAN createDataParserAsyncTask " + result.getAbsolutePath());
                    BufferedWriter writer = new BufferedWriter(new FileWriter(result));
                    // Written as pretty-printed JSON for version 1.0.0, the same version that
                    // sendTincanRequest parses with.
                    writer.write(currentStatement.toJSON(TCAPIVersion.V100, true));
                    writer.close();

                } catch (Throwable e) {
                    // Any failure lands here. If it happens after the file is created, the file is
                    // still returned and queued with whatever was written.
                    e.printStackTrace();
                }

                return result;
            }

            @Override
            protected void onPostExecute(File requestFiles) {
                // Runs on the UI thread. The endpoint and credentials come from the caller's map,
                // not from the merged defaults.
                super.onPostExecute(requestFiles);
                if (requestFiles != null) {
                    String endPoint = CollectionsUtils.optStringFromMap(tincanMap, "EDUCATION_DATAMAP_ENDPOINT", "");
                    String userName = CollectionsUtils.optStringFromMap(tincanMap, "EDUCATION_DATAMAP_USERNAME", "");
                    String password = CollectionsUtils.optStringFromMap(tincanMap, "EDUCATION_DATAMAP_PASSWORD", "");
                    Map<String,String> fileMap = new HashMap<String,String>();
                    // Only the value is used downstream; the key is just a label.
                    fileMap.put("dataFile", requestFiles.getAbsolutePath());


                    // The temp file is copied into the cache dir and queued; this temp file itself
                    // is not deleted here.
                    onRequestReceived(endPoint, userName, password, fileMap);
                }
            }
        };
    }

    /**
     * getDefautTincanValues : Initialization of default values for the tincan
     * request
     */
    public Map<String, Object> getDefautTincanValues() {
        // A new mutable map is returned on each call, so putAll on it does not affect later calls.
        Map<String, Object> tincanMap = new HashMap<String, Object>();
        tincanMap.put("EDUCATION_DATAMAP_GROUPING_ID", "http://grouping.example/app/default");
        return tincanMap;
    }

    /**
     * createExtensionsFromMap : Creation of extensions objects for the tincan
     * definition
     */
    private Extensions createExtensionsFromMap(Map<String, Object> extensions) {
        // Returns null for a null map and for an empty one.
        Extensions extensionsDefinition = null;
        if (extensions != null) {
            String extensionsObjectJSON = "{";
            for (Map.Entry<String, Object> extension : extensions.entrySet()) {
                // A separator goes before every entry except the first, because only "{" has been
                // written until then.
                if (extensionsObjectJSON.length() > 1) {
                    extensionsObjectJSON += ", ";
                }
                // Every value is turned into a quoted string, so {k: 5} becomes {"k":"5"}.
                extensionsObjectJSON += "\"" + extension.getKey() + "\":\"" + extension.getValue() + "\"";
            }
            extensionsObjectJSON += "}";
            // Length 2 means only "{}" was built, so an empty map creates no Extensions.
            if (extensionsObjectJSON.length() > 2)
                try {
                    extensionsDefinition = new Extensions(new StringOfJSON(extensionsObjectJSON));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
        }
        return extensionsDefinition;
    }

    /**
     * buildInteractionComponents : Creation of the interaction for a element
     */
    private void buildInteractionComponents(String interactionComponentsType, Map<String, Object> interactionPattern, ActivityDefinition activityDefinition) {
        ArrayList<InteractionComponent> interactionComponents = new ArrayList<InteractionComponent>();

        // The value must be a LinkedHashMap; another map type throws ClassCastException, which
        // reaches the outer catch.
        LinkedHashMap<String, String> eltQuizComponents = (LinkedHashMap) interactionPattern.get(interactionComponentsType);

        if (eltQuizComponents != null) {

            // Each key becomes a component id and each value its description, in the map's
            // insertion order.
            for (Map.Entry<String, String> compo : eltQuizComponents.entrySet()) {
                InteractionComponent component = new InteractionComponent();
                component.setId(compo.getKey());

                LanguageMap language = new LanguageMap();
                String languageTag = TincanLocaleUtils.makeDefaultLanguageTag();
                language.put(languageTag, compo.getValue());

                component.setDescription(language);
                interactionComponents.add(component);
            }

            // The type string selects the setter; any other string builds the list but sets
            // nothing.
            switch (interactionComponentsType) {
                case "choices":
                    activityDefinition.setChoices(interactionComponents);
                    break;
                case "scale":
                    activityDefinition.setScale(interactionComponents);
                    break;
                case "source":
                    activityDefinition.setSource(interactionComponents);
                    break;
                case "target":
                    activityDefinition.setTarget(interactionComponents);
                    break;
                case "steps":
                    activityDefinition.setSteps(interactionComponents);
                    break;
            }

        }
    }
}
