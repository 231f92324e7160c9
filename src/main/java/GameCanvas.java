import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game, seen in first person over a square arena ARENA units a side. x grows to the east and
 * y to the south, so a heading of a degrees points along (cos a, sin a): 0 is east, 270 north.
 * Battle n sends a squad of n + 2 soldiers, which walks on one shared heading.
 */
public final class GameCanvas extends Canvas {
    static final int ARENA = 1000;
    static final int SOLDIER_WIDTH = 30;
    static final int SOLDIER_HEIGHT = 60;
    static final int EYE_HEIGHT = 40;
    // Closer than this a soldier is not drawn and not hit.
    static final int NEAR = 10;
    static final int WALK_STEP = 20;
    static final int TURN_STEP = 10;
    static final int SQUAD_STEP = 5;
    static final int RADAR_RADIUS = 20;
    static final int[] DAMAGE = {1, 2};
    static final int[] AMMO_SUPPLY = {20, 5};

    private AssaultTeam3D midlet;
    private Image weaponImage;
    private Image fontImage;
    private Timer clock;
    public boolean started;
    public boolean openedFromMenu;

    int playerX;
    int playerY;
    int playerAngle;
    int weapon;
    int[] ammo = new int[2];
    int score;
    int battle;
    int squadAngle;
    // Battle 3 has the most soldiers, 5; a dead soldier keeps its slot with health 0.
    int[] soldierX = new int[5];
    int[] soldierY = new int[5];
    int[] soldierHealth = new int[5];
    boolean binoculars;

    public GameCanvas(AssaultTeam3D midlet) {
        this.midlet = midlet;
        try {
            weaponImage = Image.createImage(midlet.silahnamlusuresmi);
            fontImage = Image.createImage(midlet.font1resmi);
        } catch (IOException ignored) {
        }
    }

    /**
     * Starts a new game, or restores the paused one while durdurmakaydi is "1".
     */
    public final void reset() {
        started = false;
        binoculars = false;
        if (midlet.durdurmakaydi.equals("1")) {
            // The record's layout is the one saveGame writes.
            int[] saved = midlet.loadNumbers("paused");
            playerX = saved[1];
            playerY = saved[2];
            playerAngle = saved[3];
            weapon = saved[4];
            ammo[0] = saved[5];
            ammo[1] = saved[6];
            score = saved[7];
            battle = saved[8];
            squadAngle = saved[9];
            for (int soldier = 0; soldier < 5; soldier++) {
                soldierX[soldier] = saved[10 + soldier * 3];
                soldierY[soldier] = saved[11 + soldier * 3];
                soldierHealth[soldier] = saved[12 + soldier * 3];
            }
        } else {
            // The player starts on the south side of the arena's middle, facing north.
            playerX = ARENA / 2;
            playerY = ARENA * 4 / 5;
            playerAngle = 270;
            weapon = 0;
            ammo[0] = 0;
            ammo[1] = 0;
            score = 0;
            battle = 0;
            startBattle();
            // A new game drops the paused one.
            saveGame();
        }
        repaint();
    }

    /**
     * Tops up each weapon's ammo and lines the next squad up 60 units apart, centred on the
     * arena's north-south axis, a fifth of the way in from the north edge.
     */
    private void startBattle() {
        battle++;
        ammo[0] += AMMO_SUPPLY[0];
        ammo[1] += AMMO_SUPPLY[1];
        for (int soldier = 0; soldier < 5; soldier++) {
            soldierX[soldier] = ARENA / 2 + (soldier * 2 - battle - 1) * 30;
            soldierY[soldier] = ARENA / 5;
            soldierHealth[soldier] = soldier < battle + 2 ? 2 : 0;
        }
        squadAngle = 0;
    }

    /**
     * Writes flag, position, heading, weapon, both ammo counts, score, battle and squad heading,
     * then x, y and health of each soldier, whose 15 places the loop fills. The flag is 1 while
     * durdurmakaydi is "1".
     */
    private void saveGame() {
        int[] state = {midlet.durdurmakaydi.equals("1") ? 1 : 0, playerX, playerY, playerAngle, weapon, ammo[0], ammo[1], score, battle, squadAngle, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int soldier = 0; soldier < 5; soldier++) {
            state[10 + soldier * 3] = soldierX[soldier];
            state[11 + soldier * 3] = soldierY[soldier];
            state[12 + soldier * 3] = soldierHealth[soldier];
        }
        midlet.saveNumbers("paused", state);
    }

