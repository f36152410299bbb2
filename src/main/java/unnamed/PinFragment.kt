package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import jp.co.mirito.hsb.R
import jp.co.mirito.hsb.viewmodel.PinViewModel

/**
 * The PIN screen that BaseActivity puts over everything ("pinFragment"). It shares the activity's
 * PinViewModel: the typed PIN goes to verifyPin, and BaseActivity removes this screen on unlock.
 */
class PinFragment : Fragment() {
    private val pinViewModel: PinViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_pin, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pinInput = view.findViewById<EditText>(R.id.pin_input)
        val okButton = view.findViewById<Button>(R.id.pin_ok)
        val busy = view.findViewById<ProgressBar>(R.id.pin_busy)

        // A wrong PIN posts nothing: the field is cleared and the screen stays.
        val submit = {
            pinViewModel.verifyPin(pinInput.text.toString())
            pinInput.text.clear()
        }
        okButton.setOnClickListener { submit() }
        pinInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submit()
                true
            } else {
                false
            }
        }

        // Busy is set when the biometric prompt gives way to the PIN: the entry is then in use.
        pinViewModel.busyState.observe(viewLifecycleOwner) { event ->
            busy.visibility = if (event.data) View.GONE else View.VISIBLE
            pinInput.isEnabled = event.data
            okButton.isEnabled = event.data
        }
        pinViewModel.lockEvent.observe(viewLifecycleOwner) { event ->
            if (event.seen != true) {
                event.seen = true
                pinInput.isEnabled = true
                okButton.isEnabled = true
                pinInput.requestFocus()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // BaseActivity starts the biometric prompt on this reset when fingerprint unlock is on.
        if (FingerprintUtils.isAvailable(requireContext())) {
            pinViewModel.notifyReset()
        }
    }
}
