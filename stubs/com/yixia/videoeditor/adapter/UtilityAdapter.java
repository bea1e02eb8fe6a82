// Stand-in for the yixia native video helpers (not served): no native code; FFmpegRun handles only the concat-copy command.
package com.yixia.videoeditor.adapter;

import com.belvilor.wqedit.WaquEditAVFileInfo;
import com.belvilor.wqengine.WqEngine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class UtilityAdapter {

    public static void b() {
    }

    public static void c() {
    }

    /**
     * No native filter work is ever pending, so the filter step reports done (100).
     */
    public static int FilterParserAction(String settings, int action) {
        return 100;
    }

    /**
     * Runs `-i "concat:a|b|..." ... out` as ffmpeg's concat protocol does: the last argument becomes a placeholder
     * MP4 whose headers give the inputs' lengths added up and the first one's picture size, its media box holding
     * the inputs' bytes joined. Returns 0 on success, -1 for any other command or a missing or unreadable file.
     */
    public static int FFmpegRun(String tag, String cmd) {
        List<String> args = split(cmd);
        int i = args.indexOf("-i");
        if (i < 0 || i + 1 >= args.size() || !args.get(i + 1).startsWith("concat:") || args.size() < i + 3) {
            return -1;
        }
        String[] inputs = args.get(i + 1).substring("concat:".length()).split("\\|");
        File out = new File(args.get(args.size() - 1));
        try (OutputStream os = new FileOutputStream(out)) {
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            long duration = 0;
            WaquEditAVFileInfo first = null;
            for (String input : inputs) {
                File file = new File(input);
                WaquEditAVFileInfo info = WqEngine.fileInfo(input);
                if (!file.isFile() || info == null) {
                    throw new IOException("missing or unreadable input " + input);
                }
                first = first == null ? info : first;
                duration += info.duration;
                Files.copy(file.toPath(), joined);
            }
            os.write(placeholderMp4(duration, first.width, first.height, joined.toByteArray()));
        } catch (IOException e) {
            out.delete();
            return -1;
        }
        return 0;
    }

    /**
     * A placeholder MP4 (no frames) as the recorder's files are here: a file-type box, the movie and video track
     * headers giving the length (ms) and picture size, and a media box holding the data. The backend stand-in's
     * importable videos and the tests' phone videos are made here too.
     */
    public static byte[] placeholderMp4(long durationMs, int width, int height, byte[] data) {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] mvhd = box("mvhd", ints(0, 0, 0, 1000, (int) durationMs, 0x10000, 0x01000000, 0, 0), ints(matrix), new byte[24], ints(2));
        byte[] tkhd = box("tkhd", ints(3, 0, 0, 1, 0, (int) durationMs, 0, 0, 0, 0), ints(matrix), ints(width << 16, height << 16));
        byte[] hdlr = box("hdlr", ints(0, 0), "vide".getBytes(), new byte[13]);
        return join(box("ftyp", "isom".getBytes(), ints(0x200), "isom".getBytes()),
                box("moov", mvhd, box("trak", tkhd, box("mdia", hdlr))), box("mdat", data));
    }

    private static byte[] box(String type, byte[]... parts) {
        byte[] body = join(parts);
        return join(ints(8 + body.length), type.getBytes(), body);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    private static byte[] ints(int... values) {
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int v : values) {
            buffer.putInt(v);
        }
        return buffer.array();
    }

    private static List<String> split(String cmd) {
        List<String> args = new ArrayList<String>();
        if (cmd == null) {
            return args;
        }
        StringBuilder current = null;
        boolean quoted = false;
        for (char ch : cmd.toCharArray()) {
            if (ch == '"') {
                quoted = !quoted;
                if (current == null) {
                    current = new StringBuilder();
                }
            } else if (Character.isWhitespace(ch) && !quoted) {
                if (current != null) {
                    args.add(current.toString());
                    current = null;
                }
            } else {
                if (current == null) {
                    current = new StringBuilder();
                }
                current.append(ch);
            }
        }
        if (current != null) {
            args.add(current.toString());
        }
        return args;
    }
}