    // How far ahead of the player the soldier stands, along the heading.
    private double depth(int soldier) {
        double angle = Math.toRadians(playerAngle);
        return (soldierX[soldier] - playerX) * Math.cos(angle) + (soldierY[soldier] - playerY) * Math.sin(angle);
    }

    // How far right of the heading the soldier stands: the right of heading a is heading a + 90.
    private double lateral(int soldier) {
        double angle = Math.toRadians(playerAngle);
        return (soldierY[soldier] - playerY) * Math.cos(angle) - (soldierX[soldier] - playerX) * Math.sin(angle);
    }

    public final void paint(Graphics graphics) {
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        int horizon = screenHeight / 2;
        // The focal length in pixels: s units seen d units ahead span s * focal / d px. The screen
        // width gives a view angle of 2 * atan(1 / 2) = 53 degrees; the binoculars narrow it to
        // 2 * atan(1 / 6) = 19 degrees.
        int focal = binoculars ? screenWidth * 3 : screenWidth;
        graphics.setColor(96, 160, 224);
        graphics.fillRect(0, 0, screenWidth, horizon);
        graphics.setColor(96, 112, 64);
        graphics.fillRect(0, horizon, screenWidth, screenHeight - horizon);

        // Each pass draws the farthest soldier not drawn yet, so near ones cover far ones.
        boolean[] drawn = new boolean[5];
        graphics.setColor(128, 48, 32);
        for (int pass = 0; pass < 5; pass++) {
            int farthest = -1;
            for (int soldier = 0; soldier < 5; soldier++) {
                if (!drawn[soldier] && (farthest < 0 || depth(soldier) > depth(farthest))) {
                    farthest = soldier;
                }
            }
            drawn[farthest] = true;
            double distance = depth(farthest);
            if (soldierHealth[farthest] > 0 && distance > NEAR) {
                // The eye is EYE_HEIGHT above the ground, so the horizon crosses each soldier there.
                int width = (int) (SOLDIER_WIDTH * focal / distance);
                int height = (int) (SOLDIER_HEIGHT * focal / distance);
                int top = horizon - (int) ((SOLDIER_HEIGHT - EYE_HEIGHT) * focal / distance);
                int centre = screenWidth / 2 + (int) (lateral(farthest) * focal / distance);
                graphics.fillRect(centre - width / 2, top, width, height);
            }
        }

        graphics.setColor(255, 255, 255);
        graphics.drawLine(screenWidth / 2 - 5, horizon, screenWidth / 2 + 5, horizon);
        graphics.drawLine(screenWidth / 2, horizon - 5, screenWidth / 2, horizon + 5);
        graphics.drawImage(weaponImage, screenWidth / 2, screenHeight, Graphics.BOTTOM | Graphics.HCENTER);

        // The radar, 2 px in from the top-left corner, maps the whole arena width onto its
        // radius, so every soldier's place relative to the player fits in it.
        int radarCentre = 2 + RADAR_RADIUS;
        graphics.setColor(0, 0, 0);
        graphics.fillRect(2, 2, RADAR_RADIUS * 2 + 1, RADAR_RADIUS * 2 + 1);
        graphics.setColor(160, 160, 160);
        drawArrow(graphics, radarCentre, playerAngle);
        graphics.setColor(255, 0, 0);
        drawArrow(graphics, radarCentre, squadAngle);
        graphics.setColor(0, 255, 0);
        for (int soldier = 0; soldier < 5; soldier++) {
            if (soldierHealth[soldier] > 0) {
                int dotX = radarCentre + (soldierX[soldier] - playerX) * RADAR_RADIUS / ARENA;
                int dotY = radarCentre + (soldierY[soldier] - playerY) * RADAR_RADIUS / ARENA;
                graphics.fillRect(dotX - 1, dotY - 1, 3, 3);
            }
        }

        // Battle in the top-right corner, score below it, the weapon's ammo in the bottom-left.
        String battleText = "" + battle;
        String scoreText = "" + score;
        int lineHeight = midlet.font1yuksekligi + 2;
        MenuCanvas.drawText(graphics, midlet, fontImage, battleText, screenWidth - 2 - battleText.length() * midlet.font1genisligi, 2);
        MenuCanvas.drawText(graphics, midlet, fontImage, scoreText, screenWidth - 2 - scoreText.length() * midlet.font1genisligi, 2 + lineHeight);
        MenuCanvas.drawText(graphics, midlet, fontImage, "" + ammo[weapon], 2, screenHeight - lineHeight);
    }

