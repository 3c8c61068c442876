// Stand-in for the "a.a" ad SDK's ad listener: dismissed, error, loaded.
package a.a;

public interface AdsListener {
    void onDismissed(String placement);

    void onError(String placement, String message);

    void onLoaded(String placement);
}
