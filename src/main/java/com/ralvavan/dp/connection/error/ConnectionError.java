package com.ralvavan.dp.connection.error;

import java.io.Serializable;

/**
 * Error given to every kiosk callback. A success is reported with the type {@link ConnectionErrorType#NoError},
 * so a callback never receives a null error from the connection layer.
 */
public class ConnectionError implements Serializable {

    private static final long serialVersionUID = 1L;

    private ConnectionErrorType _type;
    private String _message;

    public ConnectionError(ConnectionErrorType type, String message) {
        _type = (type != null ? type : ConnectionErrorType.UnknownError);
        _message = (message != null ? message : "");
    }

    public ConnectionErrorType getType() {
        return _type;
    }

    public String getMessage() {
        return _message;
    }

    public boolean isNoError() {
        return _type == ConnectionErrorType.NoError;
    }

    @Override
    public String toString() {
        return "{ConnectionError - type:" + _type + " message:" + _message + "}";
    }

    public enum ConnectionErrorType {
        NoError,
        UserCancelNoError,
        NoConnectionError,
        NoSessionError,
        ServerError,
        BadParameterError,
        NotFoundError,
        IssueNotFoundError,
        NoIssuesError,
        NotPaidError,
        IssueAlreadyBoughtError,
        ConsumableAlreadyBoughtError,
        SubscriptionAlreadyBoughtError,
        UnknownError
    }
}
