/*
 * Holds no state; the constructor takes nine role arguments and discards them.
 */
package unnamed;

public final class Settings {

    public Settings(String roleName, String spriteId, int roleX, int roleY,
                    int dir, int canFire, int anim, int colW, int colH) {
    }
}
