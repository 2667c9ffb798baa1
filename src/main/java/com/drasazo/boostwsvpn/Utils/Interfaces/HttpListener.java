package com.drasazo.boostwsvpn.Utils.Interfaces;

/**
 * Answer of Http.post: onLoaded gets the response body, whatever its status; onLoadedFailed the
 * error message when no answer came.
 */
public interface HttpListener {
    void onLoaded(String response);

    void onLoadedFailed(String message);
}
