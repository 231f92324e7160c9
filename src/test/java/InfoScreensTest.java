/*
 * Opens the settings, about, high score and hall of fame screens by key presses through Phone and
 * checks each one by which canvas is current and by glyph counts on rows of its painted image. A
 * glyph count stands only for a text's length, since Phone.glyphs divides a row's font-coloured
 * pixels by 8. Settings and scores are checked again on a fresh instance from Phone.restart, which
 * sees what the first instance stored.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

public class InfoScreensTest {

    // Title glyphs start at y = 10; line n's at 5 + 22 + 15 * n.
    private static final int TITLE_Y = 12;

    private static int lineY(int line) {
        return 30 + 15 * line;
    }

    @Test
    public void eachEntryOpensItsScreenAndOkBringsTheMenuBack() {
        AssaultTeam3D midlet = Phone.start();
        InfoCanvas[] screens = {midlet.settingsCanvas, midlet.aboutCanvas, midlet.highScoreCanvas, midlet.hallOfFameCanvas};
        int[][] paths = {{Phone.RIGHT}, {Phone.DOWN, Phone.RIGHT}, {Phone.DOWN, Phone.DOWN}, {Phone.DOWN, Phone.DOWN, Phone.RIGHT}};
        String[] titles = {"NASTROYKI", "OB IGRE", "REKORD%", "ZAL SLAV%"};
        for (int screen = 0; screen < screens.length; screen++) {
            // Returns the selection to the first entry before each path, since every path below is
            // taken from there.
            Phone.press(midlet, Phone.UP, Phone.UP, Phone.LEFT, Phone.LEFT);
            Phone.press(midlet, paths[screen]);
            Phone.press(midlet, Phone.OK);
            assertSame(screens[screen], Phone.current(midlet));
            assertEquals(titles[screen].length(), Phone.glyphs(Phone.screen(midlet), TITLE_Y));
            Phone.press(midlet, Phone.OK);
            assertSame(midlet.menuCanvas, Phone.current(midlet));
            assertEquals(1, midlet.menuCanvas.level);
        }
    }

    @Test
    public void settingsSwitchTheMusicAndTheChoiceHoldsAfterARestart() {
        AssaultTeam3D midlet = Phone.start();
        // RIGHT selects settings, OK opens it, and RIGHT there turns the music off, which leaves
        // no player at all rather than a stopped one.
        Phone.press(midlet, Phone.RIGHT, Phone.OK, Phone.RIGHT);
        assertFalse(midlet.muzikdurumu);
        assertNull(midlet.player);
        // The new instance starts without a player, so the off choice was stored; LEFT then turns
        // the music back on.
        midlet = Phone.restart(midlet);
        assertNull(midlet.player);
        Phone.press(midlet, Phone.RIGHT, Phone.OK, Phone.LEFT);
        assertEquals(Player.STARTED, midlet.player.getState());
        midlet = Phone.restart(midlet);
        assertEquals(Player.STARTED, midlet.player.getState());
    }

    @Test
    public void aboutShowsNameVersionAndVendorOfTheBuild() {
        AssaultTeam3D midlet = Phone.start();
        Phone.press(midlet, Phone.DOWN, Phone.RIGHT, Phone.OK);
        // The build passes its version as a system property, and the manifest handed to the
        // emulator must carry the same value.
        String version = System.getProperty("project.version");
        assertEquals(version, midlet.getAppProperty("MIDlet-Version"));
        Image about = Phone.screen(midlet);
        assertEquals(midlet.getAppProperty("MIDlet-Name").length(), Phone.glyphs(about, lineY(0)));
        assertEquals(version.length(), Phone.glyphs(about, lineY(1)));
        assertEquals(midlet.getAppProperty("MIDlet-Vendor").length(), Phone.glyphs(about, lineY(2)));
    }

    @Test
    public void theTableKeepsTheFiveBestInRecordsAndHallOfFameAfterARestart() {
        AssaultTeam3D midlet = Phone.start();
        // The sixth score is lower than the five before it, so it takes no place.
        int[] scores = {300, 50000, 20, 4000, 10, 1};
        for (int game = 0; game < scores.length; game++) {
            midlet.addScore(scores[game]);
        }
        midlet = Phone.restart(midlet);
        Phone.press(midlet, Phone.DOWN, Phone.DOWN, Phone.OK);
        Image records = Phone.screen(midlet);
        assertEquals("50000".length(), Phone.glyphs(records, lineY(0)));
        assertEquals(0, Phone.glyphs(records, lineY(1)));
        // OK returns to the menu with the records entry still selected, so RIGHT reaches the hall
        // of fame.
        Phone.press(midlet, Phone.OK, Phone.RIGHT, Phone.OK);
        Image hallOfFame = Phone.screen(midlet);
        // Places run from the highest score down, whatever order addScore received them in.
        String[] places = {"1. 50000", "2. 4000", "3. 300", "4. 20", "5. 10"};
        for (int place = 0; place < places.length; place++) {
            assertEquals(places[place].length(), Phone.glyphs(hallOfFame, lineY(place)));
        }
    }
}
