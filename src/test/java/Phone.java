import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the MIDlet in MicroEmulator's headless mode, with the built manifest, and hands it keys
 * through the emulator's display as the phone's keypad does.
 */
final class Phone {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int OK = -5;
    static final int SOFT1 = -6;
    static final int SOFT2 = -7;
    // The placeholder art's colours.
    static final int FONT = 0xe6e6e6;
    static final int ICON = 0x505050;
    static final int SELECTED_ICON = 0xc8c8c8;
    static final int BACKGROUND = 0x283028;

    static AssaultTeam3D start() {
        Headless.main(new String[] {"--appclassloader", "system", "AssaultTeam3D", "--propertiesjad", "target/classes/META-INF/MANIFEST.MF"});
        AssaultTeam3D midlet = (AssaultTeam3D) MIDletBridge.getCurrentMIDlet();
        settle(midlet);
        return midlet;
    }

    /** A second instance sees the first one's record stores, as the MIDlet does after a restart. */
    static AssaultTeam3D restart(AssaultTeam3D midlet) {
        midlet.destroyApp(true);
        AssaultTeam3D again = new AssaultTeam3D();
        again.startApp();
        settle(again);
        screen(again);
        return again;
    }

    /**
     * Paints after each key, as the emulator does for the MIDlet it shows: the menu acts on the
     * layout of its latest paint, and a restarted instance's screens are not the ones it paints.
     */
    static void press(AssaultTeam3D midlet, int... keyCodes) {
        for (int keyCode : keyCodes) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(keyCode);
            settle(midlet);
            if (MIDletBridge.getMIDletContext(midlet) != null) {
                screen(midlet);
            }
        }
    }

    /**
     * Waits until the display has run what a key queued: the key, the screen switch, the hiding,
     * or until the MIDlet has ended.
     */
    static void settle(AssaultTeam3D midlet) {
        for (int round = 0; round < 3 && MIDletBridge.getMIDletContext(midlet) != null; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static Displayable current(AssaultTeam3D midlet) {
        return Display.getDisplay(midlet).getCurrent();
    }

    static Image screen(AssaultTeam3D midlet) {
        Image image = Image.createImage(176, 220);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(image.getGraphics());
        return image;
    }

    static int rgb(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    /** How many bitmap-font glyphs the text in the row at y holds, from its width in font colour. */
    static int glyphs(Image image, int y) {
        int pixels = 0;
        for (int x = 0; x < 176; x++) {
            pixels += rgb(image, x, y) == FONT ? 1 : 0;
        }
        return pixels / 8;
    }
}
