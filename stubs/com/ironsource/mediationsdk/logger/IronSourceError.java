// Stand-in for the IronSource ad SDK (no registry serves it); see IronSource.java.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final int _errorCode;
    private final String _errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        _errorCode = errorCode;
        _errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return _errorCode + " " + _errorMessage;
    }
}
