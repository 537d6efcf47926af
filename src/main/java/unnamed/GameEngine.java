/*
 * Acts as the top-level scene that swaps between the map scene, the pause menu and the shop.
 * init() runs one setup step per call, keyed on ticks: it resets or loads the shared game state,
 * builds the map scene, initialises it and finally switches to state 0. Later transitions set
 * state 1 through enterScene() or direct field writes. update() then counts frameCounter up and,
 * at fixed frames, releases the old component, builds the next one and polls its init until it
 * reports ready. The map scene stays alive while the menu or shop is shown, and restoreScene()
 * brings it back when they close.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Owns the map, pause menu and shop scenes and routes input, drawing and updates by state: 0 map, 1
 * loading, 3 choice menu, 4 pause menu, 5 shop. State 2 does nothing.
 */
public final class GameEngine extends Scene
{
  public GameScene scene        = null;
  public GameMenuScreen menu  = null;
  public ShopScene shop         = null;
  private NodeList playerHolder = new NodeList();
  /**
   * Selects what the loading state builds. 0 is the map, 2 returns to the map from the menu or
   * shop, 3 is the pause menu and 4 is the shop; 1 does nothing.
   */
  public int pendingScene       = 0;
  public int state              = 0;
  /**
   * Counts update() calls. During loading it times each step of the transition and picks which
   * loading-bar dot gets the outline.
   */
  public int frameCounter       = 0;
  private int[] stageEntries;
  /**
   * Two values kept in row 1 of the save record and cleared for a new game.
   */
  public static int[] gameFlags = { 0, 0 };
  public int menuIndex;
  /**
   * Left edge of the 20-dot loading bar, centred on screen. The dots are 5 pixels apart, so with
   * width 240 this is (240 - 100) >> 1 = 70.
   */
  private int barX;

  public GameEngine(GameCanvas canvas)
  {
    // Five (stage, entry) pairs read at menuIndex * 2, which is why menuIndex wraps
    // within 0 to 4.
    this.stageEntries = new int[]
    {
        8, 0, 1, 0, 16, 0, 19, 0, 74, 0
    };

    this.menuIndex = 0;
    this.barX = (ScreenSize.width - 95 - 5) >> 1;
    this.canvas = canvas;
  }

  /**
   * Each call runs the step for the current ticks value and then increments ticks. The steps at 0,
   * 5, 10 and 13 therefore happen once each on successive calls. Values between them only advance,
   * and the call at 16 returns true without incrementing.
   */
  public final boolean init()
  {
    switch (this.ticks)
    {
    case 0:
      // Both inventories are replaced with empty 40-slot arrays before either a new game or a
      // loaded save fills them.
      GameState.potions = new Item[40];
      GameState.weapons = new Item[40];
      this.playerHolder = new NodeList();

      // New game: fixed starting values, every unlocked entry set true, one starting item of type
      // 4 with quantity 3, and a fresh hero at the head of playerHolder.
      if (!GameState.inMenu)
      {
        GameState.gold = 1000;
        GameState.stage = 1;
        GameState.entry = 1;
        GameState.level = 1;
        GameState.exp = 0;
        GameEngine.gameFlags[0] = 0;
        GameEngine.gameFlags[1] = 0;

        for (int i = 0; i < GameState.unlocked.length; i++)
        {
          GameState.unlocked[i] = true;
        }

        GameUtil.addItem(new Item(4, 3));

        this.playerHolder.add(new PlayerData(0, 0));
        GameState.hero = (PlayerData) this.playerHolder.head;
      }

      break;

    // Loading a save happens at step 5, so it runs after step 0 has emptied the inventories.
    case 5:
      if (GameState.inMenu)
      {
        SaveData record = new SaveData();

        record.open();

        int[][] stats = record.loadStats();
        GameState.level = stats[0][0];
        GameState.exp = stats[0][1];

        // The hero is built before the saved values are applied, because its constructor resets
        // the shared life and current item. Save row 0 holds level, exp, life,
        // inner power, item type and gold; row 1 holds the two flags.
        this.playerHolder.add(new PlayerData(0, 0));
        GameState.hero = (PlayerData) this.playerHolder.head;
        PlayerData.hpCur = stats[0][2];
        GameState.hero.innerCur = stats[0][3];
        PlayerData.currentItem = new Item(stats[0][4], 0);
        GameState.gold = stats[0][5];
        GameEngine.gameFlags[0] = stats[1][0];
        GameEngine.gameFlags[1] = stats[1][1];

        // Each saved pair is (type, quantity) and goes back into the inventories through addItem.
        int[][] inventory = record.loadPairs();
        for (int i = 0; i < inventory.length; i++)
        {
          GameUtil.addItem(new Item(inventory[i][0], inventory[i][1]));
        }

        record.close();
      }
      break;

    case 10:
      // Any previous map scene is released before the new one is built at this step.
      if (this.scene != null)
      {
        this.scene.resume();
      }

      this.scene = null;
      this.scene = new GameScene(this, this.canvas);

      break;

    case 13:
      this.scene.init();

      break;

    case 16:
      this.state = 0;

      return true;
    }

    ++this.ticks;

    return false;
  }

