/*
 * Callbacks for a NativeAdController's host: onClick after the click link opens and onDisplay on
 * the first shown attach.
 */
package ad.nativead;

public interface NativeAdListener {
    void onClick();
    void onDisplay();
}
