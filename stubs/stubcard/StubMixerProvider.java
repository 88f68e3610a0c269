/*
 * Stand-in for a sound card, for tests and runs on machines without one; not in ZaldeDor's jar.
 * A Java Sound MixerProvider with two mixers, stubcard1 and stubcard2. A playback line keeps what
 * is written and saves it as <mixer name>-out.wav on close; a capture line plays
 * <mixer name>-in.wav, then silence. Both lines run at their format's rate from start().
 */
package stubcard;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StubMixerProvider extends MixerProvider {

    // AudioSystem makes a new provider on each call; Mixer.Info compares by identity, so the
    // mixers are shared.
    private static final Mixer.Info[] INFOS = {info("stubcard1"), info("stubcard2")};
    private static final Mixer[] MIXERS = {mixer(INFOS[0]), mixer(INFOS[1])};

    @Override
    public Mixer.Info[] getMixerInfo() {
        return INFOS.clone();
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        for (int i = 0; i < INFOS.length; i++) {
            if (INFOS[i] == info) {
                return MIXERS[i];
            }
        }
        throw new IllegalArgumentException("not a stub card: " + info);
    }

    private static Mixer.Info info(String name) {
        return new Mixer.Info(name, "stub", "stand-in sound card", "1.0") {
        };
    }

    private static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(StubMixerProvider.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    private static Mixer mixer(Mixer.Info info) {
        return (Mixer) proxy(Mixer.class, (proxy, method, args) -> {
            switch (method.getName()) {
                case "getMixerInfo":
                    return info;
                case "getLine":
                    Line.Info lineInfo = (Line.Info) args[0];
                    Class<?> type = lineInfo.getLineClass();
                    if (type != SourceDataLine.class && type != TargetDataLine.class) {
                        throw new IllegalArgumentException("not supported: " + lineInfo);
                    }
                    return proxy(type, new StubLine(info.getName(), lineInfo));
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        });
    }

    private static class StubLine implements InvocationHandler {

        private final String name;
        private final Line.Info info;
        private final boolean playback;
        private AudioFormat format;
        private long started;           // System.nanoTime() at start(), 0 before
        private long bytes;             // written or read so far
        private final ByteArrayOutputStream written = new ByteArrayOutputStream();
        private byte[] input = new byte[0];

        StubLine(String name, Line.Info info) {
            this.name = name;
            this.info = info;
            this.playback = info.getLineClass() == SourceDataLine.class;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
            switch (method.getName()) {
                case "open":
                    // The stub open ignores any buffer-size argument and never throws
                    // LineUnavailableException, which a real line's open may throw.
                    format = (AudioFormat) args[0];
                    File in = new File(name + "-in.wav");
                    if (!playback && in.exists()) {
                        input = AudioSystem.getAudioInputStream(in).readAllBytes();
                    }
                    return null;
                case "start":
                    started = System.nanoTime();
                    return null;
                // stop and drain return at once, and the stub clock keeps running. On a real
                // SourceDataLine, stop halts playback and drain blocks until the queued data has
                // played.
                case "stop":
                case "drain":
                    return null;
                case "close":
                    if (playback) {
                        byte[] b = written.toByteArray();
                        AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(b), format, b.length / format.getFrameSize());
                        AudioSystem.write(ais, AudioFileFormat.Type.WAVE, new File(name + "-out.wav"));
                    }
                    return null;
                case "write": {
                    byte[] b = (byte[]) args[0];
                    int off = (Integer) args[1];
                    int len = (Integer) args[2];
                    written.write(b, off, len);
                    bytes += len;
                    waitWhileAhead(getBufferSize());
                    return len;
                }
                case "read": {
                    byte[] b = (byte[]) args[0];
                    int off = (Integer) args[1];
                    int len = (Integer) args[2];
                    for (int i = 0; i < len; i++) {
                        b[off + i] = bytes + i < input.length ? input[(int) bytes + i] : 0;
                    }
                    bytes += len;
                    waitWhileAhead(0);
                    return len;
                }
                case "available":
                    // For a playback line this is played minus written, negative while data is
                    // queued; a real SourceDataLine reports the free buffer space, which is never
                    // below zero.
                    return (int) (clock() - bytes);
                case "getBufferSize":
                    return getBufferSize();
                case "getLineInfo":
                    return info;
                case "toString":
                    return name + (playback ? " playback line" : " capture line");
                // Other Line methods such as isOpen or getFormat throw here, where a real line
                // answers them.
                default:
                    throw new UnsupportedOperationException(method.getName());
            }
        }

        /** Half a second of frames. */
        private int getBufferSize() {
            return (int) (format.getFrameRate() / 2) * format.getFrameSize();
        }

        /** Bytes that the card has taken or produced since start(). */
        private long clock() {
            if (started == 0) {
                return 0;
            }
            return (long) ((System.nanoTime() - started) / 1e9 * format.getFrameRate()) * format.getFrameSize();
        }

        /** Blocks while more than limit bytes are ahead of the clock; an interrupt ends the wait. */
        private void waitWhileAhead(int limit) {
            while (bytes - clock() > limit && !Thread.currentThread().isInterrupted()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
