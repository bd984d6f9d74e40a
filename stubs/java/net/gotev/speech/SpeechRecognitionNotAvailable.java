// Stand-in for the library net.gotev:speech (SpeechRecognitionNotAvailable): thrown when the device
// has no speech recognition service.
package net.gotev.speech;

public class SpeechRecognitionNotAvailable extends Exception {
    public SpeechRecognitionNotAvailable() {
        super("Speech recognition not available");
    }
}
