/*
 * Builds the about screen: it inflates the layout, shows the app version and turns taps on the
 * EULA and licenses entries into calls on a view model. That view model belongs to the host
 * activity, so the screen change happens outside this fragment.
 */
package jp.co.mirito.hsb.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import jp.co.mirito.hsb.R
import unnamed.AboutViewModel
import unnamed.AppVersion

class AboutFragment : Fragment() {

   /**
    * The activity scope means this fragment shares one instance with the host activity and its
    * other fragments instead of creating its own.
    */
   private val viewModel: AboutViewModel by activityViewModels()

   override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
   ): View? {
      val view = inflater.inflate(R.layout.fragment_about, container, false)

      view.findViewById<TextView>(R.id.eula).setOnClickListener(::onEulaClick)
      view.findViewById<TextView>(R.id.licenses).setOnClickListener(::onLicensesClick)

      val versionName = AppVersion.versionName(view.context)

      view.findViewById<TextView>(R.id.version).text = "Version $versionName"

      return view
   }

   private fun onEulaClick(@Suppress("UNUSED_PARAMETER") view: View) {
      viewModel.showEula()
   }

   private fun onLicensesClick(@Suppress("UNUSED_PARAMETER") view: View) {
      viewModel.showLicenses()
   }

   companion object {
      private const val TAG = "AboutFragment"
   }
}
