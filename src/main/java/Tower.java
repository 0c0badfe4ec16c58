/*
 * Drives one shot from launch to impact. The constructor places it at a launch point derived from
 * level's position and facing and from the typeData row at level.spriteIndex. Each update moves it
 * toward the target enemy, with a lift that follows the row's curve. On arrival it switches to an
 * impact phase that spawns particles and damages the target or every enemy in the splash radius.
 * update, hitTest and render all branch on the same state and frame fields, so their flight (state
 * 1) and impact (state 2) cases must stay in step. The shot sets alive to false when its impact
 * animation ends.
 */
import javax.microedition.lcdui.Graphics;

/**
 * x and y hold the ground point; height is the lift, and it is subtracted from y only when
 * drawing.
 */
final class Tower extends Sprite {
	
	/**
	 * id indexes flightSpeeds, attackKinds and projectileFrames, and impact indexes frameCounts and
	 * impactFrames. height is the starting lift and the curve scale, and offset and sign place the
	 * launch point.
	 */
	public static final byte[][] typeData = {
		// start,	id,	impact,	height,	offset,	sign
		//0
		{	-1,		0,	5,		28,		8,		1	},
		{	-1,		1,	5,		46,		10,		-1	},
		{	-1,		10,	5,		22,		10,		1	},
		{	-1,		11,	5,		8,		14,		1	},
		{	-1,		2,	0,		20,		0,		0	},
		//5
		{	-1,		10,	5,		26,		10,		1	},
		{	-1,		11,	5,		12,		14,		1	},
		{	-1,		2,	0,		32,		0,		0	},
		{	-1,		3,	4,		26,		16,		1	},
		{	-1,		10,	5,		22,		12,		1	},
		//10
		{	-1,		12,	5,		20,		12,		1	},
		{	-1,		13,	5,		16,		14,		1	},
		{	-1,		2,	0,		26,		0,		0	},
		{	-1,		3,	4,		18,		14,		1	},
		{	-1,		12,	5,		30,		12,		1	},
		//15
		{	-1,		12,	4,		34,		14,		1	},
		{	-1,		13,	5,		8,		12,		1	},
		{	-1,		13,	5,		18,		18,		1	},
		{	-1,		2,	0,		36,		0,		0	},
		{	-1,		4,	4,		18,		0,		0	},
		//20
		{	-1,		12,	5,		14,		12,		1	},
		{	-1,		12,	4,		38,		12,		1	},
		{	-1,		13,	5,		18,		22,		1	},
		{	-1,		14,	3,		36,		0,		0	},
		{	-1,		15,	5,		26,		0,		0	},
		//25
		{	-1,		6,	5,		28,		18,		1	},
		{	-1,		9,	1,		26,		0,		0	},
		{	-1,		5,	2,		32,		0,		0	},
		{	-1,		17,	5,		24,		12,		1	},
		{	-1,		7,	4,		30,		16,		1	},
		//30
		{	-1,		16,	5,		28,		20,		1	},
		{	-1,		14,	3,		36,		0,		1	},
		{	-1,		18,	5,		30,		0,		1	},
	};
	
	/**
	 * Indexed by the id column, in units per 1000 dt, so 600 covers six times the distance of 100
	 * in the same time.
	 */
	static int[] flightSpeeds = {120,			100,	80,		140,	120,	600,	100,	100,	100,	80,		140,	100,	300,	300,	100,		300,	300,	400,	600};
	/**
	 * Per id: 0 linear descent, 1 and 2 pick a liftCurve column, 3 rise and drop, -1 no lift.
	 */
	private static final byte[] attackKinds = {	0,			1,		1,		2,		0,		3,		0,		0,		0,		1,		0,		1,		-1,		-1,		-1,			0,		0,		0,		3};
	
	/**
	 * Frames per impact animation, indexed by the impact column; update splits a 500 dt impact
	 * evenly over them.
	 */
	public static final byte[] frameCounts = {1, 4, 5, 2, 5, 3};
	public static final byte[] animLengths = {1, 1, 1, 1, 8, 2, 2, 2, 2, 2};
	
	/**
	 * Column 0 holds progress breakpoints from 0 to 1, and columns 1 and 2 hold lift multipliers
	 * for attack kinds 1 and 2, which curveValue interpolates linearly. Kind 1 arcs up to 1.5
	 * times the base height at mid-flight, while kind 2 holds near the base and then drops to 0.
	 */
	private static final float[][] liftCurve = {
		{0.0f,	1.0f,		1.00f},
		{0.25f,	1.37f,		1.00f},
		{0.50f,	1.50f,		0.95f},
		{0.75f,	1.37f,		0.72f},
		{1.00f,	0.00f,		0.00f},
	};
	
