/*
 * Keeps stacks of free BufferSegments for reuse, one stack per bucket chosen by hashing the thread
 * id. take swaps in EMPTY_SEGMENT to lock a bucket while it pops. recycle pushes with
 * compareAndSet and drops the segment rather than wait when the bucket is locked, full or changed.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class SegmentPool {

   public static final SegmentPool INSTANCE = new SegmentPool();
   // Marks a bucket as locked while a thread is taking from it
   private static final BufferSegment EMPTY_SEGMENT;
   /**
    * A power of two, so masking the thread id picks a bucket; for example, 4 processors give
    * highestOneBit(7) = 4 buckets.
    */
   private static final int HASH_BUCKET_COUNT;
   private static final int MAX_SIZE = 65536;
   private static final AtomicReference[] hashBuckets;

   public static final void recycle(BufferSegment segment) {
      if (!(segment.next == null && segment.prev == null)) {
         throw new IllegalArgumentException("Failed requirement.".toString());
      } else if (!segment.shared) {
         AtomicReference bucket = SegmentPool.INSTANCE.getBucketForThread();
         BufferSegment current = (BufferSegment) bucket.get();
         if (current != SegmentPool.EMPTY_SEGMENT) {
            // The head segment's limit holds the byte count pooled in this bucket
            int pooledBytes = current != null ? current.limit : 0;
            if (pooledBytes < MAX_SIZE) {
               segment.next = current;
               segment.pos = 0;
               // The new head stores the running total, which grows by 8192 per segment. The 65536
               // cap allows eight segments per bucket.
               segment.limit = pooledBytes + 8192;
               if (!bucket.compareAndSet(current, segment)) {
                  // After a lost race the segment is not pooled; clearing next leaves it no link
                  // into the stack.
                  segment.next = null;
               }
            }
         }
      }
   }

   private final AtomicReference getBucketForThread() {
      int index = (int) (Thread.currentThread().getId() & (HASH_BUCKET_COUNT - 1L));
      return SegmentPool.hashBuckets[index];
   }

   public static final BufferSegment take() {
      AtomicReference bucket = SegmentPool.INSTANCE.getBucketForThread();
      BufferSegment first = (BufferSegment) bucket.getAndSet(SegmentPool.EMPTY_SEGMENT);
      if (first == SegmentPool.EMPTY_SEGMENT) {
         return new BufferSegment();
      } else if (first == null) {
         bucket.set(null);
         return new BufferSegment();
      } else {
         // Unlocks the bucket with the rest of the stack, whose head already holds the remaining
         // byte total.
         bucket.set(first.next);
         first.next = null;
         first.limit = 0;
         return first;
      }
   }

   static {
      EMPTY_SEGMENT = new BufferSegment(new byte[0], 0, 0, false, false);
      HASH_BUCKET_COUNT = Integer.highestOneBit(Runtime.getRuntime().availableProcessors() * 2 - 1);
      AtomicReference[] buckets = new AtomicReference[HASH_BUCKET_COUNT];
      for (int i = 0; i < HASH_BUCKET_COUNT; i++) {
         buckets[i] = new AtomicReference<>();
      }
      hashBuckets = buckets;
   }

   private SegmentPool() {}
}
