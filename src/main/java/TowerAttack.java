/*
 * Drives one tower shot from launch to impact and then draws it. setup places the launch point on
 * the side of the tower given by its facing and reads the tower type's row in unitTable. update
 * first runs the flight (mode 1): it picks an animation phase, moves toward the enemy, and sets a
 * height above the path. Once the shot arrives, update switches to the impact (mode 2), deals
 * damage through attack and plays a timed animation until active goes false. intersects and draw
 * both read the same mode, phase and lineLength, so they always show whatever update last
 * produced.
 */
import javax.microedition.lcdui.Graphics;

final class TowerAttack extends Sprite {

	// per tower type: shot id (-1 = fired directly), shot kind, impact kind, launch height, launch offset, offset sign
	public static final byte[][] unitTable;
	static { 
		unitTable = new byte[][] {
			{-1, 0, 5, 28, 8, 1},
			{-1, 1, 5, 46, 10, -1},
			{-1, 10, 5, 22, 10, 1},
			{-1, 11, 5, 8, 14, 1},
			{-1, 2, 0, 20, 0, 0},
			{-1, 10, 5, 26, 10, 1},
			{-1, 11, 5, 12, 14, 1},
			{-1, 2, 0, 32, 0, 0},
			{-1, 3, 4, 26, 16, 1},
			{-1, 10, 5, 22, 12, 1},
			{-1, 12, 5, 20, 12, 1},
			{-1, 13, 5, 16, 14, 1},
			{-1, 2, 0, 26, 0, 0},
			{-1, 3, 4, 18, 14, 1},
			{-1, 12, 5, 30, 12, 1},
			{-1, 12, 4, 34, 14, 1},
			{-1, 13, 5, 8, 12, 1},
			{-1, 13, 5, 18, 18, 1},
			{-1, 2, 0, 36, 0, 0},
			{-1, 4, 4, 18, 0, 0},
			{-1, 12, 5, 14, 12, 1},
			{-1, 12, 4, 38, 12, 1},
			{-1, 13, 5, 18, 22, 1},
			{-1, 14, 3, 36, 0, 0},
			{-1, 15, 5, 26, 0, 0},
			{-1, 6, 5, 28, 18, 1},
			{-1, 9, 1, 26, 0, 0},
			{-1, 5, 2, 32, 0, 0},
			{-1, 17, 5, 24, 12, 1},
			{-1, 7, 4, 30, 16, 1},
			{-1, 16, 5, 28, 20, 1},
			{-1, 14, 3, 36, 0, 1},
			{-1, 18, 5, 30, 0, 1}
		}; 
	}
	
	// travel speed per shot kind
	static int[] fireIntervals = {
		120, 100, 80, 140, 
		120, 600, 100, 100, 
		100, 80, 140, 100, 
		300, 300, 100, 300, 
		300, 400, 600
	};
	
	// trajectory kind per shot kind; 3 is a vertical strike
	private static final byte[] behaviorKinds = {
		0, 1, 1, 2, 
		0, 3, 0, 0, 
		0, 1, 0, 1, 
		-1, -1, -1, 0, 
		0, 0, 3
	};
	
	// frame count per impact kind
	public static final byte[] frameCounts = {1, 4, 5, 2, 5, 3};
	
	public static final byte[] stepSizes = {1, 1, 1, 1, 8, 2, 2, 2, 2, 2};

	/**
	 * Rows are progress points 0, 0.25, 0.5, 0.75 and 1 along the path; column 0 is the progress
	 * and columns 1 and 2 are height factors for trajectory kinds 1 and 2. Kind 1 rises to 1.5
	 * times the launch height halfway and then falls; kind 2 stays near the launch height and
	 * drops late.
	 */
	private static final int[][] rangeThresholds;
	static { 
		rangeThresholds = new int[][] { 
			{0, MathUtil.toFixed(1), MathUtil.toFixed(1)}, {MathUtil.toFixed(25) / 100, MathUtil.toFixed(137) / 100, MathUtil.toFixed(1)}, {MathUtil.toFixed(1) >> 1, MathUtil.toFixed(15) / 10, MathUtil.toFixed(95) / 100}, {MathUtil.toFixed(75) / 100, MathUtil.toFixed(137) / 100, MathUtil.toFixed(72) / 100}, {MathUtil.toFixed(1), 0, 0}
		}; 
	}