	/**
	 * The target is tracked on every update, and impact snaps the shot to wherever the target is
	 * at that moment.
	 */
	Enemy target;
	/**
	 * level supplies the launch position, the facing, the typeData row (spriteIndex) and the tier
	 * that indexes damage, splash radius and slow factor.
	 */
	Level level;
	
	/**
	 * originX and originY keep the launch point, which is needed to measure flight progress
	 * against a moving target; height is the current lift.
	 */
	private float originX, originY, height;
	/**
	 * state 1 is flight and 2 is impact; frame indexes the current flight or impact image, so its
	 * meaning changes when state changes.
	 */
	private byte state, frame;
	/**
	 * timer accumulates dt for frame changes and is reset on each switch.
	 */
	private int timer;
	/**
	 * Made only for id 11: three fixed offsets in -6..6, so its three drawn copies keep the same
	 * spread every frame.
	 */
	private byte[] jitterX, jitterY;
	
	public Tower(Level level, Enemy target) {
		this.level = level;
		this.target = target;
		
		// The launch point is the level position pushed by offset along the facing, and a sign of
		// 0 cancels the push. E.g. facing 1 with offset 10 and sign 1 gives (+7, -7).
		super.x = this.originX = level.x + offsetX(level.facing, typeData[level.spriteIndex][4]) * typeData[level.spriteIndex][5];
		super.y = this.originY = level.y + offsetY(level.facing, typeData[level.spriteIndex][4]) * typeData[level.spriteIndex][5];
		height = typeData[level.spriteIndex][3];
		
		// Every row has start -1, so shots begin in flight; a row with any other start would begin
		// in state 0, which update and render leave untouched.
		if ( typeData[level.spriteIndex][0] != -1 ) {
			state = 0;
		} else {
			state = 1;
		}
		
		if ( typeData[level.spriteIndex][1] == 11 ) {
			jitterX = new byte[3];
			jitterY = new byte[3];
			for ( int i = 0; i < 3; ++i ) {
				jitterX[i] = (byte) ( Game.random.nextInt( 13 ) - 6 );
				jitterY[i] = (byte) ( Game.random.nextInt( 13 ) - 6 );
			}
		}
	}
	
