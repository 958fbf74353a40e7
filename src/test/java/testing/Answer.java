/*
 * A MethodChannel.Result that keeps the last reply of each kind and counts all replies. call sends
 * through the stub messenger, which invokes the handler right away, so a handler that replies at
 * once has filled the Answer before call returns.
 */
package testing;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import com.galnovel.app.MainActivity;

/** Records what a method channel answered to a call that the test played from the Dart side. */
public final class Answer implements MethodChannel.Result {
    public Object value;
    public String error;
    public boolean notImplemented;
    public int count;

    @Override
    public void success(Object result) {
        value = result;
        count++;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        // Only the code is kept; the message and details are dropped.
        error = errorCode;
        count++;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        count++;
    }

    /** Sends method with arguments on the named channel of the activity's engine. */
    public static Answer call(MainActivity activity, String channel, String method, Object arguments) {
        Answer answer = new Answer();
        activity.getFlutterEngine().getDartExecutor()
                .send(channel, new MethodCall(method, arguments), answer);
        return answer;
    }
}
