/*
 * Maps a phone number string to a mobile operator by testing it against fixed regular expressions
 * in turn. The first pattern that matches the whole string decides the operator, and a number that
 * matches none gives None.
 */
package tv3.jadval.model;

import java.util.regex.Pattern;

public class PhoneNumberChecker {

    // Accepts a leading "0", "+98" or "0098" before the mobile number
    private static final String IRANPREFIX = "(0|\\+98|0098)";
    /**
     * Each pattern is the shared prefix followed by the operator's digits. For example,
     * "09201234567" is "0", then "92", then eight digits, so it is Rightel.
     */
    private static Pattern RIGHTEL_PATTERN = Pattern.compile(IRANPREFIX + "[9][2][0-9]{8}$");
    private static Pattern TALIA_PATTERN = Pattern.compile(IRANPREFIX + "[9][3][2|4][0-9]{7}$");
    private static Pattern MCI_PATTERN = Pattern.compile(IRANPREFIX + "[9][1|9][0-9]{8}$");
    private static Pattern IRANCELL_PATTERN_1 = Pattern.compile(IRANPREFIX + "[9][3][0|3|5-9][0-9]{7}$");
    private static Pattern IRANCELL_PATTERN_2 = Pattern.compile(IRANPREFIX + "[9][0][1|2|3][0-9]{7}$");

    /**
     * matches() needs the whole string to fit a pattern. For example, "09123456789" is "0", then
     * "91", then eight digits, so it is IR_MCI. Passing null throws NullPointerException from
     * matcher.
     */
    public static SMSOperatorType getOperatorType(String phoneNumber) {
        if (RIGHTEL_PATTERN.matcher(phoneNumber).matches())
            return SMSOperatorType.Rightel;
        else if (TALIA_PATTERN.matcher(phoneNumber).matches())
            return SMSOperatorType.Talia;
        else if (MCI_PATTERN.matcher(phoneNumber).matches())
            return SMSOperatorType.IR_MCI;
        else if (IRANCELL_PATTERN_1.matcher(phoneNumber).matches() || IRANCELL_PATTERN_2.matcher(phoneNumber).matches())
            return SMSOperatorType.Irancell;
        else
            return SMSOperatorType.None;
    }

    public enum SMSOperatorType {

        /**
         * The codes 0, 1, 2, 4 and 8 give each operator its own bit, and getCode returns that
         * value.
         */
        None(0),
        IR_MCI(1),
        Irancell(2),
        Talia(4),
        Rightel(8);

        private final int code;

        public int getCode() {
            return this.code;
        }

        SMSOperatorType(int code) {
            this.code = code;
        }
    }
}
