// Media files of the API server stand-in, made in memory: PNG pictures, a WAV tone, a silent MP3, an empty APK.
package com.caldalix.salesandmarket.stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

    private Media() {
    }

    static String extension(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    static String contentType(String name) {
        switch (extension(name)) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
                return "image/png";
            case "wav":
                return "audio/wav";
            case "mp3":
                return "audio/mpeg";
            case "apk":
                return "application/vnd.android.package-archive";
            default:
                return "application/octet-stream";
        }
    }

    /** The bytes for /files/NAME by its extension, or null when the kind is unknown. */
    static byte[] render(String name) {
        switch (extension(name)) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
                return png(name);
            case "wav":
                return wav();
            case "mp3":
                return mp3();
            case "apk":
                return new byte[]{0x50, 0x4b, 0x05, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            default:
                return null;
        }
    }

    /** 48x48 stripes in a colour taken from the name, so different pictures look different. */
    static byte[] png(String name) {
        int size = 48;
        int hash = name.hashCode();
        int[] rgb = {64 + (hash & 0x7f), 64 + ((hash >> 8) & 0x7f), 64 + ((hash >> 16) & 0x7f)};
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < size; y++) {
                    z.write(0);
                    for (int x = 0; x < size; x++) {
                        int light = ((x + y) / 8) % 2 == 0 ? 48 : 0;
                        for (int c : rgb) z.write(Math.min(255, c + light));
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** One second of a 440 Hz tone, 8 kHz 16-bit mono PCM. */
    static byte[] wav() {
        int rate = 8000;
        int samples = rate;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ascii(out, "RIFF");
        le(out, 36 + samples * 2, 4);
        ascii(out, "WAVE");
        ascii(out, "fmt ");
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate * 2, 4);
        le(out, 2, 2);
        le(out, 16, 2);
        ascii(out, "data");
        le(out, samples * 2, 4);
        for (int i = 0; i < samples; i++) {
            le(out, (int) (Math.sin(2 * Math.PI * 440 * i / rate) * 8000), 2);
        }
        return out.toByteArray();
    }

    private static void ascii(ByteArrayOutputStream out, String text) {
        byte[] b = text.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) out.write((value >> (8 * i)) & 0xff);
    }

    /** About one second of silence: MPEG-1 Layer III frames, 128 kbit/s, 44.1 kHz, mono, empty side info. */
    static byte[] mp3() {
        int frameLength = 417;
        int frames = 38;
        byte[] out = new byte[frameLength * frames];
        for (int f = 0; f < frames; f++) {
            int at = f * frameLength;
            out[at] = (byte) 0xff;
            out[at + 1] = (byte) 0xfb;
            out[at + 2] = (byte) 0x90;
            out[at + 3] = (byte) 0xc4;
        }
        return out;
    }
}
