package unnamed;

/**
 * 存储玩家和每个角色的基本信息
 */
public final class GameState {
	/** 英雄等级 */
	public static int level = 1;
	/** 当前等级的经验值 */
	public static int exp = 0;
	/** 声音开关：0-关闭，1-打开 */
	public static int soundOn = 1;
	/** 震动开关：0-关闭，1-打开 */
	public static int vibrateOn = 0;
	
	/** 章节解锁状态 */
	public static boolean[] unlocked = {true,true,true,true};
	/** 资源总量 */
	public static int gold = 500;
	
	/** 当前关卡编号 */
	public static int stage = 1;
	/** 进入关卡的入口编号 */
	public static int entry = 0;
	/** 游戏暂停标志 */
	public static boolean paused = false;
	
	/** 药剂列表（分类1） */
	public static Item[] potions = null;
	/** 武器背包（分类0） */
	public static Item[] weapons = null;
	/** 英雄数据和敌人数据 */
	public static PlayerData hero, enemy;
	/** 标记战斗结束 */
	public static boolean battleOver = false;
	/** 游戏中菜单界面标记 */
	public static boolean inMenu = false;
	/** 为true时结局场景显示游戏结束画面 */
	public static boolean gameOver = false;
}