	private Enemy target;
	private Tower unit;
	/**
	 * Launch point: the tower position plus the facing offset, and the start used for progress and
	 * direction.
	 */
	private int originX;
	private int originY;
	/**
	 * Height added above the shot's position when drawing; for a vertical strike it is the column
	 * length instead.
	 */
	private int lineLength;
	/**
	 * 1 is flight and 2 is impact; update and draw handle no other value.
	 */
	private byte mode;
	/**
	 * Animation frame index in most cases; some shot kinds use it as a sub-state flag.
	 */
	private byte phase;
	/**
	 * Milliseconds collected toward the next phase change or the end of the impact.
	 */
	private int elapsed;
	/**
	 * Random offsets for the three copies of shot kind 11; they are set only for that kind.
	 */
	private byte[] offsetX;
	private byte[] offsetY;

	public TowerAttack(Tower tower, Enemy enemy) {
		setup(tower, enemy);
	}

	/**
	 * Sets every field except phase and elapsed, so reset must run before reuse to zero those.
	 */
	public final void setup(Tower tower, Enemy enemy) {
		active = true;
		unit = tower;
		target = enemy;
		int baseX = tower.x;
		byte axis = tower.kind;
		byte weapon = unitTable[tower.type][4];
		int dx;
		// Facing runs counterclockwise from 0 = east, with screen y growing down: 2 is up, 4 is
		// west, 6 is down, and odd values are diagonals.
		switch (axis) {
		case 0: 
			dx = weapon;
			break;
		case 4: 
			dx = -weapon;
			break;
		case 1: 
		case 7: 
			// A diagonal uses 0.7 of the offset on each axis, plus one half before conversion; an
			// offset of 10 gives 7.5.
			dx = MathUtil.fromFixed(weapon * MathUtil.toFixed(7) / 10 + (MathUtil.toFixed(1) >> 1));
			break;
		case 2: 
		case 6: 
			dx = 0;
			break;
		case 3: 
		case 5: 
			dx = -MathUtil.fromFixed(weapon * MathUtil.toFixed(7) / 10 + (MathUtil.toFixed(1) >> 1));
			break;
		default: 
			dx = 0;
		}
		// Column 5 scales the offset: 1 keeps it, -1 mirrors it and 0 launches from the tower
		// position itself.
		super.x = originX = baseX + dx * unitTable[tower.type][5];
		int baseY = tower.y;
		axis = tower.kind;
		weapon = unitTable[tower.type][4];
		int dy;
		switch (axis) {
		case 0: 
		case 4: 
			dy = 0;
			break;
		case 2: 
			dy = -weapon;
			break;
		case 1: 
		case 3: 
			dy = -MathUtil.fromFixed(weapon * MathUtil.toFixed(7) / 10 + (MathUtil.toFixed(1) >> 1));
			break;
		case 6: 
			dy = weapon;
			break;
		case 5: 
		case 7: 
			dy = MathUtil.fromFixed(weapon * MathUtil.toFixed(7) / 10 + (MathUtil.toFixed(1) >> 1));
			break;
		default: 
			dy = 0;
		}
		y = originY = baseY + dy * unitTable[tower.type][5];
		lineLength = unitTable[tower.type][3];
		// Every row in unitTable has -1 in column 0, so each shot starts in flight mode.
		if (unitTable[tower.type][0]==-1) {
			mode = 1;
		}
		else {
			mode = 0;
		}
		if (unitTable[tower.type][1] != 11) return;
		offsetX = new byte[3];
		offsetY = new byte[3];
		for (int i = 0; i < 3; i++) {
			// Each offset is a random value from -6 to 6 scaled by Game.scale.
			offsetX[i] = (byte)MathUtil.fromFixed((Game.random(13) - 6) * Game.scale);
			offsetY[i] = (byte)MathUtil.fromFixed((Game.random(13) - 6) * Game.scale);
		}
	}

