import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the audio device these machines lack: with no sound card Java Sound has no Clip
 * line, and MicroEmulator's WAV players cannot open. It is not part of the game; the tests and the
 * README's start command put it on the classpath, where META-INF/services registers it. Its one
 * mixer hands out Clips that take the audio data, start and stop like a line, and print one line
 * when they start, with their frame count. Nothing is heard.
 */
public class SilentMixerProvider extends MixerProvider {

    static final Mixer.Info INFO = new Mixer.Info("Silent mixer", "stand-in", "No audio device", "1.0") {
    };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] {Mixer.class}, new Handler(true));
    }

    /**
     * Answers the mixer's and the clips' calls; the ones no caller needs return zero or null.
     */
    static class Handler implements InvocationHandler {

        boolean mixer;
        boolean running;
        int frames;
        Vector listeners = new Vector();

        Handler(boolean mixer) {
            this.mixer = mixer;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            if (mixer && name.equals("isLineSupported")) {
                return Boolean.valueOf(((Line.Info) args[0]).getLineClass() == Clip.class);
            } else if (mixer && name.equals("getMaxLines")) {
                return new Integer(AudioSystem.NOT_SPECIFIED);
            } else if (mixer && name.equals("getLine")) {
                return Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] {Clip.class}, new Handler(false));
            } else if (mixer && name.equals("getMixerInfo")) {
                return INFO;
            } else if (name.equals("open") && args[0] instanceof AudioInputStream) {
                AudioInputStream stream = (AudioInputStream) args[0];
                int size = stream.getFormat().getFrameSize();
                byte data[] = new byte[4096];
                for (int n = stream.read(data); n > 0; n = stream.read(data)) {
                    frames += n / size;
                }
            } else if (name.equals("addLineListener")) {
                listeners.addElement(args[0]);
            } else if (name.equals("removeLineListener")) {
                listeners.removeElement(args[0]);
            } else if (name.equals("start") || name.equals("stop")) {
                running = name.equals("start");
                if (running) {
                    System.out.println("SilentMixerProvider: clip started, " + frames + " frames");
                }
                LineEvent event = new LineEvent((Line) proxy, running ? LineEvent.Type.START : LineEvent.Type.STOP, 0);
                for (int i = 0; i < listeners.size(); i++) {
                    ((LineListener) listeners.elementAt(i)).update(event);
                }
            } else if (name.equals("isRunning") || name.equals("isActive")) {
                return Boolean.valueOf(running);
            } else if (name.equals("getFrameLength")) {
                return new Integer(frames);
            } else if (name.equals("equals")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            Class type = method.getReturnType();
            if (type == Boolean.TYPE) {
                return Boolean.FALSE;
            } else if (type == Integer.TYPE) {
                return new Integer(0);
            } else if (type == Long.TYPE) {
                return new Long(0);
            } else if (type == Float.TYPE) {
                return new Float(0);
            }
            return null;
        }
    }
}
