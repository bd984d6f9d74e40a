// Stand-in for the library net.gotev:speech (GoogleVoiceTypingDisabledException): thrown when the
// recognition service refuses to start listening.
package net.gotev.speech;

public class GoogleVoiceTypingDisabledException extends Exception {
    public GoogleVoiceTypingDisabledException() {
        super("Voice typing is disabled");
    }
}
