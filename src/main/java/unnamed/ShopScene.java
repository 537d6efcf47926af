/*
 * Runs a shop that offers a fixed list of up to four items to buy and sells from one of the shared
 * inventories, both chosen by the talk target's script. update() recomputes which arrow directions
 * are open for the current slot and clears timed popups. keyPressed() switches states, changes
 * quantities and moves gold, and render() draws the panel for the current state. init() must run
 * before rendering because it loads the three images the panels use, and resume() drops them.
 * Choosing leave puts the engine into loading with pendingScene 2, which releases the shop and
 * restores the map.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shop screen with three states: 0 is the buy/sell/leave menu, 1 is buying from slots, 2 is
 * selling from the carried list (sellList).
 */
public final class ShopScene extends Scene
{
  private int state           = 0;
  private Image[] images      = null;
  private GameEngine game     = null;
  /**
   * Items offered for purchase. Each entry's quantity is the amount bought in one press, adjusted
   * with codes -4 and -3.
   */
  private Item[] slots        = null;
  private Item[] sellList     = null;
  public int menuIndex        = 0;
  /**
   * Index into slots in the buy state and into sellList in the sell state; it is reset to 0 when
   * either state is entered.
   */
  private int slot            = 0;
  /**
   * Left and top of a 128-by-128 area centred on the screen. Subtraction binds tighter than the
   * shift, so width 240 gives (240 - 128) >> 1 = 56.
   */
  private int offsetX         = ScreenSize.width - 128 >> 1;
  private int offsetY         = ScreenSize.height - 128 >> 1;
  /**
   * Show the not-enough-gold popup or the purchase popup; update() clears each once tick passes 5
   * after it was set.
   */
  private boolean notEnough   = false;
  private boolean bought      = false;
  /**
   * Reset to 0 whenever a popup appears, so it times the popup; it also drives the arrow bobbing
   * and the icon blink.
   */
  private int tick;
  private int frame;
  /**
   * Whether the cursor may move back or forward. update() sets them, and keyPressed() and the
   * arrow drawing read them.
   */
  private boolean canGoPrev       = false;
  private boolean canGoNext       = false;

  /**
   * Script "102" stocks item types 0 to 3, each with quantity 1, and sells from the weapons.
   * Script "3" stocks one type 4 item and sells from the potions. Any other script leaves slots
   * and sellList null.
   */
  public ShopScene(GameEngine game)
  {
    this.game = game;

    if (GameScene.talkTarget.script.equals("102"))
    {
      this.slots = null;
      this.sellList = null;
      this.slots = new Item[4];

      for (int i = 0; i < 4; i++)
      {
        this.slots[i] = new Item(i, 1);
      }

      // This holds a reference to the live weapon list, not a copy, so the sell list reflects every change
      // to GameState.weapons.
      this.sellList = GameState.weapons;
    }
    else if (GameScene.talkTarget.script.equals("3"))
    {
      this.slots = null;
      this.sellList = null;
      this.slots = new Item[4];

      for (int i = 4; i < 5; i++)
      {
        this.slots[0] = new Item(4, 1);
      }

      this.sellList = GameState.potions;
    }
  }

  public final void render(Graphics g)
  {
    // Nothing is drawn while GameUtil.isBlocked() returns true.
    if (GameUtil.isBlocked())
    {
      return;
    }

    g.setColor(16750950);
    // The clip is reset so the fill covers the whole screen, whatever clip earlier drawing left.
    g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
    g.fillRect(0, 0, ScreenSize.width, ScreenSize.height);

    switch (this.state)
    {
    case 0:
      this.paintMenu(g);

      break;

    case 1:
      this.paintBuy(g);

      // The success popup is drawn after paintBuy so it covers the trade panel. It is cleared by
      // update() about five ticks later.
      if (this.bought)
      {
        GameUtil.drawPanel(g, 120, 56, ScreenSize.halfWidth, ScreenSize.halfHeight, 1, -1);
        GameUtil.drawText(g, "购买成功", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight - GameUtil.font.getHeight() / 2, 17, 6737151);
      }

      break;

    case 2:
      this.paintSell(g);

      break;
    }
  }

