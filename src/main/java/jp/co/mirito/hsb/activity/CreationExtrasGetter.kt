/*
 * Acts as a function that yields ViewModel creation extras: the supplied function's result if one
 * was given, otherwise the activity's default extras.
 */
package jp.co.mirito.hsb.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class CreationExtrasGetter(
    private val function: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras = function?.invoke() ?: activity.defaultViewModelCreationExtras
}
