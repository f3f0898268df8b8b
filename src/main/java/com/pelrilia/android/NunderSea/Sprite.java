/*
 * Models the game's moving objects, with type selecting the per-tick logic that update runs after
 * moving the sprite. Each position is kept twice, as whole pixels in posX/posY and as 8.8 fixed
 * point in fixedX/fixedY. update folds direct pixel edits into the fixed values, adds velocity and
 * rounds back to pixels. Animation state indexes a SpriteSheet, and each frame change refreshes
 * hitBox from the sheet's frameInfo. The static leader, projectile and atEdge fields are shared by
 * all sprites.
 */
package com.pelrilia.android.NunderSea;

public class Sprite {

	/*Frame box: left, top, right, bottom*/
	byte[] hitBox;
	public int posX, posY;
	public int velX, velY;
	public int accelX, accelY;
	/**
	 * facing[0] mirrors horizontally and flips the sign of x motion, and facing[1] does the same
	 * vertically. Only slots 0 and 1 are read in this class.
	 */
	public boolean[] facing;
	public int type;
	public int state;
	/**
	 * Holds the sheet frame currently shown, or -1 when no animation is set.
	 */
	int frameIndex;
	int timer;
	int width, halfWidth;

	/*Position in 8.8 fixed point*/
	public int fixedX, fixedY;
	public int owner;
	public int param;
	public byte kind;
	/*Body box: left, top, right, bottom*/
	byte [] bodyBox;
	boolean finished;
	/*Animation STATE*/
	public SpriteSheet animation;

	int animId;
	int frameNo;
	/**
	 * Counts ticks spent on the current frame, and a negative value freezes advanceFrame.
	 */
	byte frameTimer;
	boolean loop;
	
	/**
	 * chasePlayer sets this to the first caught fish while it is null.
	 */
	public static Sprite leader;

	/**
	 * Holds the sprite most recently built by createProjectile, which fireProjectile then adds to
	 * the game.
	 */
	public static Sprite projectile;
	/**
	 * updatePatrol sets this when it clamps the sprite at a side edge, and turnAround reads it
	 * later in the same tick.
	 */
	public static boolean atEdge;
	

	public Sprite() {
		facing = new boolean[4];
		hitBox = new byte[4];
		bodyBox = new byte[4];
		// No animation yet, so that the first setAnimation, id 0 included, sets the frame.
		animId = frameIndex = -1;
	}
	
	/*====AI functions======*/

	private boolean turnAround(int dir) {
		// Starts a move where dir 0 is horizontal, 1 is up and 2 is down. The base speed is 1280,
		// which is 5 px per tick in 8.8, plus an acceleration derived from activeLevels[1] that is
		// halved for horizontal moves. For example, level 4 gives accelX (4>>1)<<8 = 512, so when
		// facing[0] is true velX starts at 1280+512 = 1792. Vertical moves keep the ±1280
		// horizontal drift.
		velX = 0;
		velY = 0;
		accelY = 0;
		accelX = 0;
		if (dir == 0)
			accelX = (GameScreen.activeLevels[1] >> 1) << 8;
		else
			accelY = GameScreen.activeLevels[1] << 8;
		if (facing[0])
			velX = 1280;
		else {
			velX = -1280;
			accelX = -accelX;
		}
		velX += accelX;
		if (dir == 0)
			setAnimation(1, 0);
		else if (dir == 1) {
			velY = -768;
			accelY = -accelY;
			setAnimation(3, 0);
		} else {
			velY = 768;
			setAnimation(2, 0);
		}
		velY += accelY;
		// At a clamped side edge a vertical move flips facing, so the drift reverses from the next
		// move on.
		if (dir != 0 && atEdge)
			facing[0] = !facing[0];
		if (!GameScreen.hideBackdrop) {
			// A projectile is spawned only while the backdrop is shown and only on the first tick
			// of the current frame.
			if (frameTimer == 0)
				fireProjectile(4, 4, 0,0);
		}
		return true;
	}

	private boolean updateBehavior() {
		// Key masks are passed to isKeyHeld as they stand. Pressing toward the side already faced
		// starts a move. Pressing the other way only turns the sprite and idles for this tick.
		if (GameScreen.isKeyHeld(8256)) {
			if (facing[0])
				return turnAround(0);
			facing[0] = true;
		}
		else if (GameScreen.isKeyHeld(4112)) {
			if (!facing[0])
				return turnAround(0);
			facing[0] = false;
		}
		else if (GameScreen.isKeyHeld(49412))
			return turnAround(!GameScreen.isKeyHeld(16388) ? 2: 1);
		return idle();
	}

