/*
 * Operations a schema performs on messages of type T: writing, sizing, reading from a reader or a
 * byte range, merging, freezing, creating, comparing and hashing instances.
 */
package unnamed;

import java.io.IOException;

interface MessageSchema<T> {
  void writeTo(T message, p42 writer);

  void readFrom(T message, m81 reader, t50 registry) throws IOException;

  void mergeFrom(
      T message,
      byte[] data,
      int position,
      int limit,
      fc.a options)
      throws mk0;

  void mergeFrom(T message, T other);

  boolean isInitialized(T message);
  void makeImmutable(T message);
  T newInstance();
  boolean equals(T message, T other);
  int hashCode(T message);
  int getSerializedSize(T message);
}
