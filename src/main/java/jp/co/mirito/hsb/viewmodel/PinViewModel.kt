/*
 * Drives a PIN lock screen: it checks entered PINs against stored credentials, runs an inactivity
 * countdown and reports outcomes to the UI through LiveData signals. verifyPin and confirmUnlock
 * both go through unlock, which posts an analytics event tagged with the stored SSO domain before
 * it posts the unlock signal. startTimeout swaps in a PinTimer whose expiry posts a timeout
 * signal, cancelTimeout drops it, and isTimerActive reads its running flag. Every signal is sent
 * with postValue, so these methods can be called from any thread.
 */
package jp.co.mirito.hsb.viewmodel

import timber.log.Timber
import android.app.Application
import android.os.CountDownTimer
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import unnamed.AnalyticsEvent
import unnamed.SignalEvent
import unnamed.HsbCoreData
import jp.co.mirito.hsb.model.interfaces.Credentials
import kotlinx.coroutines.launch

class PinViewModel(application: Application,
                                            private val credentials: Credentials,
                                            hsbCoreData: HsbCoreData)
    : AndroidViewModel(application) {

    interface PinTimer {
        fun start(timeoutMs: Long?, intervalMs: Long?, callback: TimeoutCallback)
        fun cancel()
        fun isRunning(): Boolean
    }

    /**
     * Wraps an Android CountDownTimer. onTick does nothing, so only expiry matters, and the active
     * flag tracks whether a countdown is pending.
     */
    class DefaultPinTimer : PinTimer {
        private var timer: CountDownTimer? = null
        private var callback: TimeoutCallback? = null
        private var active = false

        override fun start(timeoutMs: Long?, intervalMs: Long?, callback: TimeoutCallback) {
            this.callback = callback
            println("setPinTimeout A")
            // Cancels any earlier countdown, so restarting never leaves two timers that could both
            // fire the callback.
            timer?.cancel()
            println("setPinTimeout B")
            // Null arguments fall back to a 300000 ms (five minute) timeout and a 1000 ms
            // interval.
            val timeout = timeoutMs?: 300000
            val interval = intervalMs?: 1000
            timer = object : CountDownTimer( timeout, interval) {
                override fun onTick(millisUntilFinished: Long) {
                }

                override fun onFinish() {
                    // Reads the callback field at expiry instead of capturing it, so a cancel()
                    // that cleared it suppresses the timeout.
                    this@DefaultPinTimer.callback?.onTimeout()
                    active = false
                }
            }.start()
            active = true
        }

        override fun cancel() {
            timer?.cancel()
            active = false
            // Clearing the callback and timer makes a repeated cancel harmless and lets start()
            // begin fresh.
            this.callback = null
            timer = null
        }

        override fun isRunning(): Boolean = active
    }

    private var timer: PinTimer? = null
    private val coreData = hsbCoreData

    /**
     * Runs in viewModelScope, so the load is cancelled if the view model is cleared before it
     * finishes.
     */
    init {
        viewModelScope.launch {
            coreData.loadSsoDomain(application)
        }
    }

    // Events:
    private val _timeoutEvent = MutableLiveData<SignalEvent>()
    private val _unlockEvent = MutableLiveData<SignalEvent>()
    private val _busyState = MutableLiveData<SignalEvent>()
    private val _lockEvent = MutableLiveData<SignalEvent>()
    private val _resetEvent = MutableLiveData<SignalEvent>()
    private val _analyticsEvent = MutableLiveData<AnalyticsEvent>()

    // Events used in the view model:
    val busyState: LiveData<SignalEvent> = _busyState
    val analyticsEvent: LiveData<AnalyticsEvent> = _analyticsEvent
    val lockEvent: LiveData<SignalEvent> = _lockEvent
    val resetEvent: LiveData<SignalEvent> = _resetEvent
    val timeoutEvent: LiveData<SignalEvent> = _timeoutEvent
    val unlockEvent: LiveData<SignalEvent> = _unlockEvent

    fun showPinPrompt() {
        _lockEvent.postValue(SignalEvent(true))
    }

    private fun createTimer(): PinTimer = DefaultPinTimer()

    private fun trackUnlockEvent() {
        val tenantName = credentials.readSSODomain()
        val className = "BookmarkVM"
        val eventName = "pin_unlock_event"
        // A missing domain is reported as "Blank", so the tenant property is always present in the
        // event.
        val tenant = tenantName?: "Blank"
        val props = mutableMapOf<String, String>("analytic_tenant" to tenant)
        val analyticsEvent = AnalyticsEvent(eventName, props)

        Timber.tag(className).d("Pin Analytics: $analyticsEvent")
        _analyticsEvent.postValue(analyticsEvent)
    }

    /**
     * The analytics event is posted before the unlock signal.
     */
    private fun unlock() {
        trackUnlockEvent()
        _unlockEvent.postValue(SignalEvent(true))
    }

    fun confirmUnlock() {
        unlock()
    }

    fun setBusy(busy: Boolean) {
        _busyState.postValue(SignalEvent(busy))
    }

    fun interface TimeoutCallback {
        fun onTimeout()
    }

    /**
     * The defaults give a new DefaultPinTimer with a 5 * 60 * 1000 = 300000 ms timeout ticking
     * every 1000 ms. A caller can pass another PinTimer implementation instead.
     */
    fun startTimeout(pinTimer: PinTimer? = createTimer(), timeoutMs: Long? = (5 * 60 * 1000), intervalMs: Long? = 1000) {
        // Stops the previous timer before the swap, so its expiry can no longer post a timeout.
        // The incoming timer is then cancelled in case it was already running.
        timer?.cancel()
        timer = pinTimer
        timer?.cancel()

        // If pinTimer is null, no timer is left, so no timeout is posted and isTimerActive returns
        // false.
        timer?.start(timeoutMs, intervalMs, object : TimeoutCallback {
            override fun onTimeout() {
                _timeoutEvent.postValue(SignalEvent(true))
            }
        })
    }

    fun notifyReset() {
        _resetEvent.postValue(SignalEvent(true))
    }

    /**
     * Nulling the field makes isTimerActive report false afterwards.
     */
    fun cancelTimeout() {
        timer?.cancel()
        timer = null
    }

    /**
     * A wrong PIN posts nothing. Only a match unlocks and records the analytics event.
     */
    fun verifyPin(rawPin: String) {
        if (credentials.matchesCurrentPin(rawPin)) {
            unlock()
        }
    }

    /**
     * Returns false when no timer has been started or after cancelTimeout.
     */
    fun isTimerActive(): Boolean  = timer?.isRunning() ?: false

    companion object {
        const val TAG = "PinViewModel"
    }
}
