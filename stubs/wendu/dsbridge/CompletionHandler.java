// Stand-in for DSBridge's CompletionHandler, which no reachable registry serves:
// the one member JsApi calls. Written from its callers.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /**
     * DSBridge's CompletionHandler also declares complete() and setProgressData(T); this stub has
     * only complete(T).
     */
    void complete(T retValue);
}
