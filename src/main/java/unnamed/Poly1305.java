/*
 * Computes and checks a 16-byte Poly1305 authenticator over a message with a 32-byte key. The
 * first key half becomes the clamped multiplier r, and the second half becomes the pad s that is
 * added at the end. The message is read in 16-byte blocks, each extended with a 0x01 byte, added
 * to the accumulator h and multiplied by r modulo p = 2^130 - 5. All of these values are held as
 * five 26-bit limbs in longs. After a final carry and a branch-free reduction below p, h plus s
 * modulo 2^128 is written little-endian as the tag, and verify recomputes the tag and compares it
 * with the given one.
 */
package unnamed;

import com.google.crypto.tink.subtle.Bytes;

import java.security.GeneralSecurityException;
import java.util.Arrays;

public class Poly1305 {
    public static byte[] computeTag(byte[] key, byte[] plain) {
        if (key.length != 32) {
            throw new IllegalArgumentException("The key length in bytes must be 32.");
        }
        // The limb reads step 3 bytes with shifts of 0, 2, 4, 6 and 8, so limb i covers bits 26i
        // to 26i+25. Each mask keeps those bits while clearing the bits of r that are clamped.
        long t0 = 0x3ffffff & readLimb(key, 0, 0);
        long t1 = 0x3ffff03 & readLimb(key, 3, 2);
        long t2 = 0x3ffc0ff & readLimb(key, 6, 4);
        long t3 = 0x3f03fff & readLimb(key, 9, 6);
        long t4 = 0x00fffff & readLimb(key, 12, 8);
        // The multiples of 5 fold product terms at or above 2^130 back into the low limbs, because
        // 2^130 is congruent to 5 modulo p.
        long r1 = 5 * t1;
        long r2 = 5 * t2;
        long r3 = 5 * t3;
        long r4 = 5 * t4;
        // The extra byte holds the 0x01 marker of a full block; block[16] shifted left by 24 in
        // limb 4, which starts at bit 104, puts it at bit 128.
        byte[] block = new byte[16 + 1];
        long h0 = 0;
        long h1 = 0;
        long h2 = 0;
        long h3 = 0;
        long h4 = 0;
        int remaining = plain.length;
        // Runs ceil(length / 16) times. An empty message skips the loop, so h stays 0 and the tag
        // is just s.
        for (int offset = 0; remaining > 0; offset += 16) {
            loadBlock(block, plain, offset);
            h0 += readLimb(block, 0, 0);
            h1 += readLimb(block, 3, 2);
            h2 += readLimb(block, 6, 4);
            h3 += readLimb(block, 9, 6);
            // block[16] is 1 only for a full block; a shorter block has its 0x01 inside the first
            // 16 bytes instead.
            h4 += readLimb(block, 12, 8) | (((long) block[16]) << 24);
            // Multiplies h by r limb by limb modulo p; each tmp also takes the bits above 26
            // carried from the one before it.
            long tmp0 = (h0 * t0) + (h1 * r4) + (h2 * r3) + (h3 * r2) + (h4 * r1);
            long tmp1 = (h0 * t1) + (h1 * t0) + (h2 * r4) + (h3 * r3) + (h4 * r2) + (tmp0 >> 26);
            long tmp2 = (h0 * t2) + (h1 * t1) + (h2 * t0) + (h3 * r4) + (h4 * r3) + (tmp1 >> 26);
            long tmp3 = (h0 * t3) + (h1 * t2) + (h2 * t1) + (h3 * t0) + (h4 * r4) + (tmp2 >> 26);
            long tmp4 = (h0 * t4) + (h1 * t3) + (h2 * t2) + (h3 * t1) + (h4 * t0) + (tmp3 >> 26);
            h0 = 0x3ffffff & tmp0;
            h1 = 0x3ffffff & tmp1;
            h2 = 0x3ffffff & tmp2;
            h3 = 0x3ffffff & tmp3;
            h4 = 0x3ffffff & tmp4;
            // The carry out of limb 4 counts multiples of 2^130, so it re-enters limb 0 multiplied
            // by 5.
            h0 += 5 * (tmp4 >> 26);
            h1 += h0 >> 26;
            h0 = h0 & 0x3ffffff;
            remaining -= 16;
        }
        // A full carry pass leaves every limb within 26 bits before the comparison with p.
        h2 += h1 >> 26;
        h1 = h1 & 0x3ffffff;
        h3 += h2 >> 26;
        h2 = h2 & 0x3ffffff;
        h4 += h3 >> 26;
        h3 = h3 & 0x3ffffff;
        h0 += 5 * (h4 >> 26);
        h4 = h4 & 0x3ffffff;
        h1 += h0 >> 26;
        h0 = h0 & 0x3ffffff;
        // g is h + 5 - 2^130, built limb by limb, and g4 is negative exactly when h < p.
        long g0 = h0 + 5;
        long g1 = h1 + (g0 >> 26);
        g0 = g0 & 0x3ffffff;
        long g2 = h2 + (g1 >> 26);
        long g3 = h3 + (g2 >> 26);
        long g4 = h4 + (g3 >> 26) - (1L << 26);
        // All ones when h is below the modulus (keep h), zero otherwise (take g = h - p)
        long inv = (g4 >> 63);
        g0 = g0 & ~inv;
        h0 = h0 & inv;
        h0 = (h0 | g0);
        g1 = g1 & 0x3ffffff;
        h1 = (h1 & inv) | (g1 & ~inv);
        g2 = g2 & 0x3ffffff;
        h2 = h2 & 0x3ffffff;
        h2 = (h2 & inv) | (g2 & ~inv);
        g3 = g3 & 0x3ffffff;
        h3 = h3 & 0x3ffffff;
        h3 = (h3 & inv) | (g3 & ~inv);
        h4 = h4 & 0x3ffffff;
        h4 = (h4 & inv) | (g4 & ~inv);
        // Repacks the 130-bit value into four 32-bit words and drops bits 128 and up. For example,
        // f1 takes bits 32 to 51 from h1 and bits 52 to 63 from h2.
        long f0 = 0xffffffffL & ((h0) | (h1 << 26));
        long f1 = 0xffffffffL & ((h1 >> 6) | (h2 << 20));
        long f2 = 0xffffffffL & ((h2 >> 12) | (h3 << 14));
        long f3 = 0xffffffffL & ((h3 >> 18) | (h4 << 8));
        // s is added as a 128-bit little-endian number, with carries passed between the 32-bit
        // words and the last carry discarded, which gives the result modulo 2^128.
        long k0 = readLe32(key, 16);
        long k1 = readLe32(key, 20);
        long k2 = readLe32(key, 24);
        long k3 = readLe32(key, 28);
        f0 += k0;
        f1 += k1 + (f0 >> 32);
        f2 += k2 + (f1 >> 32);
        f3 += k3 + (f2 >> 32);
        f0 = f0 & 0xffffffffL;
        f1 = f1 & 0xffffffffL;
        f2 = f2 & 0xffffffffL;
        f3 = f3 & 0xffffffffL;
        byte[] output = new byte[16];
        writeLe32(output, f0, 0);
        writeLe32(output, f1, 4);
        writeLe32(output, f2, 8);
        writeLe32(output, f3, 12);
        return output;
    }

