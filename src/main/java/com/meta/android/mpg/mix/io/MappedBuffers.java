package com.meta.android.mpg.mix.io;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Memory-mapped writes into a file region.
 */
public final class MappedBuffers {

    private MappedBuffers() {
    }

    /**
     * READ_WRITE needs the file opened with "rw". A region that goes past the end grows the file
     * to offset + size. size is an int, so one mapping is at most Integer.MAX_VALUE bytes.
     */
    public static MappedByteBuffer map(RandomAccessFile file, long offset, int size) throws IOException {
        return file.getChannel().map(FileChannel.MapMode.READ_WRITE, offset, size);
    }

    /**
     * Flushes the mapped changes to the file; the mapping goes with the buffer when it is collected.
     * A null buffer is ignored.
     */
    public static void release(MappedByteBuffer buffer) {
        if (buffer != null) {
            buffer.force();
        }
    }
}
