package unnamed;

/**
 * 装备属性类，包含装备的名称、描述、属性加成等信息
 */
public final class Item extends Actor {
	/** 物品属性表：{攻击加成, 生命加成, 魔力加成, 价格, 分类} */
	public static final int[][] statTable = {
		{ 20, 0, 0, 1000, 0 }, { 40, 0, 0, 2000, 0 }, { 80, 0, 0, 4000, 0 },
		{ 120, 0, 0, 8000, 0 },
		{ 0, 100, 0, 100, 1 }, { 0, 400, 0, 500, 1 }, { 0, 0, 100, 100, 1 },
		{ 0, 0, 300, 500, 1 } };

	/** 物品名称和描述 */
	public static final String[][] itemNames = {
		{"短剑","增加攻击"},{"长剑","增加攻击"},{"弯刀","增加攻击"},{"银剑","增加攻击"},
		{"治疗药剂","加生命"},{"强力药剂","加生命"},{"魔力药剂","加魔力"},{"魔法药剂","加魔力"}
	};

	/** 物品总数 */
	public static int itemCount = 0;
	
	/** 基本数据 */
	
	/** 物品编号（属性表下标） */
	public int type;
	/** 物品名称 */
	public String name;
	/** 描述 */
	public String description;
	/** 物品分类（0-装备，1-药剂） */
	public int category = -1;
	/** 数量 */
	public int quantity;
	/** 价格 */
	public int cost;
	
	/** 魔力值增益 */
	public int magicBonus;
	/** 攻击加成：属性表第0列 */
	public int attackBonus;
	/** 生命加成：属性表第1列 */
	public int hpBonus;

	/** 构造函数 */
	public Item(int index, int quantity) {
		// index must be 0..7, or both tables throw. attackBonus takes column 0 and hpBonus column
		// 1, as their field comments state. For example, index 1 gives cost 2000, attackBonus 40,
		// category 0.
		type = index;
		name = itemNames[index][0];
		description = itemNames[index][1];
		cost = statTable[index][3];
		hpBonus = statTable[index][1];
		magicBonus = statTable[index][2];
		attackBonus = statTable[index][0];
		category = statTable[index][4];
		this.quantity = quantity;
	}

}
