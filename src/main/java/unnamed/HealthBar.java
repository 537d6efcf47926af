package unnamed;

/**
 * A monster's stats, derived from its kind: kind 100 is the weakest, each kind above it is
 * stronger, and 106 is the boss. hp is what the bar over the monster shows against max.
 */
public final class HealthBar {
	public int hp;
	public int max;
	public int attack;
	public int defense;
	public int exp;
	public int gold;

	public HealthBar(int kind) {
		int level = kind - 100;
		max = 60 + level * 40;
		hp = max;
		attack = 10 + level * 5;
		defense = 3 + level * 3;
		exp = 20 + level * 10;
		gold = 10 + level * 10;
	}
}
