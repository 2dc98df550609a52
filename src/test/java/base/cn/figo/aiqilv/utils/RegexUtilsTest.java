/*
 * Checks RegexUtils' four validators; each is given a value it should accept, near misses it
 * should reject, and null, which must give false rather than throw.
 */
package base.cn.figo.aiqilv.utils;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RegexUtilsTest {

    @Test
    public void checks() {
        assertTrue(RegexUtils.checkMobile("13812345678"));
        // Ten digits fail and so does a leading 2, so both length and first digit are checked.
        assertFalse(RegexUtils.checkMobile("1381234567"));
        assertFalse(RegexUtils.checkMobile("23812345678"));
        assertFalse(RegexUtils.checkMobile(null));

        assertTrue(RegexUtils.checkTelephone("020-87654321"));
        assertTrue(RegexUtils.checkTelephone("07558765432"));
        // An eleven-digit mobile number must not pass as a landline number.
        assertFalse(RegexUtils.checkTelephone("13812345678"));
        assertFalse(RegexUtils.checkTelephone(null));

        assertTrue(RegexUtils.checkEmail("a.b@mail.example.com"));
        assertFalse(RegexUtils.checkEmail("a.b@example"));
        assertFalse(RegexUtils.checkEmail("13812345678"));
        assertFalse(RegexUtils.checkEmail(null));

        assertTrue(RegexUtils.checkPassword("abc123"));
        assertFalse(RegexUtils.checkPassword("abcdef"));
        assertFalse(RegexUtils.checkPassword("123456"));
        // Four characters fail and twenty-one fail, while six pass. The accepted length range
        // therefore lies within these bounds, and both a letter and a digit are required.
        assertFalse(RegexUtils.checkPassword("ab12"));
        assertFalse(RegexUtils.checkPassword("abc123abc123abc123abc"));
        assertFalse(RegexUtils.checkPassword("abc 123"));
    }
}
