/*
 * Parses an expression string once at construction and evaluates it on demand as a long. Before
 * parsing, it rewrites the words mod and div to '%' and '/'.
 */
package com.alvomex.android.browser.expr;

public final class ExpressionWrapper {

    private Value value;

    public ExpressionWrapper(String exp, boolean requireParenthesis) {
		String tmp;

		/*
		 * Accept mod and div
		 * in place of % and /
		 */
		tmp = replaceTokenWithChar("mod", '%', exp);
		tmp = replaceTokenWithChar("div", '/', tmp);

		value = ValueParser.parseValue(tmp, requireParenthesis);
    }

    /**
     * Replaces every occurrence of token with c, so "7 mod 3" becomes "7 % 3". The string is
     * returned unchanged when token is absent.
     */
    private static String replaceTokenWithChar(String token, char c, String arg) {
		int i;
		int j;
		String remaining;
		StringBuffer out;
		String retVal;

		j = token.length();
		retVal = arg;

		i = arg.indexOf(token);
		if (i != -1) {
			out = new StringBuffer();
			remaining = arg;
			do {
				out.append(remaining.substring(0, i)).append(c);
				remaining = remaining.substring(i+j);

				i = remaining.indexOf(token);
			} while (i != -1);
			out.append(remaining);
			retVal = out.toString();
		}

		return retVal;
	}

    public final long evaluate() {
		return value.toInt();
    }

}
