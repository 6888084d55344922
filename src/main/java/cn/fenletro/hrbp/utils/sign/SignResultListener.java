package cn.fenletro.hrbp.utils.sign;

/**
 * Result of a sign-in check run by {@link SignUtils}. Pages implement one of the two forms; both
 * are called with each result.
 */
public interface SignResultListener {

    /**
     * @param from 1 location, 2 Wi-Fi
     * @param name the attendance area (or Wi-Fi) the phone is in; empty when out of range
     */
    default void onSignResult(int from, String name) {
    }

    /**
     * @param result  the sign type of the rule (0 none, 1 location, 2 Wi-Fi, 3 both)
     * @param type    the check that gave the result: 1 location, 2 Wi-Fi
     * @param useId   true when the check found no place to sign in (or no sign-in is needed)
     * @param info    the area name or Wi-Fi address found, or the server reply when no sign-in
     *                is needed
     * @param addressType the same as type
     */
    default void onSignResult(int result, int type, boolean useId, String info, int addressType) {
    }
}
