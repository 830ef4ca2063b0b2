package com.ai.down.downloaderfb;

/** The answer to a page request, handed back on the main thread. */
public interface Response {
    void onResponse(String response);

    void onError(String error);
}
