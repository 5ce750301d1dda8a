/*
 * Immutable record of one matched tone: its start and end samples as shorts, and a single float
 * holding either a confidence or a phase.
 */
package voice.decoder;

/**
 * One matched tone: its start and end sample and its confidence (or phase)
 */
public class VoiceMatch {
    public final short start;
    public final short end;
    public final float confidOrPhase;

    public VoiceMatch(short start, short end, float confidOrPhase) {
        this.start = start;
        this.end = end;
        this.confidOrPhase = confidOrPhase;
    }
}
