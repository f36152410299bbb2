/*
 * Keyframe track whose values are whole text documents. getValue hands the keyframe to a
 * registered value callback when one is set, and otherwise picks the start or end document by
 * progress. setStringValueCallback registers a wrapper so callers supply only the text, while the
 * other document properties come from the keyframe.
 */
package unnamed;

import java.util.List;

/**
 *  替换具体值
 */
public class TextKeyframeAnimation extends KeyframeTrack {
    public TextKeyframeAnimation(List<KeyframeItem> keyframes) {
        super(keyframes);
    }

    @Override
    TextDocument getValue(KeyframeItem keyframe, float keyframeProgress) {

        FrameValueCallback valueCallback = this.valueCallback;
        if (valueCallback != null) {
            float startFrame = keyframe.startFrame;
            // A keyframe without an end frame or end value is treated as open-ended, with the
            // start value at both ends, so the callback never gets a null end.
            Float endFrame = keyframe.endFrame != null ? keyframe.endFrame : Float.MAX_VALUE;
            TextDocument startValue = (TextDocument) keyframe.startValue;
            TextDocument endValue = keyframe.endValue != null ? (TextDocument) keyframe.endValue : startValue;

            return (TextDocument) valueCallback.computeValue(startFrame, endFrame, startValue, endValue, keyframeProgress, getKeyframeProgress(), getProgress());
        }

        // Without a callback nothing is blended: the start document holds until progress is
        // exactly 1, so 0.99 still yields the start value.
        if (keyframeProgress == 1f && keyframe.endValue != null) {
            return (TextDocument) keyframe.endValue;
        }

        return (TextDocument) keyframe.startValue;
    }

    // Maps the text of each frame through the callback and keeps the rest of the document.
    public void setStringValueCallback(FrameValueCallback valueCallback) {
        // Both objects are created once per registration and reused on every frame, so each call
        // returns the same TextDocument instance overwritten with the newest values.
        final FrameState tempState = new FrameState();
        final TextDocument resultValue = new TextDocument();
        super.setValueCallback(new FrameValueCallback() {
            @Override
            public TextDocument getValue(FrameState state) {

                tempState.set(
                        state.getStartFrame(),
                        state.getEndFrame(),
                        ((TextDocument) state.getStartValue()).text,
                        ((TextDocument) state.getEndValue()).text,
                        state.getLinearProgress(),
                        state.getInterpolatedProgress(),
                        state.getOverallProgress());

                String text = (String) valueCallback.getValue(tempState);
                // Styling follows the same rule as the default path: the end document at
                // interpolated progress 1, the start document otherwise.
                TextDocument valueState = (TextDocument) (state.getInterpolatedProgress() == 1f ? state.getEndValue() : state.getStartValue());

                resultValue.set(text, valueState.fontName, valueState.size, valueState.justification, valueState.tracking, valueState.lineHeight, valueState.baselineShift,  valueState.color, valueState.strokeColor, valueState.strokeWidth,valueState.strokeOverFill , valueState.boxPosition, valueState.boxSize);

                return resultValue;
            }
        });
    }

}