	private boolean idle() {
		velX = 0;
		velY = 0;
		if (animId != 0 || isFinished())
			setAnimation(0, 0);
		return true;
	}

	
	/*=====Animation Sprite=====*/

	public int advanceFrame(boolean reset) {
		// Returns the frame to draw. A frame stays for the tick count that the sheet stores as its
		// Y offset, so with a value of 3 the timer reads 1 and 2 and then steps on the third call.
		// Past the last frame, a looping animation holds on the last frame and any other wraps to
		// 0, and both set finished. reset steps at once without waiting.
		if (frameIndex == -1 || frameTimer < 0)
			return -1;
		
		if (!reset) {
			frameTimer++;
			if (frameTimer < animation.getOffsetY(animId, frameNo))
				return frameIndex;
		}
		
		frameNo++;
		if (frameNo >= animation.counts[animId]) {
			if (loop)
				frameNo -= 1;
			else
				frameNo = 0;
			finished = true;
		}
		frameIndex = animation.getOffsetX(animId, frameNo);
		updateHitBox();
		frameTimer  = 0;
		return frameIndex;
	}
	
	

	/**
	 * Once these are dropped, the sprite must not be drawn or updated, because both read them.
	 */
	public void release() {
		facing = null;
		hitBox = null;
		bodyBox = null;
		animation = null;
	}

	
	/**
	 * Spawns a fish just off one side at a random height relative to cameraY. It starts at x 1360
	 * moving left at 3 to 8 px per tick, or on an even roll at x -80 moving right. Ids of 10 and
	 * above use sheet 2, type 2 and animation id%10 (13 gives animation 3), while smaller ids use
	 * sheet 1 and type 1. kind keeps the full id.
	 */
	public void init(int id) {
		int x = 1360;
		int ry = GameScreen.randomRange(30, 690) + GameScreen.cameraY;
		int vx = -1 * GameScreen.randomRange(3, 8);
		int vy = 0;
		boolean fromLeft = GameScreen.randomRange(0, 9) % 2 == 0;


		width = GameScreen.randomRange(120, 150);
		halfWidth = width >> 1;
		kind = (byte) id;
		if (fromLeft) {
			vx = -vx;
			x = -80;
		}
		if (id >= 10) {
			type = 2;
			animation = GameScreen.sheets[2];
			id = id % 10;
		}
		else {
			type = 1;
			animation =GameScreen.sheets[1];
		}
		// Facing must be set before setAnimation, which reads it to mirror the hit box.
		facing[0] = fromLeft;
		accelX = 0;
		setAnimation(id, 0);
		setPosition(x, ry);
		setVelocity(vx, vy);
		state = 1;

	}

	/**
	 * Converts the 8.8 position to pixels relative to the offset, draws the current frame and then
	 * advances the animation, so each draw call counts as one animation tick.
	 */
	public void draw(int offsetX, int offsetY) {
		if (animation != null) {
			int frameX = (fixedX >> 8) - offsetX;
			int frameY = (fixedY >> 8) - offsetY;
			animation.drawFrame(frameX, frameY, facing[0], facing[1], frameIndex);
			advanceFrame(false);
		}
	}

	public void fireProjectile(int type, int arsId, int seq, int param) {
		createProjectile(type, arsId, seq, param);
		GameScreen.addObject(projectile);
	}

	/**
	 * Copies the parent's type, sheet, kind and animation into a fresh random placement at y 360,
	 * with a wander timer of 50 to 150 ticks.
	 */
	public void spawnFrom(Sprite parent) {
		int x = GameScreen.randomRange(30, 1250);
		int vx = -1 * GameScreen.randomRange(3, 8);
		int vy = GameScreen.randomRange(-2, 2);
		boolean movingRight = GameScreen.randomRange(0, 9) % 2 == 0;
		
		vx = movingRight ? -vx : vx;
		timer = GameScreen.randomRange(50, 150);
		type = parent.type;
		animation = parent.animation;
		facing[0] = movingRight;
		kind = parent.kind;
		setAnimation(parent.animId, 0);
		setPosition(x, 360);
		setVelocity(vx, vy);
	}

	boolean isVisible(int wx, int wy, int offset) {
		int y = posY - wy;
		return posX >= hitBox[0] && posX <= hitBox[2] + 1280
			&& y >= hitBox[1] && y <= hitBox[3] + 720;
	}

