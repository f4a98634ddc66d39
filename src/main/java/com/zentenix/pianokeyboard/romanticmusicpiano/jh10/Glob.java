/*
 * Static helpers for PCM audio. copyWAVFile wraps an existing raw sample file in a mono WAV header
 * that addWAVHeader builds, copying the samples after it in chunks. shortToByte turns a short
 * sample array into the little-endian byte stream such a file holds.
 */
package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Glob {
    public static int temp;

    /**
     * Copies raw PCM from inFilename to outFilename, behind a 44-byte mono WAV header. byteRate is
     * bits times rate over 8, so 16-bit audio at 44100 Hz gives 88200 bytes per second. bufferSize
     * is the copy chunk and must be positive. Errors are printed and not rethrown.
     */
    public static void copyWAVFile(String inFilename, String outFilename, long longSampleRate, byte bitsPerSample, int bufferSize) {
        FileInputStream in;
        FileOutputStream out;
        byte[] data = new byte[bufferSize];
        long totalAudioLen = 0;
        long totalDataLen = 0;
        long byteRate = (bitsPerSample * longSampleRate) / 8;
        try {
            in = new FileInputStream(inFilename);
            out = null;
            try {
                out = new FileOutputStream(outFilename);
            } catch (FileNotFoundException e) {
                // Nothing can be written without the output file: close the input and give up.
                in.close();
                throw e;
            }
            try {
                // The channel size is the input length in bytes, read before any data is copied.
                totalAudioLen = in.getChannel().size();
                // RIFF size counts everything after its own 8 bytes: 36 header bytes plus the
                // data. For example, 88200 audio bytes give 88236.
                totalDataLen = totalAudioLen + 36;
                // The channel count is fixed at 1, which the byteRate formula above also assumes.
                addWAVHeader(out, totalAudioLen, totalDataLen, longSampleRate, 1, byteRate, bitsPerSample);
                int read;
                // A short final read writes only the bytes read, so the output holds exactly the
                // input after the header.
                while ((read = in.read(data)) != -1) {
                    out.write(data, 0, read);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Both files are closed also when the header or the copy fails.
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the standard 44-byte RIFF/WAVE PCM header with every multi-byte field little-endian.
     * Only four bytes are stored per size, so values above 32 bits lose their high bits.
     */
    public static void addWAVHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate, byte bitsPerSample) throws IOException {
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Lowest byte first: shift by 8, 16 and 24 and mask each to one byte.
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // The fmt chunk length is 16, followed by audio format 1, which is PCM.
        header[16] = 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;
        header[21] = 0;
        header[22] = (byte) channels;
        header[23] = 0;
        header[24] = (byte) (longSampleRate & 0xff);
        header[25] = (byte) ((longSampleRate >> 8) & 0xff);
        header[26] = (byte) ((longSampleRate >> 16) & 0xff);
        header[27] = (byte) ((longSampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align is channels times bits over 8. For example, 1 × 16 / 8 gives 2 bytes per
        // frame.
        header[32] = (byte) ((channels * bitsPerSample) / 8);
        header[33] = 0;
        header[34] = bitsPerSample;
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (totalAudioLen & 0xff);
        header[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        header[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        header[43] = (byte) ((totalAudioLen >> 24) & 0xff);
        out.write(header, 0, 44);
    }

    /**
     * Packs the first elements shorts into twice as many bytes, low byte first; elements must not
     * exceed input.length. For example, -2 becomes 0xFE, 0xFF, because the short widens to an int
     * and the mask keeps bits 8 to 15.
     */
    public static byte[] shortToByte(short[] input, int elements) {
        byte[] buffer = new byte[(elements * 2)];
        int byteIndex = 0;
        int shortIndex = 0;
        while (true) {
            // With elements 0 the loop ends at once and an empty array is returned.
            if (shortIndex == elements) {
                break;
            }
            try {
                buffer[byteIndex++] = (byte) (input[shortIndex] & 0xff);
                buffer[byteIndex++] = (byte) ((input[shortIndex] & 0xff00) >> 8);
                shortIndex++;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }
}
