package com.wellato.binarydatamanager.misc;

/**
 * A piece of a downloaded file: its bytes, the offset of its first byte in the file, the offset
 * just past its last byte, and the file's total size (0 when unknown). A chunk with an empty
 * buffer marks the end of the input.
 */
public class Chunk {
    private final byte[] chunkBuffer;
    private final int offset;
    private final int endByte;
    private final int totalFileSize;

    public Chunk(byte[] chunkBuffer, int offset, int endByte, int totalFileSize) {
        this.chunkBuffer = chunkBuffer;
        this.offset = offset;
        this.endByte = endByte;
        this.totalFileSize = totalFileSize;
    }

    public byte[] getChunkBuffer() {
        return chunkBuffer;
    }

    public int getOffset() {
        return offset;
    }

    public int getEndByte() {
        return endByte;
    }

    @Override
    public String toString() {
        return String.format("Chunk[offset=%d, endByte=%d, size=%d, totalFileSize=%d]", offset, endByte,
                chunkBuffer == null ? 0 : chunkBuffer.length, totalFileSize);
    }
}
