/*
 * Shows a permission request as a modal: a dimmed full-window layer with a centered popup that
 * holds a sample image, an optional title and one button per option in the model's state. The
 * model's dialogVisibleState decides whether anything is drawn at all. The ModalState comes from
 * the model's LiveData through observeAsState, so the dialog recomposes when either one changes.
 * Every way out (tapping the dim layer, the popup's dismiss request, or an option button) marks
 * the current ModalState dismissed and then sets visibility to false. Option buttons first pass
 * their answer and the request code to respond.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import jp.co.mirito.hsb.R

/**
 * Reads the value at the moment of the call. Click lambdas use it so they act on the latest
 * ModalState rather than on one captured when the lambda was built.
 */
private fun readModel(state: State<ModalState>): ModalState = state.value

/**
 * Hosts a modal's content over the whole window.
 */
@Composable
fun ModalDialog(content: @Composable () -> Unit) {
    // Fills the available space, so content such as a full-size scrim covers the whole area the
    // dialog is placed in.
    Box(modifier = Modifier.fillMaxSize()) {
        content()
    }
}

@Composable
fun permissionRequestDialog(model: NotificationModalContract) {
    // Visibility is owned by the model, not remembered locally
    val showDialog = model.dialogVisibleState

    // The initial ModalState given here is used until the LiveData holds a value of its own.
    val state = model.modelLiveData.observeAsState(ModalState("", null, listOf(), true))

    // Nothing is composed while this is false. Every dismissal path below sets it to false, which
    // removes the dialog on the next recomposition.
    if (showDialog.value) {
        ModalDialog {
            Box(
                modifier = Modifier
                    .background(color = Color.Black.copy(alpha = 0.6f))
                    .clickable {
                        // Marks the state dismissed before hiding. The popup's dismiss request and
                        // the option buttons end with the same two steps.
                        readModel(state).setDismissed(true)
                        showDialog.value = false
                    }
                    .fillMaxSize()

            ) {
                // onDismissRequest handles dismissals that the Popup reports itself, and it
                // repeats the scrim's two steps so both paths leave the model in the same state.
                Popup(
                    alignment = Alignment.Center,
                    onDismissRequest = {
                        readModel(state).setDismissed(true)
                        showDialog.value = false
                    },
                    properties = PopupProperties()
                ) {
                    // Padding comes before clip, so the 20dp margin stays outside the clipped
                    // area. Only the inner area, which holds the surface-colored Column, gets 20dp
                    // rounded corners.
                    Box(
                        modifier = Modifier
                            .background(
                                color = Color.Transparent
                            )
                            .fillMaxWidth()
                            .padding(
                                all = 20.dp
                            )
                            .clip(
                                RoundedCornerShape(20.dp)
                            )
                    ) {
                        Column(
                            modifier = Modifier
                                .background(
                                    color = MaterialTheme.colors.surface
                                )
                                .fillMaxWidth()
                                .padding(all = 20.dp),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // FillWidth scales the sample image to the full width and derives its
                            // height from the image's aspect ratio.
                            Image(
                                painter = painterResource(R.drawable.notify_perm_request_dlg_sample),
                                contentDescription = stringResource(R.string.notify_permission_request_image_accessable),
                                modifier = Modifier.fillMaxWidth(),
                                contentScale = ContentScale.FillWidth
                            )
                            // A Spacer with no size but 5dp padding on every side takes up 10dp of
                            // height, which forms the gap below the image.
                            Spacer(
                                modifier = Modifier
                                    .padding(all = 5.dp)
                            )
                            readModel(state).run {
                                // When titleRes is null, no title is drawn and only the spacers
                                // separate the image from the buttons.
                                this.titleRes?.let {
                                    Text(
                                        text = stringResource(it),
                                        modifier = Modifier.fillMaxWidth(),
                                        style = TextStyle(
                                            color = MaterialTheme.colors.onSurface,
                                            fontSize = 20.sp,
                                            fontWeight = FontWeight.W400,
                                            fontStyle = FontStyle.Normal,
                                        )
                                    )
                                }
                            }
                            Spacer(
                                modifier = Modifier
                                    .padding(all = 5.dp)
                            )
                            readModel(state).run {
                                this.options.forEach {
                                    // isDeny chooses both the style and the answer. Deny options
                                    // become a TextButton that responds false; all others become a
                                    // filled Button that responds true.
                                    if(it.isDeny) {
                                        // The click reports the answer first, then marks the state
                                        // dismissed and hides the dialog. requestCode is read from
                                        // the state at click time.
                                        TextButton(
                                            onClick = {
                                                model.respond(false, readModel(state).requestCode)
                                                readModel(state).setDismissed(true)
                                                showDialog.value = false
                                            },
                                            modifier = Modifier
                                                .fillMaxWidth()
                                        ) {
                                            // When textRes is null, the button is still shown and
                                            // clickable but has no label.
                                            it.textRes?.let {
                                                Text(
                                                    text = stringResource(it),
                                                    modifier = Modifier
                                                        .padding(all = 2.dp)
                                                )
                                            }
                                        }
                                    } else {
                                        // Works the same as the deny branch except that it passes
                                        // true, so the model receives a grant together with the
                                        // current requestCode.
                                        Button(
                                            onClick = {
                                                model.respond(true, readModel(state).requestCode)
                                                readModel(state).setDismissed(true)
                                                showDialog.value = false
                                            },
                                            modifier = Modifier
                                                .fillMaxWidth()
                                        ) {
                                            it.textRes?.let {
                                                Text(
                                                    text = stringResource(it),
                                                    modifier = Modifier
                                                        .padding(all = 2.dp)
                                                )
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
