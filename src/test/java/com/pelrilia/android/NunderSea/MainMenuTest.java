/*
 * LEFT lands on main-menu entry 2 and two RIGHTs on entry 1, whose OK opens screen 5; BACK then
 * returns to the menu, screen 2.
 */
package com.pelrilia.android.NunderSea;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest extends GameTest {
	@Test
	public void leftAndRightMoveAmongTheEntriesAndHelpReturnsOnBack() {
		toMainMenu();
		press(LEFT);
		assertEquals(2, GameScreen.selectedIndex);
		press(RIGHT);
		press(RIGHT);
		assertEquals(1, GameScreen.selectedIndex);
		press(OK);
		until(5, 2);
		press(BACK);
		until(2, 2);
	}
}
