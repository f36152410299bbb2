/*
 * Exposes the bookmarks from the browsing policy to the UI and reports results through LiveData:
 * the filtered list, navigation targets, loading signals, errors and analytics events. setFilter
 * stores a title filter and reruns filterBookmarks, which posts the matching bookmarks.
 * handleBookmarkSelected applies the same filter again, so the index it receives refers to the
 * list last shown. A selection is either refused with an error, when HTTPS is enforced and the URL
 * is insecure, or tracked and posted as navigation. Every output uses postValue, so it can be set
 * from any thread.
 */
package jp.co.mirito.hsb.viewmodel

import timber.log.Timber
import android.app.Application
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.data.remote.PolicyDict
import jp.co.mirito.hsb.model.interfaces.Credentials
import kotlinx.coroutines.launch
import unnamed.AnalyticsEvent
import unnamed.BrowsingPolicy
import unnamed.ConfigSubtext
import unnamed.MessageEvent
import unnamed.SignalEvent
import unnamed.StringResources
import unnamed.WebViewHelper

/* 
* Implement ViewModel class to serve as a DataModel object which maps BrowsingPolicy components directly
*/
class BookmarkViewModel(application: Application, private val credentials: Credentials, private val browsingPolicy: BrowsingPolicy) :
  AndroidViewModel(application) {
  
  private val bookmarks = MutableLiveData<List<PolicyDict.Bookmark>>()
  private val filteredBookmarks = SnapshotStateList<PolicyDict.Bookmark>()
  private val navigation = MutableLiveData<ConfigSubtext>()
  private val loading = MutableLiveData<SignalEvent>()
  private val error = MutableLiveData<MessageEvent>()
  private var filter = ""
  private val analytics = MutableLiveData<AnalyticsEvent>()

  //Public Implementations
  fun setFilter(input: String) {
    // Input equal to the current filter is ignored, so it does not trigger another filtering pass.
    if (input != filter) {
      filter = input
      filterBookmarks()
    }
  }
  fun getFilter(): String {
    return filter
  }
  fun getLoading(): LiveData<SignalEvent> {
    return loading
  }
  fun getBookmarks(): LiveData<List<PolicyDict.Bookmark>> {
    return bookmarks
  }
  fun getAnalytics(): LiveData<AnalyticsEvent> {
    return analytics
  }
  fun getNavigation(): LiveData<ConfigSubtext> {
    return navigation
  }
  fun getError(): LiveData<MessageEvent> {
    return error
  }
  
  fun showLoading() {
    loading.postValue(SignalEvent(true))
  }
  
  fun handleBookmarkSelected(which: Int) {
    browsingPolicy.entryList?.bookmarks?.let {
      val bookmarks = if (filter.isNotEmpty()) {
        // The match is a case-insensitive substring test: the filter "NEWS" keeps the title "Daily
        // news".
        it.filter { it.title.lowercase().contains(filter.lowercase()) }
      } else { it }
      val newURL = bookmarks[which].url
      Timber.tag("MainWebVM").d("[handleBookmarkSelected] newURL = $newURL")      
      // The check applies only when forceHttps is true. A null entry list or false lets any URL
      // through.
      if (browsingPolicy.entryList?.forceHttps == true && WebViewHelper.isInsecureUrl(newURL)) {
        showError(StringResources.getString(this, R.string.msg_disallowed_http_website))
      } else {
        trackBookmarkSelection(which, newURL)
        navigation.postValue(ConfigSubtext(newURL))
      }
    }
  }
  
  fun filterBookmarks() {
    // The size is read before the coroutine starts. A missing entry list counts as 0, which leads
    // to resetData.
    var size = browsingPolicy.entryList?.bookmarks?.size ?: 0
    viewModelScope.launch {
      if (size < 1) {
        //Reset the policy data when there are no bookmarks
        browsingPolicy.resetData()
      }
      // The entry list is read again after the possible reset instead of reusing the earlier
      // lookup.
      browsingPolicy.entryList?.bookmarks?.let {
        //Filter local copy by title substring
        val bookmarks = if (filter.isNotEmpty()) {
          it.filter { it.title.lowercase().contains(filter.lowercase()) }
        } else { it }
        
        //Send updated list to UI for re-draw
        this@BookmarkViewModel.bookmarks.postValue(bookmarks)
        
        //Update cached copy of the list
        filteredBookmarks.clear()
        // The cached copy is replaced as a whole, so it always holds the same items as the list
        // just posted.
        filteredBookmarks += bookmarks
      }
    }
  }

  fun showError(string: String) {
    error.postValue(MessageEvent(string))
  }

  private fun trackBookmarkSelection(index: Int, value: String) {
    // A null SSO domain is reported as "Blank".
    val analyticTenant = credentials.readSSODomain() ?: "Blank"
    val data = mutableMapOf<String, String>().apply {
      put("index", index.toString())
      put("value", value)
      put("analytic_tenant", analyticTenant)
    }
    val event = AnalyticsEvent("select_bookmark_event", data)
    Timber.tag("BookmarkVM").d("Bookmark Analytics: $event")
    analytics.postValue(event)
  }
  
  companion object {
    //for logging
    const val TAG = "BookmarkVM"
  }
}
