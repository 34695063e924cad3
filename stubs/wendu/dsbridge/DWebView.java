// Stand-in for DSBridge's DWebView, which no reachable registry serves: the page calls
// _dsbridge.call(method, args), args being JSON with the call's "data" and, for an
// asynchronous call, the page's callback name in "_dscbstub".
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Method;

public class DWebView extends WebView {
    private Object mJavascriptObject;

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public String call(String methodName, String args) {
                return dispatch(methodName, args);
            }
        }, "_dsbridge");
    }

    // the app adds one object, with no namespace
    public void addJavascriptObject(Object object, String namespace) {
        // Only the last object is kept and namespace is ignored, whereas DSBridge keeps each
        // object under its namespace, with null meaning the default one.
        mJavascriptObject = object;
    }

    private String dispatch(String methodName, String args) {
        try {
            JSONObject arg = new JSONObject(args);
            for (Method method : mJavascriptObject.getClass().getMethods()) {
                if (!method.getName().equals(methodName) || !method.isAnnotationPresent(JavascriptInterface.class)) {
                    continue;
                }
                if (method.getParameterTypes().length == 1) {
                    return result(method.invoke(mJavascriptObject, arg.opt("data")));
                }
                method.invoke(mJavascriptObject, arg.opt("data"), (CompletionHandler<Object>) retValue -> {
                    String script = arg.optString("_dscbstub") + "(" + result(retValue) + ")";
                    post(() -> evaluateJavascript(script, null));
                });
                return result(null);
            }
            Log.e("DWebView", "no JavaScript interface method " + methodName);
        } catch (Exception e) {
            Log.e("DWebView", "call " + methodName + " failed", e);
        }
        return "{\"code\":-1}";
    }

    private static String result(Object data) {
        try {
            return new JSONObject().put("code", 0).put("data", data).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }
}