	public final void reset() {
		active = false;
		particles = null;
		unit = null;
		target = null;
		offsetX = null;
		offsetY = null;
		phase = 0;
		elapsed = 0;
	}

	/**
	 * The vector to the target is worked out once, before the move, and reused by the phase choice
	 * and the step below.
	 */
	public final void update(int delta) {
		int dx = target.x - super.x;
		int dy = target.y - y;
		switch (mode) {
		case 1: 
			switch (unitTable[unit.type][1]) {
			// Picks one of eight direction frames with the same numbering as the facing; an axis
			// wins when it is more than twice the other. For example dx=10, dy=3 gives 10>6, so
			// phase 0; dx=5, dy=-4 gives a diagonal, so phase 1.
			case 4: 
				if (dx > 0) {
					if (dy > 0) {
						if (Math.abs(dx) > Math.abs(dy)<<1) {
							phase = 0;
						}
						else if (Math.abs(dy) > Math.abs(dx)<<1) {
							phase = 6;
						}
						else {
							phase = 7;
						}
					}
					else if (Math.abs(dx) > Math.abs(dy)<<1) {
						phase = 0;
					}
					else if (Math.abs(dy) > Math.abs(dx)<<1) {
						phase = 2;
					}
					else {
						phase = 1;
					}
				}
				else if (dy > 0) {
					if (Math.abs(dx) > Math.abs(dy)<<1) {
						phase = 4;
					}
					else if (Math.abs(dy) > Math.abs(dx)<<1) {
						phase = 6;
					}
					else {
						phase = 5;
					}
				}
				else if (Math.abs(dx) > Math.abs(dy)<<1) {
					phase = 4;
				}
				else if (Math.abs(dy) > Math.abs(dx)<<1) {
					phase = 2;
				}
				else {
					phase = 3;
				}
				break;
			case 6: 
			case 7: 
			case 8: 
			case 9: 
			case 15: 
			case 16: 
			case 17: 
				// These kinds swap between frames 0 and 1 every 100 ms.
				elapsed += delta;
				if (elapsed >= 100) {
					elapsed = 0;
					phase = (byte)(1 - phase);
				}
				break;
			case 12: 
				// Holds frame 0 for 100 ms and then stays on frame 1.
				if (phase == 0) {
					elapsed += delta;
					if (elapsed >= 100) {
						elapsed = 0;
						phase = 1;
					}
				}
				break;
			case 13: 
				if (phase == 0) {
					elapsed += delta;
					if (elapsed >= 40) {
						elapsed = 0;
						phase = 1;
					}
				}
				else {
					// After 40 ms it shows a random frame from 0 to 3; a draw of 0 starts the 40
					// ms wait again.
					phase = (byte)Game.random(4);
				}
				break;
			}
			// Distance for this frame in fixed point: speed times milliseconds over 1000. Speed
			// 120 over 50 ms gives 6 pixels.
			int step = MathUtil.toFixed(fireIntervals[unitTable[unit.type][1]] * delta)/1000;
			int ratio = 0;
			// Every kind except the vertical strike homes straight at the target's current
			// position.
			if (behaviorKinds[unitTable[unit.type][1]] != 3) {
				if (dx == 0 && dy == 0) {
					ratio = MathUtil.toFixed(1);
				}
				else {
					// The share of the remaining distance covered this frame; a value of one or
					// more means arrival.
					ratio = step / MathUtil.distance(dx, dy);
				}
				super.x += MathUtil.fromFixed(dx * Math.min(MathUtil.toFixed(1), ratio));
				y += MathUtil.fromFixed(dy * Math.min(MathUtil.toFixed(1), ratio));
				// Progress is measured on the larger axis from launch to target, so a near-zero
				// axis never becomes the divisor.
				if (Math.abs(target.x - originX) >= Math.abs(target.y - originY)) {
					lineLength = estimateTravel(target.x - originX, target.x - super.x);
				}
				else {
					lineLength = estimateTravel(target.y - originY, target.y - y);
				}
			}
			else {
				// Vertical strike: phase 0 grows the column up to twice beamUnit, then phase 1
				// sits on the target and shrinks it; 37 or less counts as arrival.
				if (phase == 0) {
					lineLength += step;
					if (lineLength >= Game.beamUnit<<1) {
						lineLength = Game.beamUnit<<1;
						phase = 1;
					}
				}
				else {
					super.x = target.x; y = target.y;
					lineLength -= step;
					if (lineLength <= 37) {
						lineLength = 0;
						ratio = MathUtil.toFixed(1);
					}
				}
			}
			// Arrival: the shot snaps to the target, drops its height and starts the impact timers
			// from zero.
			if (ratio >= MathUtil.toFixed(1)) {
				mode = 2;
				phase = 0;
				elapsed = 0;
				super.x = target.x; y = target.y;
				lineLength = 0;
				int distX = target.x - originX;
				int distY = target.y - originY;
				// Scales the launch-to-target direction to a length of about 50, so the four
				// sparks fly onward with ±20 of random spread.
				ratio = MathUtil.toFixed(50)/MathUtil.distance(distX, distY);
				int particleX = MathUtil.fromFixed(distX * ratio);
				int particleY = MathUtil.fromFixed(distY * ratio);
				particles = new Particle[4];
				for (int i = 0; i < particles.length; i++) {
					particles[i] = new Particle(super.x, y, particleX + Game.random(40) - 20, particleY + Game.random(40) - 20, 400 + Game.random(100) - 50, (Game.random(136) + 128)<<16, 2);
				}
				// A nonzero range for the tower level gives splash damage: every active enemy
				// within that radius is hit, compared by squared distance to avoid a root.
				if (Tower.range[unit.level] != 0) {
					int detectionRange = Tower.range[unit.level] * Tower.range[unit.level];
					for (int i = 0; i < Game.enemies.length; i++) {
						if (Game.enemies[i] == null || !Game.enemies[i].active) {
							continue;
						}
						Enemy found = Game.enemies[i];
						int deltaX = super.x - found.x;
						int deltaY = y - found.y;
						if (detectionRange >= deltaX * deltaX + deltaY * deltaY) {
							attack(found);
						}
					}
				}
				else if (target.active && target.alive) {
					attack(target);
				}
			}
			break;
		case 2: 
			elapsed += delta;
			// Impact kind 3 follows the target and flickers every frame for 500 ms.
			if (unitTable[unit.type][2] == 3) {
				super.x = target.x; y = target.y;
				phase = (byte)(1 - phase);
				if (elapsed >= 500) {
					active = false;
				}
			}
			else if (unitTable[unit.type][1] == 18) {
				if (elapsed >= 500) {
					active = false;
				}
			}
			else if (elapsed >= 500 / (int)frameCounts[unitTable[unit.type][2]]) {
				phase++; elapsed = 0;
				if (phase >= frameCounts[unitTable[unit.type][2]]) {
					phase = (byte)(frameCounts[unitTable[unit.type][2]] - 1);
					active = false;
				}
			}
			advance(delta);
		}
	}

