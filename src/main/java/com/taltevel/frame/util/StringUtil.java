/*
 * Static string helpers: two-digit padding and times, e-mail checks, lookup in '#'-separated
 * property strings, sorting comma-separated id lists, tag stripping, decoding and escaping XML
 * entities, percent-escaping, and shortening text for display. The id helpers form one path:
 * sortUserIds calls stringToInts, which parses and then calls BubbleSort and swap, and
 * intsToString writes the leading-comma format back. The shared state is the static texts table,
 * which init fills from a language file and getText reads. Until init runs, every "::" name
 * resolves to "". The static rdm generator feeds getRandom.
 */
package com.taltevel.frame.util;

import android.content.Context;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	// format time 
	public static String format24HourMinute(int hour, int minute) {
		// Each part is padded by twoDigitAppendFirstFormat, so 9 and 5 give "09:05". Values of 100
		// or more are not trimmed.
		String time = "";
		time += twoDigitAppendFirstFormat(hour);
		time += ":";
		time += twoDigitAppendFirstFormat(minute);
		return time;
	}
	
	// check the e-mail format
	public static boolean emailFormat(String iMail) {
		boolean tag = true;
		final String pattern1 = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(iMail);
		if (!mat.find()) {
			tag = false;
		}
		return tag;
	}

	// if a int value less 2 add "0" to end
	public static String twoDigitAppendEndFormat(int no) {
		// The zero goes on the right, so 5 gives "50". A negative single digit such as -5 already
		// has two characters and is returned unchanged.
		String ret = no + "";
		if (ret.length() < 2) {
			ret += "0";
		}
		return ret;
	}

	public static String fixedNum(int num) {
		// Any value below 10 gets the zero, negatives included, so -3 gives "0-3".
		if (num < 10) return "0" + num;
		else return "" + num;
	}

	// if a int value less 2 add "0" to first
	public static String twoDigitAppendFirstFormat(int no) {
		// 7 gives "07", and 123 stays "123".
		String ret = no + "";
		if (ret.length() < 2) {
			ret = "0" + ret;
		}
		return ret;
	}

	// replace ' ' by '_'
	public static String replaceSpace(String str) {
		// Null or empty input gives "". Only the plain space character is replaced; tabs and other
		// whitespace are kept.
		if (str != null && str.length() != 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < str.length(); i++) {
				char ch = str.charAt(i);
				if (ch == ' ') {
					ch = '_';
				}
				buffer.append(ch);
			}
			return buffer.toString();
		}
		return "";
	}

	// reads the value of "unit=value#" from a '#'-separated property string
	public static String propertyGet(String sz, String unit) {
		// Returns null for null or empty input. The unit name is matched case-insensitively, must
		// start the string or follow a '#', and must be followed directly by '='. For example,
		// "name=ab##c#age=3#" with "NAME" gives "ab##c".
		if (sz == null || unit == null || sz.length() == 0 || unit.length() == 0) {
			return null;
		}
		// indexOf treats the negative start as 0, so the first pass searches from the beginning.
		int start = -1;
		while (start < sz.length()) {
			// Lowering both strings on each pass makes the unit match case-insensitive. The
			// indexes still address the original sz, because lowering does not change the length
			// here.
			start = sz.toLowerCase().indexOf(unit.toLowerCase(), start);
			if (start < 0) {
				return null;
			} else {
				// When the unit ends the string, no '=' can follow, so null is returned.
				if (sz.length() > start + unit.length()) {
					if (sz.charAt(start + unit.length()) == '=' && (start == 0 || sz.charAt(start - 1) == '#')) {
						start = start + unit.length() + 1;
						// A "##" pair is taken as part of the value, so end moves to the first
						// single '#'. In "name=ab##c#age=3#", end goes from 7 to 10.
						int end = sz.indexOf("#", start);
						while (end + 1 < sz.length() && sz.charAt(end + 1) == '#' && end + 2 < sz.length()) {
							end = sz.indexOf("#", end + 2);
						}
						// A value is returned only when a closing '#' was found, since end is
						// otherwise negative.
						if (start <= end) {
							String temp = sz.substring(start, end);
							// An empty value such as "a=#" gives null, the same as a missing unit.
							if (temp != null && temp.length() == 0) {
								temp = null;
							}
							return temp;
						}
					} else {
						// The match was not a whole unit name followed by '=', so the search
						// restarts at the next '#'.
						start = sz.indexOf("#", start);
						if (start < 0) {
							return null;
						}
					}
				} else {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * The sort runs on a copy, so the caller's array is left unchanged. It sorts ascending and
	 * always makes the full length passes.
	 */
	public static int[] BubbleSort(int[] sa) {
		int length = sa.length;
		int[] tempArray = new int[length];
		System.arraycopy(sa, 0, tempArray, 0, length);
		int i, j;
		for (i = 0; i < length; i++) {
			for (j = length - 1; j > 0; j--) {
				if (tempArray[j] < tempArray[j - 1]) {
					// swap changes the array in place and returns the same reference.
					tempArray = swap(tempArray, j, j - 1);
				}
			}
		}
		return tempArray;
	}

	public static int[] swap(int[] sa, int i, int j) {
		int tmp = sa[i];
		sa[i] = sa[j];
		sa[j] = tmp;
		return sa;
	}

	/**
	 * Element 0 of the split is skipped, because the expected format starts with a comma, as
	 * intsToString writes it. So ",3,1,2," gives [1,2,3], since split drops trailing empty
	 * strings.
	 */
	public static int[] stringToInts(String data) {
		String[] strData = data.split(",");
		int size = strData.length;
		// Input made only of commas, such as ",,", splits into no elements and gives null.
		if (size >= 1) {
			int[] tempArray = new int[size-1];
			int i;
			for (i = 1; i < size; i++) {
				try {
					tempArray[i-1] = Integer.parseInt(strData[i]);
				} catch (NumberFormatException ne) {
					// An entry that does not parse stays 0 and is sorted in with the rest.
					ne.getStackTrace();
				}
			}
			return BubbleSort(tempArray);
		}
		return null;
	}

	public static String intsToString(int[] data) {
		// The output opens and closes with a comma, so {1,2} gives ",1,2," and an empty array
		// gives ",".
		StringBuffer sb = new StringBuffer(",");
		for (int i = 0; i < data.length; i++) {
			sb.append(data[i] + ",");
		}
		return sb.toString();
	}

	public static String sortUserIds(String uids) {
		// The round trip sorts numerically, so ",3,1," gives ",1,3,".
		return intsToString(stringToInts(uids));
	}

	public static int getUsersNum(String uids) {
		String[] strData = uids.split(",");
		// The first split element is the empty piece before the leading comma and is not counted.
		// ",1,3," splits into "", "1", "3" and gives 2.
		int num = strData.length - 1;
		return num < 0 ? 0 : num;
	}
	public static int getUserNumByNick(String nickname){
		// Unlike getUsersNum, every piece is counted, so "a,b" gives 2. Since split never returns
		// a negative length, num is never negative.
		String [] nicks=nickname.split(",");
		int num=nicks.length;
		return num<0?0:num;
	}

	public static Vector sortStr(Vector vec) {
		// Every element must be a String, or the cast throws. The input Vector is left unchanged,
		// and a new one is returned.
		int size = vec.size();
		String[] array = new String[size];
		int i = 0;
		for (i = 0; i < size; i++) {
			array[i] = (String) vec.elementAt(i);
		}

		int j;
		for (i = 0; i < size; i++) {
			for (j = size - 1; j > 0; j--) {
				// compareStr returns true when the later element sorts before the earlier one, so
				// the pair is swapped into ascending character order.
				if (compareStr(array[j], array[j - 1])) {
					swap(array, j, j - 1);
				}
			}
		}

		Vector tempVec = new Vector();
		for (i = 0; i < size; i++) {
			tempVec.addElement(array[i]);
		}
		return tempVec;
	}

	private static boolean compareStr(String s1, String s2) {
		// The result is true only when s1 has the smaller char at the first differing position
		// within the shorter length. When one string is a prefix of the other, the result is
		// false, so "ab" and "abc" keep their existing order.
		if (s1.equals(s2)) return false;
		int size = s1.length();
		if (s1.length() > s2.length()) size = s2.length();
		for (int i = 0; i < size; i++) {
			if (s1.charAt(i) < s2.charAt(i)) return true;
			else if (s1.charAt(i) > s2.charAt(i)) return false;
		}
		return false;
	}

	public static int getRandom(int size) {
		// The mask clears the sign bit, so the result lies in 0..size-1. A size of 0 throws
		// ArithmeticException.
		return (rdm.nextInt() & 0x7FFFFFFF) % size;
	}

	/**
	 * Seeded once from the clock when the class loads, and shared by every getRandom call.
	 */
	static Random rdm = new Random(System.currentTimeMillis());

	private static void swap(String[] src, int i, int j) {
		String temp = src[i];
		src[i] = src[j];
		src[j] = temp;
	}

	public static String getCnASCII(String cnStr) {
		StringBuffer strBuf = new StringBuffer();
		// getBytes() uses the platform default charset. Each byte is written in hex with no zero
		// padding, so a byte below 0x10 gives a single digit: "\n" gives "a".
		byte[] bGBK = cnStr.getBytes();
		for (int i = 0; i < bGBK.length; i++) {
			strBuf.append(Integer.toHexString(bGBK[i] & 0xff));
		}
		return strBuf.toString();
	}

	public static String getXmlString(String content) {
		String nozero = "";
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int end = 0;
		int count = 0;
		int length = content.length();
		while (count < length) {
			// Each pass drops the text from the first '<' through the next '>' and keeps what
			// came before. For example, "a<b>c" gives "ac". count tracks the consumed characters
			// so the loop ends.
			start = content.indexOf("<");
			// When no '<' is present, start is -1 and indexOf searches from 0. A '>' that only
			// appears before the first '<' leaves end at -1, so the rest is kept as text.
			end = content.indexOf(">", start);
			if (start != -1 && end != -1) {
				nozero = content.substring(0, start);
				sb.append(nozero); // 非xml标签字符内容
				content = content.substring(end + 1);
				count = count + end + 1;
				continue;
			} else if (content.length() == 0) {
				// This branch is reached when the text ended with a tag, leaving nothing to copy.
				break;
			} else {
				sb.append(content); // xml后的字符内容
				// The count now equals the original length, so the loop ends after the remainder
				// is copied.
				count = count + content.length();
			}
		}
		return sb.toString();
	}

	/**
	 * 
	 * 截取计算条日记title,利于显示
	 */
	public static String operTitle(String title) {
		if (title != null) {
			// Only the last line is kept, so "a\nb" gives "b". Trailing empty lines are dropped by
			// split, so "a\n" gives "a".
			String[] tt = title.split("\n");
			title = tt[tt.length - 1].toString();
		}
		return title;
	}

	/**
	 * 
	 * 截取计算条日记 ,利于显示
	 */
	public static String operString(String string) {
		// Text over 40 characters is cut to its first 40, and "..." is added.
		if (string.length() > 40) {
			string = string.substring(0, 40) + "...";
		}
		return string;
	}

	/**
	 * 截取日记内容，纯文本内容利于显示
	 */
	public static String incString(String str) {
		String st = str;
		// Only text over 90 characters is cut, to 80 characters plus "...", so text of 81 to 90
		// characters is returned unchanged.
		if (st.length() > 90) {
			st = st.substring(0, 80) + "...";
		}
		return st;
	}

	/**
	 * Shared table that init fills and getText reads. Its keys carry no "::" prefix.
	 */
	public static Hashtable texts = new Hashtable();

	public static String getText(String name) {
		// Only names starting with "::" are looked up, with the prefix removed. "::ok" gives the
		// value stored for "ok", or "" when there is none. Any other name is returned as it is.
		if (texts != null && name != null && name.startsWith("::")) {
			if (texts.get(name.substring(2)) != null) {
				name = (String) texts.get(name.substring(2));
			} else {
				name = "";
			}
		}
		return name;
	}

	public static void init(Context context, String language) {
		try {
			// Clearing first means keys from a previously loaded language do not linger. If
			// reading fails, the table is left empty or only partly filled, and the error is
			// printed.
			texts.clear();
			// Judging by the casts below, each element is a Vector that holds the key at index 0
			// and the value at index 1.
			final Vector fileContent = FileUtils.read_File_TextContent(context, "lang_" + language + ".txt", "=");
			if (fileContent != null && fileContent.size() > 0) {
				for (int i = 0; i < fileContent.size(); i++) {
					final Vector lineContent = (Vector) fileContent.elementAt(i);
					// In the language file, "==" inside a value stands for a literal '='. An empty
					// value is kept as "", since the table takes no null.
					final String value = replaceWith((String) lineContent.elementAt(1), "==", "=");
					texts.put(lineContent.elementAt(0), value == null ? "" : value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String replaceWith(String original, String find, String replace) {
		// Null or empty input gives null, not "", which is why init maps null to "".
		if (original == null || original.length() == 0) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		while (true) {
			// Occurrences are replaced left to right without overlap, so "a==b" with "==" and "="
			// gives "a=b".
			int istart = original.indexOf(find);
			if (istart < 0) {
				break;
			}
			sb.append(original.substring(0, istart)).append(replace);
			original = original.substring(istart + find.length());
		}
		if (original != null) {
			sb.append(original);
		}
		return sb.toString();
	}

	public static String splitString(String string) {
		// "<%>" has no regex metacharacters, so replaceAll removes every literal "<%>".
		String ss = string.replaceAll("<%>", "");
		return ss;
	}

	public static boolean isOk(String email) {
		boolean flag;
		int emailnum = email.indexOf("@");
		// When there is no '@', the -1 start makes the search begin at 0, but the check below
		// rejects that case anyway.
		int potnum = email.indexOf(".", emailnum);
		// '@' must not be first, and the first '.' after '@' must not be the last character.
		if (emailnum != -1 && emailnum > 0 && potnum != -1 && potnum > emailnum && potnum < email.length() - 1) {
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	public static String handleString(String str) {

		StringBuffer sb = new StringBuffer();
		int size = str.length();
		int index = 0;
		char[] tempChar = str.toCharArray();
		// Characters outside a recognized entity are copied one at a time, and index++ at the end
		// of the loop moves past them. Decoded entities skip ahead with continue instead.
		while (index < size) {
			// Each entity is decoded only when all its characters remain from this index; the
			// shortest, "&gt;" and "&lt;", takes four.
			if (index + 3 < size) {
				// Only four-digit decimal references are decoded, for example "&#0065;" gives 'A'.
				if (index + 6 < size && tempChar[index] == '&' && tempChar[index + 1] == '#' && Character.isDigit(tempChar[index + 2])
						&& Character.isDigit(tempChar[index + 3]) && Character.isDigit(tempChar[index + 4])
						&& Character.isDigit(tempChar[index + 5]) && tempChar[index + 6] == ';') {
					StringBuffer sb2 = new StringBuffer();
					sb2.append(tempChar[index + 2]);
					sb2.append(tempChar[index + 3]);
					sb2.append(tempChar[index + 4]);
					sb2.append(tempChar[index + 5]);
					// The digits are read as decimal, so "&#0010;" gives a newline.
					sb.append((char) Integer.parseInt(sb2.toString()));
					index = index + 7;
					continue;
				} else if (index + 4 < size && tempChar[index] == '&' && tempChar[index + 1] == 'a' && tempChar[index + 2] == 'm'
						&& tempChar[index + 3] == 'p' && tempChar[index + 4] == ';') {
					sb.append('&');
					index = index + 5;
					continue;
				} else if (tempChar[index] == '&' && tempChar[index + 1] == 'g' && tempChar[index + 2] == 't'
						&& tempChar[index + 3] == ';') {

					sb.append('>');
					index = index + 4;
					continue;
				} else if (tempChar[index] == '&' && tempChar[index + 1] == 'l' && tempChar[index + 2] == 't'
						&& tempChar[index + 3] == ';') {
					sb.append('<');
					index = index + 4;
					continue;
				} else if (index + 5 < size && tempChar[index] == '&' && tempChar[index + 1] == 'q' && tempChar[index + 2] == 'u'
						&& tempChar[index + 3] == 'o' && tempChar[index + 4] == 't' && tempChar[index + 5] == ';') {
					sb.append('"');
					index = index + 6;
					continue;
				} else if (index + 5 < size && tempChar[index] == '&' && tempChar[index + 1] == 'a' && tempChar[index + 2] == 'p'
						&& tempChar[index + 3] == 'o' && tempChar[index + 4] == 's' && tempChar[index + 5] == ';') {
					sb.append('\'');
					index = index + 6;
					continue;
				}
				else if (index + 5 < size && tempChar[index] == '&' && tempChar[index + 1] == 'n' && tempChar[index + 2] == 'b'
						&& tempChar[index + 3] == 's' && tempChar[index + 4] == 'p' && tempChar[index + 5] == ';') {
					// "&nbsp;" becomes a line break.
					sb.append('\n');
					index = index + 6;
					continue;
				} else {
					sb.append(tempChar[index]);
				}

			} else {
				// Fewer than four characters remain, which is too few for any entity, so they are
				// copied unchanged.
				sb.append(tempChar[index]);
			}
			index++;
		}

		return sb.toString();

	}

	public  static String checkXml(String s){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Each character is escaped on its own, so text that already holds entities is escaped
			// again: "&lt;" gives "&amp;lt;".
			switch (c) {
			case '<':sb.append("&lt;");break;
			case '>':sb.append("&gt;");break;
			case '&':sb.append("&amp;");break;
			case '"':sb.append("&quot;");break;
			case '\'':sb.append("&apos;");break;
			case '\r':
			case '\n':
			// A control character becomes a decimal reference, for example '\n' gives "&#10;".
			case '\t':sb.append("&#"+(int)c+";");break;
			default:sb.append(c);break;
			}
		}

		return sb.toString();

	}
   
	public static String updateReadBlogUrl(String readUrl)
	{ 
		// Only the first segment kind found is handled, in the order zh, my, ta. replace then
		// removes every occurrence of that segment, so "a/zh/b/zh/" gives "a/b/".
		if(readUrl.contains("/zh/"))
			readUrl=readUrl.replace("/zh/", "/");
	    else if(readUrl.contains("/my/"))	
		     readUrl=readUrl.replace("/my/", "/");
		else if(readUrl.contains("/ta/"))
			 readUrl=readUrl.replace("/ta/", "/");
		return readUrl;
	}
	
	public static String checkUrl(String sign) {
		int size = sign.length();
		char[] tempChar = sign.toCharArray();
		StringBuffer sb = new StringBuffer();

		// Listed reserved characters are percent-escaped, and a space becomes '+'. '%', letters
		// and non-ASCII characters are copied unchanged, and ',' gives lowercase "%2c".
		for (int index = 0; index < size; index++) {
			if (tempChar[index] == '!') {
				sb.append("%21");
			} else if (tempChar[index] == '*') {
				sb.append("%2A");
			} else if (tempChar[index] == '\'') {
				sb.append("%27");
			} else if (tempChar[index] == '(') {
				sb.append("%28");
			} else if (tempChar[index] == ')') {
				sb.append("%29");
			} else if (tempChar[index] == ';') {
				sb.append("%3B");
			} else if (tempChar[index] == ':') {
				sb.append("%3A");
			} else if (tempChar[index] == '&') {
				sb.append("%26");
			} else if (tempChar[index] == '=') {
				sb.append("%3D");
			} else if (tempChar[index] == '+') {
				sb.append("%2B");
			} else if (tempChar[index] == '$') {
				sb.append("%24");
			} else if (tempChar[index] == ',') {
				sb.append("%2c");
			} else if (tempChar[index] == '/') {
				sb.append("%2F");
			} else if (tempChar[index] == '?') {
				sb.append("%3F");
			} else if (tempChar[index] == '#') {
				sb.append("%23");
			} else if (tempChar[index] == '@') {
				sb.append("%40");
			} else if (tempChar[index] == '[') {
				sb.append("%5B");
			} else if (tempChar[index] == ']') {
				sb.append("%5D");
			} else if (tempChar[index] == ' ') {
				sb.append("+");
			} else {
				sb.append(tempChar[index]);
			}

		}

		return sb.toString();
	}
	
	public static String checkContent(String sign) {
		int size = sign.length();
		char[] tempChar = sign.toCharArray();
		StringBuffer sb = new StringBuffer();

		// This uses the same table as checkUrl, except that a space becomes "%20" instead of '+'.
		for (int index = 0; index < size; index++) {
			if (tempChar[index] == '!') {
				sb.append("%21");
			} else if (tempChar[index] == '*') {
				sb.append("%2A");
			} else if (tempChar[index] == '\'') {
				sb.append("%27");
			} else if (tempChar[index] == '(') {
				sb.append("%28");
			} else if (tempChar[index] == ')') {
				sb.append("%29");
			} else if (tempChar[index] == ';') {
				sb.append("%3B");
			} else if (tempChar[index] == ':') {
				sb.append("%3A");
			} else if (tempChar[index] == '&') {
				sb.append("%26");
			} else if (tempChar[index] == '=') {
				sb.append("%3D");
			} else if (tempChar[index] == '+') {
				sb.append("%2B");
			} else if (tempChar[index] == '$') {
				sb.append("%24");
			} else if (tempChar[index] == ',') {
				sb.append("%2c");
			} else if (tempChar[index] == '/') {
				sb.append("%2F");
			} else if (tempChar[index] == '?') {
				sb.append("%3F");
			} else if (tempChar[index] == '#') {
				sb.append("%23");
			} else if (tempChar[index] == '@') {
				sb.append("%40");
			} else if (tempChar[index] == '[') {
				sb.append("%5B");
			} else if (tempChar[index] == ']') {
				sb.append("%5D");
			} else if (tempChar[index] == ' ') {
				sb.append("%20");
			} else {
				sb.append(tempChar[index]);
			}

		}

		return sb.toString();
	}

}