  private void paintMenu(Graphics g)
  {
    GameUtil.drawPanel(g, 70, 100, ScreenSize.halfWidth, ScreenSize.halfHeight, 1, 16777164);
    g.setColor(6749952);
    // The highlight moves 24 pixels per menu index, matching the three labels at -32, -8 and +16
    // from the centre.
    g.fillRect(34 + this.offsetX, ScreenSize.halfHeight - 34 + this.menuIndex * 24, 60, 24);
    GameUtil.drawText(g, "购买", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight - 32, 17, 6737100);
    GameUtil.drawText(g, "出售", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight - 8, 17, 6737100);
    GameUtil.drawText(g, "离开", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight + 16, 17, 6737100);
  }

  private void paintBuy(Graphics g)
  {
    GameUtil.drawPanel(g, 122, 56, 4 + this.offsetX, 2 + this.offsetY, 0, 16777164);
    GameUtil.drawText(g, "需要金钱", GameUtil.font, 10 + this.offsetX, 10 + this.offsetY, 0, 4095);
    GameUtil.drawText(g, "金钱", GameUtil.font, 10 + this.offsetX, 32 + this.offsetY, 0, 4095);
    GameUtil.drawNumber(g, this.images[1], 6, 7, 110 + this.offsetX, 37 + this.offsetY, GameState.gold, 5);
    GameUtil.drawPanel(g, 115, 30, 5 + this.offsetX, 60 + this.offsetY, 0, 16777164);
    GameUtil.drawPanel(g, 115, 30, 5 + this.offsetX, 92 + this.offsetY, 0, 16777164);

    if (this.slots[this.slot] != null)
    {
      GameUtil.drawText(g, this.slots[this.slot].name, GameUtil.font, 13 + this.offsetX, 67 + this.offsetY, 0, 6737100);
      GameUtil.drawText(g, this.slots[this.slot].description, GameUtil.font, 13 + this.offsetX, 99 + this.offsetY, 0, 6737100);
      GameUtil.drawNumber(g, this.images[1], 6, 7, 95 + this.offsetX, 73 + this.offsetY, this.slots[this.slot].quantity, 1);
      // The price is unit cost times the chosen quantity; for example, cost 50 with quantity 3
      // shows 150.
      GameUtil.drawNumber(g, this.images[1], 6, 7, 110 + this.offsetX, 15 + this.offsetY, this.slots[this.slot].cost * this.slots[this.slot].quantity, 3);
    }

    // Each arrow bobs by tick modulo 3 only while its direction is open. The third image rises 2
    // pixels on one tick in five, when tick % 5 is 4.
    ImageRenderer.drawFrame(g, this.images[0], 1, 13, 8, ScreenSize.halfWidth - 6, 62 - (this.canGoPrev ? (this.tick + 2) % 3 : 0) + this.offsetY);
    ImageRenderer.drawFrame(g, this.images[0], 0, 13, 8, ScreenSize.halfWidth - 6, 83 + (this.canGoNext ? this.tick % 3 : 0) + this.offsetY);
    ImageRenderer.drawFrame(g, this.images[2], 0, 16, 16, ScreenSize.width - 24, ScreenSize.height - 20 - (this.tick % 5 > 3 ? 2 : 0));

    // The not-enough popup is drawn last, so it covers the trade panel.
    if (this.notEnough)
    {
      GameUtil.drawPanel(g, 120, 56, ScreenSize.halfWidth, ScreenSize.halfHeight, 1, -1);
      GameUtil.drawText(g, "金钱不足", GameUtil.font, ScreenSize.halfWidth, ScreenSize.halfHeight - GameUtil.font.getHeight() / 2, 17, 6737151);
    }
  }