	/**
	 * Inactive or dead enemies are skipped, so splash and direct hits can both call this safely.
	 */
	private void attack(Enemy enemy) {
		if (!enemy.active || !enemy.alive) return;
		enemy.health -= Tower.damage[unit.level];
		// A piercing value other than 1.0 caps the enemy's speed at that value, except for enemy
		// type 2.
		if (Tower.piercing[unit.level] != MathUtil.toFixed(1) && enemy.type != 2) {
			enemy.slow = 0;
			enemy.speed = Math.min(enemy.speed, Tower.piercing[unit.level]);
		}
		if (enemy.health <= 0) {
			int amount = Enemy.rewards[enemy.type];
			// Reward is the base reward times rewardScale, times the per-type boost when boosts
			// are on, in fixed point.
			amount = MathUtil.fromFixed(amount * MathUtil.fromFixed(Game.rewardScale * (Game.boostEnabled ? Game.boosts[enemy.type] : MathUtil.toFixed(1))));
			Game.gold += amount;
			// While comboMode is -1 the score uses the comboIndex entry, otherwise the comboMode entry.
			Game.score += amount * Game.scoreTable[Game.comboMode == -1 ? Game.comboIndex : Game.comboMode];
			enemy.alive = false;
			enemy.hits = enemy.stun = 0;
			enemy.clear();
			if (Game.bonusEnabled == MathUtil.toFixed(1)) {
				// Eight rounds, each adding two sparks at the two HUD icon positions, for sixteen
				// in all.
				for (int i = 0; i < 8; i++) {
					Game.particles.addElement(new Particle(Game.spawnX - 50 + (ImageUtil.width(Game.iconA)>>1), 0 + (ImageUtil.height(Game.iconA)>>1), Game.random(100) - 50, -Game.random(50), 200 + Game.random(200), Game.colorOf(54, Game.random(100), 100), 2));
					Game.particles.addElement(new Particle(2 + (ImageUtil.width(Game.iconB)>>1), 2 + (ImageUtil.height(Game.iconB)>>1), Game.random(100) - 50, -Game.random(50), 200 + Game.random(200), Game.colorOf(212, Game.random(100), 100), 2));
				}
			}
		}
	}

