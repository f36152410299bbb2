/*
 * Abstracts the stored browsing policy. Callers store raw policy and entry JSON, read back the
 * parsed entries, version and HSB id, and can clear parts or all of it.
 */
package unnamed;

import jp.co.mirito.hsb.data.remote.PolicyDict;

/**
 * The stored browsing policy (BrowsingPolicyStore).
 */
public interface BrowsingPolicy {
    void clearBookmarks();

    void clearEntries();

    void clearStorage();

    PolicyDict.Entries getEntryList();

    String getHsbId();

    String getVersion();

    void putEntryData(String entriesJson);

    void putPolicyDictData(String policyDictJSONData);

    void resetData();

    void setHsbId(String hsbId);
}
