// Stand-in for the ffmpeg Android library, which bundles its own binary: this one hands the same
// arguments to the machine's ffmpeg program (Debian's package ffmpeg).
package nl.bravobit.ffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class FFmpeg {
    public static FFmpeg getInstance(Context context) {
        return new FFmpeg();
    }

    /** Whether an ffmpeg program is on the PATH. */
    public boolean isSupported() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs ffmpeg with exactly these arguments on a background thread, with no standard input, and
     * tells the handler on the main thread: start, each output line, success or failure by the exit
     * code, then finish.
     */
    public void execute(final String[] arguments, final ExecuteBinaryResponseHandler handler) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.post(new Runnable() {
                    public void run() {
                        handler.onStart();
                    }
                });
                final StringBuilder output = new StringBuilder();
                boolean success;
                try {
                    String[] command = new String[arguments.length + 1];
                    command[0] = "ffmpeg";
                    System.arraycopy(arguments, 0, command, 1, arguments.length);
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        main.post(new Runnable() {
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    success = process.waitFor() == 0;
                } catch (IOException | InterruptedException e) {
                    output.append(e);
                    success = false;
                }
                final boolean succeeded = success;
                main.post(new Runnable() {
                    public void run() {
                        if (succeeded) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }).start();
    }
}
