/*
 * Negative integer codes: variable and field differ from the check codes, which step by 100 from
 * -1000 to -1500.
 */
package app.sdp.core.report;

public class Types {
	public static final int variable = -1;
	public static final int field = -2;
	public static final int checkDate = -1000;
	public static final int checkEmail = -1100;
	public static final int checkMobile = -1200;
	public static final int checkIdentityCard = -1300;
	public static final int checkIsNull = -1400;
	public static final int checkIsNumeric = -1500;
}
