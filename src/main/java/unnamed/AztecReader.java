/*
 * Decodes an Aztec symbol from a binary bitmap and wraps the text, raw bytes, detected points and
 * optional metadata in a Result. One Detector serves two passes, unmirrored first and mirrored
 * only if the first yields no decoder result. The exceptions from both passes are collected, so
 * the caller sees the earlier failure.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public final class AztecReader implements Reader {
  @Override
  public Result decode(BinaryBitmap image) throws NotFoundException, FormatException {
    // Delegates with null hints, so no result-point callback is ever invoked on this path.
    return decode(image, null);
  }

  @Override
  public Result decode(BinaryBitmap image, Map<DecodeHintType,?> hints)
      throws NotFoundException, FormatException {
    
    DecoderResult decoderResult = null;
    ResultPoint[] points = null;
    NotFoundException nfeCause = null;
    Detector detector = new Detector(image.a());
    FormatException fmtCause = null;

    try {
      AztecDetectorResult detectorResult = detector.a(false);
      points = detectorResult.b();
      decoderResult = new Decoder().decode(detectorResult);
    } catch (NotFoundException e) {
      nfeCause = e;
    } catch (FormatException e) {
      fmtCause = e;
    }

    // Retry with the mirrored detection; report the first failure if it fails too
    if (decoderResult == null) {
      try {
        AztecDetectorResult detectorResult = detector.a(true);
        points = detectorResult.b();
        decoderResult = new Decoder().decode(detectorResult);
      } catch (NotFoundException | FormatException e) {
        // An exception recorded by the first pass takes precedence over the second pass's. The
        // second pass's own exception is thrown only when the first pass recorded none.
        if (nfeCause != null) {
          throw nfeCause;
        }
        if (fmtCause != null) {
          throw fmtCause;
        }
        throw e;
      }
    }

    if (hints != null) {
      ResultPointCallback rpcb = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
      if (rpcb != null) {
        // Every detected point from the successful pass is reported, in detector order.
        for (ResultPoint point : points) {
          rpcb.foundPossibleResultPoint(point);
        }
      }
    }

    // The timestamp is taken after decoding finishes, not when decode was called.
    Result result = new Result(decoderResult.h(), decoderResult.e(),
        decoderResult.c(), points, BarcodeFormat.AZTEC,
        System.currentTimeMillis());

    List<byte[]> rawBytes = decoderResult.a();
    // Optional metadata is attached only when the decoder produced it; a null leaves that key
    // absent from the result.
    if (rawBytes != null) {
      result.putMetadata(ResultMetadataType.BYTE_SEGMENTS, rawBytes);
    }

    String ecLevel = decoderResult.b();
    if (ecLevel != null) {
      result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
    }

    return result;
  }

  @Override
  public void reset() {
    // do nothing
  }
}
