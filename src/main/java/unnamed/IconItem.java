/*
 * UI state entry pairing a drawable with a highlight flag and an action. equals compares drawables
 * with null-aware equality but actions by reference identity. hashCode calls hashCode on drawable
 * and action directly, so both must be non-null before such an item is hashed.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class IconItem extends UiState {
    private final Action action;
    private final Drawable drawable;
    private final boolean highlighted;

    public IconItem(Drawable drawable, boolean highlighted, Action action) {
        super(null);
        this.drawable = drawable;
        this.highlighted = highlighted;
        this.action = action;
    }

    public final Action getAction() {
        return this.action;
    }

    public final Drawable getDrawable() {
        return this.drawable;
    }

    public final boolean isHighlighted() {
        return this.highlighted;
    }

    public boolean equals(Object object) {
        if (this != object) {
            return (object instanceof IconItem) && Intrinsics.areEqual(this.drawable, ((IconItem) object).drawable) && this.highlighted == ((IconItem) object).highlighted && this.action == ((IconItem) object).action;
        }
        return true;
    }

    public int hashCode() {
        return (((this.drawable.hashCode() * 31) + Boolean.hashCode(this.highlighted)) * 31) + this.action.hashCode();
    }
}