  /**
   * Keys go only to the component of the current state. State 1 (loading) and state 2 ignore them,
   * so input during a transition is dropped.
   */
  public final void keyPressed(int keyCode)
  {
    if (this.state == 0)
    {
      this.scene.keyPressed(keyCode);
    }
    else if (this.state == 2)
    {
    }
    else if (this.state == 3)
    {
      switch (KeyState.normalizeKey(keyCode))
      {
      // Code -5 applies the selected (stage, entry) pair and loads the map there through
      // enterScene(0).
      case -5:
        GameState.stage = this.stageEntries[this.menuIndex * 2];
        GameState.entry = this.stageEntries[this.menuIndex * 2 + 1];
        this.enterScene(0);

        break;

      // Codes -4 and -2 step forward and -3 and -1 step back, wrapping across the five entries;
      // for example, index 4 moves to 0.
      case -4:
      case -2:
        ++this.menuIndex;
        this.menuIndex = this.menuIndex > 4 ? 0 : this.menuIndex;

        break;

      case -3:
      case -1:
        --this.menuIndex;
        this.menuIndex = this.menuIndex < 0 ? 4 : this.menuIndex;

        break;

      case 0:
      }
    }
    else if (this.state == 4)
    {
      this.menu.keyPressed(keyCode);
    }
    else if (this.state == 5)
    {
      this.shop.keyPressed(keyCode);
    }
  }

  public final void keyReleased(int keyCode)
  {
    if (this.state == 0)
    {
      this.scene.keyReleased(keyCode);
    }
    else if (this.state == 2)
    {
    }
    else if (this.state == 3)
    {
    }
    else if (this.state == 4)
    {
      this.menu.keyReleased(keyCode);
    }
    else if (this.state == 5)
    {
      this.shop.keyReleased(keyCode);
    }
  }

  /**
   * State 1 draws a black loading screen with a row of 20 dots and an outline on the dot at
   * frameCounter. State 3 draws nothing here.
   */
  public final void render(Graphics g)
  {
    if (this.state == 0)
    {
      this.scene.render(g);
    }
    else if (this.state == 2)
    {
    }
    else if (this.state == 4)
    {
      this.menu.render(g);
    }
    else if (this.state == 5)
    {
      this.shop.render(g);
    }
    else if (this.state == 1)
    {
      g.setColor(0);
      g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
      g.setColor(16777215);
      g.drawString("读取中.....", ScreenSize.halfWidth, ScreenSize.halfHeight, 33);

      for (int i = 0; i < 20; i++)
      {
        g.setColor(16438539);
        g.fillRect(this.barX + i * 5, ScreenSize.halfHeight + 10, 3, 3);
      }

      g.setColor(65280);
      g.drawRect(this.barX + this.frameCounter * 5, ScreenSize.halfHeight + 10, 2, 2);
    }
  }

  /**
   * Starts a transition. Setting state to 1 hands control to the loading branch of update(), and
   * zeroing frameCounter restarts that branch's timed steps.
   */
  public final void enterScene(int sceneType)
  {
    this.frameCounter = 0;
    this.state = 1;
    this.pendingScene = sceneType;
    this.canvas.frameTick = 0;
  }

  public final void update()
  {
    if (this.state == 0)
    {
      this.scene.update();
    }
    else if (this.state == 2)
    {
    }
    else if (this.state == 1)
    {
      // Map load: frame 2 releases the old map, frame 3 builds a new one, and from frame 16 onward
      // scene.init() is polled until it returns true.
      if (this.pendingScene == 0)
      {
        if (this.frameCounter == 2)
        {
          if (this.scene != null)
          {
            this.scene.resume();
          }
        }
        else if (this.frameCounter == 3)
        {
          this.scene = null;
          this.scene = new GameScene(this, this.canvas);
        }
        else if (this.frameCounter > 15 && this.scene.init())
        {
          this.state = 0;
        }
      }
      else if (this.pendingScene == 1)
      {
      }
      else if (this.pendingScene == 2)
      {
        // Return from the menu or shop: frame 3 releases whichever one is open and zeroes ticks.
        // From frame 16 onward, the map scene kept during the visit is polled through
        // restoreScene() until it is ready.
        if (this.frameCounter == 3)
        {
          // Only one of the pause menu and shop is released, with the menu checked first.
          if (this.menu != null)
          {
            this.menu.resume();
            this.menu = null;
          }
          else if (this.shop != null)
          {
            this.shop.resume();
            this.shop = null;
          }

          this.ticks = 0;
        }
        else if (this.frameCounter > 15 && this.scene.restoreScene())
        {
          this.state = 0;
        }
      }
      else if (this.pendingScene == 3)
      {
        // Pause menu: at frame 3 the map's destroyMap() runs and a menu is built that receives the
        // same map scene. From frame 16 onward, menu.init() is polled before state 4 is entered.
        if (this.frameCounter == 3)
        {
          this.scene.destroyMap();
          this.menu = null;
          this.menu = new GameMenuScreen(this.canvas, this, this.scene);
        }
        else if (this.frameCounter > 15 && this.menu.init())
        {
          this.state = 4;
        }
      }
      else if (this.pendingScene == 4)
      {
        // Shop: the same timing as the menu, with state 5 once shop.init() returns true.
        if (this.frameCounter == 3)
        {
          this.scene.destroyMap();
          this.shop = null;
          this.shop = new ShopScene(this);
        }
        else if (this.frameCounter > 15 && this.shop.init())
        {
          this.state = 5;
        }
      }
    }
    else if (this.state == 4)
    {
      this.menu.update();
    }
    else if (this.state == 5)
    {
      this.shop.update();
    }

    // Wraps the counter long before int overflow; the transition steps compare it only with small
    // values.
    if (++this.frameCounter > 100000)
    {
      this.frameCounter = 0;
    }
  }

  public final void resume()
  {
    System.gc();
  }

  /**
   * Only the map scene is paused, by setting its mode to 1; the menu and shop states are left as
   * they are.
   */
  public final void pause()
  {
    if (this.state == 0)
    {
      this.scene.mode = 1;
    }
  }
}
