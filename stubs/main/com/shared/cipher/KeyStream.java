/*
 * Stand-in for the engine's hidden-string cipher. It decodes nothing: the engine's strings stay
 * hidden, so every call fails.
 */
package com.shared.cipher;

public final class KeyStream {
    private KeyStream() {
    }

    public static void advance(char[] keyStream, char[] stateStream, int index) {
        throw new UnsupportedOperationException("the engine's hidden strings are not decoded");
    }
}
