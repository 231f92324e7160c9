/*
 * Starts the MIDlet in the emulator and checks the main menu through key presses, by the current
 * canvas, the colours of single pixels where icons sit, and glyph counts on the label row. It also
 * follows the music player through help, pause and destroy, checks the three ways of ending the
 * MIDlet, and covers a background image path that points at a missing file.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class MenuTest {

    // The label's glyphs sit 4 px into the 15 px box above the 20 px bar: 220 - 20 - 12 + 4.
    private static final int LABEL_Y = 194;

    @Test
    public void startsWithTheMenuAndTwoTopIconsWhileNoGameIsPaused() {
        AssaultTeam3D midlet = Phone.start();
        assertSame(midlet.menuCanvas, Phone.current(midlet));
        Image menu = Phone.screen(midlet);
        // Level 1 centres cells 1 and 2 of the top sheet at x = 50 and 89; x = 130 stays bare.
        assertEquals(Phone.SELECTED_ICON, Phone.rgb(menu, 52, 10));
        assertEquals(Phone.ICON, Phone.rgb(menu, 91, 10));
        assertEquals(Phone.BACKGROUND, Phone.rgb(menu, 140, 10));
        assertEquals("NOVAQ IGRA".length(), Phone.glyphs(menu, LABEL_Y));
    }

    @Test
    public void arrowsMoveTheSelectionAndTheLabelFollows() {
        AssaultTeam3D midlet = Phone.start();
        Phone.press(midlet, Phone.RIGHT);
        Image menu = Phone.screen(midlet);
        assertEquals(Phone.SELECTED_ICON, Phone.rgb(menu, 91, 10));
        assertEquals(Phone.ICON, Phone.rgb(menu, 52, 10));
        assertEquals("NASTROYKI".length(), Phone.glyphs(menu, LABEL_Y));
        // DOWN from the second top cell lands in row 1, and RIGHT then moves on to its third
        // column.
        Phone.press(midlet, Phone.DOWN, Phone.RIGHT);
        menu = Phone.screen(midlet);
        // Row 1, column 2: the exit entry, at x = 31 + 2 * 39, y = 5 + 39.
        assertEquals(Phone.SELECTED_ICON, Phone.rgb(menu, 111, 50));
        assertEquals("V%YTI".length(), Phone.glyphs(menu, LABEL_Y));
    }

    @Test
    public void helpScrollsAndOkReturnsToTheMenuWithTheMusicPlaying() {
        AssaultTeam3D midlet = Phone.start();
        assertEquals(Player.STARTED, midlet.player.getState());
        Phone.press(midlet, Phone.DOWN, Phone.OK);
        assertSame(midlet.helpCanvas, Phone.current(midlet));
        // The first line sits 22 px below the box's top at y = 5: "}EL<", then "M% V ZONE".
        assertEquals(4, Phone.glyphs(Phone.screen(midlet), 30));
        // DOWN scrolls the text by one line, so the row at y = 30 now holds the second line; UP
        // brings the first line back.
        Phone.press(midlet, Phone.DOWN);
        assertEquals(9, Phone.glyphs(Phone.screen(midlet), 30));
        Phone.press(midlet, Phone.UP);
        assertEquals(4, Phone.glyphs(Phone.screen(midlet), 30));
        assertEquals(Player.STARTED, midlet.player.getState());
        Phone.press(midlet, Phone.OK);
        assertSame(midlet.menuCanvas, Phone.current(midlet));
        Image menu = Phone.screen(midlet);
        // Back from help, the top row still has no third icon, and the help entry at row 1, column
        // 0 (x = 31 + 2, y = 44 + 6) stays selected.
        assertEquals(Phone.BACKGROUND, Phone.rgb(menu, 140, 10));
        assertEquals(Phone.SELECTED_ICON, Phone.rgb(menu, 33, 50));
        assertEquals(Player.STARTED, midlet.player.getState());
    }

    @Test
    public void pausingTheMidletStopsTheMusicAndDestroyingItReleasesThePlayer() throws Exception {
        AssaultTeam3D midlet = Phone.start();
        // Kept here because destroyApp clears the field.
        Player player = midlet.player;
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        // After pauseApp the player is in PREFETCHED, the state a stopped player falls back to,
        // not CLOSED.
        assertEquals(Player.PREFETCHED, player.getState());
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        assertEquals(Player.CLOSED, player.getState());
        assertNull(midlet.player);
    }

    @Test
    public void exitEntrySoftKey2AndHashEndTheMidlet() {
        // The exit entry at row 1, column 2 followed by OK, soft key 2 alone, and the '#' key
        // code.
        int[][] ways = {{Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.OK}, {Phone.SOFT2}, {'#'}};
        for (int[] keys : ways) {
            // A fresh MIDlet for each way, since the previous one has ended.
            AssaultTeam3D midlet = Phone.start();
            Player player = midlet.player;
            Phone.press(midlet, keys);
            assertEquals(Player.CLOSED, player.getState());
            assertNull(midlet.player);
            // Once the MIDlet ends, the emulator's current MIDlet is its launcher.
            assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        }
    }

    @Test
    public void anImageThatFailsToLoadLeavesHelpAndSettingsBlankAndTheMenuShowsTheError() throws Exception {
        int[][] ways = {{Phone.DOWN, Phone.OK}, {Phone.RIGHT, Phone.OK}};
        Class<?>[] screens = {HelpCanvas.class, InfoCanvas.class};
        for (int way = 0; way < ways.length; way++) {
            AssaultTeam3D midlet = Phone.start();
            // Set before the keys are pressed, so the screen opened below is the one facing the
            // missing file.
            midlet.arkaplanresmi = "/resimler/missing.png";
            Phone.press(midlet, ways[way]);
            Displayable screen = Phone.current(midlet);
            assertTrue(screens[way].isInstance(screen));
            // The emulator only prints what paint throws, so the screen is painted here directly.
            screen.getClass().getMethod("paint", Graphics.class).invoke(screen, Image.createImage(176, 220).getGraphics());
            Phone.press(midlet, Phone.OK);
            // OK now leads to an Alert instead of the menu.
            assertTrue(Phone.current(midlet) instanceof Alert);
        }
    }
}
