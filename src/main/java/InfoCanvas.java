import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Settings (menu entry 2), About (4), Records (6) or Hall of fame (7), in the help screen's box:
 * the entry's menu label as title, then lines of a caption in the phone's font on the left, a
 * value in the bitmap font on the right, or a value alone, centred. On Settings, left or right
 * switches the music.
 */
public final class InfoCanvas extends Canvas {
    private int entry;
    private Image backgroundTile;
    private Image bottomBar;
    private Image weaponImage;
    private Image fontImage;
    public AssaultTeam3D midlet = null;
    public int returnLevel;
    public boolean openedFromMenu;
    private boolean switching;
    private String[] captions;
    private String[] values;

    public InfoCanvas(AssaultTeam3D midlet, int entry) {
        this.midlet = midlet;
        this.entry = entry;
        returnLevel = midlet.menuCanvas.level;
    }

    public final void reset() {
        switching = false;
        try {
            backgroundTile = Image.createImage(midlet.arkaplanresmi);
            bottomBar = Image.createImage(midlet.altcubuk2resmi);
            weaponImage = Image.createImage(midlet.silahnamlusuresmi);
            fontImage = Image.createImage(midlet.font1resmi);
        } catch (IOException ignored) {
            return;
        }
        bottomBar = MenuCanvas.scaleImage(bottomBar, getWidth(), bottomBar.getHeight());
        fillLines();
        repaint();
    }

    private void fillLines() {
        if (entry == 2) {
            captions = new String[] {"\u041c\u0443\u0437\u044b\u043a\u0430: " + (midlet.muzikdurumu ? "\u0432\u043a\u043b" : "\u0432\u044b\u043a\u043b")};
            values = new String[1];
            return;
        }
        if (entry == 4) {
            captions = new String[3];
            values = new String[] {midlet.getAppProperty("MIDlet-Name"), midlet.getAppProperty("MIDlet-Version"), midlet.getAppProperty("MIDlet-Vendor")};
            return;
        }
        int[] scores = midlet.loadScores();
        if (entry == 6) {
            // Place 0 of the table is the best score, place 5 the last game's.
            captions = new String[] {"\u041b\u0443\u0447\u0448\u0438\u0439", "\u041f\u043e\u0441\u043b\u0435\u0434\u043d\u0438\u0439"};
            values = new String[] {"" + scores[0], "" + scores[5]};
            return;
        }
        captions = new String[5];
        values = new String[5];
        for (int place = 0; place < 5; place++) {
            values[place] = (place + 1) + ". " + scores[place];
        }
    }

    public final void paint(Graphics graphics) {
        int screenWidth = getWidth();
        int screenHeight = getHeight();
        // The box and its title sit where HelpCanvas puts them: 5 px in, 25 px clear at the bottom.
        int boxWidth = screenWidth - 10;
        // fontImage, loaded last, stays null when reset could not open the images.
        if (fontImage == null) {
            return;
        }
        for (int tileX = 0; tileX < screenWidth / backgroundTile.getWidth() + 1; tileX++) {
            for (int tileY = 0; tileY < screenHeight / backgroundTile.getHeight() + 1; tileY++) {
                graphics.drawImage(backgroundTile, tileX * backgroundTile.getWidth(), tileY * backgroundTile.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.drawImage(bottomBar, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(weaponImage, screenWidth + 10, screenHeight - bottomBar.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        graphics.setColor(0, 0, 0);
        graphics.fillRect(5, 5, boxWidth, screenHeight - 25);
        graphics.setColor(96, 96, 96);
        graphics.drawRect(5, 5, boxWidth, screenHeight - 25);

        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(192, 192, 192);
        String title = midlet.menuCanvas.menuLabels[entry];
        MenuCanvas.drawText(graphics, midlet, fontImage, title, (screenWidth - title.length() * midlet.font1genisligi) / 2, 10);
        // The menu sets openedFromMenu after reset, so Records picks its lines here: the last
        // game's score shows only when the game's end opened it.
        int lineCount = entry == 6 && openedFromMenu ? 1 : values.length;
        for (int line = 0; line < lineCount; line++) {
            // The lines start 22 px below the box's top and are 15 px apart, as the help lines.
            int lineY = 5 + 22 + 15 * line;
            if (captions[line] != null) {
                graphics.drawString(captions[line], 10, lineY, Graphics.TOP | Graphics.LEFT);
            }
            if (values[line] != null) {
                int valueWidth = values[line].length() * midlet.font1genisligi;
                int valueX = captions[line] == null ? (screenWidth - valueWidth) / 2 : screenWidth - 10 - valueWidth;
                MenuCanvas.drawText(graphics, midlet, fontImage, values[line], valueX, lineY);
            }
        }
        graphics.setColor(255, 255, 255);
        graphics.drawString("OK", screenWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * OK hands back to the menu as HelpCanvas's OK does.
     */
    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (entry == 2 && (gameAction == LEFT || gameAction == RIGHT)) {
            if (midlet.muzikdurumu) {
                midlet.stopMusic();
            } else {
                midlet.startMusic();
            }
            midlet.saveNumbers("music", new int[] {midlet.muzikdurumu ? 1 : 0});
            fillLines();
            repaint();
        } else if (gameAction == FIRE) {
            switching = true;
            midlet.showMenu();
            midlet.menuCanvas.level = returnLevel;
            midlet.menuCanvas.itemOffset = returnLevel;
            midlet.menuCanvas.resumedFromSubScreen = true;
        }
    }

    public final void showNotify() {
        if (midlet.muzikdurumu) {
            midlet.startMusic();
        }
    }

    /**
     * Stops the music as pauseApp does, unless OK is handing the display to the menu.
     */
    public final void hideNotify() {
        if (!switching) {
            midlet.pauseApp();
        }
        switching = false;
    }
}