	/**
	 * Advances one tick of dt. In flight it picks the frame, steps toward the target and, on
	 * reaching it, switches to impact and applies damage. In impact it runs the animation until
	 * alive becomes false.
	 */
	public final void update( int dt ) {
		// dx and dy are recomputed from the target's current position, so the shot homes in on a
		// moving enemy.
		final float dx = target.x - super.x;
		final float dy = target.y - super.y;
		
		switch ( state ) {
			case 1: {
				switch ( typeData[level.spriteIndex][1] ) {
					// Eight-way frame for id 4: an axis wins when it is over twice the other,
					// otherwise a diagonal frame is used. E.g. dx 10, dy 3 gives frame 0; dx 4, dy
					// 5 gives frame 7; dx -1, dy -9 gives frame 2.
					case 4: {
						if ( dx > 0 ) {
							if ( dy > 0 ) {
								if ( Math.abs( dx ) > Math.abs( dy ) * 2 ) {
									frame = 0;
								} else if ( Math.abs( dy ) > Math.abs( dx ) * 2 ) {
									frame = 6;
								} else {
									frame = 7;
								}
							} else {
								if ( Math.abs( dx ) > Math.abs( dy ) * 2 ) {
									frame = 0;
								} else if ( Math.abs( dy ) > Math.abs( dx ) * 2 ) {
									frame = 2;
								} else {
									frame = 1;
								}
							}
						} else {
							if ( dy > 0 ) {
								if ( Math.abs( dx ) > Math.abs( dy ) * 2 ) {
									frame = 4;
								} else if ( Math.abs( dy ) > Math.abs( dx ) * 2 ) {
									frame = 6;
								} else {
									frame = 5;
								}
							} else {
								if ( Math.abs( dx ) > Math.abs( dy ) * 2 ) {
									frame = 4;
								} else if ( Math.abs( dy ) > Math.abs( dx ) * 2 ) {
									frame = 2;
								} else {
									frame = 3;
								}
							}
						}
					} break;
					
					// Two-frame flicker that swaps 0 and 1 each time the timer passes 100; any
					// time left over past 100 is dropped.
					case 6: case 7: case 8: case 9: case 15: case 16: case 17: {
						if ( (timer += dt) >= 100 ) {
							timer = 0;
							frame = (byte) ( 1 - frame );
						}
					} break;
					
					// Holds frame 0 for 100, then stays on frame 1 for the rest of the flight;
					// render draws ids 12 and 13 only while on frame 0.
					case 12: {
						if ( frame == 0 ) {
							if ( (timer += dt) >= 100 ) {
								timer = 0;
								frame = 1;
							}
						}
					} break;
					
					// After 40 in frame 0, picks a random frame 0..3 on every tick, so it can land
					// back on 0 and restart the wait.
					case 13: {
						if ( frame == 0 ) {
							if ( (timer += dt) >= 40 ) {
								timer = 0;
								frame = 1;
							}
						} else {
							frame = (byte) Game.random.nextInt( 4 );
						}
					} break;
				}
				
				// flightSpeeds gives the flight speed per 1000 dt; e.g. 120 with dt 50 gives a
				// step of 6 units.
				final float bulletSpeed = flightSpeeds[typeData[level.spriteIndex][1]] * dt / 1000.0f;
				// ratio is the step length over the remaining distance, and at 1 or more the step
				// reaches the target. E.g. step 6 with 30 away gives 0.2, moving a fifth of the
				// way; step 6 with 4 away gives 1.5, clamped to a full move.
				float ratio = 0;
				if ( attackKinds[typeData[level.spriteIndex][1]] != 3 ) {
					ratio = (float) Math.sqrt( (bulletSpeed * bulletSpeed) / (dx * dx + dy * dy) );
					super.x += dx * Math.min( 1.0f, ratio );
					super.y += dy * Math.min( 1.0f, ratio );
					// Progress is measured along whichever axis the origin-to-target span is
					// longer, giving curveValue the larger divisor; r is the span still remaining
					// on that axis.
					if ( Math.abs( target.x - originX ) >= Math.abs( target.y - originY ) ) {
						height = curveValue( target.x - originX, target.x - super.x );
					} else {
						height = curveValue( target.y - originY, target.y - super.y );
					}
				} else {
					// Kind 3 does not travel. Frame 0 rises in place by the step until it reaches
					// twice Level.TILE, then frame 1 drops onto the target. Once height is 37 or
					// lower it sets ratio to 1, which triggers the impact below; until then ratio
					// stays 0.
					if ( frame == 0 ) {
						height += bulletSpeed;
						if ( height >= Level.TILE << 1 ) {
							height = Level.TILE << 1;
							frame = 1;
						}
					} else {
						super.x = target.x;
						super.y = target.y;
						height -= bulletSpeed;
						if ( height <= 37.0f ) {
							height = 0;
							ratio = 1.0f;
						}
					}
				}
				
				// Impact snaps to the target's current spot and restarts frame and timer for the
				// impact animation.
				if ( ratio >= 1.0f ) {
					state = 2;
					frame = 0;
					timer = 0;
					super.x = target.x;
					super.y = target.y;
					height = 0.0f;

					final float dirX = target.x - originX;
					final float dirY = target.y - originY;
					// Scales the origin-to-target direction to length 50 for the particle push.
					// E.g. (30, 40) already has length 50, so scale is 1 and the push is (30, 40).
					final float scale = (float) Math.sqrt( 2500.0f / (dirX * dirX + dirY * dirY) );
					final float impactX = dirX * scale;
					final float impactY = dirY * scale;
					super.particles = new Particle[4];
					for ( int i = 0; i < super.particles.length; ++i ) {
						// Jitter is -20..19 per axis, lifetime 350..449, and the value 128..263 is
						// shifted 16 bits.
						super.particles[i] = new Particle( super.x, super.y, impactX + Game.random.nextInt( 40 ) - 20, impactY + Game.random.nextInt( 40 ) - 20, 400 + Game.random.nextInt( 100 ) - 50, (128 + Game.random.nextInt( 136 )) << 16, 2 );
					}
					
					// With a splash radius, every enemy within it is hit, and the target only if
					// it lies inside; comparing squared distances avoids a square root. Without a
					// radius, only the target is hit.
					if ( Level.splashRadius[level.tier] != 0 ) {
						final float radiusSquared = Level.splashRadius[level.tier] * Level.splashRadius[level.tier];
						Enemy enemy;
						for ( int i = 0; i < Game.enemies.size(); ++i ) {
							enemy = (Enemy) Game.enemies.elementAt( i );
							
							final float deltaX = super.x - enemy.x;
							final float deltaY = super.y - enemy.y;
							
							if ( radiusSquared >= deltaX * deltaX + deltaY * deltaY ) {
								attack( enemy );
							}
						}
					} else {
						if ( target.alive && target.active ) {
							attack( target );
						}
					}
				}
			} break;

			case 2: {
				// In the impact phase the timer either runs across the whole animation or is reset
				// per frame, depending on the branch.
				timer += dt;
				switch ( typeData[level.spriteIndex][2] ) {
					// Impact 3 stays on the target, swaps frames on every tick and ends after 500.
					case 3: {
						super.x = target.x;
						super.y = target.y + 0.1f;
						frame = (byte) (1 - frame);
						if ( timer >= 500 ) {
							alive = false;
						}
					} break;
					
					default: {
						// Id 18 ends after 500 on a single frame, matching the beam that render
						// widens and narrows over the same 500.
						if ( typeData[level.spriteIndex][1] == 18 ) {
							if ( timer >= 500 ) {
								alive = false;
							}
						} else {
							// Each frame lasts 500 divided by the frame count, using integer
							// division: impact 1 with 4 frames gives 125 per frame, and impact 5
							// with 3 frames gives 166. Past the last frame, frame is clamped back
							// so render and hitTest never index beyond the array, and the shot
							// ends.
							if ( timer >= 500 / frameCounts[typeData[level.spriteIndex][2]] ) {
								++frame;
								timer = 0;
								if ( frame >= frameCounts[typeData[level.spriteIndex][2]] ) {
									frame = (byte) (frameCounts[typeData[level.spriteIndex][2]] - 1);
									alive = false;
								}
							}
						}
					} break;
				}
				
				// Impact particles keep moving in every impact branch.
				updateParticles( dt );
			} break;
		}
	}