  private void paintSell(Graphics g)
  {
    GameUtil.drawPanel(g, 122, 56, 4 + this.offsetX, 2 + this.offsetY, 0, 16777164);
    GameUtil.drawText(g, "获得金钱", GameUtil.font, 10 + this.offsetX, 10 + this.offsetY, 0, 4095);
    GameUtil.drawText(g, "金钱", GameUtil.font, 10 + this.offsetX, 32 + this.offsetY, 0, 4095);
    GameUtil.drawNumber(g, this.images[1], 6, 7, 110 + this.offsetX, 37 + this.offsetY, GameState.gold, 5);
    GameUtil.drawPanel(g, 115, 30, 5 + this.offsetX, 60 + this.offsetY, 0, 16777164);
    GameUtil.drawPanel(g, 115, 30, 5 + this.offsetX, 92 + this.offsetY, 0, 16777164);

    if (this.sellList[this.slot] != null)
    {
      GameUtil.drawText(g, this.sellList[this.slot].name, GameUtil.font, 13 + this.offsetX, 67 + this.offsetY, 0, 6737100);
      GameUtil.drawText(g, this.sellList[this.slot].description, GameUtil.font, 13 + this.offsetX, 99 + this.offsetY, 0, 6737100);
      GameUtil.drawNumber(g, this.images[1], 6, 7, 95 + this.offsetX, 73 + this.offsetY, this.sellList[this.slot].quantity, 1);
      // Selling shows one fifth of unit cost by integer division, whatever the quantity; cost 52
      // shows 10.
      GameUtil.drawNumber(g, this.images[1], 6, 7, 110 + this.offsetX, 15 + this.offsetY, this.sellList[this.slot].cost / 5, 3);
    }

    ImageRenderer.drawFrame(g, this.images[0], 1, 13, 8, ScreenSize.halfWidth - 6, 62 - (this.canGoPrev ? (this.tick + 2) % 3 : 0) + this.offsetY);
    ImageRenderer.drawFrame(g, this.images[0], 0, 13, 8, ScreenSize.halfWidth - 6, 83 + (this.canGoNext ? this.tick % 3 : 0) + this.offsetY);
    ImageRenderer.drawFrame(g, this.images[2], 0, 16, 16, ScreenSize.width - 24, ScreenSize.height - 20 - (this.tick % 5 > 3 ? 2 : 0));
  }

  public final void update()
  {
    ++this.tick;
    ++this.frame;

    switch (this.state)
    {
    case 0:
      break;

    case 1:
      // With four stocked slots, slot 0 opens only next, slots 1 and 2 open both directions, and
      // slot 3 opens only prev. With one stocked slot, both directions stay closed.
      if (this.slot != 3 && this.slots[this.slot + 1] != null)
      {
        if (this.slot > 0 && this.slots[this.slot + 1] != null)
        {
          this.canGoPrev = true;
          this.canGoNext = true;
        }
        else if (this.slot == 0)
        {
          this.canGoPrev = false;
          this.canGoNext = true;

          if (this.slots[this.slot + 1] == null)
          {
            this.canGoPrev = false;
            this.canGoNext = false;
          }
        }
      }
      else
      {
        this.canGoPrev = true;
        this.canGoNext = false;

        if (this.slot == 0)
        {
          this.canGoPrev = false;
          this.canGoNext = false;
        }
      }

      // tick was zeroed when the popup was set, so each popup clears on the first update after
      // tick exceeds 5.
      if (this.notEnough && this.tick > 5)
      {
        this.notEnough = !this.notEnough;
      }

      if (this.bought && this.tick > 5)
      {
        this.bought = !this.bought;
      }

      break;

    case 2:
      // Sell arrows follow whether the neighbouring entries of sellList hold items. The flags
      // change only while the current slot holds an item.
      if (this.sellList[this.slot] != null)
      {
        if (this.slot != 0 && this.sellList[this.slot - 1] != null && (this.slot == 39 || this.sellList[this.slot + 1] == null))
        {
          this.canGoPrev = true;
          this.canGoNext = false;
        }
        else if (this.slot != 0 && this.sellList[this.slot - 1] != null && this.sellList[this.slot + 1] != null)
        {
          this.canGoPrev = true;
          this.canGoNext = true;
        }
        else if (this.slot == 0)
        {
          this.canGoPrev = false;
          this.canGoNext = true;

          if (this.sellList[this.slot + 1] == null)
          {
            this.canGoPrev = false;
            this.canGoNext = false;
          }
        }
      }
    }
  }

