/*
 * Tracks held keys as a bitmask. pressKey sets and releaseKey clears the bit that keyToBit gives:
 * 1, 2, 4, 8 or 16 for codes -1 to -5. Any other code maps to 0 and leaves the mask unchanged.
 * normalizeKey folds the digit, star and hash characters onto the same negative codes, so '8' and
 * -2 both give -2.
 */
package unnamed;

/**
 * 键盘状态
 */
public final class KeyState {

    private static int state = 0;

    public static void pressKey(int keyCode) {
        state |= keyToBit(keyCode);
    }

    public static void releaseKey(int keyCode) {
        state &= ~keyToBit(keyCode);
    }

    private static int keyToBit(int keyCode) {
        switch (keyCode) {
            case -5:           return 16;
            case -4:           return 8;
            case -3:           return 4;
            case -2:           return 2;
            case -1:           return 1;
            default:           return 0;
        }
    }

    /**
     * 键码归一化: 将方向键/数字键统一为内部常量
     */
    public static int normalizeKey(int keyCode) {
        switch (keyCode) {
            case -1: case '2':            return -1;
            case -2: case '8':            return -2;
            case -3: case '4':            return -3;
            case -4: case '6':            return -4;
            case -5: case '5':            return -5;
            case -6: case '*':            return -6;
            case -7: case '#':            return -7;
            case '1':                     return '1';
            default: return 0;
        }
    }
}