	/**
	 * Moves the other box into this sprite's pixel frame using the 8.8 position difference shifted
	 * down, then runs an inclusive overlap test with every edge widened by delta. For example,
	 * another sprite 512 units (2 px) to the right with box 0..10, against an own box of 0..10,
	 * passes 2 <= 10 and 12 >= 0, so the two overlap.
	 */
	boolean collidesWith(int x, int y, byte[] oHitBox, int delta) {
		
		// An other box with zero width never collides.
		if ( oHitBox[0] == oHitBox[2] ) // If width == 0
			return false;
		
		int tx, ty;
		byte[] hitBox = getHitBox();
		tx = (x - fixedX) >> 8;
		ty = (y - fixedY) >> 8;

			return (oHitBox[0] + tx <= hitBox[2] + delta &&
			 oHitBox[1] + ty <= hitBox[3] + delta &&
			 oHitBox[2] + tx >= hitBox[0] - delta &&
			 oHitBox[3] + ty >= hitBox[1] - delta);

	}

	public void update() {
		if (type == 3 && GameScreen.enemyAlertTimer > 0)
			return;
	    // Adding the pixel difference makes direct writes to posX/posY take effect while the
	    // fraction is kept. For example, fixedX 2600 (10 px plus 40) with posX set to 12 becomes
	    // 2600 + 512 = 3112, which is still 12 px plus 40.
	    fixedX += ((posX - ((fixedX) >> 8))) << 8;
		fixedY += ((posY - ((fixedY) >> 8))) << 8;
		fixedX += velX;
		fixedY += velY;
		posX = fixedX >> 8;
		posY = fixedY >> 8;
		
		// The behaviours run after the move, so their posX/posY edits are only applied by the fold
		// at the start of the next update.
		switch (type) {
		case 0:
			updatePatrol();
			break;
		case 1:
			chasePlayer();
			break;
		case 2:
			updateFollower();
			break;
			
		case 3:
			checkExit();
			break;

		case 4:
			updateCollectible();
			break;
			
		case 12:
			updatePickup();
			break;
		}
	}

	
	/**
	 * Returns early when id is already current, so repeated calls do not restart an animation. An
	 * id of -1 clears the frame and zeroes the hit box. Option bit 1 loads velX, velY, accelX and
	 * accelY from the sheet when the animation's flag bits 1, 2, 4 and 8 are set, and negates them
	 * when the sprite is mirrored.
	 */
	public void setAnimation(int id, int option) {
		if (id == animId)
			return;
		finished = false;
		animId = id;
		if (animId == -1) {
			frameNo = frameIndex = -1;
			updateHitBox();
			return;
		}
		frameNo = 0;
		frameTimer = 0;
		
		//Update the frame index
		frameIndex = animation.getOffsetX(animId, frameNo);
		loop = false;
		
		//Update the physics values
		updateHitBox();
		if ((option & 1) > 0) {
			// bounds holds four values per animation, in the order velX, velY, accelX, accelY.
			byte bitmask = animation.flags[animId];
			if ((bitmask & 1) != 0) {
				velX = animation.bounds[animId * 4 + 0];
				if (facing[0])
					velX = -velX;
			}
			if ((bitmask & 2) != 0) {
				velY = animation.bounds[animId * 4 + 1];
				if (facing[1])
					velY = -velY;
			}
			if ((bitmask & 4) != 0) {
				accelX = animation.bounds[animId * 4 + 2];
				if (facing[0])
					accelX = -accelX;
			}
			if ((bitmask & 8) != 0) {
				accelY = animation.bounds[animId * 4 + 3];
				if (facing[1])
					accelY = -accelY;
			}
		}
	}

	/**
	 * Builds a sprite at this sprite's pixel position facing the opposite way. Its fixedX/fixedY
	 * stay 0, so its first update adds posX/posY into them.
	 */
	public void createProjectile(int type, int arsId, int seq, int param) {
		Sprite s = new Sprite();
		s.owner = -1;
		s.type = type;
		s.animation = GameScreen.getSheet(arsId);
		s.setAnimation(seq, 0);
		s.param = param;
		s.posX = posX;
		s.posY = posY;
		s.facing[0] = !facing[0];
		projectile = s;
	}

	/**
	 * Tests the other sprite's body box against this sprite's hit box.
	 */
	boolean collidesWithSprite(Sprite sprite) {
		return collidesWith(sprite.fixedX, sprite.fixedY, sprite.getBodyBox(), 0);
	}
	
