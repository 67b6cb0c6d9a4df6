/*
 * Stand-in for mobile-ffmpeg's FFmpeg (no registry here serves it). execute() handles the
 * stream-copy command SplashActivity.recordCurrentChannel builds ("-i URL ... -c copy OUT"): it
 * copies the bytes read from the -i URL into the last argument's file, unchanged, until the input
 * ends or cancel() is called. Other options are not interpreted.
 */
package com.arthenica.mobileffmpeg;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpeg {
    private static volatile boolean cancelled;
    private static volatile InputStream running;

    /** Blocks until the copy ends. */
    public static void execute(String command) {
        // Arguments are split at spaces, except inside double quotes, which are dropped.
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command);
        while (m.find()) list.add(m.group(1) != null ? m.group(1) : m.group(2));
        String[] args = list.toArray(new String[0]);
        String input = null;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("-i")) input = args[i + 1];
        }
        if (input == null || args.length < 3) return;
        cancelled = false;
        try (InputStream in = new URL(input).openStream();
             OutputStream out = new FileOutputStream(args[args.length - 1])) {
            running = in;
            byte[] buffer = new byte[8192];
            int n;
            while (!cancelled && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // the input failed, or cancel() closed it
        } finally {
            running = null;
        }
    }

    /** Stops the running execute(), which then returns. */
    public static void cancel() {
        cancelled = true;
        InputStream in = running;
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
