/*
 * Turns a ConnectionErrorType into a ConnectionError that carries a user-facing message from the
 * app's string resources. getInstance hands out one shared instance, which keeps a context so
 * messages can be looked up at any later time. getError passes the type to getMessage, whose
 * switch picks a resource id. Both no-error types get an empty message, and any type the switch
 * does not name falls back to the unknown-error string.
 */
package com.ralvavan.dp.connection.error;

import android.content.Context;

import com.ralvavan.afdptemplatenextgen.R;

/**
 * Builds errors with a localised message for their type.
 */
public class ConnectionErrorFactory {

    private static ConnectionErrorFactory _instance;

    private final Context _context;

    private ConnectionErrorFactory(Context context) {
        // Prefers the application context so the shared instance does not keep a short-lived
        // context such as an activity alive.
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ConnectionErrorFactory getInstance(Context context) {
        // Only the first caller's context is used, and later calls get the same instance whatever
        // they pass. The method is synchronized so two threads cannot each build one.
        if (_instance == null) {
            _instance = new ConnectionErrorFactory(context);
        }
        return _instance;
    }

    public ConnectionError getError(ConnectionError.ConnectionErrorType type) {
        return new ConnectionError(type, getMessage(type));
    }

    public ConnectionError getNoError() {
        // Gives the same result as getError(NoError), because getMessage returns "" for that type,
        // but skips the switch.
        return new ConnectionError(ConnectionError.ConnectionErrorType.NoError, "");
    }

    private String getMessage(ConnectionError.ConnectionErrorType type) {
        int resId;
        switch (type) {
            // Success-like types need no text, so they return before any resource lookup.
            case NoError:
            case UserCancelNoError:
                return "";
            case NoConnectionError:
                resId = R.string.core_error_no_connection;
                break;
            case NoSessionError:
                resId = R.string.core_error_no_session;
                break;
            case ServerError:
                resId = R.string.core_error_server;
                break;
            case BadParameterError:
                resId = R.string.core_error_bad_parameter;
                break;
            case NotFoundError:
                resId = R.string.core_error_not_found;
                break;
            case IssueNotFoundError:
                resId = R.string.core_error_issue_not_found;
                break;
            case NoIssuesError:
                resId = R.string.core_error_no_issues;
                break;
            case NotPaidError:
                resId = R.string.core_error_not_paid;
                break;
            case IssueAlreadyBoughtError:
                resId = R.string.core_error_issue_already_bought;
                break;
            case ConsumableAlreadyBoughtError:
                resId = R.string.core_error_consumable_already_bought;
                break;
            case SubscriptionAlreadyBoughtError:
                resId = R.string.core_error_subscription_already_bought;
                break;
            // Every type without its own case gets the generic unknown-error message.
            default:
                resId = R.string.core_error_unknown;
                break;
        }
        return _context.getString(resId);
    }
}