	/**
	 * On screen 13 the fish only wanders through bounce. Otherwise it is handled only while the
	 * player's animation id is below 4.
	 */
	public void chasePlayer() {
		if(GameScreen.screen == 13) {
			bounce();
		}
		else if (GameScreen.player.animId < 4) {
			int screenWidth = hitBox[2] - hitBox[0];
			// Left the screen on the side it is swimming to
			if ((!facing[0] && posX < -screenWidth) || (facing[0] && posX > 1280 + screenWidth)) {
				// The fish is replaced by a new one, and the return stops any further use of it
				// this tick.
				GameScreen.removeFish(this);
				GameScreen.spawnFish();
				return;
			}
			
			// A catch needs catchCooldown at or below 0. The message is built from text 1001, the
			// fish name at animId+1029 for type 1 or animId+1039 for type 2 (type 2 animation 3
			// gives 1042), and text 1002.
			if (GameScreen.catchCooldown <= 0 && collidesWithSprite(GameScreen.player)) {
				if(GameScreen.isCatchLimitReached()) {
					GameScreen.setText(1045, GameScreen.getText(1017));
					GameScreen.setScreen(30);
				}
				else {
					if(leader == null)
						leader = this;
					
					GameScreen.setText(1045,
							GameScreen.getText(1001)+
							GameScreen.getText(animId+1029+(type-1)*10)+
							GameScreen.getText(1002)
					);
					GameScreen.setScreen(4);
				}

			}
			else {
				// In state 1 the fish swims straight. When the player comes within the sum of both
				// half widths it switches to state 2 and heads for the nearer side. It faces away
				// from the centre at 640, and accelX is kind/2 pixels, with a minimum of 1 unit,
				// so kind 5 gives 512.
				if(state == 1) {
					if(GameScreen.distance((GameScreen.player.fixedX-fixedX) >> 8, (GameScreen.player.fixedY-fixedY) >> 8) < GameScreen.player.halfWidth+halfWidth) {
						state = 2;
						accelX = (kind >> 1) << 8;
						if(accelX <= 0)
							accelX = 1;
						if(posX-640 < 0) {
							if(facing[0]) {
								facing[0] = !facing[0];
								velX = -velX;
							}
							accelX = -accelX;
						}
						else {
							if(!facing[0]) {
								facing[0] = !facing[0];
								velX = -velX;
							}
						}
						
					}
						
					
				}
				else if (state == 2) {
					// Only state 2 applies accelX, because update adds velocity alone.
					velX += accelX;
					posX = fixedX >> 8;
				}
			}
		}
	}


	/**
	 * Sets both position forms with a zero fraction.
	 */
	public void setPosition(int x, int y) {
		posX = x;
		posY = y;
		fixedX = posX << 8;
		fixedY = posY << 8;
	}

	/**
	 * Reflects the sprite off the side edges and off the 120 to 620 band, placing it back inside
	 * by a margin so it does not flip again on the next tick. A vertical hit resets the timer to
	 * 50 to 80 ticks. When the timer runs out it picks a new random heading. A roll of
	 * randomRange(1, 10000) below 10 awards money worth kind+1.
	 */
	public void bounce() {
		if (posX < -hitBox[0] || posX >= 1280 - hitBox[2]) {
			velX = -velX;
			facing[0] = !facing[0];
			if (posX >= 1280 - hitBox[2])
				posX = 1280 - hitBox[2] - 8;
			else
				posX = 8 + -hitBox[0];
		}
		if (posY <= 120 || posY > 620) {
			if (posY <= 120)
				posY = 124;
			else
				posY = 616;
			velY = -velY;
			timer = GameScreen.randomRange(50, 80);
		}
		timer -= 1;
		if (timer < 0) {
			timer = GameScreen.randomRange(50, 150);
			int vx = -1 * GameScreen.randomRange(2, 4);
			int vy = GameScreen.randomRange(-2, 2);
			boolean movingRight = GameScreen.randomRange(0, 9) % 2 == 0;
			facing[0] = movingRight;
			setVelocity(movingRight ? -vx : vx, vy);
		}
		if (GameScreen.randomRange(1, 10000) < 10) {
			GameScreen.addMoney(kind + 1, true);
		}
	}

	/**
	 * Takes whole pixels per tick and stores them in 8.8, so 3 becomes 768.
	 */
	public void setVelocity(int vx, int vy) {
		velX = vx << 8;
		velY = vy << 8;
	}

	public void updateFollower() {
		chasePlayer();
	}
	
