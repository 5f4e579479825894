/*
 * Checks the operator picked from the prefix after 0, +98 or 0098, and that a number without the
 * 0, of the wrong length, with spaces or with an unlisted prefix gives None.
 */
package tv3.jadval.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tv3.jadval.model.PhoneNumberChecker.SMSOperatorType;

public class PhoneNumberCheckerTest {

    private static void check(SMSOperatorType expected, String... numbers) {
        for (String number : numbers)
            assertEquals(number, expected, PhoneNumberChecker.getOperatorType(number));
    }

    @Test
    public void operatorFollowsPrefixAfterCountryCode() {
        check(SMSOperatorType.IR_MCI, "09121234567", "09191234567", "+989121234567", "00989121234567");
        check(SMSOperatorType.Irancell, "09301234567", "09351234567", "09391234567", "09011234567", "09031234567");
        check(SMSOperatorType.Talia, "09321234567", "09341234567");
        check(SMSOperatorType.Rightel, "09201234567");
    }

    @Test
    public void numberWithoutPrefixOrOfWrongFormIsNone() {
        check(SMSOperatorType.None, "9121234567", "0912123456", "091212345678", "0912 123 4567", "09311234567", "09041234567", "");
    }
}
