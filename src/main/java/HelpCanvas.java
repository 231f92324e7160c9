/*
 * Shows scrollable help text on a full-screen canvas. reset loads the images and fills in the
 * title and lines. paint tiles the background, draws a black box and renders every character as a
 * cell cut from a bitmap font sheet. keyPressed scrolls one line per UP or DOWN press; on FIRE it
 * hands the display back to the menu canvas and releases the images. The constructor reads
 * midlet.menuCanvas, so the menu must exist first. The switching flag keeps the shared music
 * playing while control passes back to the menu.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class HelpCanvas extends Canvas {
    private Display display;
    private int screenWidth;
    private int screenHeight;
    private int boxX;
    private int boxY;
    private int boxWidth;
    private int boxHeight;
    private int textX;
    private int textY;
    private int paddingX;
    private int headerOffset;
    private int paddingBottom;
    private int lineHeight;
    /**
     * Index of the first help line on screen. keyPressed keeps it between 0 and lineCount -
     * visibleLines, and reset puts it back to 0.
     */
    private int scrollOffset;      
    /**
     * Lines that fit the box under the header. It is recomputed on every paint and is never more
     * than lineCount.
     */
    private int visibleLines;     
    private int lineCount;        
    private int fontCharWidth;         
    private int fontCharHeight;        
    private int fontCharsPerRow;       
    private Image backgroundTile;      
    private Image bottomBar;           
    private Image weaponImage;         
    private Image fontImage;           
    public AssaultTeam3D midlet = null;
    /**
     * Menu level restored when help closes. It is read from the menu here and set again by the
     * menu each time it opens this screen.
     */
    public int returnLevel;
    /**
     * Set on FIRE just before the menu is shown, so the following hideNotify leaves the music
     * playing; hideNotify then clears it.
     */
    private boolean switching;
    public boolean shownOnce;
    private String title;                 
    private String fontChars;        
    private String[] helpLines;        

    public HelpCanvas(AssaultTeam3D midlet) {
        this.midlet = midlet;
        display = Display.getDisplay(midlet);
        returnLevel = this.midlet.menuCanvas.level;
        shownOnce = false;
        // Must equal the number of entries loadResources fills, because paint and the scroll
        // limits treat it as the array length.
        lineCount = 66;
        helpLines = new String[lineCount];
        boxX = 5;
        boxY = 5;
        paddingX = 5;
        headerOffset = 22;
        paddingBottom = 5;
        // Text starts inside the box, below the title header: 5 + 5 = 10 across and 5 + 22 = 27
        // down.
        textX = boxX + paddingX;
        textY = boxY + headerOffset;
        lineHeight = 15;
        fontChars = this.midlet.font1harfleri;
        fontCharWidth = this.midlet.font1genisligi;
        fontCharHeight = this.midlet.font1yuksekligi;
        fontCharsPerRow = this.midlet.font1satirindakiharfadedi;
    }

    public final void reset() {
        switching = false;
        loadResources();
        shownOnce = false;
        scrollOffset = 0;
        repaint();
    }

    public final void paint(Graphics graphics) {
        screenWidth = getWidth();
        screenHeight = getHeight();
        boxWidth = getWidth() - 10;
        boxHeight = getHeight() - 25;
        // Example: a 320-pixel-high screen gives boxHeight 295, and (295 - 22 - 5) / 15 = 17 whole
        // lines fit.
        visibleLines = (boxHeight - headerOffset - paddingBottom) / lineHeight;
        if (lineCount < visibleLines) {
            // With fewer lines than fit, only lineCount lines are drawn, so the text loop never
            // indexes past the array.
            visibleLines = lineCount;
        }

        // fontImage, loaded last, stays null when loadResources could not open the images.
        if (fontImage == null) {
            return;
        }
        // One extra tile in each direction covers the remainder. For example, 240 pixels across
        // with 64-pixel tiles draws 240 / 64 + 1 = 4 columns, covering 256 pixels.
        for (int tileX = 0; tileX < screenWidth / backgroundTile.getWidth() + 1; tileX++) {
            for (int tileY = 0; tileY < screenHeight / backgroundTile.getHeight() + 1; tileY++) {
                graphics.drawImage(backgroundTile, tileX * backgroundTile.getWidth(), tileY * backgroundTile.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.drawImage(bottomBar, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        // The weapon image rests on top of the bar. It is anchored by its bottom-right corner 10
        // pixels past the right edge, so that much of it is cut off.
        graphics.drawImage(weaponImage, screenWidth + 10, screenHeight - bottomBar.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);

        graphics.setColor(0, 0, 0);
        graphics.fillRect(boxX, boxY, boxWidth, boxHeight);
        graphics.setColor(96, 96, 96);
        graphics.drawRect(boxX, boxY, boxWidth, boxHeight);

        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
        graphics.setColor(192, 192, 192);

        // Centres the title by glyph count. For example, 6 characters of 8-pixel glyphs on a
        // 240-pixel screen start at (240 - 48) / 2 = 96.
        int titleX = (screenWidth - title.length() * fontCharWidth) / 2;
        int titleY = boxY + 5;
        for (int charIndex = 0; charIndex < title.length(); charIndex++) {
            // The uppercased character's position in fontChars picks its cell. With 12 glyphs a
            // row, position 14 is column 2, row 1, cut from x = 2 * fontCharWidth, y =
            // fontCharHeight.
            int index = fontChars.indexOf(title.substring(charIndex, charIndex + 1).toUpperCase());
            int column = index % fontCharsPerRow;
            int row = index / fontCharsPerRow;
            graphics.drawRegion(fontImage, column * fontCharWidth, row * fontCharHeight, fontCharWidth, fontCharHeight, Sprite.TRANS_NONE, titleX + charIndex * fontCharWidth, titleY, Graphics.TOP | Graphics.LEFT);
        }

        for (int lineIndex = 0; lineIndex < visibleLines; lineIndex++) {
            int lineX = textX;
            int lineY = textY + lineHeight * lineIndex;
            for (int charIndex = 0; charIndex < helpLines[scrollOffset + lineIndex].length(); charIndex++) {
                int index = fontChars.indexOf(helpLines[scrollOffset + lineIndex].substring(charIndex, charIndex + 1).toUpperCase());
                int column = index % fontCharsPerRow;
                int row = index / fontCharsPerRow;
                graphics.drawRegion(fontImage, column * fontCharWidth, row * fontCharHeight, fontCharWidth, fontCharHeight, Sprite.TRANS_NONE, lineX + charIndex * fontCharWidth, lineY, Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.setColor(255, 255, 255);
        // Bottom hint row: OK sits in the centre with a grey dash on each side, placed half the
        // width of OK away, and the two scroll labels go beyond the dashes.
        graphics.drawString("OK", screenWidth / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(96, 96, 96);
        graphics.drawString(" - ", screenWidth / 2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("OK") / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        graphics.drawString(" - ", screenWidth / 2 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth("OK") / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        int downColor = 96;
        // The left label is bright only when the text overflows the box and the last line is not
        // yet shown, which is the same test the DOWN key uses. With 66 lines and 17 visible, it
        // stays bright until scrollOffset reaches 49.
        if (lineCount > (boxHeight - headerOffset - paddingBottom) / lineHeight && scrollOffset < lineCount - visibleLines) {
            downColor = 255;
        }
        graphics.setColor(downColor, downColor, downColor);
        graphics.drawString("\u0432\u043d\u0438\u0437", screenWidth / 2 - Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(" - OK - ") / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
        int upColor = 96;
        if (scrollOffset > 0) {
            upColor = 255;
        }
        graphics.setColor(upColor, upColor, upColor);
        graphics.drawString("\u0432\u0432\u0435\u0440\u0445", screenWidth / 2 + Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL).stringWidth(" - OK - ") / 2, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * Loads the four images, then scales the bar and sets the text. On an IOException it shows an
     * alert with no timeout and returns before the bar is scaled or any text is set.
     */
    private void loadResources() {
        try {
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
        // Stretches the bar to the canvas width, keeping its own height, using the nearest-pixel
        // scaler in MenuCanvas.
        bottomBar = MenuCanvas.scaleImage(bottomBar, getWidth(), bottomBar.getHeight());

        title = "POMOJ<";
        helpLines[0] = "}EL<";
        helpLines[1] = "M% V ZONE";
        helpLines[2] = "INTENSIVNOGO";
        helpLines[3] = "KONFLIKTA,";
        helpLines[4] = "PRODOLXAWJEGO";
        helpLines[5] = "SQ V";
        helpLines[6] = "BAGDADE.";
        helpLines[7] = " ";
        helpLines[8] = "KAK CLEN";
        helpLines[9] = "$TURMOVOY";
        helpLines[10] = "GRUPP%, V%";
        helpLines[11] = "DOLXN%";
        helpLines[12] = "ATAKOVAT<";
        helpLines[13] = "PODRAZDELENIQ";
        helpLines[14] = " PROTIVNIKA";
        helpLines[15] = "I UBIT< VSEH";
        helpLines[16] = "EGO SOLDAT.";
        helpLines[17] = "POSLE";
        helpLines[18] = "UNICTOXENIQ";
        helpLines[19] = "VRAGOV V%";
        helpLines[20] = "DOLXN%";
        helpLines[21] = "POPOLNIT<";
        helpLines[22] = "SVOI";
        helpLines[23] = "BOEPRIPAS% I";
        helpLines[24] = "SOHRANIT< IH";
        helpLines[25] = "DLQ";
        helpLines[26] = "SLEDUWJEGO";
        helpLines[27] = "SRAXENIQ.";
        helpLines[28] = " ";
        helpLines[29] = "V% VIDITE";
        helpLines[30] = "SVOE";
        helpLines[31] = "NAPRAVLENIE";
        helpLines[32] = "DVIXENIQ V";
        helpLines[33] = "VIDE SEROY";
        helpLines[34] = "STRELKI NA";
        helpLines[35] = "RADARE,";
        helpLines[36] = "NAPRAVLENIE";
        helpLines[37] = "DVIXENIQ";
        helpLines[38] = "PROTIVNIKA";
        helpLines[39] = "KRASNOY";
        helpLines[40] = "STRELKOY I";
        helpLines[41] = "ZELEN%MI";
        helpLines[42] = "TOCKAMI";
        helpLines[43] = "OTMECEN%";
        helpLines[44] = "MESTA";
        helpLines[45] = "RASPOLOXENIQ";
        helpLines[46] = "VRAXESKIH";
        helpLines[47] = "SOLDAT.";
        helpLines[48] = " ";
        helpLines[49] = "V% DOLXN%";
        helpLines[50] = "NAYTI SOLDAT";
        helpLines[51] = "VRAGA,";
        helpLines[52] = "UNICTOXIT<";
        helpLines[53] = "IH VSEH I";
        helpLines[54] = "SPASTI";
        helpLines[55] = "BAGDAD!";
        helpLines[56] = " ";
        helpLines[57] = "KLAV";
        helpLines[58] = "OK: OGON<";
        helpLines[59] = "STRELKI:";
        helpLines[60] = " PEREMEJENIE";
        helpLines[61] = "1: BINOKL<";
        helpLines[62] = "3: SMENA ORUXIQ";
        helpLines[63] = "SOFT1: MENW";
        helpLines[64] = "SOFT2: V%YTI";
        helpLines[65] = " ";
    }

    public final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        switch (gameAction) {
            case UP:
                if (scrollOffset > 0) {
                    scrollOffset--;
                    repaint();
                    return;
                }
                return;
            case DOWN:
                // The first test fails when all lines fit, so short text never scrolls; the second
                // test stops scrolling once the last line is on screen.
                if (lineCount > (boxHeight - headerOffset - paddingBottom) / lineHeight && scrollOffset < lineCount - visibleLines) {
                    scrollOffset++;
                    repaint();
                    return;
                }
                return;
            case FIRE:
                // Set before the menu becomes current, so that hideNotify on this canvas keeps the
                // music running.
                switching = true;
                midlet.menuCanvas.reset();
                midlet.menuCanvas.setFullScreenMode(true);
                Display.getDisplay(midlet).setCurrent(midlet.menuCanvas);
                // Restores the level the menu had when help was opened, and tells the menu's
                // showNotify that it is returning from a sub-screen.
                midlet.menuCanvas.level = returnLevel;
                midlet.menuCanvas.itemOffset = returnLevel;
                midlet.menuCanvas.resumedFromSubScreen = true;
                // Releases the images; reset loads them again before this screen is next shown.
                backgroundTile = null;
                bottomBar = null;
                weaponImage = null;
                fontImage = null;
                return;
            default:
                return;
        }
    }

    public final void showNotify() {
        if (!shownOnce) {
            if (midlet.muzikdurumu) {
                try {
                    // A loop count of -1 repeats the player indefinitely. Any player failure is
                    // ignored, and the screen still repaints.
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
        switching = false;
    }
}
