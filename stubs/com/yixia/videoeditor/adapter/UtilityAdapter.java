// Stand-in for the yixia native video helpers (not served): no native code; FFmpegRun handles only the concat-copy command.
package com.yixia.videoeditor.adapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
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
     * Runs `-i "concat:a|b|..." ... out` as ffmpeg's concat protocol does: the inputs' bytes are
     * joined into the last argument. Returns 0 on success, -1 for any other command or a missing file.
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
            for (String input : inputs) {
                File file = new File(input);
                if (!file.isFile()) {
                    throw new IOException("missing input " + input);
                }
                Files.copy(file.toPath(), os);
            }
        } catch (IOException e) {
            out.delete();
            return -1;
        }
        return 0;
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
