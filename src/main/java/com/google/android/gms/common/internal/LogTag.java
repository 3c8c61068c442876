/*
 * Holds a log tag and an optional prefix, checking at construction that the tag is non-null and at
 * most 23 characters long.
 */
package com.google.android.gms.common.internal;

public final class LogTag {
    private static final String DEFAULT_PREFIX = null;
    public static final int MAX_NAME_LENGTH = 15;
    private final String tag;
    private final String prefix;

    public LogTag(String tag) {
        this(tag, DEFAULT_PREFIX);
    }

    public LogTag(String tag, String prefix) {
        Preconditions.checkNotNullWithMessage((Object) tag, "log tag cannot be null");
        // A 24-character tag fails checkArgument, with the tag and the limit 23 in the message.
        boolean lengthOk = tag.length() <= 23;
        Preconditions.checkArgument(lengthOk, "tag \"%s\" is longer than the %d character maximum", tag, 23);
        this.tag = tag;
        // A null or empty prefix is stored as DEFAULT_PREFIX, which is null.
        if (prefix == null || prefix.length() <= 0) {
            this.prefix = DEFAULT_PREFIX;
        } else {
            this.prefix = prefix;
        }
    }
}
