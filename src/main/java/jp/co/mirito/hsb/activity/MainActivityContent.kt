/*
 * Composable content for the activity that calls permissionRequestDialog with the activity's
 * permissionRequestViewModel each time it is composed.
 */
package jp.co.mirito.hsb.activity

import androidx.compose.runtime.Composable
import unnamed.permissionRequestDialog

internal class MainActivityContent(private val activity: MainActivity) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        permissionRequestDialog(activity.permissionRequestViewModel)
    }
}
