/*
 * Callbacks for when a view is shown, when progress changes and when work completes.
 */
package app;

import android.view.View;

public interface ViewEventListener {
    void onViewShown(View view);

    void onProgress(int process);

    void onComplete();
}
