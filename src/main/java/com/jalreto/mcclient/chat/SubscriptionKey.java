/*
 * Holds a subscription's key string and the time it was subscribed; only these two decide equality
 * and hash code, so the object can serve as a map or set key. version starts at 0 and can change
 * only from within this package through setVersion; flags play no part in comparison.
 */
package com.jalreto.mcclient.chat;

/**
 * Key made of a string and a timestamp, compared by both.
 */
public final class SubscriptionKey {
    private final long timestamp;
    private final String key;
    private int flags;
    private int version;

    public SubscriptionKey(String key, long subscribedAt) {
        this.key = key;
        this.timestamp = subscribedAt;
        this.version = 0;// initial version
    }

    @SuppressWarnings("unused")
    private void setFlags(int flags) {
        this.flags = flags;
    }

    @SuppressWarnings("unused")
    private int getFlags() {
        return flags;
    }

    @SuppressWarnings("unused")
    private boolean hasFlags() {
        return (flags != 0);
    }

    public final int getVersion() {
        return version;
    }

    protected final void setVersion(int version) {
        this.version = version;
    }

    public final String getKey() {
        return key;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final SubscriptionKey other = (SubscriptionKey) obj;
        // The class must match exactly, then the timestamp, then the key, with null allowed: equal
        // strings with different subscription times are distinct keys.
        if (timestamp != other.timestamp)
            return false;
        if (key == null) {
            if (other.key != null)
                return false;
        } else if (!key.equals(other.key))
            return false;
        return true;
    }

    @Override
    public final int hashCode() {
        final int PRIME = 31;
        int result = 1;
        // Folds the 64-bit timestamp to 32 bits by XORing its halves, e.g. 0x100000001 gives 0,
        // then mixes in the key's hash with the multiplier 31.
        result = PRIME * result + ((int) (timestamp ^ (timestamp >>> 32)));
        result = PRIME * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }
}
