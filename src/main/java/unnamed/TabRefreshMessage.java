/*
 * Value object for a tab refresh: a start URL, flags for showing the start page and clearing
 * history, and a used mark that is the only mutable field. equals, hashCode and toString all cover
 * the four fields. The second constructor fills omitted flags with false according to a bit mask.
 */
package unnamed;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TabRefreshMessage {
    public static final int $stable = 8;

    private final String startUrl;
    private final boolean showStartPage;
    private final boolean flagClearHistory;
    /**
     * Changing this after the object is placed in a hash-based collection changes its hash code
     * and equality, since both include it.
     */
    private boolean used;



    public TabRefreshMessage(String startUrl, boolean showStartPage, boolean flagClearHistory, boolean used) {
        // A null startUrl throws here, which lets hashCode call startUrl.hashCode() without a null
        // check.
        Intrinsics.checkNotNullParameter(startUrl, "startUrl");
        this.startUrl = startUrl;
        this.showStartPage = showStartPage;
        this.flagClearHistory = flagClearHistory;
        this.used = used;
    }

    public final boolean isFlagClearHistory() {
        return flagClearHistory;
    }

    public final boolean isShowStartPage() {
        return showStartPage;
    }

    public final String getStartUrl() {
        return startUrl;
    }

    public final boolean isUsed() {
        return used;
    }

    public final void setUsed(boolean used) {

        this.used = used;
    }

    @Override
    public boolean equals(Object object){
        if (this == object){
            return true;
        }
        if (!(object instanceof TabRefreshMessage)){
            return false;
        }
        TabRefreshMessage data = (TabRefreshMessage) object;
        if (!Intrinsics.areEqual(this.startUrl, data.startUrl)){
            return false;
        }
        if (showStartPage != data.showStartPage){
            return false;
        }
        if (flagClearHistory != data.flagClearHistory){
            return false;
        }
        if (used != data.used){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode(){
        // Standard 31-multiplier combination in field order; with URL hash h and flags true,
        // false, true the result is ((h*31+1)*31+0)*31+1.
        int result = this.startUrl.hashCode();
        int usedBit = 1;
        int urlPart = result * 31;
        int showStartPageBit = this.showStartPage ? 1 : 0;
        int showStartPagePart = (urlPart + showStartPageBit) * 31;
        int flagClearHistoryPart = showStartPagePart + (this.flagClearHistory ? 1 : 0);
        int beforeUsed = flagClearHistoryPart * 31;
        if(!this.used){
            usedBit = 0;
        }
        return beforeUsed + usedBit;
    }

    @Override
    public String toString(){
        return "TabRefreshMessage(startUrl=" + this.startUrl
                + ", showStartPage=" + this.showStartPage + ", flagClearHistory=" + this.flagClearHistory
                + ", used=" + this.used + ")";
    }

    // Bits 2, 4 and 8 of the mask reset the matching flag to false.
    public TabRefreshMessage(String startUrl, boolean showStartPage, boolean flagClearHistory, boolean used, int mask,
            DefaultConstructorMarker marker) {
        // Bit 1 is not checked, so startUrl always passes through; mask 6 clears showStartPage and
        // flagClearHistory but keeps used.
        this(startUrl, (mask & 2) != 0 ? false : showStartPage, (mask & 4) != 0 ? false : flagClearHistory,
                (mask & 8) != 0 ? false : used);
    }

}
