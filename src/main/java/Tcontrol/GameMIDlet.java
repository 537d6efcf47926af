/*
 * Runs the game as a MIDlet. The first startApp hands this MIDlet to a new GameUtil and starts it;
 * later startApp and pauseApp calls only forward showNotify and hideNotify to the canvas. initGame
 * reads the screen size into ScreenSize before it builds the GameCanvas and fetches the Display.
 * showGame needs initGame to have run first, because gameView and display are only set there.
 */
package Tcontrol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameUtil;
import unnamed.ScreenSize;

/**
 * 手机游戏主类
 */
public class GameMIDlet extends MIDlet {
    /** 游戏画布 */
    private GameCanvas gameView;
    /** 屏幕显示 */
    private Display display;
    /** 游戏启动次数计数器，0表示第一次启动 */
    public static int launchCount = 0;

    /** 应用启动时，第一次启动初始化游戏，之后显示游戏 */
    public void startApp() {
        // Only the first start builds the game through GameUtil; later calls, such as after
        // pauseApp, only tell the canvas, which is still current, that it is shown again.
        if (launchCount == 0) {
            GameUtil t = new GameUtil(this);
            t.start();
            launchCount++;
        } else {
            gameView.showNotify();
        }
    }

    /** 应用进入后台时暂停 */
    public void pauseApp() {
        gameView.hideNotify();
    }

    /** 应用退出时的操作 */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * 从资源文件读取屏幕分辨率
     */
    private static void loadScreenSize() {
        InputStream in = (new Object()).getClass().getResourceAsStream("/scnb.png");
        DataInputStream data = new DataInputStream(in);

        try {
            // The 20 skipped bytes come before a UTF string. Characters 0 to 2 are the width and
            // everything from index 4 on is the height, so "240x320" gives 240 and 320; the
            // character at index 3 is never read.
            data.skip(20);
            String screenInfo = data.readUTF();
            ScreenSize.width = Integer.parseInt(screenInfo.substring(0, 3));
            ScreenSize.height = Integer.parseInt(screenInfo.substring(4, screenInfo.length()));
            // Shifting right by one halves the value, for example 240 >> 1 = 120, and the halves
            // are used for centring.
            ScreenSize.halfWidth = ScreenSize.width >> 1;
            ScreenSize.halfHeight = ScreenSize.height >> 1;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                data.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化游戏
     */
    public void initGame() {
        gameView = null;
        display = null;
        loadScreenSize();
        gameView = new GameCanvas(this);
        display = Display.getDisplay(this);
    }

    /**
     * 显示游戏
     */
    public void showGame() {
        display.setCurrent(gameView);
    }

    /**
     * 重新开始游戏
     */
    public void restartGame() {
        // A restart reruns the whole setup, so the screen size is read again and a new canvas
        // replaces the old one.
        initGame();
    }

    /**
     * 恢复游戏
     */
    public void resumeGame() {
        showGame();
    }
}
