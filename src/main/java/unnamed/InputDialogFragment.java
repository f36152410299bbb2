/*
 * Shows one pending prompt from a PromptStream as an AlertDialog and sends the user's answer to an
 * InputResponseHandler. onCreateDialog picks the dialog's shape by prompt type: text fields for
 * INPUT_DIALOG, up to three buttons or a list for BUTTON_SELECT, and a single-choice list for
 * LIST_SELECT. Cancel and confirm paths call handleInputResponse with the prompt id, mark the
 * stream finished and dismiss. Option choices go to PromptSelection.onSelected with the option
 * index and the stream's window id. Context, stream and handler come only from the three-argument
 * constructor and are read by every callback.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.core.view.ViewGroupKt;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.mirito.hsb.R;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

public final class InputDialogFragment extends DialogFragment {

    /**
     * Used to build views, load strings and read the keyboard configuration in place of the
     * fragment's own attached context; it is null in an instance built by the no-argument
     * constructor.
     */
    private final Context context;
    /**
     * Gives the prompt's type, options, labels, ids and window id, and is marked finished by the
     * cancel, confirm and dismiss handlers.
     */
    private final PromptStream promptStream;
    /**
     * Receives cancel and text-input answers as handleInputResponse(confirmed, promptId, values),
     * with null values on cancel. It is passed to PromptSelection for option choices.
     */
    private final InputResponseHandler model;
    public static final String TAG = "InputDialogFragment";
    public static final Companion Companion = new Companion(null);
    public static final int $stable;

    static {
        $stable = 8;
    }

    public InputDialogFragment(
        @NonNull Context ctx,
        @NonNull PromptStream promptStream,
        @NonNull InputResponseHandler model) {
        this.context = ctx;
        this.promptStream = promptStream;
        this.model = model;
    }

    /**
     * The framework's constructor when it re-creates a shown dialog, as after a rotation. The
     * prompt and its handler are not kept, so the copy removes itself in onCreate; a view model
     * that still holds the unfinished prompt has it shown again.
     */
    public InputDialogFragment() {
        this.context = null;
        this.promptStream = null;
        this.model = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null stream means the no-argument constructor ran. With showsDialog off the framework
        // does not call onCreateDialog, which reads the stream without a null check.
        // dismissAllowingStateLoss removes the fragment even if its state has already been saved.
        if (this.promptStream == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    /**
     * Back or a touch outside answers the prompt as its cancel button does. DialogFragment owns
     * the dialog's cancel and dismiss listeners, so this is where those reach the prompt.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Sends a cancel with no values before setting the finish flag. Every handler here that
        // calls handleInputResponse keeps this order.
        super.onCancel(dialog);
        this.model.handleInputResponse(false, this.promptStream.getPromptId(), null);
        this.promptStream.setFinished(true);
    }

    /**
     * Negative button of a LIST_SELECT dialog. It gives the same cancel answer as onCancel and
     * then closes the dialog itself.
     */
    private static final void onCancelSelected(
        final InputDialogFragment fragment,
        final DialogInterface dialog, int whichButton) {
        fragment.model.handleInputResponse(false, fragment.promptStream.getPromptId(), null);
        fragment.promptStream.setFinished(true);
        dialog.dismiss();
    }

    /**
     * Dismiss listener for LIST_SELECT. It only marks the stream finished and sends no answer.
     */
    private static final void onDismissed(InputDialogFragment fragment, DialogInterface it) {
        fragment.promptStream.setFinished(true);
    }

    /**
     * Positive button of INPUT_DIALOG. It reads the fields back from the layout captured when the
     * dialog was built and sends a confirmed answer.
     */
    private static final void onInputConfirmed(
        final LinearLayout layout, final InputDialogFragment fragment, final DialogInterface dialog, int which) {
        // Keyed by the option keys set as view tags in onCreateDialog. If two fields share a key,
        // the later field's text replaces the earlier one.
        final ArrayMap<String, Object> inputs = new ArrayMap<>();

        collectInputs: {
            final Iterator<View> children = ViewGroupKt.getChildren(layout).iterator();

            String key;
            while (true) {
                if (!children.hasNext()) {
                    break collectInputs;
                }

                final View child = children.next();
                // Children that are not EditText, and fields whose tag is not a String, add
                // nothing. Every keyed field is sent, even one left empty.
                if (child instanceof EditText) {
                    final Object id = child.getTag();
                    if (id instanceof String) {
                        key = (String) id;
                    } else {
                        key = null;
                    }

                    final String text = ((EditText) child).getText().toString();
                    if (key != null) {
                        inputs.put(key, text);
                    }
                }
            }
        }

        // The window id is added only when it is non-null and not blank, so a value of "  " is
        // left out. It is put after the fields, so it replaces any field value stored under the
        // same key.
        final String windowId = fragment.promptStream.getWindowId();
        if (windowId != null && !StringsKt.isBlank(windowId)) {
            inputs.put("com.hennge.pushotp.viewmodel.WINDOW_ID_TAG", fragment.promptStream.getWindowId());
        }

        fragment.model.handleInputResponse(true, fragment.promptStream.getPromptId(), inputs);
        fragment.promptStream.setFinished(true);
        dialog.dismiss();
    }

    /**
     * Negative button of INPUT_DIALOG. It sends a cancel with no values, so text already typed is
     * discarded.
     */
    private static final void onCancelInput(
        final InputDialogFragment fragment,
        final DialogInterface dialog, int whichButton) {
        fragment.model.handleInputResponse(false, fragment.promptStream.getPromptId(), null);
        fragment.promptStream.setFinished(true);
        dialog.dismiss();
    }

    /**
     * Dismiss listener for INPUT_DIALOG. It marks the stream finished without sending an answer.
     */
    private static final void onInputDismissed(InputDialogFragment fragment, DialogInterface it) {
        fragment.promptStream.setFinished(true);
    }

    /**
     * Positive button when BUTTON_SELECT has one to three options. It always selects option 0.
     */
    private static final void onFirstButtonClick(InputDialogFragment fragment, DialogInterface dialog, int which) {
        final PromptStream stream = fragment.promptStream;
        final InputResponseHandler viewModel = fragment.model;
        PromptSelection.onSelected(stream, viewModel, dialog, 0, fragment.promptStream.getWindowId());
    }

    /**
     * Negative button when there are exactly two options. It selects option 1.
     */
    private static final void onSecondButtonClick(InputDialogFragment fragment, DialogInterface dialog, int which) {
        final PromptStream stream = fragment.promptStream;
        final InputResponseHandler viewModel = fragment.model;
        PromptSelection.onSelected(stream, viewModel, dialog, 1, fragment.promptStream.getWindowId());
    }

    /**
     * With three options the neutral button sits in the middle, so it also selects option 1, while
     * the negative button selects option 2.
     */
    private static final void onNeutralButtonClick(InputDialogFragment fragment, DialogInterface dialog, int which) {
        final PromptStream stream = fragment.promptStream;
        final InputResponseHandler viewModel = fragment.model;
        PromptSelection.onSelected(stream, viewModel, dialog, 1, fragment.promptStream.getWindowId());
    }

    /**
     * Negative button when there are three options. It selects option 2, the last one.
     */
    private static final void onThirdButtonClick(InputDialogFragment fragment, DialogInterface dialog, int which) {
        final PromptStream stream = fragment.promptStream;
        final InputResponseHandler viewModel = fragment.model;
        PromptSelection.onSelected(stream, viewModel, dialog, 2, fragment.promptStream.getWindowId());
    }

    /**
     * Row tap when BUTTON_SELECT has four or more options. The row index equals the option index
     * because the labels are built in option order.
     */
    private static final void onItemSelected(InputDialogFragment fragment, DialogInterface dialog, int optionIndex) {
        final PromptStream stream = fragment.promptStream;
        final InputResponseHandler viewModel = fragment.model;
        PromptSelection.onSelected(stream, viewModel, dialog, optionIndex, fragment.promptStream.getWindowId());
    }

    /**
     * Cancel button beside that list. It sends a cancel answer, not an option choice, even when
     * getButtonResId gives it another label.
     */
    private static final void onListCancelClick(InputDialogFragment fragment, DialogInterface dialog, int which) {
        fragment.model.handleInputResponse(false, fragment.promptStream.getPromptId(), null);
        fragment.promptStream.setFinished(true);
        dialog.dismiss();
    }

    private static final void onListDismissed(InputDialogFragment fragment, DialogInterface it) {
        fragment.promptStream.setFinished(true);
    }

    /**
     * LIST_SELECT has no confirm button, so each tap on a row reports that option at once. The
     * preselected row is reported only if the user taps it.
     */
    private static final void onSingleChoiceSelected(InputDialogFragment fragment, DialogInterface dialog, int optionIndex) {
        final PromptStream stream = fragment.promptStream;
        final InputResponseHandler viewModel = fragment.model;
        PromptSelection.onSelected(stream, viewModel, dialog, optionIndex, fragment.promptStream.getWindowId());
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final PromptStream.PromptType type = this.promptStream.getType();
        // Default labels. INPUT_DIALOG may replace the positive one, and BUTTON_SELECT uses them
        // for options that have no label resource.
        int positiveButtonText = R.string.buttonOK;
        int negativeButtonText = R.string.buttonCancel;
        Dialog dialog;
        switch (type) {
            case INPUT_DIALOG: {
                // One EditText per option, stacked vertically in option order.
                final LinearLayout layout = new LinearLayout(this.context);
                layout.setOrientation(LinearLayout.VERTICAL);
                for (PromptStream.PromptOption promptOption : this.promptStream.getOptions()) {
                    final EditText editText = new EditText(this.context);
                    final Integer hintResId = promptOption.getLabelResId();
                    if (hintResId != null) {
                        // The option's label resource becomes the field's hint; with no resource
                        // the field has no hint.
                        editText.setHint(hintResId.intValue());
                    }
                    // IME action "done"
                    editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    final Integer inputType = promptOption.getInputType();
                    // Plain text input unless the option asks for another type
                    editText.setInputType(inputType != null ? inputType.intValue() : InputType.TYPE_CLASS_TEXT);
                    // Prefilled with the option's text. The tag holds the option key that
                    // onInputConfirmed uses as the map key.
                    editText.setText(promptOption.getText());
                    editText.setTag(promptOption.getKey());
                    layout.addView(editText);
                    // Called for each field in turn, so focus ends on the last field added.
                    editText.requestFocus();
                }

                // buttonResId labels the positive button; Cancel keeps its own label.
                final Integer positiveButtonResId = this.promptStream.getButtonResId();
                if (positiveButtonResId != null) {
                    positiveButtonText = positiveButtonResId;
                }

                final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                final Integer titleResId = this.promptStream.getTitleResId();
                if (titleResId != null) {
                    builder.setTitle(titleResId.intValue());
                }
                final Integer messageResId = this.promptStream.getMessageResId();
                // The message resource is used when present; otherwise the plain message string is
                // used, and with neither the dialog has no message. The other two cases repeat
                // this rule.
                if (messageResId == null || builder.setMessage(messageResId.intValue()) == null) {
                    final String message = this.promptStream.getMessage();
                    if (message != null) {
                        builder.setMessage(message);
                    }
                }

                // The positive handler captures this layout so the field values can be read when
                // the button is clicked.
                builder.setView(layout);
                builder.setPositiveButton(positiveButtonText, (dialogInterface, which) -> onInputConfirmed(layout, this, dialogInterface, which));
                builder.setNegativeButton(negativeButtonText, (dialogInterface, which) -> onCancelInput(this, dialogInterface, which));
                builder.setOnDismissListener(dialogInterface -> onInputDismissed(this, dialogInterface));
                dialog = builder.create();

                // Show the soft keyboard when the hardware keyboard is hidden or there is none
                if (this.context.getResources().getConfiguration().keyboardHidden == Configuration.KEYBOARDHIDDEN_YES
                        || this.context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS) {
                    // SOFT_INPUT_STATE_ALWAYS_VISIBLE opens the soft keyboard together with the
                    // dialog. With a usable hardware keyboard the window keeps its default mode.
                    // getWindow can return null, hence the check.
                    final Window window = dialog.getWindow();
                    if (window != null) {
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    }
                }
                break;
            }
            case BUTTON_SELECT: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                final Integer titleResId = this.promptStream.getTitleResId();
                if (titleResId != null) {
                    builder.setTitle(titleResId.intValue());
                }
                final Integer messageResId = this.promptStream.getMessageResId();
                if (messageResId == null || builder.setMessage(messageResId.intValue()) == null) {
                    final String message = this.promptStream.getMessage();
                    if (message != null) {
                        builder.setMessage(message);
                    }
                }

                // Fewer than four options become dialog buttons and more become a list. get(0)
                // needs at least one option, since an empty list throws IndexOutOfBoundsException.
                // Example: one option gives only a positive button, and two options give positive
                // = option 0 and negative = option 1.
                if (this.promptStream.getOptions().size() < 4) {
                    final Integer firstLabelResId = this.promptStream.getOptions().get(0).getLabelResId();
                    final int firstButtonText = firstLabelResId != null ? firstLabelResId.intValue() : positiveButtonText;
                    builder.setPositiveButton(firstButtonText, (dialogInterface, which) -> onFirstButtonClick(this, dialogInterface, which));
                    if (this.promptStream.getOptions().size() == 2) {
                        final Integer secondLabelResId = this.promptStream.getOptions().get(1).getLabelResId();
                        final int secondButtonText = secondLabelResId != null ? secondLabelResId.intValue() : negativeButtonText;
                        builder.setNegativeButton(secondButtonText, (dialogInterface, which) -> onSecondButtonClick(this, dialogInterface, which));
                    } else if (this.promptStream.getOptions().size() == 3) {
                        final Integer neutralLabelResId = this.promptStream.getOptions().get(1).getLabelResId();
                        final int thirdButtonText = neutralLabelResId != null ? neutralLabelResId.intValue() : R.string.buttonCancel;
                        builder.setNeutralButton(thirdButtonText, (dialogInterface, which) -> onNeutralButtonClick(this, dialogInterface, which));
                        final Integer lastLabelResId = this.promptStream.getOptions().get(2).getLabelResId();
                        final int fourthButtonText = lastLabelResId != null ? lastLabelResId.intValue() : negativeButtonText;
                        builder.setNegativeButton(fourthButtonText, (dialogInterface, which) -> onThirdButtonClick(this, dialogInterface, which));
                    }
                } else {
                    // Four or more options: each row shows the option's label resource, or the
                    // option text when it has none.
                    final List<PromptStream.PromptOption> options = this.promptStream.getOptions();
                    final List<String> labels = new ArrayList<>(options.size());
                    for (PromptStream.PromptOption promptOption : options) {
                        final Integer labelResId = promptOption.getLabelResId();
                        String label;
                        if (labelResId != null) {
                            label = this.context.getString(labelResId.intValue());
                            if (label == null) {
                                label = promptOption.getText();
                            }
                        } else {
                            label = promptOption.getText();
                        }
                        labels.add(label);
                    }
                    builder.setItems(labels.toArray(new CharSequence[0]), (dialogInterface, which) -> onItemSelected(this, dialogInterface, which));
                    // Here getButtonResId labels the cancel button, unlike INPUT_DIALOG, where it
                    // labels the confirming one.
                    final Integer cancelResId = this.promptStream.getButtonResId();
                    builder.setNegativeButton(cancelResId != null ? cancelResId.intValue() : negativeButtonText, (dialogInterface, which) -> onListCancelClick(this, dialogInterface, which));
                    builder.setOnDismissListener(dialogInterface -> onListDismissed(this, dialogInterface));
                }
                dialog = builder.create();
                break;
            }
            case LIST_SELECT: {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
                final Integer titleResId = this.promptStream.getTitleResId();
                if (titleResId != null) {
                    builder.setTitle(titleResId.intValue());
                }
                final Integer messageResId = this.promptStream.getMessageResId();
                if (messageResId == null || builder.setMessage(messageResId.intValue()) == null) {
                    final String message = this.promptStream.getMessage();
                    if (message != null) {
                        builder.setMessage(message);
                    }
                }

                final List<PromptStream.PromptOption> options = this.promptStream.getOptions();
                final List<String> labels = new ArrayList<>(options.size());
                for (PromptStream.PromptOption promptOption : options) {
                    final Integer labelResId = promptOption.getLabelResId();
                    String label;
                    if (labelResId != null) {
                        label = this.context.getString(labelResId.intValue());
                        if (label == null) {
                            label = promptOption.getText();
                        }
                    } else {
                        label = promptOption.getText();
                    }
                    labels.add(label);
                }
                final Integer selectedIndex = this.promptStream.getSelectedIndex();
                // The row checked when the dialog opens, 0 when the stream gives no index.
                final int checkedItem = selectedIndex != null ? selectedIndex.intValue() : 0;
                builder.setSingleChoiceItems(labels.toArray(new CharSequence[0]), checkedItem, (dialogInterface, which) -> onSingleChoiceSelected(this, dialogInterface, which));
                final Integer cancelResId = this.promptStream.getButtonResId();
                builder.setNegativeButton(cancelResId != null ? cancelResId.intValue() : negativeButtonText, (dialogInterface, which) -> onCancelSelected(this, dialogInterface, which));
                builder.setOnDismissListener(dialogInterface -> onDismissed(this, dialogInterface));
                dialog = builder.create();
                break;
            }
            default:
                // Thrown for a type outside the three cases; a null type already fails at the
                // switch with NullPointerException.
                throw new NoWhenBranchMatchedException();
        }

        return dialog;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {}
    }
}
