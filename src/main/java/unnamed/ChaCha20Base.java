package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

/**
 * Shared ChaCha20 stream logic. Subclasses supply the block function and the nonce length.
 */
abstract class ChaCha20Base {
    int[] state;
    private final int counter;

    /**
     * @param key a byte array with length 32 bytes.
     * @param initialCounter counter value of the first block.
     * @throws InvalidKeyException if the key is not 32 bytes long
     */
    public ChaCha20Base(byte[] key, int initialCounter) throws InvalidKeyException {
        if (key.length != 32) {
            throw new InvalidKeyException("The key length in bytes must be 32.");
        }
        state = ChaChaUtil.toIntArray(key);
        this.counter = initialCounter;
    }

    // XORs the input with the key stream, one 64-byte block per counter value.
    private void processBlocks(byte[] nonce, ByteBuffer output, ByteBuffer input) throws GeneralSecurityException {
        if (nonce.length != getNonceLength()) {
            throw new GeneralSecurityException("The nonce length (in bytes) must be " + getNonceLength());
        }
        int length = input.remaining();
        // One block is always added. For example, 130 bytes gives 3 blocks and the last XORs 2
        // bytes, while 128 bytes gives 3 blocks and the last XORs 0 bytes. Empty input gives one
        // block that XORs nothing.
        int blockCount = length / 64 + 1;
        for (int block = 0; block < blockCount; block++) {
            // The counter rises by one per block. Java int addition wraps on overflow.
            ByteBuffer keyBlock = createKeyBlock(nonce, counter + block);
            if (block == blockCount - 1) {
                XorUtil.xor(output, input, keyBlock, length % 64);
            } else {
                XorUtil.xor(output, input, keyBlock, 64);
            }
        }
    }

    /**
     * Creates one 64-byte key stream block for the given nonce and block counter.
     */
    ByteBuffer createKeyBlock(byte[] nonce, int blockCounter) {
        int[] initial = chachaBlock(ChaChaUtil.toIntArray(nonce), blockCounter);
        int[] shuffled = initial.clone();
        ChaChaUtil.shuffleState(shuffled);
        // Adds the shuffled copy word by word. Int overflow gives addition modulo 2^32.
        for (int i = 0; i < initial.length; i++) {
            initial[i] += shuffled[i];
        }
        // Sixteen words written little-endian fill exactly 64 bytes.
        ByteBuffer keyBlock = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        keyBlock.asIntBuffer().put(initial, 0, 16);
        return keyBlock;
    }

    /**
     * Encrypts {@code plaintext} and returns an array containing the ciphertext only.
     *
     * @throws GeneralSecurityException if the nonce length is wrong
     */
    public byte[] encryptToArray(byte[] nonce, ByteBuffer plaintext) throws GeneralSecurityException {
        ByteBuffer ciphertext = ByteBuffer.allocate(plaintext.remaining());
        processBlocks(nonce, ciphertext, plaintext);
        return ciphertext.array();
    }

    /**
     * Encrypts {@code plaintext} into {@code ciphertext}, advancing its position by the size of the ciphertext.
     *
     * @throws GeneralSecurityException if the nonce length is wrong
     */
    public void encryptInto(ByteBuffer ciphertext, byte[] nonce, byte[] plaintext) throws GeneralSecurityException {
        // Checked before any write, so an undersized buffer is left unmodified.
        if (ciphertext.remaining() < plaintext.length) {
            throw new IllegalArgumentException("Given ByteBuffer output is too small");
        }
        processBlocks(nonce, ciphertext, ByteBuffer.wrap(plaintext));
    }

    abstract int[] chachaBlock(int[] nonce, int blockCounter);

    abstract int getNonceLength();
}