	/**
	 * Removal goes through GameScreen.enemy rather than through this sprite.
	 */
	public void checkExit() {
		int screenWidth = hitBox[2] - hitBox[0];
		GameScreen.checkEnemyHit();
		if ((!facing[0] && posX < -screenWidth) || (facing[0] && posX > 1280 + screenWidth)) {
			GameScreen.enemy.release();
			GameScreen.enemy = null;
		}
	}
	
	/**
	 * The sprite is removed once its animation sets finished.
	 */
	public void updateCollectible() {
		if (isFinished())
			GameScreen.removeObject(this);
	}

	public void updatePickup() {
		if (isFinished())
			GameScreen.removeObject(this);
	}

	
	/**
	 * Clamps the sprite to the screen sides and to a vertical range from -hitBox[1] to 10000 minus
	 * half the box height, recording side clamps in atEdge. Entering x 490 to 785, y 0 to 120
	 * saves the game and switches to screen 7. Otherwise it uses oxygen and handles input for
	 * animations 0 to 3. Animations 4 and 5 wait to finish, after which 5 shows text 1076 on
	 * screen 12 and 4 returns to animation 1.
	 */
	public void updatePatrol() {
		atEdge = false;
		if (!facing[0]) {
			if (posX < -hitBox[0]) {
				posX = -hitBox[0];
				atEdge = true;
			}
		}
		else {
			if (posX > 1280 - hitBox[2]) {
				posX = 1280 - hitBox[2];
				atEdge = true;
			}
		}
		if (posY <= -hitBox[1])
			posY = -hitBox[1];
		else {
			int max = (hitBox[3]-hitBox[1]) >> 1;
			if (posY > 10000 - max)
				posY = 10000 - max;
		}
		
		if(posX > 490 &&
		posX < 785 &&
		posY > 0 &&
		posY < 120) {
			GameScreen.saveGame();
			GameScreen.setScreen(7);
			return;
		}
		
		GameScreen.tickOxygen();
		switch (animId) {
			case 0:
			case 1:
			case 2:
			case 3:
				updateBehavior();
				break;
	
			case 4:
			case 5:
				if (isFinished()) {
					if (animId == 5) {
						GameScreen.setText(1045, GameScreen.getText(1076));
						GameScreen.setScreen(12);
					}
					else
						setAnimation(1, 0);
				}
				break;
		}
	}

	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * frameInfo stores 8 shorts per frame: the hit box left, top, right and bottom, then the body
	 * box in the same order. Mirroring negates left and right and swaps them, so -12..20 becomes
	 * -20..12. Values are cast to bytes, and the box is zeroed first so frame -1 leaves no stale
	 * edges.
	 */
	public byte [] updateHitBox() {
		int i;
		for (i = 0; i < 4; ++i)
			hitBox[i] = 0;
		
		short[] frameInfo = animation.frameInfo;
		if(frameIndex == -1 || frameInfo == null)
			return hitBox;
		
		hitBox[1] = (byte) frameInfo[8 * frameIndex + 1];
		hitBox[3] = (byte) frameInfo[8 * frameIndex + 3];
		if(facing[0]) {
			hitBox[0] = (byte) -frameInfo[8 * frameIndex + 2];
			hitBox[2] = (byte) -frameInfo[8 * frameIndex + 0];
		}
		else {
			hitBox[0] = (byte) frameInfo[8 * frameIndex + 0];
			hitBox[2] = (byte) frameInfo[8 * frameIndex + 2];
		}
		return hitBox;
	}

	public byte [] getHitBox() {
		if(hitBox == null)
			updateHitBox(); 
		return hitBox;
	}

	/**
	 * Unlike the hit box, this is recomputed on every call from the current frame and mirrored in
	 * the same way.
	 */
	public byte [] getBodyBox() {
		short[] frameInfo = animation.frameInfo;
		int i;
		for (i = 0; i < 4; ++i)
			bodyBox[i] = 0;
		
		if(frameIndex == -1 || frameInfo == null)
			return bodyBox;
		
		bodyBox[1] = (byte) frameInfo[8 * frameIndex + 4+ 1];
		bodyBox[3] = (byte) frameInfo[8 * frameIndex + 4+ 3];
		if(facing[0]) {
			bodyBox[0] = (byte) -frameInfo[8 * frameIndex + 4+ 2];
			bodyBox[2] = (byte) -frameInfo[8 * frameIndex + 4+ 0];
		}
		else {
			bodyBox[0] = (byte) frameInfo[8 * frameIndex + 4+ 0];
			bodyBox[2] = (byte) frameInfo[8 * frameIndex + 4+ 2];
		}
		
		return bodyBox;
	}
	
	

}