	/**
	 * Decides whether the shot is worth drawing in a view at surveyX, surveyY of the given size.
	 */
	public final boolean intersects(int surveyX, int surveyY, int viewWidth, int viewHeight) {
		if (!active) return false;
		int w = 0, h = 0, iw = 0, ih = 0;
		switch (mode) {
		case 1: 
			switch (unitTable[unit.type][1]) {
			case 4: 
			case 10: 
			case 11: 
			case 12: 
			case 13: 
			case 14: 
			case 15: 
			case 16: 
			case 17: 
			case 18: 
				// Kinds drawn as lines or beams set a box equal to the whole view, so they pass
				// whenever the view has a positive size.
				w = 0; h = 0; iw = viewWidth; ih = viewHeight;
				break;
			default:
				// The box is the current flight frame, centred on the shot's position.
				w = super.x - surveyX - (ImageUtil.width(Game.frames[unitTable[unit.type][1]][phase])>>1); 
				h = y - surveyY - (ImageUtil.height(Game.frames[unitTable[unit.type][1]][phase])>>1);
				iw = w + ImageUtil.width(Game.frames[unitTable[unit.type][1]][phase]);
				ih = h + ImageUtil.height(Game.frames[unitTable[unit.type][1]][phase]);
			}
			break;
		case 2: 
			// During impact the box comes from the impact frame chosen by column 2.
			w = super.x - surveyX - (ImageUtil.width(Game.shotFrames[unitTable[unit.type][2]][phase])>>1); 
			h = y - surveyY - (ImageUtil.height(Game.shotFrames[unitTable[unit.type][2]][phase])>>1);
			iw = w + ImageUtil.width(Game.shotFrames[unitTable[unit.type][2]][phase]);
			ih = h + ImageUtil.height(Game.shotFrames[unitTable[unit.type][2]][phase]);
			break;
		}
		// Overlap test in view coordinates: the box must start before the far edges and end past
		// zero.
		return w < viewWidth && iw > 0 && h < viewHeight && ih > 0;
	}

