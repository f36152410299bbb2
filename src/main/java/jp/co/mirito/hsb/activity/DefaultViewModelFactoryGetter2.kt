/*
 * Hands out the activity's default ViewModel factory as a no-argument function, reading it from
 * the activity on each call.
 */
package jp.co.mirito.hsb.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class DefaultViewModelFactoryGetter2(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
