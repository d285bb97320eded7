/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The files the server keeps in memory (uploaded pictures, users' QR images) by their relative
 * path; they are served under "/files/".
 */
final class Files {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Files(Store store) {
    }

    void put(String path, byte[] data) {
        files.put(path, data);
    }

    /** The file's bytes, or null. */
    byte[] get(String path) {
        return files.get(path);
    }
}
