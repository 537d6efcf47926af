package unnamed;

/**
 * 存储玩家和每个角色的基本信息
 */
public final class GameState {
	/** 当前章节 */
	public static int chapter = 1;
	/** 章节小环节 */
	public static int section = 0;
	/** 声音开关：0-关闭，1-打开 */
	public static int soundOn = 1;
	/** 震动开关：0-关闭，1-打开 */
	public static int vibrateOn = 0;
	
	/** 章节解锁状态 */
	public static boolean[] unlocked = {true,true,true,true};
	/** 资源总量 */
	public static int gold = 500;
	
	/** 参战角色数量 */
	public static int playerCount = 1;
	/** 战斗中回合计数器 */
	public static int turnCount = 0;
	/** 游戏暂停标志 */
	public static boolean paused = false;
	
	/** 装备数组 */
	public static Item[] equipment = null;
	/** 物品背包 */
	public static Item[] itemBag = null;
	/** 英雄数据和敌人数据 */
	public static PlayerData hero, enemy;
	/** 标记战斗结束 */
	public static boolean battleOver = false;
	/** 游戏中菜单界面标记 */
	public static boolean inMenu = false;
	/** 为true时结局场景显示游戏结束画面 */
	public static boolean showHint = false;
}