    /**
     * Copies up to 16 bytes from offset, writes 0x01 right after them and zeroes the rest. A
     * 5-byte tail, for example, becomes 5 data bytes, then 0x01, then 11 zeros.
     */
    public static void loadBlock(byte[] block, byte[] plain, int offset) {
        int bytesToRead = Math.min(16, plain.length - offset);
        System.arraycopy(plain, offset, block, 0, bytesToRead);
        block[bytesToRead] = 0x01;
        if (bytesToRead != 16) {
            Arrays.fill(block, bytesToRead + 1, block.length, (byte) 0);
        }
    }

    /**
     * Throws GeneralSecurityException when the recomputed tag differs from mac; the comparison
     * uses Tink's Bytes.equal.
     */
    public static void verify(byte[] key, byte[] plain, byte[] mac)
            throws GeneralSecurityException {
        byte[] computedMac = computeTag(key, plain);
        if (!Bytes.equal(computedMac, mac)) {
            throw new GeneralSecurityException("invalid MAC");
        }
    }

    /**
     * Reads 4 bytes little-endian at offset, shifts right by the given amount and keeps the low 26
     * bits.
     */
    public static long readLimb(byte[] key, int offset, int shifting) {
        return (readLe32(key, offset) >> shifting) & 0x3ffffff;
    }

    /**
     * Each byte is masked to 0..255 before shifting so sign extension cannot spill into higher
     * bits, and the outer mask keeps the result non-negative.
     */
    public static long readLe32(byte[] value, int offset) {
        return 0xffffffffL & ((((long)((((int) value[offset]) & 0xff)
                | ((((int) value[offset + 1]) & 0xff) << 8)
                | ((((int) value[offset + 2]) & 0xff) << 16)
                | ((((int) value[offset + 3]) & 0xff) << 24)))));
    }

    /**
     * Writes the low 32 bits of value as four bytes, least significant byte first.
     */
    public static void writeLe32(byte[] output, long value, int offset) {
        for (int i = 0; i < 4; i++) {
            output[offset + i] = (byte) (value & 0xffL);
            value >>= 8;
        }
    }
}
