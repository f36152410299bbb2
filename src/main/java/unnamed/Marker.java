package unnamed;

/**
 * Compares a text ignoring case, also when the text has one trailing CR that the other side lacks.
 */
public class Marker {

    private static final String CARRIAGE_RETURN = "\r";

    /**
     * startFrame and durationFrames play no part in matching.
     */
    public final float durationFrames;

    public final float startFrame;

    private final String text;
    /**
     * A null argument gives false.
     */
    public boolean matchesIgnoreCase(String other) {
        boolean value = this.text.equalsIgnoreCase(other);
        if (value) {
            return true;
        } else {
            if (this.text.endsWith(CARRIAGE_RETURN)) {  //有回车但对比同文本,相当于没有
                String baseString = this.text;
                // Drops exactly one CR, so A\r\r still matches a\r but not a.
                String substring = baseString.substring(0, baseString.length() - 1);
                if (substring.equalsIgnoreCase(other)) {
                    return true;
                }
            }
            return false;
        }
    }

    public Marker(String text, float startFrame, float durationFrames) {
       this.text = text;
       this.startFrame = startFrame;
       this.durationFrames = durationFrames;

    }
}