    // A line from the radar's centre, three quarters of its radius long, along the heading.
    private void drawArrow(Graphics graphics, int centre, int angle) {
        double radians = Math.toRadians(angle);
        int length = RADAR_RADIUS * 3 / 4;
        graphics.drawLine(centre, centre, centre + (int) (Math.cos(radians) * length), centre + (int) (Math.sin(radians) * length));
    }

    public final synchronized void keyPressed(int keyCode) {
        if (keyCode == MenuCanvas.softKey2Code) {
            // The menu's own soft key 2 branch stops the music and ends the MIDlet.
            midlet.menuCanvas.keyPressed(keyCode);
            return;
        }
        if (keyCode == MenuCanvas.softKey1Code) {
            midlet.durdurmakaydi = "1";
            saveGame();
            midlet.showMenu();
            return;
        }
        started = true;
        if (keyCode == KEY_NUM1) {
            binoculars = !binoculars;
        } else if (keyCode == KEY_NUM3) {
            weapon = 1 - weapon;
        } else {
            int gameAction = getGameAction(keyCode);
            double angle = Math.toRadians(playerAngle);
            int step = gameAction == UP ? WALK_STEP : gameAction == DOWN ? -WALK_STEP : 0;
            playerX = Math.min(ARENA, Math.max(0, playerX + (int) (Math.cos(angle) * step)));
            playerY = Math.min(ARENA, Math.max(0, playerY + (int) (Math.sin(angle) * step)));
            if (gameAction == LEFT) {
                playerAngle = (playerAngle + 360 - TURN_STEP) % 360;
            } else if (gameAction == RIGHT) {
                playerAngle = (playerAngle + TURN_STEP) % 360;
            } else if (gameAction == FIRE) {
                fire();
            }
        }
        repaint();
    }

    public final void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /**
     * Spends a round of the current weapon on the nearest living soldier whose width covers the
     * crosshair, that is, one within half a soldier's width of the heading.
     */
    private void fire() {
        if (ammo[weapon] == 0) {
            return;
        }
        ammo[weapon]--;
        int target = -1;
        for (int soldier = 0; soldier < 5; soldier++) {
            if (soldierHealth[soldier] > 0 && depth(soldier) > NEAR && Math.abs(lateral(soldier)) <= SOLDIER_WIDTH / 2
                    && (target < 0 || depth(soldier) < depth(target))) {
                target = soldier;
            }
        }
        if (target >= 0) {
            soldierHealth[target] = Math.max(0, soldierHealth[target] - DAMAGE[weapon]);
            if (soldierHealth[target] == 0) {
                score += 100;
            }
        }
        boolean soldiersLeft = false;
        for (int soldier = 0; soldier < 5; soldier++) {
            soldiersLeft = soldiersLeft || soldierHealth[soldier] > 0;
        }
        if (!soldiersLeft && battle < 3) {
            startBattle();
        } else if (!soldiersLeft || ammo[0] + ammo[1] == 0) {
            endGame();
        }
    }

    private void endGame() {
        midlet.durdurmakaydi = "0";
        saveGame();
        midlet.addScore(score);
        midlet.highScoreCanvas.openedFromMenu = false;
        // No paused game is left, so the menu comes back with its two-icon top row.
        midlet.highScoreCanvas.returnLevel = 1;
        midlet.highScoreCanvas.reset();
        midlet.highScoreCanvas.setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(midlet.highScoreCanvas);
    }

    /**
     * Moves the squad one step along its heading. When a living soldier would leave the arena,
     * the squad turns a quarter to the right instead and tries again on the next tick.
     */
    private synchronized void moveSquad() {
        double angle = Math.toRadians(squadAngle);
        int stepX = (int) (Math.cos(angle) * SQUAD_STEP);
        int stepY = (int) (Math.sin(angle) * SQUAD_STEP);
        for (int soldier = 0; soldier < 5; soldier++) {
            int nextX = soldierX[soldier] + stepX;
            int nextY = soldierY[soldier] + stepY;
            if (soldierHealth[soldier] > 0 && (nextX < 0 || nextX > ARENA || nextY < 0 || nextY > ARENA)) {
                squadAngle = (squadAngle + 90) % 360;
                return;
            }
        }
        for (int soldier = 0; soldier < 5; soldier++) {
            soldierX[soldier] += stepX;
            soldierY[soldier] += stepY;
        }
    }

    /**
     * The clock runs only while the game is shown; while started is false the squad stands.
     */
    public final void showNotify() {
        clock = new Timer();
        clock.schedule(new TimerTask() {
            public void run() {
                if (started) {
                    moveSquad();
                    repaint();
                }
            }
        }, 100, 100);
    }

    public final void hideNotify() {
        clock.cancel();
    }
}
