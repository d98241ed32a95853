// Stand-in for the ffmpeg Android library: see FFmpeg. A handler of one ffmpeg run, told on the
// main thread.
package nl.bravobit.ffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    /** One line that ffmpeg printed. */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with 0; all that it printed. */
    public void onSuccess(String message) {
    }

    /** ffmpeg exited otherwise, or could not start; all that it printed. */
    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
