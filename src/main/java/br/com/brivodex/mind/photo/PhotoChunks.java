package br.com.brivodex.mind.photo;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Reassembles one photo upload of up to 512 KiB from ordered chunks of at most 28,000 bytes.
 * Every chunk but the last must be full; any mismatched or out-of-order chunk fails the upload permanently.
 */
public final class PhotoChunks {
    public static final int CHUNK = 28_000;
    public static final int MAX = 512 * 1024;

    private final UUID id;
    private final int total;
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private int next;
    private boolean failed;

    public PhotoChunks(UUID id, int total) {
        this.id = id;
        this.total = total;
        // A size outside 1 to MAX fails here, so every add rejects it.
        failed = total < 1 || total > MAX;
    }

    public boolean add(UUID upload, int index, int size, byte[] part) {
        // For example, total 60,000 must come as 28,000, 28,000, then 4,000. A short chunk before
        // the end, a skipped index, or overshoot fails.
        if (failed || !id.equals(upload) || size != total || index != next
                || part.length == 0 || part.length > CHUNK || bytes.size() + part.length > total
                || bytes.size() + part.length < total && part.length != CHUNK) {
            // Failure is permanent; later chunks are all refused.
            failed = true;
            return false;
        }
        bytes.writeBytes(part);
        next++;
        return true;
    }

    public byte[] finish() {
        // Null until exactly total bytes have arrived.
        return !failed && bytes.size() == total ? bytes.toByteArray() : null;
    }

    public boolean failed() {
        return failed;
    }
}
