/*
 * Draws and drives the main menu. Icon cells in three rows are cut from three icon sheets, the
 * highlighted cell is redrawn from a matching selected sheet, and the chosen item's label is drawn
 * in the bitmap font in a box above the bottom bar. keyPressed moves the highlight within the
 * grid; on FIRE it turns row and column into an item number from 0 to 7 that picks the next
 * screen, passing the current level as that screen's return point. paint loads every image while
 * needsLoad is set by reset or showNotify, and hideNotify drops them again.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;

public final class MenuCanvas extends Canvas {

    private int screenWidth;
    private int screenHeight;           
    /**
     * The highlighted cell. keyPressed clamps row and column to 0..2, and caps the column at 1
     * where a row shows only two icons.
     */
    private int selectedColumn;     
    private int selectedRow;           
    private int previousRow;           
    
    /**
     * Set by reset and by showNotify; while it is true, paint loads all ten images before drawing.
     */
    private boolean needsLoad;          
    private boolean ready;              
    /**
     * Set by each FIRE branch before changing screens, so hideNotify keeps the music playing;
     * hideNotify then clears it.
     */
    private boolean switching;          
    /**
     * Set by a sub-screen when it hands control back. showNotify then only restarts a prefetched
     * player instead of reloading, and the first paint after reset clears it.
     */
    public boolean resumedFromSubScreen;

    private Image[] menuIconSheets;     // unselected icons: [row0][row1][row2]
    private Image[] selectedIconSheets; // selected icons: [row0][row1][row2]
    
    private Image backgroundTile;       
    private Image bottomBar;            
    private Image weaponImage;          
    private Image fontImage;            
    private Display display;
    private AssaultTeam3D midlet = null;

   
    /**
     * Static, so shared by every instance. detectSoftKeys sets them to -6 and -7 and then to any
     * key whose name mentions SOFT.
     */
    static int softKey1Code;
    static int softKey2Code;

    /**
     * Added to row * 3 + column to form the item number. paint sets it to level on row 0 at level
     * 1, and to 0 everywhere else.
     */
    public int itemOffset;         
    /**
     * Row 0 icons are drawn from cell level onward, so level 1 leaves out item 0. paint forces it
     * to 0 while durdurmakaydi is "1".
     */
    public int level;              
    /**
     * Pixels per itemOffset added to the highlight's x. The value 19 matches the level * 39 / 2
     * shift of row 0 at level 1.
     */
    public int selectionShift;     
    /**
     * Row 2 holds two icons moved right by this many pixels. While it is positive, the column on
     * row 2 is capped at 1.
     */
    public int row2Shift;          

    /**
     * Paints since the last reset or full showNotify. The first paint clears resumedFromSubScreen,
     * and later paints clear needsLoad and ready.
     */
    private int paintCount;         
    private int fontCharWidth;         
    private int fontCharHeight;        
    private int fontCharsPerRow;       
    private String fontChars;      

    /**
     * Indexed by item number: entry n is the label of the cell whose itemOffset + row * 3 + column
     * equals n.
     */
    String[] menuLabels;

    public MenuCanvas(AssaultTeam3D midlet) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        selectedColumn = 0;
        selectedRow = 0;
        previousRow = 0;
        ready = true;
        resumedFromSubScreen = false;
        this.midlet = midlet;
        display = Display.getDisplay(midlet);

        itemOffset = 1;
        level = itemOffset;
        menuIconSheets = new Image[3]; 
        selectedIconSheets = new Image[3]; 
        selectionShift = 21;
        row2Shift = 21;

        fontChars = midlet.font1harfleri;
        fontCharWidth = midlet.font1genisligi;
        fontCharHeight = midlet.font1yuksekligi;
        fontCharsPerRow = midlet.font1satirindakiharfadedi;

        menuLabels = new String[8];
        menuLabels[0] = "PRODOLXIT<";
        menuLabels[1] = "NOVAQ IGRA";
        menuLabels[2] = "NASTROYKI";
        menuLabels[3] = "POMOJ<";
        menuLabels[4] = "OB IGRE";
        menuLabels[5] = "V%YTI";
        menuLabels[6] = "REKORD%";
        menuLabels[7] = "ZAL SLAV%";
    }

    public final void reset() {
        detectSoftKeys();
        switching = false;
        needsLoad = true;
        paintCount = 0;
        repaint();
    }

    public final void paint(Graphics graphics) {
        // While durdurmakaydi is "1", level is forced to 0 on every paint, so all three row 0
        // icons are shown.
        if (midlet.durdurmakaydi.equals("1")) {
            level = 0;
            itemOffset = 0;
            selectionShift = 0;
        }

        screenWidth = getWidth();
        screenHeight = getHeight();
        // The grid is 114 pixels wide: three 36-pixel icons on a 39-pixel pitch (39 + 39 + 36). On
        // a 240-pixel screen it starts at x = 63.
        int iconX = (screenWidth - 114) / 2;
        int barY, boxX;

        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.setColor(0, 0, 0);

        // On any load failure, an alert with no timeout replaces the menu and nothing is drawn.
        // needsLoad stays set, so the next paint tries again.
        if (needsLoad) {
            try {
                menuIconSheets[0] = Image.createImage("/resimler/menutuslari00.png");
                menuIconSheets[1] = Image.createImage("/resimler/menutuslari01.png");
                menuIconSheets[2] = Image.createImage("/resimler/menutuslari02.png");
                selectedIconSheets[0] = Image.createImage("/resimler/menutuslari10.png");
                selectedIconSheets[1] = Image.createImage("/resimler/menutuslari11.png");
                selectedIconSheets[2] = Image.createImage("/resimler/menutuslari12.png");
                backgroundTile = Image.createImage(midlet.arkaplanresmi);
                bottomBar = Image.createImage(midlet.altcubuk2resmi);
                weaponImage = Image.createImage(midlet.silahnamlusuresmi);
                fontImage = Image.createImage(midlet.font1resmi);
            } catch (IOException ioe) {
                Alert alert = new Alert("Error:", "Can't open image file.(1)", null, null);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
                return;
            }
            bottomBar = scaleImage(bottomBar, screenWidth, bottomBar.getHeight());
            needsLoad = false;
        }
          
        // The 15-pixel label box sits 12 pixels above the bar. Example: a 320-pixel screen with a
        // 30-pixel bar gives barY = 278, and the 90-wide box is centred.
        barY = screenHeight - bottomBar.getHeight() - 15 + 3;
        boxX = (screenWidth - 90) / 2;
        
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        for (int tileX = 0; tileX < screenWidth / backgroundTile.getWidth() + 1; tileX++) {
            for (int tileY = 0; tileY < screenHeight / backgroundTile.getHeight() + 1; tileY++) {
                graphics.drawImage(backgroundTile, tileX * backgroundTile.getWidth(), tileY * backgroundTile.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        // The bar hugs the bottom edge and the weapon image rests on the bar at the right edge.
        graphics.drawImage(bottomBar, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        graphics.drawImage(weaponImage, screenWidth, screenHeight - bottomBar.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        paintCount++;
        // The colour is still black from the earlier setColor, so this fills the label box with a
        // 1-pixel margin before it is outlined in grey.
        graphics.fillRect(boxX - 1, barY - 1, 90 + 2, 15 + 2);
        graphics.setColor(192, 192, 192);
        graphics.drawRect(boxX - 1, barY - 1, 90 + 2, 15 + 2);

        if (!ready) {
            itemOffset = 0;
        }

        // At level 1, cell 0 is skipped and the other two cells shift by -39 + 19, landing at
        // iconX + 19 and iconX + 58, roughly centred over the three-wide rows below.
        for (int cell = level; cell < 3; cell++) {
            graphics.drawRegion(menuIconSheets[0], 0, cell * 36, 36, 36, Sprite.TRANS_NONE, iconX + (cell - level) * 39 + level * 39 / 2, 5, Graphics.TOP | Graphics.LEFT);
        }
        // Each sheet is a vertical strip of 36-pixel cells, so cell n is cut from y = n * 36; rows
        // sit 39 pixels apart, starting at y = 5.
        for (int index = 0; index < 3; index++) {
            graphics.drawRegion(menuIconSheets[1], 0, index * 36, 36, 36, Sprite.TRANS_NONE, iconX + index * 39, 5 + 39, Graphics.TOP | Graphics.LEFT);
        }
        for (int index = 0; index < 2; index++) {
            graphics.drawRegion(menuIconSheets[2], 0, index * 36, 36, 36, Sprite.TRANS_NONE, iconX + index * 39 + row2Shift, 5 + 39 * 2, Graphics.TOP | Graphics.LEFT);
        }

        if (paintCount < 2) {
            resumedFromSubScreen = false;
        }
        if (paintCount > 1) {
            needsLoad = false;
            ready = false;
        }

        // Recomputed on every paint, and only row 0 at level 1 takes an offset. Example: level 1,
        // row 0, column 1 cuts cell 2 and draws it at iconX + 39 + 19 = iconX + 58, right over the
        // plain icon of cell 2.
        itemOffset = 0;
        selectionShift = 0;
        if (level == 1 && selectedRow == 0) {
            selectionShift = 19;
            itemOffset = level;
        }
        int shift = 0;
        if (selectedRow == 2) {
            shift = row2Shift;
        }

        graphics.drawRegion(selectedIconSheets[selectedRow], 0, (selectedColumn + itemOffset) * 36, 36, 36, Sprite.TRANS_NONE, iconX + selectedColumn * 39 + itemOffset * selectionShift + shift, 5 + selectedRow * 39, Graphics.TOP | Graphics.LEFT);

        // Example: row 2, column 1 gives 0 + 6 + 1 = 7, the last label; at level 1, row 0, column
        // 0 gives 1 + 0 + 0 = 1.
        String label = menuLabels[itemOffset + selectedRow * 3 + selectedColumn];

        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
        // boxX is reused here as the left edge of the label, centred by glyph count.
        boxX = (screenWidth - label.length() * fontCharWidth) / 2;
        int labelY = barY + 4;
        for (int charIndex = 0; charIndex < label.length(); charIndex++) {
            int index = fontChars.indexOf(label.substring(charIndex, charIndex + 1).toUpperCase());
            int column = index % fontCharsPerRow;
            int row = index / fontCharsPerRow;
            graphics.drawRegion(fontImage, column * fontCharWidth, row * fontCharHeight, fontCharWidth, fontCharHeight, Sprite.TRANS_NONE, boxX + charIndex * fontCharWidth, labelY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Soft key 1 or '*' acts as select. Soft key 2 or '#' stops the music and exits.
     */
    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (keyCode == softKey1Code || keyCode == KEY_STAR) {
            gameAction = FIRE;
        }
        if (keyCode == softKey2Code || keyCode == KEY_POUND) {
            // When music is on, the player is stopped, closed and dropped before the midlet is
            // destroyed. Failures at either step are ignored.
            if (midlet.muzikdurumu) {
                try {
                    midlet.player.stop();
                    midlet.player.close();
                    midlet.player = null;
                    midlet.muzikdurumu = false;
                } catch (Exception ignored) {
                }
            }
            try {
                midlet.destroyApp(false);
                midlet.notifyDestroyed();
            } catch (Exception ignored) {
            }
            return;
        }
        switch (gameAction) {
            case UP:
                previousRow = selectedRow;
                selectedRow--;
                if (selectedRow < 0) {
                    selectedRow = 0;
                }
                // Row 0 at level 1 has only two icons, so moving onto it caps the column at 1.
                if (selectedRow == 0 && level == 1 && selectedColumn > 1) {
                    selectedColumn = 1;
                }
                repaint();
                break;
            case DOWN:
                previousRow = selectedRow;
                selectedRow++;
                if (selectedRow > 2) {
                    selectedRow = 2;
                }
                if (selectedRow == 0 && level == 1 && selectedColumn > 1) {
                    selectedColumn = 1;
                } else if (selectedRow == 2 && selectedColumn > 1 && row2Shift > 0) {
                    // Row 2 shows only two icons while row2Shift is positive.
                    selectedColumn = 1;
                }
                repaint();
                break;
            case LEFT:
                previousRow = selectedRow;
                selectedColumn--;
                if (selectedColumn < 0) {
                    selectedColumn = 0;
                }
                repaint();
                break;
            case RIGHT:
                previousRow = selectedRow;
                selectedColumn++;
                if (selectedColumn > 2) {
                    selectedColumn = 2;
                }
                if (selectedRow == 0 && level == 1 && selectedColumn > 1) {
                    selectedColumn = 1;
                }
                if (selectedRow == 2 && row2Shift > 0 && selectedColumn > 1) {
                    selectedColumn = 1;
                }
                repaint();
                break;
            case FIRE:
                // The item number picks the screen. Each branch sets switching first, so
                // hideNotify leaves the music on during the change.
                if (itemOffset + selectedRow * 3 + selectedColumn == 0) {
                    switching = true;
                    // Item 0 builds a new game canvas every time, shows it, then resets it and
                    // marks it started.
                    midlet.gameCanvas = null;
                    midlet.gameCanvas = new GameCanvas(midlet);
                    midlet.gameCanvas.openedFromMenu = true;
                    midlet.gameCanvas.setFullScreenMode(true);
                    Display.getDisplay(midlet).setCurrent(midlet.gameCanvas);
                    midlet.gameCanvas.reset();
                    midlet.gameCanvas.started = true;
                    previousRow = selectedRow;
                    ready = true;
                }
                if (itemOffset + selectedRow * 3 + selectedColumn == 1) {
                    switching = true;
                    // Item 1 sets durdurmakaydi to "0", so later menu paints stop forcing level 0.
                    midlet.durdurmakaydi = "0";
                    midlet.newGameCanvas.openedFromMenu = true;
                    midlet.newGameCanvas.setFullScreenMode(true);
                    Display.getDisplay(midlet).setCurrent(midlet.newGameCanvas);
                    midlet.newGameCanvas.reset();
                    previousRow = selectedRow;
                    ready = true;
                }
                if (itemOffset + selectedRow * 3 + selectedColumn == 2) {
                    switching = true;
                    midlet.settingsCanvas.reset();
                    midlet.settingsCanvas.setFullScreenMode(true);
                    Display.getDisplay(midlet).setCurrent(midlet.settingsCanvas);
                    // The sub-screen's returnLevel is set after it becomes current. The help
                    // screen copies it back into level and itemOffset when it closes.
                    midlet.settingsCanvas.returnLevel = level;
                    previousRow = selectedRow;
                    ready = true;
                }
                if (itemOffset + selectedRow * 3 + selectedColumn == 3) {
                    switching = true;
                    midlet.helpCanvas.reset();
                    midlet.helpCanvas.setFullScreenMode(true);
                    Display.getDisplay(midlet).setCurrent(midlet.helpCanvas);
                    midlet.helpCanvas.returnLevel = level;
                    previousRow = selectedRow;
                    ready = true;
                }
                if (itemOffset + selectedRow * 3 + selectedColumn == 4) {
                    switching = true;
                    midlet.aboutCanvas.reset();
                    midlet.aboutCanvas.setFullScreenMode(true);
                    Display.getDisplay(midlet).setCurrent(midlet.aboutCanvas);
                    midlet.aboutCanvas.returnLevel = level;
                    previousRow = selectedRow;
                    ready = true;
                }
                // Item 5 stops and closes the player whatever muzikdurumu holds, then pauses and
                // destroys the midlet; exceptions are ignored.
                if (itemOffset + selectedRow * 3 + selectedColumn == 5) {
                    switching = true;
                    try {
                        midlet.player.stop();
                        midlet.player.close();
                        midlet.player = null;
                    } catch (Exception ignored) {
                    }
                    midlet.pauseApp();
                    try {
                        midlet.destroyApp(false);
                        midlet.notifyDestroyed();
                    } catch (Exception ignored) {
                    }
                    ready = true;
                }
                if (itemOffset + selectedRow * 3 + selectedColumn == 6) {
                    switching = true;
                    midlet.highScoreCanvas.reset();
                    midlet.highScoreCanvas.setFullScreenMode(true);
                    Display.getDisplay(midlet).setCurrent(midlet.highScoreCanvas);
                    midlet.highScoreCanvas.returnLevel = level;
                    midlet.highScoreCanvas.openedFromMenu = true;
                    previousRow = selectedRow;
                    ready = true;
                }
                if (itemOffset + selectedRow * 3 + selectedColumn == 7) {
                    switching = true;
                    midlet.hallOfFameCanvas.reset();
                    midlet.hallOfFameCanvas.setFullScreenMode(true);
                    Display.getDisplay(midlet).setCurrent(midlet.hallOfFameCanvas);
                    midlet.hallOfFameCanvas.returnLevel = level;
                    previousRow = selectedRow;
                    ready = true;
                }
                break;
        }
    }

    /**
     * Probes codes -127 to 126 by asking for each key's name. getKeyName throws for codes the
     * device does not use, and those codes are skipped.
     */
    private void detectSoftKeys() {
        softKey1Code = -6;
        softKey2Code = -7;
        for (int keyIndex = -127; keyIndex < 127; keyIndex++) {
            boolean valid = true;
            try {
                getKeyName(keyIndex);
            } catch (Exception ignored) {
                valid = false;
            }
            // A name containing SOFT in any case, plus a 1 or a 2, sets that soft key. A later
            // match overwrites an earlier one, and with no match the defaults stay.
            if (valid && getKeyName(keyIndex).toUpperCase().indexOf("SOFT") >= 0) {
                if (getKeyName(keyIndex).indexOf("1") >= 0) {
                    softKey1Code = keyIndex;
                } else if (getKeyName(keyIndex).indexOf("2") >= 0) {
                    softKey2Code = keyIndex;
                }
            }
        }
    }

    /**
     * Nearest-pixel scaling: each target pixel copies the source pixel at x * srcWidth /
     * targetWidth. Stretching a 120-wide bar to 240 maps target x 7 to source x 3, so every source
     * pixel appears twice, and alpha is kept.
     */
    public static Image scaleImage(Image image, int targetWidth, int targetHeight) {
        int srcStride = image.getWidth();
        int srcWidth = image.getWidth();
        int srcHeight = image.getHeight();
        int[] srcPixels = new int[srcWidth * srcHeight];
        image.getRGB(srcPixels, 0, srcStride, 0, 0, srcWidth, srcHeight);
        int[] dstPixels = new int[targetWidth * targetHeight];
        for (int y = 0; y < targetHeight; y++) {
            int dstRowStart = y * targetWidth;
            // Rows use the same integer division, then multiply by the stride to reach the start
            // of that source row.
            int srcRowStart = y * srcHeight / targetHeight * srcStride;
            for (int x = 0; x < targetWidth; x++) {
                dstPixels[dstRowStart + x] = srcPixels[srcRowStart + x * srcWidth / targetWidth];
            }
        }
        return Image.createRGBImage(dstPixels, targetWidth, targetHeight, true);
    }

    /**
     * Draws text in the bitmap font from x, y, a glyph cell a character, looked up as the loops in
     * paint do: index 23 with 10 glyphs a row is the cell in column 3 of row 2.
     */
    public static void drawText(Graphics graphics, AssaultTeam3D midlet, Image fontImage, String text, int x, int y) {
        int width = midlet.font1genisligi;
        int height = midlet.font1yuksekligi;
        for (int charIndex = 0; charIndex < text.length(); charIndex++) {
            int index = midlet.font1harfleri.indexOf(text.substring(charIndex, charIndex + 1).toUpperCase());
            int column = index % midlet.font1satirindakiharfadedi;
            int row = index / midlet.font1satirindakiharfadedi;
            graphics.drawRegion(fontImage, column * width, row * height, width, height, Sprite.TRANS_NONE, x + charIndex * width, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * When returning from a sub-screen, only a player in PREFETCHED state is restarted. Otherwise
     * the next paint reloads the images, the flags reset and, if music is on, it restarts looping.
     */
    public final void showNotify() {
        if (resumedFromSubScreen && midlet.muzikdurumu) {
            if (midlet.player.getState() == Player.PREFETCHED) {
                try {
                    midlet.player.setLoopCount(-1);
                    midlet.player.start();
                } catch (Exception ignored) {
                }
            }
        }
        if (!resumedFromSubScreen) {
            previousRow = selectedRow;
            needsLoad = true;
            ready = true;
            paintCount = 0;
            if (midlet.muzikdurumu) {
                try {
                    midlet.player.setLoopCount(-1);
                    midlet.player.start();
                    midlet.muzikdurumu = true;
                } catch (Exception ignored) {
                }
            }
            repaint();
        }
    }

    public final void hideNotify() {
        if (midlet.muzikdurumu && !switching) {
            try {
                midlet.player.stop();
            } catch (Exception ignored) {
            }
        }
        // Releases every image whenever the menu is hidden. reset or showNotify sets needsLoad, so
        // the next paint loads them again.
        backgroundTile = null;
        bottomBar = null;
        weaponImage = null;
        menuIconSheets[0] = null;
        menuIconSheets[1] = null;
        menuIconSheets[2] = null;
        selectedIconSheets[0] = null;
        selectedIconSheets[1] = null;
        selectedIconSheets[2] = null;
        fontImage = null;
        switching = false;
    }
}
