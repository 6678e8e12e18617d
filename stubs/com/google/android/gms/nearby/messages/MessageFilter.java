/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.nearby.messages;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The beacon ids a subscription matches.
 */
public class MessageFilter {

    final List<byte[]> ids;

    MessageFilter(List<byte[]> ids) {
        this.ids = ids;
    }

    /**
     * Builds a filter.
     */
    public static final class Builder {

        private final List<byte[]> ids = new ArrayList<>();

        /** Matches an iBeacon. */
        public Builder includeIBeaconIds(UUID proximityUuid, Short major, Short minor) {
            // A null major or minor throws here on unboxing, unlike Play services, where null
            // matches any value.
            ids.add(ByteBuffer.allocate(20).putLong(proximityUuid.getMostSignificantBits())
                    .putLong(proximityUuid.getLeastSignificantBits()).putShort(major).putShort(minor).array());
            return this;
        }

        /** Matches an Eddystone UID; throws IllegalArgumentException unless the namespace is 10 bytes and the instance 6 bytes of hex. */
        public Builder includeEddystoneUids(String hexNamespace, String hexInstance) {
            ids.add(ByteBuffer.allocate(16).put(hex(hexNamespace, 10)).put(hex(hexInstance, 6)).array());
            return this;
        }

        /** The filter. */
        public MessageFilter build() {
            return new MessageFilter(new ArrayList<>(ids));
        }

        private static byte[] hex(String hex, int length) {
            // A null instance throws here, unlike Play services, where null matches every instance
            // of the namespace.
            if (hex == null || hex.length() != 2 * length) {
                throw new IllegalArgumentException("Expected " + length + " bytes in hex: " + hex);
            }
            byte[] bytes = new byte[length];
            for (int i = 0; i < 2 * length; i++) {
                int digit = Character.digit(hex.charAt(i), 16);
                if (digit < 0) {
                    throw new IllegalArgumentException("Not hex: " + hex);
                }
                bytes[i / 2] = (byte) (bytes[i / 2] << 4 | digit);
            }
            return bytes;
        }
    }
}
