// Stand-in for the "a.a" ad SDK's start-up listener.
package a.a;

public interface RequestListener {
    void onFinish(int code, String message);
}
