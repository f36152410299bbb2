/*
 * An IOException that carries the ErrorCode of a reset stream in a public final field.
 */
package unnamed;

import java.io.IOException;

public final class StreamResetException extends IOException {
   public final ErrorCode errorCode;

   public StreamResetException(ErrorCode errorCode) {
      super(Intrinsics.q("stream was reset: ", errorCode));
      this.errorCode = errorCode;
   }
}
