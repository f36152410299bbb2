/*
 * Holds the saved state of one browser window: its address, title, navigation flags, security
 * state, cached file locations and the kind of document it shows. The window id is fixed at
 * construction and drives the file names and the same-window test. Every other field can be
 * changed through setters or copied in bulk from another instance with updateFrom. Equality,
 * hashing and toString cover every field except the opener window id, while isContentEquals
 * compares a narrower set. The mask constructors supply defaults so callers can leave arguments
 * out.
 */
package unnamed;

import java.util.Objects;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class BrowserTabData {
    public static final int $stable = 8;
    /**
     * Never reassigned; hashCode calls its hashCode without a null check, so it must be non-null
     * for an instance to be hashed.
     */
    private final String windowId;
    private String windowUrl;
    private String windowTitle;
    private boolean mFlagClearHistory;
    private boolean mFlagFirstWindow;
    private boolean mFlagShowStartPage;
    private boolean mFlagMiddleRefreshed;
    /**
     * Defaults to UNSET when omitted; hashCode also dereferences it directly, so it must be
     * non-null.
     */
    private SslLockState.SSLSafeState mSSLSafe;
    private boolean canGoBack;
    private boolean canGoForward;
    /**
     * Defaults to an empty string rather than null, and hashCode relies on it and faviLocation
     * being non-null.
     */
    private String cacheLocation;
    private String faviLocation;
    private long lastChanged;
    private String webviewState;
    /**
     * Boxed, so unlike the other flags it can hold null; equals and hashCode treat null as its own
     * value.
     */
    private Boolean isShowingPDF;
    private Boolean isShowingZIP;
    private String pdfCacheUri;
    private ZipCache zipCacheData;
    private String mimeType;
    /**
     * No constructor sets it, so it starts null; it is also left out of equals, hashCode, toString
     * and updateFrom.
     */
    private String openerWindowId;

    /**
     * Stores every argument as given with no checks; windowId is the only final field.
     */
    public BrowserTabData(String windowId, String windowUrl, String windowTitle, boolean mFlagClearHistory,
            boolean mFlagFirstWindow, boolean mFlagShowStartPage, boolean mFlagMiddleRefreshed,
            SslLockState.SSLSafeState mSSLSafe, boolean canGoBack, boolean canGoForward, String cacheLocation,
            String faviLocation, long lastChanged, String webviewState, Boolean isShowingPDF, Boolean isShowingZIP,
            String pdfCacheUri, ZipCache zipCacheData, String mimeType) {
        this.windowId = windowId;
        this.windowUrl = windowUrl;
        this.windowTitle = windowTitle;
        this.mFlagClearHistory = mFlagClearHistory;
        this.mFlagFirstWindow = mFlagFirstWindow;
        this.mFlagShowStartPage = mFlagShowStartPage;
        this.mFlagMiddleRefreshed = mFlagMiddleRefreshed;
        this.mSSLSafe = mSSLSafe;
        this.canGoBack = canGoBack;
        this.canGoForward = canGoForward;
        this.cacheLocation = cacheLocation;
        this.faviLocation = faviLocation;
        this.lastChanged = lastChanged;
        this.webviewState = webviewState;
        this.isShowingPDF = isShowingPDF;
        this.isShowingZIP = isShowingZIP;
        this.pdfCacheUri = pdfCacheUri;
        this.zipCacheData = zipCacheData;
        this.mimeType = mimeType;
    }

    // Fills in defaults for every parameter whose bit is set in the mask.
    public BrowserTabData(String windowId, String windowUrl, String windowTitle, boolean mFlagClearHistory,
            boolean mFlagFirstWindow, boolean mFlagShowStartPage, boolean mFlagMiddleRefreshed,
            SslLockState.SSLSafeState mSSLSafe, boolean canGoBack, boolean canGoForward, String cacheLocation,
            String faviLocation, long lastChanged, String webviewState, Boolean isShowingPDF, Boolean isShowingZIP,
            String pdfCacheUri, ZipCache zipCacheData, String mimeType, int mask, DefaultConstructorMarker marker) {
        // Bit 0x1 is never tested, so windowId is always taken as passed; each later parameter
        // owns the next power of two. For example, mask 0x6 replaces windowUrl and windowTitle
        // with null and keeps the rest as passed.
        this(windowId, (mask & 2) != 0 ? null : windowUrl, (mask & 4) != 0 ? null : windowTitle,
                (mask & 8) != 0 ? false : mFlagClearHistory, (mask & 0x10) != 0 ? false : mFlagFirstWindow,
                (mask & 0x20) != 0 ? false : mFlagShowStartPage, (mask & 0x40) != 0 ? false : mFlagMiddleRefreshed,
                (mask & 0x80) != 0 ? SslLockState.SSLSafeState.UNSET : mSSLSafe, (mask & 0x100) != 0 ? false : canGoBack,
                (mask & 0x200) != 0 ? false : canGoForward, (mask & 0x400) != 0 ? "" : cacheLocation,
                (mask & 0x800) != 0 ? "" : faviLocation, (mask & 0x1000) != 0 ? 0L : lastChanged,
                (mask & 0x2000) != 0 ? null : webviewState, (mask & 0x4000) != 0 ? Boolean.FALSE : isShowingPDF,
                (mask & 0x8000) != 0 ? Boolean.FALSE : isShowingZIP, (mask & 0x10000) != 0 ? null : pdfCacheUri,
                (mask & 0x20000) != 0 ? null : zipCacheData, (mask & 0x40000) != 0 ? null : mimeType);
    }

    public BrowserTabData(String windowId, String windowUrl, String windowTitle, int mask,
            DefaultConstructorMarker marker) {
        // Only bits 2 and 4 matter here: with mask 4 the title becomes null while the given URL is
        // kept.
        this(windowId, (mask & 2) != 0 ? null : windowUrl, (mask & 4) != 0 ? null : windowTitle);
    }

    public BrowserTabData(String windowId, String windowUrl, String windowTitle) {
        // 262144 is 0x40000, the mimeType bit, so the mask constructor sets mimeType to null;
        // every other default is passed explicitly.
        this(windowId, windowUrl, windowTitle, false, false, false, false, SslLockState.SSLSafeState.UNSET, false, false,
                "", "", 0L, null, Boolean.FALSE, Boolean.FALSE, null, null, null, 262144, null);
    }

    public final void setIsShowingPDF(Boolean isShowingPDF) {
        this.isShowingPDF = isShowingPDF;
    }

    public final void setIsShowingZIP(Boolean isShowingZIP) {
        this.isShowingZIP = isShowingZIP;
    }

    public final void setWebviewState(String webviewState) {
        this.webviewState = webviewState;
    }

    public final void setWindowTitle(String windowTitle) {
        this.windowTitle = windowTitle;
    }

    /**
     * Every setter except setOpenerWindowId changes a field used by equals and hashCode, so an
     * instance mutated while stored in a hash-based collection can no longer be found there.
     */
    public final void setWindowUrl(String windowUrl) {
        this.windowUrl = windowUrl;
    }

    public final void setZipCacheData(ZipCache zipCacheData) {
        this.zipCacheData = zipCacheData;
    }

    public final void updateFrom(BrowserTabData updateData) {
        // Copies page content and cache fields only; windowId, the four m-flags, mSSLSafe,
        // canGoBack, canGoForward and openerWindowId keep their current values.
        windowUrl = updateData.windowUrl;
        windowTitle = updateData.windowTitle;
        cacheLocation = updateData.cacheLocation;
        faviLocation = updateData.faviLocation;
        lastChanged = updateData.lastChanged;
        webviewState = updateData.webviewState;
        isShowingPDF = updateData.isShowingPDF;
        // isShowingZIP and zipCacheData are copied here even though isContentEquals ignores them.
        isShowingZIP = updateData.isShowingZIP;
        pdfCacheUri = updateData.pdfCacheUri;
        zipCacheData = updateData.zipCacheData;
        mimeType = updateData.mimeType;
    }

    public final boolean isSameWindow(BrowserTabData compareTo) {
        // Null-aware: two instances whose ids are both null count as the same window.
        return Objects.equals(windowId, compareTo.windowId);
    }

    public final boolean isContentEquals(BrowserTabData compareTo) {
        // Looser than equals: it ignores the m-flags, mSSLSafe, the navigation booleans,
        // isShowingZIP and zipCacheData, and stops early when the window ids differ.
        return isSameWindow(compareTo) && Objects.equals(windowUrl, compareTo.windowUrl)
                && Objects.equals(windowTitle, compareTo.windowTitle)
                && Objects.equals(cacheLocation, compareTo.cacheLocation)
                && Objects.equals(faviLocation, compareTo.faviLocation)
                && lastChanged == compareTo.lastChanged
                && Objects.equals(webviewState, compareTo.webviewState)
                && Objects.equals(isShowingPDF, compareTo.isShowingPDF)
                && Objects.equals(pdfCacheUri, compareTo.pdfCacheUri)
                && Objects.equals(mimeType, compareTo.mimeType);
    }

    public final String getPreviewFileName() {
        // For windowId "w1" this yields "tab_preview_w1_image.jpg"; a null id gives
        // "tab_preview_null_image.jpg".
        return "tab_preview_" + windowId + "_image.jpg";
    }

    public final String getCacheLocation() {
        return cacheLocation;
    }

    public final boolean getCanGoBack() {
        return canGoBack;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof BrowserTabData)) {
            return false;
        }
        BrowserTabData data = (BrowserTabData) other;
        // Fields are compared in declaration order and the first mismatch returns false; the enum
        // uses identity, while strings, boxed Booleans and ZipCache use Objects.equals.
        if (!Objects.equals(windowId, data.windowId)) {
            return false;
        }
        if (!Objects.equals(windowUrl, data.windowUrl)) {
            return false;
        }
        if (!Objects.equals(windowTitle, data.windowTitle)) {
            return false;
        }
        if (mFlagClearHistory != data.mFlagClearHistory) {
            return false;
        }
        if (mFlagFirstWindow != data.mFlagFirstWindow) {
            return false;
        }
        if (mFlagShowStartPage != data.mFlagShowStartPage) {
            return false;
        }
        if (mFlagMiddleRefreshed != data.mFlagMiddleRefreshed) {
            return false;
        }
        if (mSSLSafe != data.mSSLSafe) {
            return false;
        }
        if (canGoBack != data.canGoBack) {
            return false;
        }
        if (canGoForward != data.canGoForward) {
            return false;
        }
        if (!Objects.equals(cacheLocation, data.cacheLocation)) {
            return false;
        }
        if (!Objects.equals(faviLocation, data.faviLocation)) {
            return false;
        }
        if (lastChanged != data.lastChanged) {
            return false;
        }
        if (!Objects.equals(webviewState, data.webviewState)) {
            return false;
        }
        if (!Objects.equals(isShowingPDF, data.isShowingPDF)) {
            return false;
        }
        if (!Objects.equals(isShowingZIP, data.isShowingZIP)) {
            return false;
        }
        if (!Objects.equals(pdfCacheUri, data.pdfCacheUri)) {
            return false;
        }
        if (!Objects.equals(zipCacheData, data.zipCacheData)) {
            return false;
        }
        if (!Objects.equals(mimeType, data.mimeType)) {
            return false;
        }
        return true;
    }

    public final boolean getCanGoForward() {
        return canGoForward;
    }

    public final String getFaviFileName() {
        // For windowId "w1" this yields "favi_w1_icon.png".
        return "favi_" + windowId + "_icon.png";
    }

    public final String getFaviLocation() {
        return faviLocation;
    }

    @Override
    public int hashCode() {
        // Folds the same fields that equals checks with a multiplier of 31, so equal instances
        // hash equal; booleans add 1 or 0 and nullable fields add 0 when null.
        int result = windowId.hashCode();
        result = result * 31 + (windowUrl == null ? 0 : windowUrl.hashCode());
        result = result * 31 + (windowTitle == null ? 0 : windowTitle.hashCode());
        result = result * 31 + (mFlagClearHistory ? 1 : 0);
        result = result * 31 + (mFlagFirstWindow ? 1 : 0);
        result = result * 31 + (mFlagShowStartPage ? 1 : 0);
        result = result * 31 + (mFlagMiddleRefreshed ? 1 : 0);
        result = result * 31 + mSSLSafe.hashCode();
        result = result * 31 + (canGoBack ? 1 : 0);
        result = result * 31 + (canGoForward ? 1 : 0);
        result = result * 31 + cacheLocation.hashCode();
        result = result * 31 + faviLocation.hashCode();
        // Long.hashCode XORs the upper and lower 32 bits, so a timestamp of 1L << 32 contributes
        // 1.
        result = result * 31 + Long.hashCode(lastChanged);
        result = result * 31 + (webviewState == null ? 0 : webviewState.hashCode());
        result = result * 31 + (isShowingPDF == null ? 0 : isShowingPDF.hashCode());
        result = result * 31 + (isShowingZIP == null ? 0 : isShowingZIP.hashCode());
        result = result * 31 + (pdfCacheUri == null ? 0 : pdfCacheUri.hashCode());
        result = result * 31 + (zipCacheData == null ? 0 : zipCacheData.hashCode());
        result = result * 31 + (mimeType == null ? 0 : mimeType.hashCode());
        return result;
    }

    public final long getLastChanged() {
        return lastChanged;
    }

    public final SslLockState.SSLSafeState getMSSLSafe() {
        return mSSLSafe;
    }

    public final String getMimeType() {
        return mimeType;
    }

    public final String getPdfCacheUri() {
        return pdfCacheUri;
    }

    public final String getWebviewState() {
        return webviewState;
    }

    public final String getWindowId() {
        return windowId;
    }

    public final String getWindowTitle() {
        return windowTitle;
    }

    public final String getWindowUrl() {
        return windowUrl;
    }

    public final ZipCache getZipCacheData() {
        return zipCacheData;
    }

    public final Boolean isShowingPDF() {
        return isShowingPDF;
    }

    public final Boolean isShowingZIP() {
        return isShowingZIP;
    }

    public final void setCacheLocation(String cacheLocation) {
        this.cacheLocation = cacheLocation;
    }

    @Override
    public String toString() {
        // Lists every constructor field in declaration order; openerWindowId does not appear.
        return "BrowserTabData(windowId=" + windowId + ", windowUrl=" + windowUrl + ", windowTitle=" + windowTitle
                + ", mFlagClearHistory=" + mFlagClearHistory + ", mFlagFirstWindow=" + mFlagFirstWindow
                + ", mFlagShowStartPage=" + mFlagShowStartPage + ", mFlagMiddleRefreshed=" + mFlagMiddleRefreshed
                + ", mSSLSafe=" + mSSLSafe + ", canGoBack=" + canGoBack + ", canGoForward=" + canGoForward
                + ", cacheLocation=" + cacheLocation + ", faviLocation=" + faviLocation + ", lastChanged="
                + lastChanged + ", webviewState=" + webviewState + ", isShowingPDF=" + isShowingPDF
                + ", isShowingZIP=" + isShowingZIP + ", pdfCacheUri=" + pdfCacheUri + ", zipCacheData="
                + zipCacheData + ", mimeType=" + mimeType + ")";
    }

    public final void setCanGoBack(boolean canGoBack) {
        this.canGoBack = canGoBack;
    }

    public final void setCanGoForward(boolean canGoForward) {
        this.canGoForward = canGoForward;
    }

    public final void setFaviLocation(String faviLocation) {
        this.faviLocation = faviLocation;
    }

    public final void setLastChanged(long lastChanged) {
        this.lastChanged = lastChanged;
    }

    public final void setMSSLSafe(SslLockState.SSLSafeState mSSLSafe) {
        this.mSSLSafe = mSSLSafe;
    }

    public final void setPdfCacheUri(String pdfCacheUri) {
        this.pdfCacheUri = pdfCacheUri;
    }

    public final void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /**
     * The id of the window that opened this one, or null.
     */
    public final String getOpenerWindowId() {
        return openerWindowId;
    }

    /**
     * Because equals and hashCode ignore this field, setting it does not move an instance within a
     * hash-based collection.
     */
    public final void setOpenerWindowId(String openerWindowId) {
        this.openerWindowId = openerWindowId;
    }
}
