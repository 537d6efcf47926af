package unnamed;

/**
 * 存档容量
 */
public final class Limits {
	/** Save rows for the carried items: the potion list and the bag, 40 slots each. */
	public static final int itemCapacity = 80;
}
