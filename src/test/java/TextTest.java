/*
 * Tests wrapText, whose results lines() reads back from static arrays, and formatDate; Phone.start
 * runs once for the class, since widths come from the game's first font.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

// wrapText and formatDate
public class TextTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	private static String[] lines() {
		// Only the first lineCount entries belong to the latest wrap.
		String[] lines = new String[SkiJumpCanvas.lineCount];
		System.arraycopy(SkiJumpCanvas.lineTexts, 0, lines, 0, lines.length);
		return lines;
	}

	private static int width(String text) {
		return Phone.game.fonts[0].stringWidth(text);
	}

	@Test
	public void marksAlignTheLinesAndARightMarkAfterALeftOneMakesAColumn() {
		SkiJumpCanvas.wrapText(0, "\u0014left\u0016center\u0015right", 120, 200);
		assertArrayEquals(new String[] { "left", "center", "right" }, lines());
		assertEquals(Graphics.TOP | Graphics.LEFT, SkiJumpCanvas.lineFlags[0]);
		assertEquals(Graphics.TOP | Graphics.HCENTER, SkiJumpCanvas.lineFlags[1]);
		assertEquals(Graphics.TOP | Graphics.RIGHT, SkiJumpCanvas.lineFlags[2]);

		// A right mark after a left one keeps both on one line: "900" goes to lineSubTexts and the
		// flag word changes.
		SkiJumpCanvas.wrapText(0, "\u00141. name\u0015900\u0014", 120, 200);
		assertArrayEquals(new String[] { "1. name" }, lines());
		assertEquals("900", SkiJumpCanvas.lineSubTexts[0]);
		assertEquals(0xffff0001, SkiJumpCanvas.lineFlags[0]);
	}

	@Test
	public void linesBreakAtTheLastSpaceAWordTooLongIsCutAndTheLinesMakePages() {
		int lineHeight = Phone.game.fonts[0].getHeight() + 2;
		// The width fits "aaaa bbbb" by one pixel, so the break falls at the second space; two
		// line heights make one page.
		SkiJumpCanvas.wrapText(0, "aaaa bbbb cccc", width("aaaa bbbb") + 1, 2 * lineHeight);
		assertArrayEquals(new String[] { "aaaa bbbb", "cccc" }, lines());
		assertEquals(1, SkiJumpCanvas.pageCount);

		// With no spaces the 24 letters are cut to fit the width: the test expects three lines,
		// two to a page, so two pages.
		SkiJumpCanvas.wrapText(0, "abcdefghijklmnopqrstuvwx", width("abcdefgh") + 1, 2 * lineHeight);
		String joined = "";
		for(int i = 0; i < SkiJumpCanvas.lineCount; i++) {
			joined += SkiJumpCanvas.lineTexts[i];
		}
		assertEquals("abcdefghijklmnopqrstuvwx", joined);
		assertEquals(3, SkiJumpCanvas.lineCount);
		assertEquals(2, SkiJumpCanvas.pageCount);
	}

	@Test
	public void datesFollowTheFormatWithTwoDigitDaysAndMonths() {
		// Day sits in the top byte, month in the next, year in the low 16 bits; a day of 5 prints
		// as 05.
		assertEquals("05.03.2026", SkiJumpCanvas.formatDate((5 << 24) | (3 << 16) | 2026));
		assertEquals("11.12.2026", SkiJumpCanvas.formatDate((11 << 24) | (12 << 16) | 2026));
	}
}
