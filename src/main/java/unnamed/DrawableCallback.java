/*
 * Callback contract handing a Drawable back on ready, error and changed outcomes.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableReady(Drawable drawable);
    void onDrawableError(Drawable drawable);
    void onDrawableChanged(Drawable drawable);
}