	public final void draw(Graphics g, int scrollX, int scrollY) {
		switch (mode) {
		case 1: 
			int dx, dy, length;
			switch (unitTable[unit.type][1]) {
			case 10: 
			case 11: 
				dx = target.x - super.x;
				dy = target.y - y;
				length = 0;
				// Scales the direction so its larger axis is 4 pixels: dx=20, dy=10 gives a factor
				// of 0.2, so the segment runs ±(4, 2) around the shot.
				if (dx != 0 && Math.abs(dx) >= Math.abs(dy)) {
					length = MathUtil.toFixed(4)/Math.abs(dx);
				}
				else if (dy != 0) {
					length = MathUtil.toFixed(4)/Math.abs(dy);
				}
				dx = MathUtil.fromFixed(dx * length);
				dy = MathUtil.fromFixed(dy * length);
				if (unitTable[unit.type][1] == 10) {
					drawBeam(g, super.x - dx - scrollX, y - lineLength - dy - scrollY, super.x + dx - scrollX, y - lineLength + dy - scrollY, 0x532500, 0xcfaa7e);
					break;
				}
				// Kind 11 draws three copies, shifted by the offsets chosen in setup.
				for (int i = 0; i < 3; i++) {
					drawBeam(g, super.x - dx - scrollX + offsetX[i], y - lineLength - dy - scrollY + offsetY[i], super.x + dx - scrollX + offsetX[i], y - lineLength + dy - scrollY + offsetY[i], 0x532500, 0xcfaa7e);
				}
				break;
			case 12: 
			case 13: 
				if (phase == 0) {
					dx = target.x - originX;
					dy = target.y - originY;
					length = 0;
					// A beam 12 pixels long toward the target; the factor is capped at one so it
					// never passes a closer target.
					if (Math.abs(dx) >= Math.abs(dy)) {
						length = MathUtil.toFixed(12)/Math.abs(dx);
					}
					else if (dy != 0) {
						length = MathUtil.toFixed(12)/Math.abs(dy);
					}
					length = Math.min(MathUtil.toFixed(1), length);
					dx = MathUtil.fromFixed(dx * length);
					dy = MathUtil.fromFixed(dy * length);
					Game.drawFrame(g, Game.rangeImage, originX - scrollX, originY - unitTable[unit.type][3] - scrollY, 3);
					drawBeam(g, originX - scrollX, originY - unitTable[unit.type][3] - scrollY, originX + dx - scrollX, originY - unitTable[unit.type][3] + dy - scrollY, 0xffee92, 0xfffdef);
				}
				break;
			case 14: {
				// Two random 4-segment zigzags around the launch point, each vertex within ±16, so
				// they change on every draw.
				int x = unit.x, y = unit.y - unitTable[unit.type][3];
				g.setColor(0xffffff);
				for (int i = 0; i < 4; i++) {
					int nx = unit.x + Game.random(32) - 16, ny = unit.y - unitTable[unit.type][3] + Game.random(32) - 16;
					g.drawLine(x - scrollX, y - scrollY, nx - scrollX, ny - scrollY);
					x = nx; y = ny;
				}
				x = unit.x; y = unit.y - unitTable[unit.type][3];
				g.setColor(0x8cbce8);
				for (int i = 0; i < 4; i++) {
					int nx = unit.x + Game.random(32) - 16, ny = unit.y - unitTable[unit.type][3] + Game.random(32) - 16;
					g.drawLine(x - scrollX, y - scrollY, nx - scrollX, ny - scrollY);
					x = nx; y = ny;
				}
				break;
			}
			case 15: 
			case 16: 
			case 17: 
				g.setColor(0xffffff);
				g.drawLine(originX - scrollX, originY - unitTable[unit.type][3] - scrollY, super.x - scrollX, y - lineLength - scrollY);
				dx = 0; dy = 0;
				// Side lines are shifted across the larger axis, 1 and then 2 pixels on each side
				// of the white centre line.
				if (Math.abs(originX - super.x) >= Math.abs(originY - y)) {
					dy = 1;
				}
				else {
					dx = 1;
				}
				if (unitTable[unit.type][1] == 15) {
					g.setColor(0xffff);
				}
				else if (unitTable[unit.type][1] == 16) {
					g.setColor(0xd2ff00);
				}
				else {
					g.setColor(0xe64dfd);
				}
				g.drawLine(originX - scrollX + dx, originY - scrollY - unitTable[unit.type][3] + dy, super.x - scrollX + dx, y - lineLength - scrollY + dy);
				g.drawLine(originX - scrollX - dx, originY - scrollY - unitTable[unit.type][3] - dy, super.x - scrollX - dx, y - lineLength - scrollY - dy);
				if (unitTable[unit.type][1] == 15) {
					g.setColor(0x72ff);
				}
				else if (unitTable[unit.type][1] == 16) {
					g.setColor(0x24ff00);
				}
				else {
					g.setColor(0x7e16ff);
				}
				g.drawLine(originX - scrollX + (dx<<1), originY - scrollY - unitTable[unit.type][3] + (dy<<1), super.x - scrollX + (dx<<1), y - lineLength - scrollY + (dy<<1));
				g.drawLine(originX - scrollX - (dx<<1), originY - scrollY - unitTable[unit.type][3] - (dy<<1), super.x - scrollX - (dx<<1), y - lineLength - scrollY - (dy<<1));
				if (unitTable[unit.type][1] == 15) {
					Game.drawFrame(g, Game.frames[6][phase], originX - scrollX, originY - unitTable[unit.type][3] - scrollY, 3);
				}
				else if (unitTable[unit.type][1] == 16) {
					Game.drawFrame(g, Game.frames[8][phase], originX - scrollX, originY - unitTable[unit.type][3] - scrollY, 3);
				}
				else {
					Game.drawFrame(g, Game.frames[7][phase], originX - scrollX, originY - unitTable[unit.type][3] - scrollY, 3);
				}
				break;
			case 18: 
				// While rising, only the top beamUnit of the column is drawn once it grows longer
				// than that.
				if (phase == 0) {
					g.setColor(Game.colorOf(0, 100, (50 + Game.random(50))));
					if (lineLength <= Game.beamUnit) {
						g.drawLine(originX - scrollX, originY - unitTable[unit.type][3] - scrollY, originX - scrollX, originY - lineLength - scrollY);
					}
					else {
						g.drawLine(originX - scrollX, originY - unitTable[unit.type][3] - lineLength + Game.beamUnit - scrollY, originX - scrollX, originY - lineLength - scrollY);
					}
				}
				else {
					// Once falling, the column hangs above the target and gets shorter as
					// lineLength shrinks.
					int columnY = target.y - lineLength - scrollY;
					drawColumn(g, target.x - scrollX, columnY, 0, 2);
				}
				break;
			default:
				Game.drawFrame(g, Game.frames[unitTable[unit.type][1]][phase], super.x - scrollX, y - lineLength - scrollY, 3);
			}
			break;
		case 2: 
			if (unitTable[unit.type][2] == 3) {
				int x = unit.x, y = unit.y - unitTable[unit.type][3];
				g.setColor(0xffffff);
				for (int i = 0; i < 4; i++) {
					// Bolt points sit at 1/5 through 4/5 of the way from the launch point to the
					// target, each jittered ±6, and a last segment joins the target.
					int factor = MathUtil.toFixed(i + 1)/5;
					int nx = MathUtil.fromFixed(factor * target.x + (MathUtil.toFixed(1) - factor) * unit.x) + Game.random(12) - 6;
					int ny = MathUtil.fromFixed(factor * target.y + (MathUtil.toFixed(1) - factor) * (unit.y - unitTable[unit.type][3])) + Game.random(12) - 6;
					g.drawLine(x - scrollX, y - scrollY, nx - scrollX, ny - scrollY);
					x = nx; y = ny;
				}
				g.drawLine(x - scrollX, y - scrollY, target.x - scrollX, target.y - scrollY);
				x = unit.x; y = unit.y - unitTable[unit.type][3];
				g.setColor(0x8cbce8);
				for (int i = 0; i < 4; i++) {
					int factor = MathUtil.toFixed(i + 1)/5;
					int nx = MathUtil.fromFixed(factor * target.x + (MathUtil.toFixed(1) - factor) * unit.x) + Game.random(12) - 6;
					int ny = MathUtil.fromFixed(factor * target.y + (MathUtil.toFixed(1) - factor) * (unit.y - unitTable[unit.type][3])) + Game.random(12) - 6;
					g.drawLine(x - scrollX, y - scrollY, nx - scrollX, ny - scrollY);
					x = nx; y = ny;
				}
				g.drawLine(x - scrollX, y - scrollY, target.x - scrollX, target.y - scrollY);
			}
			else if (unitTable[unit.type][1] == 18) {
				// The white bar widens from 0 to 32 pixels over 250 ms, then narrows back to 0 at
				// 500 ms. It runs from the top of the screen down to the target.
				if (elapsed <= 250) {
					length = (32 * elapsed)/250;
				}
				else {
					length = (32 * (500 - elapsed))/250;
				}
				g.setColor(0xffffff);
				g.fillRect(target.x - scrollX - (length>>1), 0, length, target.y - scrollY);
				drawColumn(g, target.x - scrollX, target.y - scrollY, length>>1, 2);
			}
			// Impact kind 5 has no impact sprite; only its sparks are drawn.
			if (unitTable[unit.type][2] != 5) {
				Game.drawFrame(g, Game.shotFrames[unitTable[unit.type][2]][phase], super.x - scrollX, y - lineLength - scrollY - 8, 3);
			}
			drawParticles(g, scrollX, scrollY);
		}
	}

