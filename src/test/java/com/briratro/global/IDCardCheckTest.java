/*
 * Checks IDCardCheck.IDCardValidate, which returns a message. A number counts as valid only when
 * that message equals VALID. The test covers 18-digit numbers with an upper or lower case X, the
 * 15-digit form, several rejections, and a ParseException for a month that cannot exist.
 */
package com.briratro.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.text.ParseException;

public class IDCardCheckTest {

	/**
	 * This is the only result that means valid. Rejections are checked only by being different, so
	 * their wording is not fixed.
	 */
	private static final String VALID = "该身份证有效";

	@Test
	public void validNumbersPass() throws ParseException {
		assertEquals(VALID, IDCardCheck.IDCardValidate("11010519491231002X"));
		assertEquals(VALID, IDCardCheck.IDCardValidate("11010519491231002x"));
		// A 15-digit number with no check digit is accepted.
		assertEquals(VALID, IDCardCheck.IDCardValidate("110105491231002"));
	}

	@Test
	public void invalidNumbersFail() throws ParseException {
		// wrong check digit
		assertNotEquals(VALID, IDCardCheck.IDCardValidate("110105194912310021"));
		// wrong length, letters inside, birth date in the future
		assertNotEquals(VALID, IDCardCheck.IDCardValidate("1101051949123100"));
		assertNotEquals(VALID, IDCardCheck.IDCardValidate(""));
		assertNotEquals(VALID, IDCardCheck.IDCardValidate("1101051949A231002X"));
		assertNotEquals(VALID, IDCardCheck.IDCardValidate("110105209912310021"));
		// no 13th month: the caller's ParseException branch
		assertThrows(ParseException.class, () -> IDCardCheck.IDCardValidate("110105194913310021"));
	}
}
