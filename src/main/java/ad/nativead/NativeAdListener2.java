package ad.nativead;

/**
 * Receives click and first-display events from NativeAdController.
 */
public interface NativeAdListener2 {
    void onClick();
    void onDisplay();
}
