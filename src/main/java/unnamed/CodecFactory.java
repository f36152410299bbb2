/*
 * Supplies CodecBase with codecs that wrap a CodecOutput built from each input's content.
 */
package unnamed;

public class CodecFactory extends CodecBase {
    public CodecFactory(final ChannelSource channelSource) {
        super(channelSource);
    }

    @Override
    protected ArrayEncoder createCodec(final CodecInput codecInput) {
        return new CodecWrapper(new CodecOutput(codecInput.getContent()));
    }
}
