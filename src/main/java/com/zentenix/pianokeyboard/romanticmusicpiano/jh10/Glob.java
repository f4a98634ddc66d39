package com.zentenix.pianokeyboard.romanticmusicpiano.jh10;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Glob {
    public static int temp;

    /**
     * Copies raw PCM from inFilename to outFilename, behind a 44-byte mono WAV header. byteRate is
     * bits times rate over 8, so 16-bit audio at 44100 Hz gives 88200 bytes per second. BufferSize
     * is the copy chunk and must be positive. Errors are printed and not rethrown.
     */
    public static void copyWAVFile(String inFilename, String outFilename, long longSampleRate, byte bitsPerSample, int BufferSize) {
        FileInputStream in;
        FileOutputStream out;
        byte[] data = new byte[BufferSize];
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
                totalAudioLen = in.getChannel().size();
                // totalDataLen counts every byte after the first 8 of the header. That is 44 minus
                // 8, so 36 plus the audio length.
                totalDataLen = totalAudioLen + 36;
                addWAVHeader(out, totalAudioLen, totalDataLen, longSampleRate, 1, byteRate, bitsPerSample);
                int read;
                while ((read = in.read(data)) != -1) {
                    out.write(data, 0, read);
                }
            } catch (FileNotFoundException e2) {
                e2.printStackTrace();
            } catch (IOException e3) {
                e3.printStackTrace();
            } finally {
                // Both files are closed also when the header or the copy fails.
                in.close();
                out.close();
            }
        } catch (IOException e22) {
            e22.printStackTrace();
        }
    }

    /**
     * Writes a fixed 44-byte header. Multi-byte fields are little-endian, low byte first: 44100
     * (0xAC44) is written as 0x44, 0xAC, 0x00, 0x00. Only the low 32 bits of each length are kept.
     */
    public static void addWAVHeader(FileOutputStream out, long totalAudioLen, long totalDataLen, long longSampleRate, int channels, long byteRate, byte bitsPerSample) throws IOException {
        byte[] header = new byte[44];
        header[0] = (byte) 82;
        header[1] = (byte) 73;
        header[2] = (byte) 70;
        header[3] = (byte) 70;
        header[4] = (byte) (totalDataLen & 255);
        header[5] = (byte) ((totalDataLen >> 8) & 255);
        header[6] = (byte) ((totalDataLen >> 16) & 255);
        header[7] = (byte) ((totalDataLen >> 24) & 255);
        header[8] = (byte) 87;
        header[9] = (byte) 65;
        header[10] = (byte) 86;
        header[11] = (byte) 69;
        header[12] = (byte) 102;
        header[13] = (byte) 109;
        header[14] = (byte) 116;
        header[15] = (byte) 32;
        header[16] = (byte) 16;
        header[17] = (byte) 0;
        header[18] = (byte) 0;
        header[19] = (byte) 0;
        header[20] = (byte) 1;
        header[21] = (byte) 0;
        header[22] = (byte) channels;
        header[23] = (byte) 0;
        header[24] = (byte) (longSampleRate & 255);
        header[25] = (byte) ((longSampleRate >> 8) & 255);
        header[26] = (byte) ((longSampleRate >> 16) & 255);
        header[27] = (byte) ((longSampleRate >> 24) & 255);
        header[28] = (byte) (byteRate & 255);
        header[29] = (byte) ((byteRate >> 8) & 255);
        header[30] = (byte) ((byteRate >> 16) & 255);
        header[31] = (byte) ((byteRate >> 24) & 255);
        header[32] = (byte) ((channels * bitsPerSample) / 8);
        header[33] = (byte) 0;
        header[34] = bitsPerSample;
        header[35] = (byte) 0;
        header[36] = (byte) 100;
        header[37] = (byte) 97;
        header[38] = (byte) 116;
        header[39] = (byte) 97;
        header[40] = (byte) (totalAudioLen & 255);
        header[41] = (byte) ((totalAudioLen >> 8) & 255);
        header[42] = (byte) ((totalAudioLen >> 16) & 255);
        header[43] = (byte) ((totalAudioLen >> 24) & 255);
        out.write(header, 0, 44);
    }

    /**
     * Packs the first `elements` shorts into bytes, low byte first: 0x1234 becomes 0x34, 0x12. The
     * result has 2 × elements bytes; elements must not exceed input.length.
     */
    public static byte[] shortToByte(short[] input, int elements) {
        int index;
        byte[] buffer = new byte[(elements * 2)];
        int byteIndex = 0;
        int shortIndex = 0;
        while (true) {
            if (shortIndex == elements) {
                break;
            }
            try {
                index = byteIndex + 1;
                buffer[byteIndex] = (byte) (input[shortIndex] & 255);
                byteIndex = index + 1;
                // Masking with 0xFF00 and then shifting keeps only the high byte.
                buffer[index] = (byte) ((input[shortIndex] & 65280) >> 8);
                shortIndex++;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return buffer;
    }
}
