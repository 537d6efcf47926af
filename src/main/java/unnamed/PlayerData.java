/*
 * Holds the hero's stats and two skill tables, and derives combat numbers from the shared level.
 * Construction replaces the shared current item with a new Item(0, 1), refills life and sets
 * attack through resetStats, then places the hero near the right edge. Because life, attack,
 * defense and the current item are static, code that restores a save must assign them after the
 * constructor runs.
 */
package unnamed;

/**
 * hpCur, hpMax, attack, defense and currentItem are static, so every instance shares them
 * and each constructor overwrites them.
 */
public final class PlayerData extends Actor
{
  public int itemHeight;
  public static Item currentItem  = null;
  public static int hpCur;
  public static int hpMax;
  public int innerCur;
  public int innerMax;
  public static int attack        = 0;
  public static int defense       = 0;
  public int posX;
  public int posY;
  public Settings[] staffSkills   =
  {
      new Settings("少林棍法", "消耗内力20", 1, 20, 11, 0, 11, 3, 0),
      new Settings("铁臂功", "消耗内力25", 1, 25, 12, 1, 11, 3, 0),
      new Settings("四段功", "消耗内力30", 1, 30, 13, 2, 11, 3, 0),
      new Settings("无相功", "消耗内力35", 1, 35, 14, 3, 11, 3, 0),
      new Settings("铁头功", "消耗内力40", 1, 40, 15, 4, 11, 3, 0),
      new Settings("韦陀杖", "消耗内力45", 1, 45, 16, 5, 11, 3, 0)
  };
  public Settings[] bladeSkills   =
  {
      new Settings("十字斩", "消耗內力20", 1, 20, 32, 0, 11, 3, 0),
      new Settings("劈星斩", "消耗內力25", 1, 25, 33, 1, 11, 3, 0),
      new Settings("噬魂决", "消耗內力30", 1, 30, 34, 2, 11, 3, 0),
      new Settings("狂风斩", "消耗內力35", 1, 35, 35, 3, 11, 3, 0),
      new Settings("骷髅斩", "消耗內力40", 1, 40, 36, 4, 11, 3, 0),
      new Settings("灭世决", "消耗內力45", 1, 45, 37, 5, 11, 3, 0)
  };

  /**
   * Both modes set the same item and height; mode only picks side 1 or side 0 for resetStats.
   */
  public PlayerData(int mode, int stageId)
  {
    int side;

    if (mode == 1)
    {
      PlayerData.currentItem = new Item(0, 1);
      this.itemHeight = 36;
      side = 1;
    }
    else
    {
      PlayerData.currentItem = new Item(0, 1);
      this.itemHeight = 36;
      side = 0;
    }

    resetStats(side);

    this.posX = ScreenSize.width - 55;
    // Centres the item vertically on the area above a 30-pixel strip, then shifts it down 10. With
    // height 320 and itemHeight 36 this gives 145 - 18 + 10 = 137.
    this.posY = (ScreenSize.height - 30) / 2 - this.itemHeight / 2 + 10;
  }

  /**
   * Adds to life and inner power and caps each at its maximum; for example, 180 + 50 with a
   * maximum of 200 gives 200.
   */
  public final void restore(int deltaHp, int deltaInner)
  {
    PlayerData.hpCur =
      PlayerData.hpCur + deltaHp > PlayerData.hpMax ? PlayerData.hpMax : PlayerData.hpCur + deltaHp;
    this.innerCur =
      this.innerCur + deltaInner > this.innerMax ? this.innerMax : this.innerCur + deltaInner;
  }

  /**
   * Side 1 scales attack from GameState.soundOn and leaves defense unchanged. Side 0 uses level:
   * level 3 with a +4 item gives attack 10 + 15 + 4 = 29 and defense 9.
   */
  public static void updateCombatStats(int side)
  {
    if (side == 1)
    {
      PlayerData.attack = GameState.soundOn * 15 + 20 +
          PlayerData.currentItem.attackBonus;
      return;
    }

    PlayerData.attack = 10 + GameState.level * 5 +
        PlayerData.currentItem.attackBonus;
    PlayerData.defense = GameState.level * 3;
  }

  /**
   * For side 0, attack here is 30 + level * 3, not the 10 + level * 5 of updateCombatStats. The
   * two methods therefore give different attack values for the same level.
   */
  public static void resetStats(int side)
  {
    if (side == 1)
    {
      PlayerData.hpCur = 100 + GameState.soundOn * 30;
      PlayerData.hpMax = PlayerData.hpCur;
      PlayerData.attack = GameState.soundOn * 15 + 20 +
          PlayerData.currentItem.attackBonus;
      return;
    }

    // Life refills to level * 100, so level 2 gives 200/200.
    PlayerData.hpCur = GameState.level * 100;
    PlayerData.hpMax = PlayerData.hpCur;
    PlayerData.attack = 30 + GameState.level * 3 +
        PlayerData.currentItem.attackBonus;
    PlayerData.defense = GameState.level * 3;
  }
}
