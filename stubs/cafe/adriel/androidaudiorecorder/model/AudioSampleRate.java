// Stand-in for the audio recorder library: the microphone is a device and is not rebuilt here.
package cafe.adriel.androidaudiorecorder.model;

public enum AudioSampleRate {
    HZ_48000
}
