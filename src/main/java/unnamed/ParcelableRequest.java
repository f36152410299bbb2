/*
 * Holds a content object, two flags, two optional int arrays and a count, and writes them to an
 * Android Parcel. Fields are set only in the constructor and read through getters. writeToParcel
 * serialises them in the SafeParcel style, and CREATOR is the factory Android uses to rebuild
 * instances.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ParcelableRequest extends AbstractSafeParcelable {
    /**
     * Android looks up this field by name when unparcelling, so it must stay public and static.
     */
    @NonNull
    public static final Parcelable.Creator<ParcelableRequest> CREATOR = new ParcelableRequestCreator();
    private final RequestContent content;
    private final boolean enabled;
    private final boolean visible;
    private final int[] ids;
    private final int maxCount;
    private final int[] extras;

    public ParcelableRequest(@NonNull RequestContent content,
                             boolean enabled,
                             boolean visible,
                             @Nullable int[] ids,
                             int maxCount,
                             @Nullable int[] extras) {
        this.content = content;
        this.enabled = enabled;
        this.visible = visible;
        this.ids = ids;
        this.maxCount = maxCount;
        this.extras = extras;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int[] getIds() {
        return ids;
    }

    public int[] getExtras() {
        return extras;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public final RequestContent getContent() {
        return content;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Field numbers 1 to 6 tag each value between the header start and finish; changing or
        // reusing a number changes the parcel layout that readers depend on.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, this.content, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 2, isEnabled());
        SafeParcelWriter.writeBoolean(parcel, 3, isVisible());
        SafeParcelWriter.writeIntArray(parcel, 4, getIds(), false);
        SafeParcelWriter.writeInt(parcel, 5, getMaxCount());
        SafeParcelWriter.writeIntArray(parcel, 6, getExtras(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
