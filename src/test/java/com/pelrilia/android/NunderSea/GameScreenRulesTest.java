/*
 * Unit-tests GameScreen's static rules without running the game loop: save layout, byte-order
 * helpers, experience, enemy hits, limits, stock, money and key mapping. setUp gives each test
 * fresh zeroed tables, so those tables do not carry over from one test to the next.
 */
package com.pelrilia.android.NunderSea;

import static com.pelrilia.android.NunderSea.GameScreen.*;
import static org.junit.Assert.*;

import com.quabetra.forwardlock.ResourceLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameRunner.class)
public class GameScreenRulesTest {
	@Before
	public void setUp() {
		fishTable = new short[16][6];
		activeLevels = new byte[6];
		ownedLevels = new byte[6];
		fishCounts = new byte[16];
		texts = new String[94];
		aquarium = new Sprite[25];
		aquariumCount = 0;
		fishCaught = 0;
		money = 0;
	}

	@Test
	public void saveLayoutRoundTripsThroughTheStore() throws Exception {
		ResourceLoader.setContext(RuntimeEnvironment.getApplication());
		sheets = new SpriteSheet[16];
		sheets[1] = new SpriteSheet();
		sheets[2] = new SpriteSheet();
		money = 100000;
		playerLevel = 7;
		experience = 300;
		albumFlags = 0x10203;
		fishCounts[0] = 3;
		fishCounts[15] = 9;
		activeLevels = new byte[] {1, 2, 3, 4, 5, 6};
		ownedLevels = new byte[] {2, 3, 4, 5, 6, 7};
		fishCaught = 12;
		addFish(3, false, 0);
		addFish(12, false, 0);
		saveGame();

		byte[] expected = new byte[72];
		// Layout: money as 4 little-endian bytes (A0 86 01 00 for 100000), level 7 at byte 4,
		// experience 300 as 2C 01 00 00 at bytes 5 to 8, and album flags 03 02 01 00 at 9 to 12.
		// One count per fish kind follows from byte 13, so kind 15's 9 lands at 28.
		byte[] head = {(byte) 0xA0, (byte) 0x86, 1, 0, 7, 0x2C, 1, 0, 0, 3, 2, 1, 0, 3};
		System.arraycopy(head, 0, expected, 0, head.length);
		expected[28] = 9;
		expected[29] = 3;
		expected[30] = 12;
		// From byte 54 come the active levels, then the owned levels, then fishCaught 12 at byte
		// 66 and aquariumCount 2 at byte 67.
		System.arraycopy(new byte[] {1, 2, 3, 4, 5, 6, 2, 3, 4, 5, 6, 7, 12, 2, 0, 0, 0, 1}, 0, expected, 54, 18);
		assertArrayEquals(expected, Arrays.copyOf(saveData, 72));
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		byte[] record = Files.readAllBytes(new File(dir, "Sundersea.sav_1").toPath());
		// The store file holds the 128-byte saveData after a 5-byte prefix.
		assertArrayEquals(saveData, Arrays.copyOfRange(record, 5, 133));

		money = 5;
		saveGame();
		assertArrayEquals(new byte[] {1}, Files.readAllBytes(new File(dir, "Sundersea.sav").toPath()));

		money = playerLevel = experience = albumFlags = aquariumCount = fishCaught = 0;
		setUp();
		Arrays.fill(saveData, (byte) 0);
		hasSave = false;
		// saveData was zeroed, so loadSave must read the store; money 5 shows it took the second
		// save.
		loadSave();
		assertEquals(5, money);
		assertEquals(7, playerLevel);
		assertEquals(300, experience);
		assertEquals(0x10203, albumFlags);
		assertEquals(3, fishCounts[0]);
		assertEquals(9, fishCounts[15]);
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, activeLevels);
		assertArrayEquals(new byte[] {2, 3, 4, 5, 6, 7}, ownedLevels);
		assertEquals(12, fishCaught);
		assertEquals(2, aquariumCount);
		assertEquals(3, aquarium[0].kind);
		assertEquals(12, aquarium[1].kind);
		assertSame(sheets[2], aquarium[1].animation);
		assertTrue(hasSave);
	}

	@Test
	public void numbersReadAndWriteInTheirByteOrder() throws Exception {
		byte[] b = new byte[6];
		assertEquals(5, writeInt(b, 1, 100000));
		assertArrayEquals(new byte[] {0, (byte) 0xA0, (byte) 0x86, 1, 0, 0}, b);
		assertEquals(100000, readInt(b, 1));
		writeInt(b, 0, -2);
		assertEquals(-2, readInt(b, 0));

		assertEquals(0x01FF, readUnsignedShort(new byte[] {1, (byte) 0xFF}, 0));
		assertEquals(0xFF80, readUnsignedShort(new byte[] {0, (byte) 0xFF, (byte) 0x80}, 1));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(new byte[] {0x34, 0x12, (byte) 0xFF, (byte) 0xFF}));
		assertEquals(0x1234, readLittleEndianShort(in));
		assertEquals(-1, readLittleEndianShort(in));
	}

	@Test
	public void experienceLevelsUpKeepingTheRemainder() {
		// The asserted values 132, 312 and 570 for arguments 1, 2 and 3 all equal 39n² + 63n + 30.
		assertEquals(132, computeExperienceNeeded(1));
		fishTable[2][2] = 50;
		playerLevel = 1;
		computeExperienceNeeded(2);
		experience = 100;
		albumFlags = 0;
		gainExperience(2);
		assertEquals(1, playerLevel);
		assertEquals(250, experience);
		assertEquals(4, albumFlags);

		// Each gain here adds 150: 250 + 150 = 400 passes the 312 needed at level 1 and leaves 88
		// after the level-up.
		gainExperience(2);
		assertEquals(2, playerLevel);
		assertEquals(400 - 312, experience);
		assertEquals(39 * 9 + 63 * 3 + 30, experienceNeeded);

		// At level 99, experience stops at experienceNeeded instead of levelling up again.
		playerLevel = 98;
		experience = experienceNeeded - 1;
		gainExperience(2);
		gainExperience(2);
		assertEquals(99, playerLevel);
		assertEquals(experienceNeeded, experience);
	}

	@Test
	public void enemyHitDamageFallsWithArmour() {
		SpriteSheet playerSheet = new SpriteSheet();
		playerSheet.flags = new byte[6];
		SpriteSheet enemySheet = new SpriteSheet();
		enemySheet.frameInfo = new short[] {0, 0, 0, 0, -10, -10, 10, 10};
		player = new Sprite();
		player.animation = playerSheet;
		enemy = new Sprite();
		enemy.animation = enemySheet;
		enemy.frameIndex = 0; // showing frame 0, as the shark does
		texts[10] = "hit";
		// armour level, health before, health after, animation
		int[][] cases = {{0, 100, 60, 4}, {-1, 100, 60, 4}, {3, 100, 87, 4}, {9, 100, 96, 4}, {9, 4, 0, 5}};
		// Armour -1 is hit like armour 0, for 40; level 3 takes 13 and level 9 takes 4. A hit that
		// empties health switches the animation to 5 instead of 4.
		for (int[] c : cases) {
			activeLevels[5] = (byte) c[0];
			health = c[1];
			player.animId = 0;
			player.hitBox = new byte[] {-10, -10, 10, 10};
			screen = 8;
			checkEnemyHit();
			assertEquals("armour " + c[0], c[2], health);
			assertEquals(c[3], player.animId);
			assertEquals(23, screen);
			assertEquals("hit", texts[45]);
		}
		screen = 8;
		player.hitBox = new byte[] {-10, -10, 10, 10};
		enemy.fixedX = 30 << 8;
		checkEnemyHit();
		enemy.fixedX = 0;
		player.state = 4;
		checkEnemyHit();
		// With fixedX at 30 << 8 the enemy is expected to be clear of the ±10 boxes, and player
		// state 4 also prevents a hit, so the screen stays 8.
		assertEquals(8, screen);
		assertEquals(0, health);
	}

	@Test
	public void limitsComeFromTheLevelRows() {
		activeLevels[3] = 2;
		ownedLevels[3] = 3;
		fishTable[2][4] = 5;
		fishTable[3][4] = 50;
		fishCaught = 4;
		// The catch limit reads fishTable[activeLevels[3]][4], here 5 from row 2, not the 50 in
		// owned row 3.
		assertFalse(isCatchLimitReached());
		fishCaught = 5;
		assertTrue(isCatchLimitReached());

		ownedLevels[4] = 3;
		activeLevels[4] = 1;
		fishTable[3][5] = 4;
		fishTable[1][5] = 10;
		aquariumCount = 3;
		// Aquarium capacity comes from the owned row instead: fishTable[ownedLevels[4]][5] is 4,
		// not the 10 in active row 1.
		assertFalse(isAquariumFull());
		aquariumCount = 4;
		assertTrue(isAquariumFull());
	}

	@Test
	public void stockDropsATypeThatRunsOut() {
		fishCounts[2] = 1;
		fishCounts[5] = 3;
		fishCaught = 4;
		// Kinds that have stock are listed in ascending order, here 2 and 5.
		assertEquals(2, rebuildStockList());
		assertArrayEquals(new byte[] {2, 5}, Arrays.copyOf(stockTypes, 2));
		stockCursor = selectedIndex = 1;

		consumeFish(5, 2);
		consumeFish(5, 5);
		// Together, the two calls on kind 5 lower its count and fishCaught by 2. The cursors stay
		// at 1 because kind 5 still has stock.
		assertEquals(1, fishCounts[5]);
		assertEquals(2, fishCaught);
		assertEquals(1, stockCursor);
		assertEquals(1, selectedIndex);

		consumeFish(2, 1);
		assertEquals(0, fishCounts[2]);
		assertEquals(1, fishCaught);
		// Emptying kind 2 pulls both cursors back from 1 to 0.
		assertEquals(0, stockCursor);
		assertEquals(0, selectedIndex);
		assertEquals(1, rebuildStockList());
		assertArrayEquals(new byte[] {5, 0}, Arrays.copyOf(stockTypes, 2));
	}

	@Test
	public void moneyStaysBetweenZeroAndCap() {
		money = 99990;
		// Adding caps money at 99999, subtracting 99000 then leaves 999, and 999 - 1000 clamps to
		// 0.
		addMoney(20, true);
		assertEquals(99999, money);
		addMoney(99000, false);
		assertEquals(999, money);
		addMoney(1000, false);
		assertEquals(0, money);
	}

	@Test
	public void approachAndDistanceGiveTheDocumentedSteps() {
		int[][] steps = {{100, 10, 14}, {5, 10, 5}, {-5, 0, -1}, {20, 0, 2}, {40, 10, 12}, {-100, -10, -14}, {100, -10, 4}, {-40, 5, -4}};
		for (int[] s : steps)
			assertEquals(s[0] + " at " + s[1], s[2], approach(s[0], s[1]));
		// distance approximates: points 80,60 apart are exactly 100 apart but give 102, whatever
		// the sign or order; along an axis the result is exact.
		assertEquals(102, distance(80, 60));
		assertEquals(102, distance(-60, -80));
		assertEquals(10, distance(0, 10));
		assertEquals(0, distance(0, 0));
	}

	@Test
	public void keyCodesMapToMasks() throws Exception {
		// mapKeyCode is private, so the test calls it by reflection.
		Method map = GameScreen.class.getDeclaredMethod("mapKeyCode", int.class);
		map.setAccessible(true);
		// Back (4) and menu (82) share one mask, and codes absent from the table, such as 0, 24
		// and 999, map to 0.
		int[][] keys = {{4, 131072}, {82, 131072}, {17, 2048}, {18, 1024}, {-19, 16384}, {20, 32768}, {21, 4096},
				{22, 8192}, {23, 65536}, {66, 262144}, {145, 2}, {-153, 512}, {0, 0}, {24, 0}, {999, 0}};
		for (int[] k : keys)
			assertEquals("code " + k[0], k[1], map.invoke(null, k[0]));
	}
}
