/*
 * Runs the game loop on its own thread and routes input, updates and painting to the scene held in
 * the static current field. While the canvas is shown, each pass repaints, waits for paint to
 * finish, then updates the scene, and sleeps so that a pass lasts at least frameDelay
 * milliseconds. switchScreen puts the loading scene in current and parks the target scene in next.
 * Clearing running ends the loop, after which the MIDlet is destroyed.
 */
package unnamed;

import Tcontrol.GameMIDlet;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends FullCanvas implements Runnable {



    public static Scene current;
    public static Scene next;
    public static Scene previous;
    public Scene menuScreen;
    private Thread thread;
    private GameMIDlet midlet;
    private boolean visible;
    private int frameDelay;
    public boolean running;
    public int frameTick;

    public GameCanvas(GameMIDlet midlet) {
        this.menuScreen = null;
        this.thread = null;
        this.midlet = null;
        this.visible = false;
        this.frameDelay = 80;
        this.running = false;
        this.frameTick = 0;
        this.midlet = midlet;
        this.menuScreen = new LoadingScene(this);
        (GameCanvas.current = new HelpScene(this)).init();
        (this.thread = new Thread(this)).start();
    }

    private static void updateCurrent() {
        GameCanvas.current.update();
    }

    /**
     * The scene sees the key before KeyState records it, so inside the scene's handler the
     * held-key bitmask does not yet include this key.
     */
    public final void keyPressed(int code) {
        GameCanvas.current.keyPressed(code);
        KeyState.pressKey(code);
    }

    public final void keyReleased(int code) {
        GameCanvas.current.keyReleased(code);
        KeyState.releaseKey(code);
    }

    public final void switchScreen(int id) {
        GameCanvas.previous = GameCanvas.current;
        GameCanvas.current = this.menuScreen;
        GameCanvas.next = this.createScreen(id);
        this.menuScreen.init();
    }

    /**
     * Ids 1, 3 and 9 build a help scene, 4 builds the game engine and 8 the ending. Any other id
     * returns the loading scene itself.
     */
    private Scene createScreen(int id) {
        switch (id) {
            case 1:
                return new HelpScene(this);

            case 4:
                return new GameEngine(this);
            case 3:
            case 9:
                return new HelpScene(this);
            case 8:
                return new EndingScene(this);
        }
        return this.menuScreen;
    }

    public final void showNotify() {
        this.visible = true;
    }

    public final void hideNotify() {
        this.visible = false;
        GameCanvas.current.pause();
    }

    public final void run() {
        for (this.running = true; this.running; ) {
            long start = GameUtil.currentTime();
            if (this.visible) {
                this.repaint();
                this.serviceRepaints();
                updateCurrent();
                // frameTick advances by 13 for each drawn frame and stands still while the canvas
                // is hidden.
                this.frameTick += 13;
            }
            long elapsed = GameUtil.currentTime() - start;
            if (elapsed < this.frameDelay) {
                try {
                    Thread.sleep(this.frameDelay - elapsed);
                } catch (Exception ex) {
                }
            }
        }
        this.midlet.notifyDestroyed();
    }

    public final void stop() {
        this.running = false;
    }

    /**
     * Builds the game anew at the title menu and shows it. The loop keeps running.
     */
    public final void restart() {
        this.midlet.restartGame();
        this.midlet.showGame();
    }

    private void requestUrl(String url) {
        try {
            this.midlet.platformRequest(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // running is cleared even when the request throws, so the loop ends and the MIDlet is
        // destroyed either way.
        this.running = false;
    }

    public final void openPromotion() {

        this.requestUrl("http://go.i139.cn/gcomm1/portal/spchannel.do?url=http://gamepie.i139.cn/wap/s.do?j=3channel");
    }

    public final void pointerPressed(int x, int y) {
        // A tap within 50 pixels of the left or right edge, in the bottom 60 pixels, is handled as
        // key code -6 or -7.
        if (x > 0 && x < 50 && y > ScreenSize.height - 60) {
            this.keyPressed(-6);
        }
        if (x > ScreenSize.width - 50 && y > ScreenSize.height - 60) {
            this.keyPressed(-7);
        }
    }


    public final void paint(Graphics g) {
        g.setColor(16777215);
        g.fillRect(0, 0, 240, 320);
        g.setFont(GameUtil.font);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        GameCanvas.current.render(g);
    }

}
