/*
 * Validates a Chinese resident ID number and returns the first failure message. The length must be
 * 15 or 18, and the birth date inside it must be a real, past date from 1900 on. For 18
 * characters, the last one must match the weighted check code. A 15-digit number is widened to a
 * 17-digit body by inserting 19 before its two-digit year.
 */
package com.briratro.global;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 身份证号码校验：长度、出生日期、校验码
 */
public class IDCardCheck {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * @return 有效时返回"该身份证有效"，否则返回无效的原因
	 * @throws ParseException 出生日期无法解析时
	 */
	public static String IDCardValidate(String idStr) throws ParseException {
		if (idStr == null || (idStr.length() != 15 && idStr.length() != 18)) {
			return "身份证号码长度应该为15位或18位";
		}
		String body;
		if (idStr.length() == 18) {
			body = idStr.substring(0, 17);
		} else {
			body = idStr.substring(0, 6) + "19" + idStr.substring(6);
		}
		if (!body.matches("\\d+")) {
			return "身份证15位号码都应为数字，18位号码除最后一位外都应为数字";
		}

		String birthday = body.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing makes a month 13 or a day 32 throw ParseException to the caller instead
		// of rolling over.
		format.setLenient(false);
		Date date = format.parse(birthday);
		if (date.after(new Date()) || Integer.parseInt(birthday.substring(0, 4)) < 1900) {
			return "身份证出生日期无效";
		}

		if (idStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (body.charAt(i) - '0') * WEIGHTS[i];
			}
			// The weighted digit sum modulo 11 picks the expected last character; for example, a
			// remainder of 2 expects X. A lowercase x is also accepted.
			char check = CHECK_CODES.charAt(sum % 11);
			if (Character.toUpperCase(idStr.charAt(17)) != check) {
				return "身份证校验码无效，不是合法的身份证号码";
			}
		}
		return "该身份证有效";
	}
}
