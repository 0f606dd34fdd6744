/*
 * One step in an ad fallback chain, run with the steps still queued.
 */
package com.android.ads;

import java.util.Stack;

public interface ICallback {

    public void run(Stack<ICallback> callbacks);
}