  public final void keyPressed(int keyCode)
  {
    if (GameUtil.isBlocked())
    {
      return;
    }

    switch (this.state)
    {
    case 0:
      switch (KeyState.normalizeKey(keyCode))
      {
      // Buying and selling both start at slot 0 with both arrows closed until the next update()
      // recomputes them. Leave writes the engine's fields directly rather than calling enterScene,
      // so canvas.frameTick is not reset.
      case -5:
        switch (this.menuIndex)
        {
        case 0:
          this.state = 1;
          this.slot = 0;
          this.canGoPrev = false;
          this.canGoNext = false;

          break;

        case 1:
          this.state = 2;
          this.slot = 0;
          this.canGoPrev = false;
          this.canGoNext = false;

          break;

        case 2:
          this.game.frameCounter = 0;
          this.game.state = 1;
          this.game.pendingScene = 2;

          return;
        }

        break;

      // Menu moves clamp rather than wrap, keeping menuIndex within 0 to 2.
      case -2:
        ++this.menuIndex;
        this.menuIndex = this.menuIndex > 2 ? 2 : this.menuIndex;

        break;

      case -1:
        --this.menuIndex;
        this.menuIndex = this.menuIndex < 0 ? 0 : this.menuIndex;

        break;

      case 0:
        break;

      default:
        return;
      }

      break;

    case 1:
      // While the purchase popup is showing, every key in the buy state is ignored.
      if (this.bought)
      {
        return;
      }

      switch (KeyState.normalizeKey(keyCode))
      {
      case -7:
        this.state = 0;

        break;

      // If gold is below the total price, only the popup appears. Otherwise the total is taken and
      // the item type is added in the chosen quantity; for example, 1000 gold buying 3 at 50
      // leaves 850.
      case -5:
        if (GameState.gold < this.slots[this.slot].cost * this.slots[this.slot].quantity)
        {
          this.notEnough = true;
          this.tick = 0;

          return;
        }

        if (this.slots[this.slot] != null && this.slots[this.slot].quantity != 0)
        {
          GameState.gold -= this.slots[this.slot].cost * this.slots[this.slot].quantity;
          GameUtil.addItem(new Item(this.slots[this.slot].type, this.slots[this.slot].quantity));
          this.bought = true;
          this.tick = 0;

          return;
        }

        break;

      case -4:
        // Quantity changes only for stocked items whose category is not 0, one step per press,
        // clamped to 0 to 99.
        if (this.slots[this.slot] == null || this.slots[this.slot].category == 0)
        {
          return;
        }

        ++this.slots[this.slot].quantity;

        if (this.slots[this.slot].quantity > 99)
        {
          this.slots[this.slot].quantity = 99;

          return;
        }

        break;

      case -3:
        if (this.slots[this.slot] == null || this.slots[this.slot].category == 0)
        {
          return;
        }

        --this.slots[this.slot].quantity;
        this.slots[this.slot].quantity = this.slots[this.slot].quantity > 0 ? this.slots[this.slot].quantity : 0;

        return;

      case -2:
        if (this.canGoNext)
        {
          ++this.slot;
        }

        return;

      case -1:
        if (this.canGoPrev)
        {
          --this.slot;
        }

        return;
      }

      break;

    case 2:
      switch (KeyState.normalizeKey(keyCode))
      {
      case -7:
        this.state = 0;

        break;

      // Selling adds cost / 5 gold once, then passes the item, its slot and its quantity to
      // GameUtil.equipItem. When next is closed, the cursor steps back one, but never below 0.
      case -5:
        if (this.sellList[this.slot] == null)
        {
          return;
        }

        GameState.gold += this.sellList[this.slot].cost / 5;
        GameUtil.equipItem(this.sellList[this.slot], this.slot, this.sellList[this.slot].quantity);

        if (this.canGoNext)
        {
          return;
        }

        --this.slot;
        this.slot = this.slot < 0 ? 0 : this.slot;

        break;

      case -2:
        if (this.canGoNext)
        {
          ++this.slot;
        }

        return;

      case -1:
        if (this.canGoPrev)
        {
          --this.slot;
        }

        return;

      case 0:
      case -4:
      case -3:
      default:
        return;
      }
    }
  }

  public final void keyReleased(int keyCode)
  {
  }

  /**
   * Nulls every image and the array so they can be collected, then requests garbage collection.
   * After this, init() must run again before the next render.
   */
  public final void resume()
  {
    for (int i = 0; i < this.images.length; ++i)
    {
      this.images[i] = null;
    }

    this.images = null;
    System.gc();
  }

  public final boolean init()
  {
    // Index 1 is the image passed to drawNumber, index 0 supplies the two arrow frames, and index
    // 2 is the blinking corner icon.
    this.images = new Image[3];
    this.images[1] = GameUtil.loadImage("/daojun/shu.png");
    this.images[0] = GameUtil.loadImage("/daojun/san.png");
    this.images[2] = GameUtil.loadImage("/menu/dui.png");

    return true;
  }

  public final void pause()
  {
  }
}
