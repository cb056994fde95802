/*
 * Stand-in for the engine's hidden class table. It decodes nothing: the engine's internal classes
 * stay hidden, so every lookup fails with a ClassNotFoundException as its cause, which ASEngine
 * rethrows.
 */
package com.draterex.airsigengmulti;

final class EngineDataTable {
    private EngineDataTable() {
    }

    static Object lookupClass(int offset, char mask, int length) {
        throw new IllegalStateException("hidden class table",
                new ClassNotFoundException("engine class " + offset + "/" + length + " is hidden"));
    }
}
