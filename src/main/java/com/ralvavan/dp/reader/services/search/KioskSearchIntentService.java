/*
 * Handles search-index requests sent as intents, choosing the job from the REQUEST_IN extra: index
 * one document, delete one issue from a centralized index database, or copy per-issue index
 * databases found under a cache folder into that centralized database. Indexing first opens a
 * ZaveIndex to record the completion flag and check whether work is needed, then parses the
 * document asynchronously and indexes it in the parse callback. The result receiver, the priority
 * listener and the inherited _highRequestReceived flag are shared between the request handler and
 * that callback. A high-priority request can cut both indexing and copying short, and the flag is
 * reset to false after each such run.
 */
package com.ralvavan.dp.reader.services.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.reader.engine.search.CentralizedIndexDB;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.parser.AVEDocumentController;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class KioskSearchIntentService extends AFPriorityService {

    private final static String DEBUG_NAME = "search_debug";
    /**
     * Gates the debug logging done under DEBUG_NAME; while false, none of the Log.d calls in this
     * class run.
     */
    private boolean LOG_ENABLED = false;

    //////////////////
    //	REQUEST IN  //
    //////////////////

    // !------ COMPLETE_REQUEST VALUE ------!
    public static final int INDEX_NO_COMPLETE = 0;
    /**
     * Values of the COMPLETE_REQUEST extra; only INDEX_COMPLETE marks the issue as completed, and
     * any other value is handled like INDEX_NO_COMPLETE.
     */
    public static final int INDEX_COMPLETE = 1;

    /**
     * Request in key
     */
    public static final String REQUEST_IN = "AndroidRalvavan.SearchRequestIN";

    /**
     * Request in value
     */
    public static final String REQUEST_RESULT_RECEIVER = "AndroidRalvavan.SearchRequest_ResultReceiver";

    /**
     * Request in value
     */
    public static final String COMPLETE_REQUEST = "AndroidRalvavan.SearchRequest_CompleteIndex";

    /**
     * Request in value
     */
    public static final String DOC_PATH = "AndroidRalvavan.SearchRequest_AveDocumentPath";

    /**
     * Request in value
     */
    public static final String CENTRALIZED_INDEX = "AndroidRalvavan.SearchRequest_Centralization";

    /**
     * Deletion Request
     */
    public static final String DELETE_INDEX = "AndroidRalvavan.SearchRequest_Delete";

    /**
     * Database cache
     */
    public static final String CACHE_PATH = "AndroidRalvavan.SearchRequest_CachePath";
    
    /**
     * Copy Request
     */
    public static final String COPY_INDEX = "AndroidRalvavan.SearchRequest_CopyIndex";
    

    /**
     * Request in value
     */
    public static final String ISSUE_ID = "AndroidRalvavan.SearchRequest_IssueID";


    //////////////////
    //	REQUEST OUT //
    //////////////////

    /**
     * Launch the indexation (Result receiver sends a bundle with the doc path).
     */
    public static final int START_INDEXATION = 2;

    /**
     * The indexation is finished (Result receiver sends a bundle with the doc path).
     */
    public static final int END_INDEXATION = 1;

    /**
     * Do not launch a new indexation, current one is in progress.
     */
    public static final int INDEXATION_ALREADY_IN_PROGRESS = 3;

    /**
     * a service is running.
     */
    public static final int INDEXATION_IN_PROGRESS = 4;

    /**
     * Result receiver bundle in progress key.
     */
    public static final String IN_PROGRESS_VALUE_KEY = "AndroidRalvavan.IndexationInProgress";
    
    
    /**
     * Centralized database name
     */
    public final static String 	searchDB = "search.db";
    /**
     * Dot-prefixed fallback name, looked up in an issue folder only when searchDB is not there.
     */
    public final static String 	localSearchDB = ".search.db";

    /**
     * Set by a COPY_INDEX request and read by initService, so it must hold the cache folder path
     * before initService is called.
     */
    private String					_cacheFolderPath;


    /**
     * Result receiver of the result service
     */
    private ResultReceiver _searchResultReceiver = null;

    /**
     * Centralized index database
     */
    private CentralizedIndexDB _centralizedIndexDB;
    
    /**
     * Info indexed issues
     */
    public Map<String, String> _infoIndexedIssues = new HashMap<String, String>();


    /**
     * Passes the service name to the superclass constructor.
     */
    public KioskSearchIntentService() {
        super("KioskSearchIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing or empty request value makes the intent do nothing at all, not even
        // addMessageInQueue.
        String requestService = intent.getStringExtra(KioskSearchIntentService.REQUEST_IN);
        if (!TextUtils.isEmpty(requestService)) {

            if (LOG_ENABLED) {
                Log.d(DEBUG_NAME,"Search Request : "+requestService );
            }

            if (requestService.equals(KioskSearchIntentService.CENTRALIZED_INDEX)) {
                // Kept in a field so the priority listener and the parse callback can send to it
                // later; it may be null, so every send below is guarded.
                _searchResultReceiver = intent.getParcelableExtra(KioskSearchIntentService.REQUEST_RESULT_RECEIVER);
                // A missing extra defaults to INDEX_NO_COMPLETE.
                int completeIndex = intent.getIntExtra(KioskSearchIntentService.COMPLETE_REQUEST, KioskSearchIntentService.INDEX_NO_COMPLETE);
                final String aveDocPath = intent.getStringExtra(KioskSearchIntentService.DOC_PATH);
                if (!TextUtils.isEmpty(aveDocPath)) {

                    // This index is opened only to store the completion flag and read the indexed
                    // state, and is closed before any parsing starts.
                    ZaveIndex zaveIndexTmp = new ZaveIndex(KioskSearchIntentService.this, aveDocPath);
                    zaveIndexTmp.open();
                    if (completeIndex == KioskSearchIntentService.INDEX_COMPLETE) {
                        if (LOG_ENABLED) {
                            Log.d(DEBUG_NAME,"Index completed");
                        }
                        zaveIndexTmp.setIndexIssueCompleted();
                    }
                    boolean isAlreadyIndexed = zaveIndexTmp.isAlreadyIndexed();
                    zaveIndexTmp.close();

                    if (!isAlreadyIndexed) {
                        if (LOG_ENABLED) {
                            Log.d(DEBUG_NAME,"Zave must be indexed (Path : "+aveDocPath+")");
                        }

                        // Send result receiver to indicate that a new indexation is launched
                        if (_searchResultReceiver != null) {
                            Bundle infoBundle = new Bundle();
                            infoBundle.putString(KioskSearchIntentService.DOC_PATH, aveDocPath);
                            _searchResultReceiver.send(KioskSearchIntentService.START_INDEXATION, infoBundle);
                        }

                        // Replaces any earlier listener; stopIndexation reads _highRequestReceived
                        // each time it is called, so setting that flag during indexIssue can stop
                        // the running indexation.
                        _priorityListener = new ChangePriorityListener() {

                            @Override
                            public boolean stopIndexation() {
                                return _highRequestReceived;
                            }

                            @Override
                            public ResultReceiver getResultReceiver() {
                                return _searchResultReceiver;
                            }
                        };
                        final AVEDocumentController documentController = new AVEDocumentController(KioskSearchIntentService.this,aveDocPath);
                        documentController.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {

                            @Override
                            public void onAVEDocumentParsed(boolean success, AVEDocument document) {
                                // On a failed parse or a null document, the flag is cleared and
                                // the queue continues without sending END_INDEXATION, so the
                                // receiver sees START_INDEXATION with no matching end.
                                if (!success || document == null) {
                                    _highRequestReceived = false;
                                    addMessageInQueue();
                                    return;
                                }
                                ZaveIndex zaveIndex = new ZaveIndex(KioskSearchIntentService.this, document);
                                zaveIndex.open();
                                if (LOG_ENABLED) {
                                    Log.d(DEBUG_NAME,"Launch indexation");
                                }
                                // indexIssue polls the listener, so this call may return early
                                // when a high-priority request arrives.
                                zaveIndex.indexIssue(_priorityListener);
                                zaveIndex.close();
                                // END_INDEXATION is sent only for a run that was not interrupted;
                                // an interrupted run reports START_INDEXATION and then nothing.
                                if (!_highRequestReceived && _searchResultReceiver != null) {
                                    Bundle infoBundle = new Bundle();
                                    infoBundle.putString(KioskSearchIntentService.DOC_PATH, aveDocPath);
                                    _searchResultReceiver.send(KioskSearchIntentService.END_INDEXATION, infoBundle);
                                }
                                // Reset after each run so a stop request does not carry over and
                                // cut short the next indexation.
                                _highRequestReceived = false;
                                addMessageInQueue();
                            }
                        });
                        // The rest of the work happens in the callback above, so END_INDEXATION
                        // and addMessageInQueue come from there, not from this method.
                        documentController.parseDocumentAsync();
                    } else {
                        // Indexation is already in progress or finished for this issue
                        _priorityListener = null;
                        // Nothing is parsed and neither START_INDEXATION nor END_INDEXATION is
                        // sent when the index reports the issue as already indexed.
                        addMessageInQueue();
                    }
                }
            } else if (requestService.equals(KioskSearchIntentService.DELETE_INDEX)) {
                String issueID = intent.getStringExtra(KioskSearchIntentService.ISSUE_ID);
                String cachePath = intent.getStringExtra(KioskSearchIntentService.CACHE_PATH);

                // Both extras are needed; if either is empty the deletion is skipped but
                // addMessageInQueue still runs.
                if (!TextUtils.isEmpty(issueID) && !TextUtils.isEmpty(cachePath)) {
                    CentralizedIndexDB centralizedIndexDB = CentralizedIndexDB.getInstance(this, cachePath);
                    centralizedIndexDB.openDatabase();
                    centralizedIndexDB.deleteIndexedIssueById(issueID);
                    centralizedIndexDB.closeDatabase();
                }

                // Wait for the end of the current indexation
                addMessageInQueue();
            } else if (requestService.equals(KioskSearchIntentService.COPY_INDEX)) {
                // Stored in a field because initService reads the path from there rather than
                // taking a parameter.
                _cacheFolderPath = intent.getStringExtra(KioskSearchIntentService.CACHE_PATH);
                // Look for indexed issues
                if (!TextUtils.isEmpty(_cacheFolderPath)) {
                	initService();
                }
                // Wait for the end of the current indexation
                addMessageInQueue();
            } 
        }
    }
    
    /**
     * Opens the centralized database for the cache folder, collects the index database of each
     * valid issue folder into _infoIndexedIssues, copies each entry until a high-priority request
     * arrives, and closes the database even when the folder is missing.
     */
    public void initService() {
    	_centralizedIndexDB = CentralizedIndexDB.getInstance(this, _cacheFolderPath);
    	_centralizedIndexDB.openDatabase();
    	
    	File cacheFolder = new File(_cacheFolderPath);
    	String pathToCurrentExtractedIssueFolder;
    	String extractedIssueName;
    	
    	if(cacheFolder.exists() && cacheFolder.isDirectory()) {
    		if (LOG_ENABLED) {
    			Log.d(DEBUG_NAME,"Extracted folder exists");
    		}
    		// Cleared so entries found by an earlier copy request are not copied again.
    		_infoIndexedIssues.clear();
    		for(File extractedIssueFolder : cacheFolder.listFiles()) {
    			extractedIssueName = extractedIssueFolder.getName();
    			// Only directories whose names contain no dot are treated as issue folders.
    			if(extractedIssueFolder.isDirectory() && isCorrect(extractedIssueName)) {
    				pathToCurrentExtractedIssueFolder = _cacheFolderPath + File.separator + extractedIssueName;
    				recordIfIndexed(pathToCurrentExtractedIssueFolder, extractedIssueName);
    			}
    		}
    	
    		if (_infoIndexedIssues != null && 
    				_infoIndexedIssues.size() > 0) {
    			for(Map.Entry<String, String> entry : _infoIndexedIssues.entrySet()) {
    				// Checked before each copy; a high-priority request stops the remaining copies
    				// and clears the flag. HashMap order is not defined, so which issues were
    				// copied before a stop cannot be predicted.
    				if(!_highRequestReceived) {
    					_centralizedIndexDB.copyIndexIssue(entry.getKey(), entry.getValue());
    				} else {
    					_highRequestReceived = false;
    					break;
    				}
    			}
			}
    	}
    	_centralizedIndexDB.closeDatabase();
    }
    
    /**
     * Accepts a name only when it contains no dot: "issue42" passes, while "issue42.tmp" or
     * ".hidden" fails.
     */
    public boolean isCorrect(String extractedIssueName) {
		return extractedIssueName.indexOf(".") < 0;
	}
    
    public void recordIfIndexed(String extractedIssuesPath, String extractedIssueName) {
    	String indexDBPath = findIndexDBPath(extractedIssuesPath);
    	if(!TextUtils.isEmpty(indexDBPath)) {
			// Keyed by the database path with the folder name as value, which is the argument
			// order initService passes to copyIndexIssue; folders without a database are left out.
			_infoIndexedIssues.put(indexDBPath, extractedIssueName);
    	}
    }
    
    /**
     * Returns the path of the issue's index database, or null when the folder has neither file.
     */
    public String findIndexDBPath(String extractedIssuesPath) {
    	String searchDBPath = extractedIssuesPath + File.separator + searchDB;
    	String localSearchDBPath = extractedIssuesPath + File.separator + localSearchDB;
		
		File searchDBFile = new File(searchDBPath);
		File localSearchDBFile = new File(localSearchDBPath);

    	// search.db wins when both exist; for folder "cache/issue42" holding only .search.db, the
    	// result is "cache/issue42/.search.db".
    	if(!searchDBFile.exists()) {
    		if(localSearchDBFile.exists()) {
        		searchDBPath = localSearchDBPath;
        	} else {
				searchDBPath = null;
			}
    	}
    	return searchDBPath;
    }
}