	/**
	 * Tiles the column frames upward from y in 32-pixel steps until the top of the screen, placing
	 * the two halves w pixels to each side of x.
	 */
	private static void drawColumn(Graphics g, int x, int y, int w, int option) {
		while (y > 0) {
			Game.drawFrame(g, Game.columnFrames[2][1], x - w, y, 40); 
			Game.drawFrame(g, Game.columnFrames[2][0], x + w, y, 36); 
			y -= 32;
		}
	}

	/**
	 * Draws a two-tone line from (x, y) to (w, h), with the second colour one pixel down and
	 * right.
	 */
	private static void drawBeam(Graphics g, int x, int y, int w, int h, int firstColor, int secondColor) {
		g.setColor(firstColor);
		g.drawLine(x, y, w, h);
		g.setColor(secondColor);
		g.drawLine(x + 1, y + 1, w + 1, h + 1);
	}

	// height of the shot above the ground for its progress along the path
	private int estimateTravel(int inputA, int inputB) {
		// inputA is the full launch-to-target distance on one axis and inputB is the part still to
		// go. Kinds with trajectory -1 end at the final return, so their height is 0.
		switch (behaviorKinds[unitTable[unit.type][1]]) {
		case 0: 
			// Straight descent: a 28-pixel launch height with 25 of 100 still to go gives a height
			// of 7.
			return inputB * unitTable[unit.type][3] / inputA;
		case 1: 
		case 2: 
			// Progress from 0 at launch to 1 at the target.
			int ratio = MathUtil.toFixed(1) - MathUtil.toFixed(inputB)/inputA;
			int fitBand = 0;
			// Finds the first band whose upper progress point reaches the current progress; band 0
			// is the fallback.
			for (int i = 0; i < rangeThresholds.length - 1; i++) {
				if (ratio <= rangeThresholds[i + 1][0]) {
					fitBand = i;
					break;
				}
			}
			// Position inside the band from 0 to 1. At progress 0.5 the band is 1 (0.25 to 0.5),
			// so this is 0.25 times 4, which is 1.
			int scaled = (ratio - rangeThresholds[fitBand][0]) * (MathUtil.toFixed(1)/(rangeThresholds[fitBand + 1][0] - rangeThresholds[fitBand][0]));
			// Interpolates the height factor and multiplies it by the launch height. For
			// trajectory 1 at progress 0.5 the factor is 1.37 + 1×0.13 = 1.5, so a 46-pixel launch
			// height gives 69.
			return MathUtil.fromFixed((rangeThresholds[fitBand][behaviorKinds[unitTable[unit.type][1]]] + MathUtil.fromFixed(scaled * (rangeThresholds[fitBand + 1][behaviorKinds[unitTable[unit.type][1]]] - rangeThresholds[fitBand][behaviorKinds[unitTable[unit.type][1]]]))) * unitTable[unit.type][3]);
		}
		return 0;
	}
}
