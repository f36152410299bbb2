/*
 * Holds a data string, a MIME type and a Boolean flag as a Serializable value whose equality, hash
 * and string form use all three fields. The no-argument constructor yields null strings and a
 * FALSE flag.
 */
package jp.co.mirito.hsb.data.bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import androidx.compose.runtime.internal.StabilityInferred;

import java.io.Serializable;


@StabilityInferred(parameters = 0)
public final class UrlData implements Serializable {
    public static final int $stable = 8;
    private final String data;
    private final String mimeType;
    /**
     * Unlike the other two fields this one is not final, and it can be null when the
     * three-argument constructor is given null; equals and hashCode treat null as its own value.
     */
    private Boolean hasBeenProcessed;

    public UrlData() {
        // Mask 7 sets all three bits, so the nulls passed here are ignored: data and mimeType
        // become null and hasBeenProcessed becomes Boolean.FALSE.
        this(null, null, null, 7, null);
    }


    public final String getData() {
        return this.data;
    }


    public final String getMimeType() {
        return this.mimeType;
    }

    public UrlData(String data, String mimeType, Boolean hasBeenProcessed) {
        this.data = data;
        this.mimeType = mimeType;
        this.hasBeenProcessed = hasBeenProcessed;
    }

    public /* synthetic */ UrlData(String data, String mimeType, Boolean hasBeenProcessed, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        // Each set bit in mask swaps the matching argument for its default. For example, mask = 2
        // keeps data and hasBeenProcessed and nulls mimeType.
        this((mask & 1) != 0 ? null : data, (mask & 2) != 0 ? null : mimeType, (mask & 4) != 0 ? Boolean.FALSE : hasBeenProcessed);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UrlData)) {
            return false;
        }
        UrlData urlData = (UrlData) obj;
        // Intrinsics.areEqual accepts nulls, so two instances whose matching fields are both null
        // still compare equal.
        if (!Intrinsics.areEqual(this.data, urlData.data) || !Intrinsics.areEqual(this.mimeType, urlData.mimeType) || !Intrinsics.areEqual(this.hasBeenProcessed, urlData.hasBeenProcessed)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String data = this.data;
        int processedHash = 0;
        // Folds the fields with multiplier 31 and counts null as 0, which keeps it consistent with
        // equals; for example, all-null fields give (0*31+0)*31+0 = 0.
        int dataPart = (data == null ? 0 : data.hashCode()) * 31;
        String mimeType = this.mimeType;
        int mimeTypePart = (dataPart + (mimeType == null ? 0 : mimeType.hashCode())) * 31;
        Boolean hasBeenProcessed = this.hasBeenProcessed;
        if (hasBeenProcessed != null) {
            processedHash = hasBeenProcessed.hashCode();
        }
        return mimeTypePart + processedHash;
    }

    @Override
    public String toString() {
        return "UrlData(data=" + this.data + ", mimeType=" + this.mimeType + ", hasBeenProcessed=" + this.hasBeenProcessed + ")";
    }
}
