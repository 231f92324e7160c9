import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: holds the bitmap font's layout, the image paths, the music player and the screens,
 * and keeps the music setting, the score table and the paused game in the record store.
 */
public final class AssaultTeam3D extends MIDlet {

    // Glyph order of the font image: index 23 with 10 glyphs a row is column 3 of row 2.
    public String font1harfleri = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 !$%,.:<}";
    public int font1genisligi = 8;
    public int font1yuksekligi = 10;
    public int font1satirindakiharfadedi = 10;
    public String durdurmakaydi = "0";

    public String arkaplanresmi = "/resimler/arkaplan.png";
    public String altcubuk2resmi = "/resimler/altcubuk2.png";
    public String silahnamlusuresmi = "/resimler/silahnamlusu.png";
    public String font1resmi = "/resimler/font1.png";

    public boolean muzikdurumu;
    public Player player;

    public MenuCanvas menuCanvas;
    public HelpCanvas helpCanvas;
    public GameCanvas gameCanvas;
    public GameCanvas newGameCanvas;
    public InfoCanvas settingsCanvas;
    public InfoCanvas aboutCanvas;
    public InfoCanvas highScoreCanvas;
    public InfoCanvas hallOfFameCanvas;

    public void startApp() {
        if (menuCanvas == null) {
            // The paused game's record starts with 1 while it holds a game to continue.
            int[] paused = loadNumbers("paused");
            durdurmakaydi = paused != null && paused[0] == 1 ? "1" : "0";
            menuCanvas = new MenuCanvas(this);
            helpCanvas = new HelpCanvas(this);
            newGameCanvas = new GameCanvas(this);
            // Each info screen is told which menu entry it stands for.
            settingsCanvas = new InfoCanvas(this, 2);
            aboutCanvas = new InfoCanvas(this, 4);
            highScoreCanvas = new InfoCanvas(this, 6);
            hallOfFameCanvas = new InfoCanvas(this, 7);
        }
        int[] music = loadNumbers("music");
        if (music == null || music[0] == 1) {
            startMusic();
        }
        showMenu();
    }

    /**
     * Shows the menu the way the sub-screens hand back to it.
     */
    public void showMenu() {
        menuCanvas.reset();
        menuCanvas.setFullScreenMode(true);
        Display.getDisplay(this).setCurrent(menuCanvas);
    }

    public void pauseApp() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
        }
    }

    public void destroyApp(boolean unconditional) {
        stopMusic();
    }

    /**
     * Creates the player on first use, then loops the music from the start.
     */
    public void startMusic() {
        try {
            if (player == null) {
                player = Manager.createPlayer(getClass().getResourceAsStream("/muzik.mid"), "audio/midi");
                player.prefetch();
            }
            player.setLoopCount(-1);
            player.start();
            muzikdurumu = true;
        } catch (Exception ignored) {
        }
    }

    public void stopMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ignored) {
            }
            player.close();
        }
        player = null;
        muzikdurumu = false;
    }

    /**
     * Puts a finished game's score in the table: places 0 to 4 hold the five best, highest
     * first, and place 5 the last game's score.
     */
    public void addScore(int score) {
        int[] scores = loadScores();
        scores[5] = score;
        // Walks up from the last place, moving each lower score one place down.
        for (int place = 4; place >= 0 && score > scores[place]; place--) {
            if (place < 4) {
                scores[place + 1] = scores[place];
            }
            scores[place] = score;
        }
        saveNumbers("scores", scores);
    }

    /**
     * The score table, all 0 while no game has ended.
     */
    public int[] loadScores() {
        int[] scores = loadNumbers("scores");
        return scores == null ? new int[6] : scores;
    }

    /**
     * Reads the numbers saved under a record store's name, or null while nothing is saved.
     */
    public int[] loadNumbers(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            if (data == null) {
                return null;
            }
            // Each number takes four bytes.
            int[] numbers = new int[data.length / 4];
            DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
            for (int index = 0; index < numbers.length; index++) {
                numbers[index] = input.readInt();
            }
            return numbers;
        } catch (Exception e) {
            return null;
        }
    }

    public void saveNumbers(String name, int[] numbers) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);
            for (int index = 0; index < numbers.length; index++) {
                output.writeInt(numbers[index]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ignored) {
        }
    }
}
