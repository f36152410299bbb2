package unnamed

import androidx.fragment.app.Fragment
import javax.inject.Inject
import jp.co.mirito.hsb.model.interfaces.Credentials

/**
 * A fragment that receives Credentials from the fragment component.
 */
abstract class BaseFragment : Fragment() {
    @Inject
    lateinit var credentials: Credentials
}