	/**
	 * Applies one hit at this shot's tier. Checking alive and active first means an enemy killed
	 * earlier in the same splash loop is skipped and pays no second reward.
	 */
	private void attack( Enemy enemy ) {
		if ( enemy.alive && enemy.active ) {
			enemy.health -= Level.damage[level.tier];
			// Type 2 enemies are never slowed. min keeps any stronger slow already applied, while
			// slowTimer is restarted either way.
			if ( Level.slowFactor[level.tier] != 1 && enemy.type != 2 ) {
				enemy.slowTimer = 0;
				enemy.speed = Math.min( enemy.speed, Level.slowFactor[level.tier] );
			}
			if ( enemy.health <= 0 ) {
				// The reward is the base for the enemy type times rewardScale, times
				// critMultiplier when critEnabled is set. Score is that reward times the mode
				// scale, using defaultMode when targetMode is -1. E.g. base 10 with rewardScale
				// 1.5 and no crit gives 15 money.
				final int moneyReward = (int) (enemy.reward[enemy.type] * Game.rewardScale * (Game.critEnabled ? Game.critMultiplier[enemy.type] : 1.0f) );
				Game.money += moneyReward;
				Game.score += (int) (moneyReward * Game.modeScale[Game.targetMode == -1 ? Game.defaultMode : Game.targetMode] );
				enemy.active = false;
				enemy.pathIndex = 0;
				enemy.stepIndex = 0;
				enemy.die();
				// Eight pairs of HUD sparks burst from the coin and score icons, in hues 54 and
				// 212 with random saturation, drifting sideways and upward with lifetimes of
				// 200..399.
				if ( Game.hudScale == 1 ) {
					for ( int j = 0; j < 8; ++j ) {
						Game.hudParticles.addElement( new Particle( Game.screenWidth - 70 + ( Gfx.width( Game.coinImage ) >> 1 ), 2 + ( Gfx.height( Game.coinImage ) >> 1 ), Game.random.nextInt( 100 ) - 50, -( Game.random.nextInt( 50 ) ), 200 + Game.random.nextInt( 200 ), Game.hsvColor( 54, Game.random.nextInt( 100 ), 100 ), 2 ) );
						Game.hudParticles.addElement( new Particle( 2 + ( Gfx.width( Game.scoreImage ) >> 1 ), 5 + ( Gfx.height( Game.scoreImage ) >> 1 ), Game.random.nextInt( 100 ) - 50, -( Game.random.nextInt( 50 ) ), 200 + Game.random.nextInt( 200 ), Game.hsvColor( 212, Game.random.nextInt( 100 ), 100 ), 2 ) );
					}
				}
			}
		}
	}

