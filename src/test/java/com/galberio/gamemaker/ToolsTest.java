/*
 * Checks the Tools helpers for parsing numbers, splitting and cutting strings, dates, hex,
 * fixed-length bytes, digests and file logging. Junk, null and empty input are expected to give
 * zero or null instead of throwing.
 */
package com.galberio.gamemaker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    @Test
    public void str2intReadsDecimalHexAndFractionsAndGivesZeroForJunk() {
        assertEquals(42, Tools.str2int("42"));
        assertEquals(255, Tools.str2int("0xff"));
        // All 32 bits set wraps to -1 in an int, while str2long below keeps the same text as
        // 4294967295.
        assertEquals(-1, Tools.str2int("0xFFFFFFFF"));
        // A fraction is cut toward zero, so 3.9 gives 3, not 4.
        assertEquals(3, Tools.str2int("3.9"));
        assertEquals(0, Tools.str2int("abc"));
        assertEquals(0, Tools.str2int(null));
        assertEquals(0, Tools.str2int(""));
    }

    @Test
    public void str2longAndStr2floatReadNumbersAndGiveZeroForJunk() {
        assertEquals(12345678901L, Tools.str2long("12345678901"));
        assertEquals(0xFFFFFFFFL, Tools.str2long("0xFFFFFFFF"));
        assertEquals(0L, Tools.str2long("x1"));
        assertEquals(2.5f, Tools.str2float("2.5"), 0f);
        assertEquals(0f, Tools.str2float("junk"), 0f);
    }

    @Test
    public void splitStrDropsALeadingSeparatorAndSplitsDotAndBarLiterally() {
        // The leading separator is dropped, so there is no empty first element.
        assertArrayEquals(new String[] {"a", "b"}, Tools.splitStr(",a,b", ","));
        // "." and "|" are regex metacharacters, yet they split here as plain characters.
        assertArrayEquals(new String[] {"1", "2", "3"}, Tools.splitStr("1.2.3", "."));
        assertArrayEquals(new String[] {"x", "y"}, Tools.splitStr("|x|y", "|"));
        // A null separator leaves the whole string as the only element.
        assertArrayEquals(new String[] {"a,b"}, Tools.splitStr("a,b", null));
        // The outer separator ";" splits first, then each part is split on ",".
        assertArrayEquals(new String[][] {{"a", "b"}, {"c"}}, Tools.splitStrToStrArr2("a,b;c", ";", ","));
    }

    @Test
    public void getSubStringTakesTheTextBetweenSepAndEnd() {
        assertEquals("v", Tools.getSubString("k=v;x", "k=", ";"));
        // A null start marker takes the text from the beginning.
        assertEquals("k=v", Tools.getSubString("k=v;x", null, ";"));
        // A null end marker takes the text to the end of the string.
        assertEquals("v;x", Tools.getSubString("k=v;x", "k=", null));
        // A start or end marker that isn't found gives null, not an empty string.
        assertNull(Tools.getSubString("k=v;x", "z=", ";"));
        assertNull(Tools.getSubString("k=v;x", "k=", "#"));
        // The end marker is looked for only after the start marker, so the "=" inside "key="
        // doesn't cut the result short.
        assertEquals("value", Tools.getSubString("key=value=", "key=", "="));
    }

    @Test
    public void str2dateAndDate2strRoundTripAndBadDatesGiveNull() {
        // A leap day at the last seconds of the day checks that the date and the 24-hour clock
        // both survive the round trip.
        String s = "2024-02-29 23:59:58";
        assertEquals(s, Tools.date2str(Tools.str2date(s)));
        assertNull(Tools.str2date("not a date"));
        assertNull(Tools.str2date(""));
    }

    @Test
    public void timeDiffGivesHoursSinceTheDateAndZeroForABadDate() {
        String ninetyMinutesAgo = Tools.date2str(new Date(System.currentTimeMillis() - 90L * 60L * 1000L));
        // 90 minutes is 1.5 hours; the 0.01 tolerance allows about 36 seconds to pass while the
        // test runs.
        assertEquals(1.5f, Tools.timeDiff(ninetyMinutesAgo, Calendar.HOUR_OF_DAY), 0.01f);
        assertEquals(0f, Tools.timeDiff("bad", Calendar.HOUR_OF_DAY), 0f);
    }

    @Test
    public void bytes2HexAndHex2BytesRoundTripAndOddLengthGivesNull() {
        byte[] bytes = {0x0A, (byte) 0xA5, 0x7F};
        // Each byte gives two uppercase digits, so 0x0A keeps its leading zero.
        assertEquals("0AA57F", Tools.bytes2Hex(bytes));
        assertArrayEquals(bytes, Tools.hex2Bytes("0AA57F"));
        // Three digits can't make whole bytes, so the result is null.
        assertNull(Tools.hex2Bytes("ABC"));
    }

    @Test
    public void getFixLenStrPadsWithZerosAndCutsAtLen() {
        // Short text is padded with zero bytes up to len, and longer text is cut at len.
        assertArrayEquals(new byte[] {'a', 'b', 0, 0}, Tools.getFixLenStr("ab", 4));
        assertArrayEquals(new byte[] {'a', 'b'}, Tools.getFixLenStr("abcd", 2));
    }

    @Test
    public void strIsNullOrEmptyAlsoTreatsTheWordNullAsEmpty() {
        assertTrue(Tools.strIsNullOrEmpty(null));
        assertTrue(Tools.strIsNullOrEmpty(""));
        // The word NULL in capitals counts as empty too.
        assertTrue(Tools.strIsNullOrEmpty("NULL"));
        assertFalse(Tools.strIsNullOrEmpty("a"));
    }

    @Test
    public void md5AndHmacSha256MatchKnownDigests() {
        // The MD5 comes back in uppercase hex, while the HMAC below comes back in lowercase.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", Tools.MD5("abc"));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                Tools.HmacSHA256("what do ya want for nothing?", "Jefe"));
    }

    @Test
    public void log2FileAppendsEachMessageInOrder() throws Exception {
        Tools.log2File("tools_test.log", "first message");
        Tools.log2File("tools_test.log", "second message");
        // The log goes to a logs folder under external storage, which Robolectric keeps in a
        // temporary folder.
        File file = new File(Environment.getExternalStorageDirectory(), "logs/tools_test.log");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Each entry has "--:" just before the message and ends with CRLF; the second must come
        // after the first.
        int first = text.indexOf("--:first message\r\n");
        assertTrue(first >= 0);
        assertTrue(text.indexOf("--:second message\r\n") > first);
    }
}
