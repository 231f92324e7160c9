/*
 * Drives the MIDlet through key presses and checks both the game's fields and the pixels of
 * rendered screens. Each test starts the MIDlet, opens New game through newGame, which points the
 * squad south, then presses keys and reads back game state, pixel colours and glyph counts. The
 * tests cover walking, turning, firing, the binoculars and radar, the squad's timed walk, battle
 * progression, pausing and continuing across a restart, soft key 2, and the records a finished
 * game leaves.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

public class GameTest {

    /**
     * These are the colours GameCanvas.paint sets for soldiers, (128, 48, 32), and for the ground,
     * (96, 112, 64).
     */
    private static final int SOLDIER = 0x803020;
    private static final int GROUND = 0x607040;
    // The ammo's glyphs start 12 px above the bottom; the score's 14 px below the top.
    private static final int AMMO_Y = 211;
    /**
     * The score is drawn from y = 2 + 12 = 14, so row 17 crosses its 10 px high glyphs.
     */
    private static final int SCORE_Y = 17;

    /**
     * Opens New game from the menu. The squad is sent south, towards the player, so its middle
     * soldier, straight ahead, stays under the crosshair while the clock moves it.
     */
    private static GameCanvas newGame(AssaultTeam3D midlet) {
        Phone.press(midlet, Phone.OK);
        assertSame(midlet.newGameCanvas, Phone.current(midlet));
        // The angle is set after reset, because startBattle leaves squadAngle at 0; 90 gives sin =
        // 1, so the squad walks towards larger y.
        midlet.newGameCanvas.squadAngle = 90;
        return midlet.newGameCanvas;
    }

    private static void turnAway(AssaultTeam3D midlet) {
        // Nine turns of TURN_STEP 10 take the heading from 270 to 0, east. There every battle-1
        // soldier stands about 600 units off the heading, far beyond the 15 units a hit needs.
        for (int step = 0; step < 9; step++) {
            Phone.press(midlet, Phone.RIGHT);
        }
    }

    @Test
    public void newGameWalkTurnFireBinocularsWeaponsAndRadar() {
        AssaultTeam3D midlet = Phone.start();
        GameCanvas game = newGame(midlet);
        Image view = Phone.screen(midlet);
        // The radar's centre is (22, 22): the gray heading points north, the red squad heading
        // south, and the squad's dots stand 12 px north of the centre.
        assertEquals(0xa0a0a0, Phone.rgb(view, 22, 16));
        // The radar arrows are 15 px long, so north ends at (22, 7) and south at (22, 37). Soldier
        // 0 at (440, 200), seen from (500, 800), maps to 22 - 1200 / 1000 = 21 and 22 - 12000 /
        // 1000 = 10, so its 3 by 3 dot covers (20, 10).
        assertEquals(0xff0000, Phone.rgb(view, 22, 30));
        assertEquals(0x00ff00, Phone.rgb(view, 20, 10));
        assertEquals("20".length(), Phone.glyphs(view, AMMO_Y));

        // Key 3 switches to weapon 1 (5 rounds, damage 2), and the shot kills the middle soldier,
        // who stands straight ahead with health 2.
        Phone.press(midlet, '3', Phone.OK);
        assertEquals(100, game.score);
        assertEquals(4, game.ammo[1]);
        assertEquals(0, game.soldierHealth[1]);
        view = Phone.screen(midlet);
        assertEquals("4".length(), Phone.glyphs(view, AMMO_Y));
        assertEquals("100".length(), Phone.glyphs(view, SCORE_Y));

        // With the binoculars the soldier 60 units right of the heading, about 580 ahead, spans
        // x = 135 to 160 instead of 102 to 110.
        assertEquals(GROUND, Phone.rgb(view, 140, 112));
        Phone.press(midlet, '1');
        assertEquals(SOLDIER, Phone.rgb(Phone.screen(midlet), 140, 112));
        Phone.press(midlet, '1');
        assertEquals(GROUND, Phone.rgb(Phone.screen(midlet), 140, 112));

        // UP walks first, along heading 270, taking y from 800 to 780 while x stays 500; only then
        // does RIGHT turn the heading to 280.
        Phone.press(midlet, Phone.UP, Phone.RIGHT);
        assertEquals(500, game.playerX);
        assertEquals(780, game.playerY);
        assertEquals(280, game.playerAngle);
        // Switching back shows weapon 0's untouched 20 rounds.
        Phone.press(midlet, '3');
        assertEquals("20".length(), Phone.glyphs(Phone.screen(midlet), AMMO_Y));
    }

    @Test
    public void theSquadStandsUntilTheFirstKeyThenWalksAndTurnsAtTheEdge() throws InterruptedException {
        AssaultTeam3D midlet = Phone.start();
        GameCanvas game = newGame(midlet);
        // The clock ticks every 100 ms, but reset left started false, so no tick moves the squad.
        Thread.sleep(300);
        assertEquals(GameCanvas.ARENA / 5, game.soldierY[1]);
        // Any key other than the soft keys sets started.
        Phone.press(midlet, '1');
        Thread.sleep(300);
        assertTrue(game.soldierY[1] > GameCanvas.ARENA / 5);
        assertEquals(game.soldierY[0], game.soldierY[1]);
        // One more step south would take the squad out of the arena.
        for (int soldier = 0; soldier < 3; soldier++) {
            // Only slots 0 to 2 are alive in battle 1. The tick that finds the next step at 1005
            // turns the squad to 180 without moving it; later ticks walk it west by 5 a step.
            game.soldierY[soldier] = GameCanvas.ARENA;
        }
        Thread.sleep(500);
        assertEquals(180, game.squadAngle);
        assertTrue(game.soldierX[1] < GameCanvas.ARENA / 2);
    }

    @Test
    public void aClearedBattleTopsTheAmmoUpAndStartsTheNext() {
        AssaultTeam3D midlet = Phone.start();
        GameCanvas game = newGame(midlet);
        // With soldiers 0 and 2 already dead, the kill below clears battle 1, so startBattle adds
        // a second supply of ammo and sends four soldiers at health 2.
        game.soldierHealth[0] = 0;
        game.soldierHealth[2] = 0;
        Phone.press(midlet, '3', Phone.OK);
        assertEquals(2, game.battle);
        assertEquals(20 + 20, game.ammo[0]);
        assertEquals(4 + 5, game.ammo[1]);
        assertArrayEquals(new int[] {2, 2, 2, 2, 0}, game.soldierHealth);
    }

    private static void assertRestored(GameCanvas paused, GameCanvas restored) {
        assertTrue(restored.started);
        assertEquals(paused.playerX, restored.playerX);
        assertEquals(paused.playerY, restored.playerY);
        assertEquals(paused.playerAngle, restored.playerAngle);
        assertEquals(paused.weapon, restored.weapon);
        assertArrayEquals(paused.ammo, restored.ammo);
        assertEquals(paused.score, restored.score);
        assertEquals(paused.battle, restored.battle);
        assertEquals(paused.squadAngle, restored.squadAngle);
        assertArrayEquals(paused.soldierHealth, restored.soldierHealth);
        // The squad may have taken a step or two on either side of the pause.
        for (int soldier = 0; soldier < 3; soldier++) {
            assertTrue(Math.abs(paused.soldierX[soldier] - restored.soldierX[soldier]) <= 4 * GameCanvas.SQUAD_STEP);
            assertTrue(Math.abs(paused.soldierY[soldier] - restored.soldierY[soldier]) <= 4 * GameCanvas.SQUAD_STEP);
        }
    }

    @Test
    public void softKey1PausesAndContinueRestoresTheGameAlsoAfterARestart() {
        AssaultTeam3D midlet = Phone.start();
        GameCanvas game = newGame(midlet);
        // The shot, turn and step change the state before soft key 1 saves it with flag 1.
        Phone.press(midlet, '3', Phone.OK, Phone.RIGHT, Phone.UP, Phone.SOFT1);
        assertSame(midlet.menuCanvas, Phone.current(midlet));
        assertEquals("1", midlet.durdurmakaydi);
        // Level 0 shows the top row's three icons, Continue at x = 31 selected.
        Image menu = Phone.screen(midlet);
        assertEquals(Phone.SELECTED_ICON, Phone.rgb(menu, 33, 10));
        assertEquals(Phone.ICON, Phone.rgb(menu, 140, 10));

        Phone.press(midlet, Phone.OK);
        assertSame(midlet.gameCanvas, Phone.current(midlet));
        assertNotSame(game, midlet.gameCanvas);
        assertRestored(game, midlet.gameCanvas);

        // Restarting runs startApp again, which reads flag 1 from the paused record.
        midlet = Phone.restart(midlet);
        assertEquals("1", midlet.durdurmakaydi);
        Phone.press(midlet, Phone.OK);
        assertSame(midlet.gameCanvas, Phone.current(midlet));
        assertRestored(game, midlet.gameCanvas);
    }

    @Test
    public void softKey2EndsTheMidlet() {
        AssaultTeam3D midlet = Phone.start();
        newGame(midlet);
        Phone.press(midlet, Phone.SOFT2);
        // stopMusic leaves player null.
        assertNull(midlet.player);
        assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }

    @Test
    public void theGamesEndShowsItsScoreInRecordsAndHallOfFame() {
        AssaultTeam3D midlet = Phone.start();
        newGame(midlet);
        // Paused and continued, so the menu is at level 0 until the game's end.
        Phone.press(midlet, Phone.SOFT1, Phone.OK);
        GameCanvas game = midlet.gameCanvas;
        // In battle 3 a cleared squad calls endGame instead of startBattle.
        game.battle = 3;
        game.soldierHealth[0] = 0;
        game.soldierHealth[2] = 0;
        // addScore(100) on an all-zero table walks 100 up from place 4 to place 0 and puts it in
        // place 5, so best and last both read 100.
        Phone.press(midlet, '3', Phone.OK);
        assertSame(midlet.highScoreCanvas, Phone.current(midlet));
        assertEquals("0", midlet.durdurmakaydi);
        Image records = Phone.screen(midlet);
        // Best and last game's score, on lines 0 and 1 at y = 27 and 42.
        assertEquals("100".length(), Phone.glyphs(records, 30));
        assertEquals("100".length(), Phone.glyphs(records, 45));
        Phone.press(midlet, Phone.OK);
        assertSame(midlet.menuCanvas, Phone.current(midlet));
        // endGame set returnLevel to 1, which the Records screen's OK hands to the menu.
        assertEquals(1, midlet.menuCanvas.level);
        Phone.press(midlet, Phone.DOWN, Phone.DOWN, Phone.RIGHT, Phone.OK);
        assertEquals("1. 100".length(), Phone.glyphs(Phone.screen(midlet), 30));
    }

    @Test
    public void missesAndEmptyWeaponsHitNobodyAndTheGameEndsWithTheLastRound() {
        AssaultTeam3D midlet = Phone.start();
        GameCanvas game = newGame(midlet);
        game.ammo[0] = 0;
        // An empty weapon makes fire return before it spends, hits or checks for the game's end.
        Phone.press(midlet, Phone.OK);
        assertArrayEquals(new int[] {0, 5}, game.ammo);
        assertEquals(2, game.soldierHealth[1]);
        assertSame(game, Phone.current(midlet));

        turnAway(midlet);
        Phone.press(midlet, '3', Phone.OK);
        assertArrayEquals(new int[] {0, 4}, game.ammo);
        assertArrayEquals(new int[] {2, 2, 2, 0, 0}, game.soldierHealth);
        assertEquals(0, game.score);

        // Spending the last round leaves 0 rounds in all, so endGame runs while soldiers are still
        // alive.
        game.ammo[1] = 1;
        Phone.press(midlet, Phone.OK);
        assertSame(midlet.highScoreCanvas, Phone.current(midlet));
        assertEquals("0", midlet.durdurmakaydi);
        assertFalse(midlet.highScoreCanvas.openedFromMenu);
    }
}