	/**
	 * Tells whether the shot's drawn rectangle overlaps a view of width by height, with positions
	 * taken relative to centerX, centerY. The ids listed under flight report an overlap whatever
	 * their position. A state with no case leaves every edge at 0 and gives false.
	 */
	public final boolean hitTest( int centerX, int centerY, int width, int height ) {
		if ( !alive ) {
			return false;
		}
		
		int left = 0, right = 0, top = 0, bottom = 0;
		switch ( state ) {
			case 1: {
				switch ( typeData[level.spriteIndex][1] ) {
					case 4: case 10: case 11: case 12: case 13: case 14: case 15: case 16: case 17: case 18: {
						left = 0;
						top = 0;
						right = width;
						bottom = height;
					} break;

					default: {
						// The rectangle is centred on the rounded ground position and sized by the
						// current frame image; it does not include height.
						left = (int) (super.x + 0.5f) - centerX - (Gfx.width( Game.projectileFrames[typeData[level.spriteIndex][1]][frame] ) >> 1);
						top = (int) (super.y + 0.5f) - centerY - (Gfx.height( Game.projectileFrames[typeData[level.spriteIndex][1]][frame] ) >> 1);
						right = left + Gfx.width( Game.projectileFrames[typeData[level.spriteIndex][1]][frame] );
						bottom = top + Gfx.height( Game.projectileFrames[typeData[level.spriteIndex][1]][frame] );
					} break;

				}
			} break;
			case 2: {
				left = (int) (super.x + 0.5f) - centerX - (Gfx.width( Game.impactFrames[typeData[level.spriteIndex][2]][frame] ) >> 1);
				top = (int) (super.y + 0.5f) - centerY - (Gfx.height( Game.impactFrames[typeData[level.spriteIndex][2]][frame] ) >> 1);
				right = left + Gfx.width( Game.impactFrames[typeData[level.spriteIndex][2]][frame] );
				bottom = top + Gfx.height( Game.impactFrames[typeData[level.spriteIndex][2]][frame] );
			} break;
		}
		// Any edge lying fully outside the view means no overlap, and an edge that only touches
		// the border also counts as outside.
		if ( left >= width || right <= 0 || top >= height || bottom <= 0 ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Draws at the ground position minus centerX, centerY, with height subtracted from y to show
	 * lift; each branch matches the flight or impact logic in update.
	 */
	public final void render( Graphics g, int centerX, int centerY ) {
		switch ( state ) {
			case 1: {
				switch ( typeData[level.spriteIndex][1] ) {
					// A short double line along the heading. Dividing by the larger axis makes
					// that component exactly 4, so deltaX 20, deltaY 10 gives a segment from (-4,
					// -2) to (4, 2) about the lifted position.
					case 10: {
						final float deltaX = target.x - super.x;
						final float deltaY = target.y - super.y;
						float factor = 0;
						if ( Math.abs( deltaX ) >= Math.abs( deltaY ) ) {
							factor = 4.0f / Math.abs( deltaX );
						} else {
							if ( deltaY != 0 ) {
								factor = 4.0f / Math.abs( deltaY );
							}
						}
						final float dx = deltaX * factor;
						final float dy = deltaY * factor;
						drawDoubleLine( g, (int) (super.x - dx - centerX + 0.5f), (int) (super.y - height - dy - centerY + 0.5f), (int) (super.x + dx - centerX + 0.5f), (int) (super.y - height + dy - centerY + 0.5f), 0x532500, 0xcfaa7e );
					} break;

					// The same segment as id 10, drawn three times at the jitter offsets chosen at
					// construction.
					case 11: {
						final float deltaX = target.x - super.x;
						final float deltaY = target.y - super.y;
						float factor = 0;
						if ( Math.abs( deltaX ) >= Math.abs( deltaY ) ) {
							factor = 4.0f / Math.abs( deltaX );
						} else {
							if ( deltaY != 0 ) {
								factor = 4.0f / Math.abs( deltaY );
							}
						}
						final float dx = deltaX * factor;
						final float dy = deltaY * factor;
						for ( int i = 0; i < 3; ++i ) {
							drawDoubleLine( g, (int) (super.x - dx - centerX + 0.5f) + jitterX[i], (int) (super.y - height - dy - centerY + 0.5f) + jitterY[i], (int) (super.x + dx - centerX + 0.5f) + jitterX[i], (int) (super.y - height + dy - centerY + 0.5f) + jitterY[i], 0x532500, 0xcfaa7e );
						}
					} break;

					// While frame is 0, draws rangeFrame at the launch point raised by the base
					// height, plus a double line toward the target of at most 12 on its longer
					// axis. min(1, factor) lets a closer target be reached exactly.
					case 12: case 13: {
						if ( frame == 0 ) {
							final float deltaX = target.x - originX;
							final float deltaY = target.y - originY;
							float factor = 0;
							if ( Math.abs( deltaX ) >= Math.abs( deltaY ) ) {
								factor = 12.0f / Math.abs( deltaX );
							} else {
								if ( deltaY != 0 ) {
									factor = 12.0f / Math.abs( deltaY );
								}
							}
							final float dx = deltaX * Math.min( 1.0f, factor );
							final float dy = deltaY * Math.min( 1.0f, factor );
							
							Game.drawImage( g, Game.rangeFrame, (int) (originX - centerX + 0.5f), (int) (originY - typeData[level.spriteIndex][3] - centerY + 0.5f), Graphics.HCENTER | Graphics.VCENTER );
							drawDoubleLine( g, (int) (originX - centerX + 0.5f), (int) (originY - typeData[level.spriteIndex][3] - centerY + 0.5f), (int) (originX + dx - centerX + 0.5f), (int) (originY - typeData[level.spriteIndex][3] + dy - centerY + 0.5f), 0xffee92, 0xfffdef );
						}
					} break;

					// Two random zigzags of four segments each, starting at the raised level
					// position, with every point within -16..15 of it. New random points are drawn
					// on every call, so the bolt flickers.
					case 14: {
						int lastX = (int) level.x, lastY = (int) (level.y - typeData[level.spriteIndex][3] + 0.5f);
						g.setColor( 0xffffff );
						for ( int i = 0; i < 4; ++i ) {
							final int newX = (int) level.x + Game.random.nextInt( 32 ) - 16;
							final int newY = (int) (level.y - typeData[level.spriteIndex][3] + 0.5f) + Game.random.nextInt( 32 ) - 16;
							g.drawLine( lastX - centerX, lastY - centerY, newX - centerX, newY - centerY );
							lastX = newX;
							lastY = newY;
						}
						lastX = (int) level.x; lastY = (int) (level.y - typeData[level.spriteIndex][3] + 0.5f);
						g.setColor( 0x8cbce8 );
						for ( int i = 0; i < 4; ++i ) {
							final int newX = (int) level.x + Game.random.nextInt( 32 ) - 16;
							final int newY = (int) (level.y - typeData[level.spriteIndex][3] + 0.5f) + Game.random.nextInt( 32 ) - 16;
							g.drawLine( lastX - centerX, lastY - centerY, newX - centerX, newY - centerY );
							lastX = newX;
							lastY = newY;
						}
					} break;

					// A beam from the raised launch point to the lifted shot: a white core, then
					// pairs of lines offset by 1 and by 2 across the beam in id-specific colours,
					// then a muzzle image drawn on top.
					case 15: case 16: case 17: {
						g.setColor( 0xffffff );
						g.drawLine( (int) originX - centerX, (int) originY - typeData[level.spriteIndex][3] - centerY, (int) super.x - centerX, (int) (super.y - height - centerY) );
						
						int offsetX = 0, offsetY = 0;
						// The offset runs across the longer axis, so a mostly horizontal beam is
						// thickened vertically.
						if ( Math.abs( (int) originX - super.x ) >= Math.abs( (int) originY - super.y ) ) {
							offsetY = 1;
						} else {
							offsetX = 1;
						}
						if ( typeData[level.spriteIndex][1] == 15 ) {
							g.setColor( 0x00ffff );
						} else if ( typeData[level.spriteIndex][1] == 16 ) {
							g.setColor( 0xd2ff00 );
						} else {
							g.setColor( 0xe64dfd );
						}
						g.drawLine( (int) originX - centerX + offsetX, (int) originY - centerY - typeData[level.spriteIndex][3] + offsetY, (int) super.x - centerX + offsetX, (int) (super.y - height - centerY + offsetY) );
						g.drawLine( (int) originX - centerX - offsetX, (int) originY - centerY - typeData[level.spriteIndex][3] - offsetY, (int) super.x - centerX - offsetX, (int) (super.y - height - centerY - offsetY) );
						
						if ( typeData[level.spriteIndex][1] == 15 ) {
							g.setColor( 0x0072ff );
						} else if ( typeData[level.spriteIndex][1] == 16 ) {
							g.setColor( 0x24ff00 );
						} else {
							g.setColor( 0x7e16ff );
						}
						g.drawLine( (int) originX - centerX + (offsetX << 1), (int) originY - centerY - typeData[level.spriteIndex][3] + (offsetY << 1), (int) super.x - centerX + (offsetX << 1), (int) (super.y - height - centerY + (offsetY << 1)) );
						g.drawLine( (int) originX - centerX - (offsetX << 1), (int) originY - centerY - typeData[level.spriteIndex][3] - (offsetY << 1), (int) super.x - centerX - (offsetX << 1), (int) (super.y - height - centerY - (offsetY << 1)) );

						if ( typeData[level.spriteIndex][1] == 15 ) {
							Game.drawImage( g, Game.projectileFrames[6][frame], (int) (originX - centerX + 0.5f), (int) (originY - typeData[level.spriteIndex][3] - centerY + 0.5f), Graphics.HCENTER | Graphics.VCENTER );
						} else if ( typeData[level.spriteIndex][1] == 16 ) {
							Game.drawImage( g, Game.projectileFrames[8][frame], (int) (originX - centerX + 0.5f), (int) (originY - typeData[level.spriteIndex][3] - centerY + 0.5f), Graphics.HCENTER | Graphics.VCENTER );
						} else {
							Game.drawImage( g, Game.projectileFrames[7][frame], (int) (originX - centerX + 0.5f), (int) (originY - typeData[level.spriteIndex][3] - centerY + 0.5f), Graphics.HCENTER | Graphics.VCENTER );
						}
					} break;

					// While frame is 0, draws a rising streak in red of random brightness; after
					// the peak, a tiled column drops onto the target at the current height.
					case 18: {
						if ( frame == 0 ) {
							g.setColor( Game.hsvColor( 0, 100, 50 + Game.random.nextInt( 50 ) ) );
							// The streak grows with height up to a tile; above that it keeps
							// length a tile minus the base height and moves up.
							if ( height <= Level.TILE ) {
								g.drawLine( (int) (originX - centerX + 0.5f), (int) (originY - typeData[level.spriteIndex][3] - centerY + 0.5f), (int) (originX - centerX + 0.5f), (int) (originY - height - centerY + 0.5f) );
							} else {
								g.drawLine( (int) (originX - centerX + 0.5f), (int) (originY - typeData[level.spriteIndex][3] - height + Level.TILE - centerY + 0.5f), (int) (originX - centerX + 0.5f), (int) (originY - height - centerY + 0.5f) );
							}
						} else {
							drawTiledColumn( g, (int) (target.x - centerX + 0.5f), (int) (target.y - height - centerY + 0.5f), 0, 2 );
						}
					} break;
					
					// Sprite projectiles draw their current frame at the lifted position.
					default: {
						Game.drawImage( g, Game.projectileFrames[typeData[level.spriteIndex][1]][frame], (int) (super.x - centerX + 0.5f), (int) (super.y - height - centerY + 0.5f), Graphics.HCENTER | Graphics.VCENTER );
					} break;
				}
			} break;
					
			case 2: {
				// Draws two jagged bolts from the raised level position to the target. Each passes
				// through points at 0.2, 0.4, 0.6 and 0.8 of the way, shifted by -6..5, and a
				// final segment ends exactly at the target.
				if ( typeData[level.spriteIndex][2] == 3 ) {
					int lastX = (int) level.x, lastY = (int) (level.y - typeData[level.spriteIndex][3] + 0.5f);
					g.setColor( 0xffffff );
					for ( int i = 0; i < 4; ++i ) {
						float t = (i + 1) / 5.0f;
						final int newX = (int) (target.x * t + level.x * (1 - t)) + Game.random.nextInt( 12 ) - 6;
						final int newY = (int) (target.y * t + (level.y - typeData[level.spriteIndex][3]) * (1 - t)) + Game.random.nextInt( 12 ) - 6;
						g.drawLine( lastX - centerX, lastY - centerY, newX - centerX, newY - centerY );
						lastX = newX;
						lastY = newY;
					}
					g.drawLine( lastX - centerX, lastY - centerY, (int) target.x - centerX, (int) target.y - centerY );
					lastX = (int) level.x; lastY = (int) (level.y - typeData[level.spriteIndex][3] + 0.5f);
					g.setColor( 0x8cbce8 );
					for ( int i = 0; i < 4; ++i ) {
						float t = (i + 1) / 5.0f;
						final int newX = (int) (target.x * t + level.x * (1 - t)) + Game.random.nextInt( 12 ) - 6;
						final int newY = (int) (target.y * t + (level.y - typeData[level.spriteIndex][3]) * (1 - t)) + Game.random.nextInt( 12 ) - 6;
						g.drawLine( lastX - centerX, lastY - centerY, newX - centerX, newY - centerY );
						lastX = newX;
						lastY = newY;
					}
					g.drawLine( lastX - centerX, lastY - centerY, (int) target.x - centerX, (int) target.y - centerY );
				} else {
					// Id 18 fills a white beam from the top of the screen down to the target. Its
					// width rises from 0 to 32 over the first 250 and shrinks back by 500, so
					// timer 125 gives width 16.
					if ( typeData[level.spriteIndex][1] == 18 ) {
						int width = 0;
						if ( timer <= 250 ) {
							width = (int) (32 * timer / 250.0f + 0.5f);
						} else {
							width = (int) (32 * (500.0f - timer) / 250.0f + 0.5f);
						}
						g.setColor( 0xffffff );
						final int ty = (int) ( target.y - centerY + 0.5f );
						g.fillRect( (int) (target.x - centerX + 0.5f) - (width >> 1), 0, width, ty );
						drawTiledColumn( g, (int) (target.x - centerX + 0.5f), ty, width >> 1, 2 );
					}
				}
				
				// Impact 5 has no image here; the others are drawn 8 above the ground point.
				if ( typeData[level.spriteIndex][2] != 5 )
					Game.drawImage( g, Game.impactFrames[typeData[level.spriteIndex][2]][frame], (int) (super.x - centerX + 0.5f), (int) (super.y - height - centerY + 0.5f - 8.0f), Graphics.HCENTER | Graphics.VCENTER );
				
				paintParticles( g, centerX, centerY );
			} break;
		}
	}

	/**
	 * Stacks pieces upward every 32 from y until y reaches 0 or below, so a y already there draws
	 * nothing.
	 */
	private static void drawTiledColumn( Graphics g, int x, int y, int xOffset, int id ) {
		// Each step draws a right-anchored and a left-anchored piece, so xOffset sets them apart
		// by twice its value, and 0 keeps them touching.
		while ( y > 0 ) {
			Game.drawImage( g, Game.columnFrames[id][1], x - xOffset, y, Graphics.BOTTOM | Graphics.RIGHT );
			Game.drawImage( g, Game.columnFrames[id][0], x + xOffset, y, Graphics.BOTTOM | Graphics.LEFT );
			y -= Level.TILE;
		}
	}
	
	/**
	 * The second line, in color2, is drawn one pixel right of and below the first.
	 */
	private static void drawDoubleLine( Graphics g, int x1, int y1, int x2, int y2, int color1, int color2 ) {
		g.setColor( color1 );
		g.drawLine( x1, y1, x2, y2 );
		g.setColor( color2 );
		g.drawLine( x1 + 1, y1 + 1, x2 + 1, y2 + 1 );
	}
	
	/**
	 * Eight directions in order, with 0 pointing to +x, 2 to -y, 4 to -x and 6 to +y. Diagonals
	 * use 0.7 of the radius, rounded, so radius 14 gives 10. Any other direction gives 0.
	 */
	private static int offsetX( byte direction, byte radius ) {
		switch ( direction ) {
			case 0: return radius;
			case 1: return (int) ( radius * 0.7f + 0.5f );
			case 2: return 0;
			case 3: return -( (int) ( radius * 0.7f + 0.5f ) );
			case 4: return -radius;
			case 5: return -( (int) ( radius * 0.7f + 0.5f ) );
			case 6: return 0;
			case 7: return (int) ( radius * 0.7f + 0.5f );
			default: return 0;
		}
	}
	
	/**
	 * Pairs with offsetX: direction 1 is +x and -y, and direction 5 is -x and +y.
	 */
	private static int offsetY( byte direction, byte radius ) {
		switch ( direction ) {
			case 0: return 0;
			case 1: return -( (int) ( radius * 0.7f + 0.5f ) );
			case 2: return -radius;
			case 3: return -( (int) ( radius * 0.7f + 0.5f ) );
			case 4: return 0;
			case 5: return (int) ( radius * 0.7f + 0.5f );
			case 6: return radius;
			case 7: return (int) ( radius * 0.7f + 0.5f );
			default: return 0;
		}
	}
	
	/**
	 * Returns the lift for remaining distance r out of maxR. Kind 0 falls linearly from the base
	 * height to 0, kinds 1 and 2 follow liftCurve, and other kinds give 0. E.g. kind 1, base 46,
	 * halfway: 1.5 × 46 = 69.
	 */
	private float curveValue( float maxR, float r ) {
		switch ( attackKinds[typeData[level.spriteIndex][1]] ) {
			case 0: {
				return ( r / maxR ) * typeData[level.spriteIndex][3];
			}
			
			case 1: case 2: {
				// progress is 0 at launch and 1 at the target.
				final float progress = 1.0f - r / maxR;
				int index = 0;
				// Finds the first interval whose end is at or past progress; e.g. 0.6 gives index
				// 2, the 0.50..0.75 interval.
				for (int i = 0; i < liftCurve.length - 1; ++i) {
					if (progress <= liftCurve[i + 1][0]) {	// find the interval
						index = i;
						break;
					}
				}
				// position runs through the interval, 0 at its start and 1 at its end.
				final float position = (progress - liftCurve[index][0]) * (1.0f / (liftCurve[index + 1][0] - liftCurve[index][0]));
				// The attack kind picks the column. E.g. kind 1 at progress 0.6 gives 1.50 + 0.4 ×
				// (1.37 - 1.50) = 1.448 times the base height.
				return (liftCurve[index][attackKinds[typeData[level.spriteIndex][1]]] + (position * (liftCurve[index + 1][attackKinds[typeData[level.spriteIndex][1]]] - liftCurve[index][attackKinds[typeData[level.spriteIndex][1]]]))) * typeData[level.spriteIndex][3];
			}
		}
		// Kind -1 gives no lift here, and kind 3 sets its height in update without calling this
		// method.
		return 0.0f;
	}
}
