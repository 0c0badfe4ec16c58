/*
 * Models a placed tower on the tile grid. The state machine in advance() plays a placing
 * animation, then idles and fires, or plays a selling or upgrading animation, and paint() draws
 * whatever the current state shows. Combat stats come from tables indexed by tier, and image
 * offsets from tables indexed by spriteIndex, both derived from type, level and rank. Each
 * animation raises Game.busyCount when it starts and lowers it when it ends. register() and
 * unregister() keep the tower listed in Game.cellTowers for the grid cells its radius reaches, and
 * upgrade() re-lists it when the radius changes.
 */
import javax.microedition.lcdui.Graphics;

class Level extends Sprite {
  static final int TILE = 32; // tile size in pixels

  /**
   * Tower kind, which indexes the six-entry offsetRow, capacity, hueBase and hueRange tables, so
   * it must lie in 0..5.
   */
  byte type;
  /**
   * Indexes the nine-entry colOffsets and a capacity row, so it lies in 0..8; it also picks the
   * image row in Game.towerImages, and level 8 is drawn without the base image.
   */
  byte level;
  byte spriteIndex; // sprite id = offsetRow[type] + level
  byte tier;        // combat tier = offsetOf(level, rank)
  byte rank;        // upgrade rank within the level tier chain

  byte facing = 1;  // last aimed heading
  byte pose;        // current turret facing (directional types)
  /**
   * Animation frame; for directional sprites the offset tables are read at pose + frame * 8.
   */
  protected byte frame;

  /**
   * row sets the pixel x and col the pixel y, as in the constructor and Selector.moveTo.
   */
  byte row;         // tile position
  byte col;
  /**
   * Assigned from outside; advance() clears it whenever the tower cannot fire at it.
   */
  Enemy target;     // current locked target

  /**
   * Shared by every state: each animation step resets it to 0 on transition, and in the idle state
   * it times frame changes.
   */
  private int timer;    // animation clock
  /**
   * Milliseconds since the last shot, counted up in advance(), or -1 when the tower may fire
   * again.
   */
  private int cooldown = -1; // attack throttle (-1 = ready)

  byte state;       /*
                     0-3 : placing animation
                     4   : normal / active
                     5   : selling (particle burst, then removed)
                     6-9 : upgrading animation
                    */

  // Per-tier tables, indexed by tier = colOffsets[level] + rank.
  public static final int[] radius
      = { 62, 64, 68, 74, 78, 82,
          52, 54, 56, 58, 60, 62,
          48, 48, 48,
          62, 66,
          70, 70, 100, 105, 110, 115,
          82, 86, 90,
          42, 44, 60, 62, 66,
          84 };
  /**
   * Like radius, each table below holds one entry per tier, 32 in all, grouped by colOffsets:
   * level 0 owns tiers 0-5, level 1 owns tiers 6-11, and level 8 owns only tier 31.
   */
  public static final int[] damage
      = { 3, 5, 8, 12, 14, 24,
          4, 8, 10, 12, 14, 22,
          4, 4, 4,
          10, 14,
          18, 26, 24, 44, 60, 80,
          20, 28, 32,
          14, 22, 14, 20, 28,
          99 };
  /**
   * Milliseconds between shots as used by the cooldown in advance(); a charging sprite drops back
   * to frame 0 at half this time.
   */
  public static final int[] duration
      = { 1100, 1000, 1000, 1000, 1000, 1000,
          900, 800, 700, 600, 500, 400,
          1600, 1500, 1400,
          1300, 1250,
          1200, 1100, 2000, 2000, 2000, 1800,
          600, 500, 400,
          400, 200, 800, 700, 600,
          2000 };
  /**
   * Cost to reach this tier; upgrade() charges the next tier's price, and sell() refunds half the
   * current one, rounded down.
   */
  public static final int[] price
      = { 5, 10, 20, 25, 35, 200,
          15, 25, 40, 60, 100, 400,
          30, 80, 200,
          60, 100,
          150, 200, 200, 300, 400, 600,
          50, 150, 350,
          350, 1000, 250, 300, 800,
          2000 };
  public static final int[] splashRadius
      = { 0, 0, 0, 0, 0, 0,
          0, 0, 0, 0, 0, 0,
          18, 36, 54,
          24, 45,
          55, 65, 0, 0, 0, 0,
          0, 0, 0,
          16, 16, 20, 32, 44,
          80 };
  public static final float[] slowFactor
      = { 1f, 1f, 1f, 1f, 1f, 1f,
          1f, 1f, 1f, 1f, 1f, 1f,
          .7f, .6f, .5f,
          1f, 1f,
          1f, 1f, 1f, 1f, 1f, 1f,
          1f, 1f, 1f,
          .9f, .9f, 1f, 1f, 1f,
          1f };
  public static final boolean[] solid
      = { true, true, true, true, true, true,
          true, true, true, true, true, true,
          true, true, true,
          true, true,
          true, true, true, true, true, true,
          false, false, false,
          true, true, true, true, true,
          true };
  public static final boolean[] walkable
      = { true, true, true, true, true, true,
          true, true, true, true, true, true,
          true, true, true,
          false, false,
          false, false, true, true, true, true,
          true, true, true,
          true, true, true, true, true,
          true };
  // Per-sprite tables, indexed by spriteIndex = offsetRow[type] + level.
  public static final boolean[] isCharging
      = { false, true, false, false, true, false, false, true, false, false, false,
          false, true, false, false, false, false, false, true, false, false, false,
          false, false, false, false, true, true, false, false, false, false, false };
  // Animation frame counts
  public static final byte[] frameCount
      = { 1, 1, 1, 2, 1, 1, 2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 3, 1, 1, 1,
          1, 2, 1, 1, 3, 3 };
  /**
   * Sprites marked true turn toward the target, so pose follows facing, and their offset rows hold
   * eight entries per frame.
   */
  public static final boolean[] directional
      = { false, true, false, false, false, true, false, false, true, false, false, true,
          false, true, false, true, false, true, false, true, false, true, true, false,
          false, true, false, false, false, true, true, false, false };
  /**
   * A value of -1 marks a level the type does not have, because upgrade() then never passes its
   * rank check; for example, type 0 at level 0 allows ranks 0 and 1.
   */
  public static final byte[][] capacity // highest upgrade rank per type and level
      = { { 1, 0, -1, -1, -1, -1, -1, -1, -1 },
          { 2, 1,  0, -1, -1, -1, -1, -1, -1 },
          { 3, 2,  0,  0,  0, -1, -1, -1, -1 },
          { 4, 3,  1,  1,  1,  0, -1, -1, -1 },
          { 4, 4,  1,  2,  2,  1,  0,  0, -1 },
          { 4, 4,  2,  3,  3,  2,  1,  2,  0 } };

  static final byte[] offsetRow // first sprite index of a given type
      = { 0, 2, 5, 10, 16, 24 };

  static final byte[] colOffsets // first combat tier of a given level
      = { 0, 6, 12, 15, 19, 23, 26, 28, 31 };

  // Per-type color bases for the particles spawned when a tower is sold.
  private static final int[] hueBase
      = { 32,
          44,
          0,
          60,
          16,
          200 };
  /**
   * Added to a random 0..49 to form the second argument of Game.hsvColor for the sale particles.
   */
  private static final int[] hueRange
      = { 50,
          50,
          0,
          0,
          50,
          50 };

  /**
   * Per-sprite pixel offsets of the tower image relative to its base, filled in by the static
   * block at the end of the class.
   */
  public static final byte[][] frameX;
  public static final byte[][] frameY;

  /**
   * Starts the tower in placing state 0, centred in its tile; for example, row 3, col 1 gives x =
   * 112, y = 48.
   */
  public Level(byte type, byte level, byte row, byte col) {
    this.type = type;
    this.level = level;
    this.row = row;
    this.col = col;

    super.x = Level.TILE * row + TILE / 2;
    super.y = Level.TILE * col + TILE / 2;

    this.state = 0; // spawn anim
    // Balanced by the decrement when advance() reaches state 4.
    ++Game.busyCount; // animation running

    // For example, type 2 at level 3 gives sprite 5 + 3 = 8.
    spriteIndex = (byte)(offsetRow[type] + level);
    // rank is still 0 here, so tier is the level's first tier; level 2 gives tier 12 with radius
    // 48.
    tier = (byte)(colOffsets[level] + rank);

    // Non-directional sprites keep the default pose 0.
    if (directional[spriteIndex]) {
      pose = facing;
    }
  }

  /* combat tier of a (level,rank) pair */
  public static int offsetOf(int level, int rank) {
    // For example, level 1 with rank 2 gives tier 6 + 2 = 8.
    return colOffsets[level] + rank;
  }

  /**
   * Steps the state machine by dt milliseconds and returns true only on the call in which the
   * tower fires, so the caller can launch the shot.
   */
  public final boolean advance(int dt) {
    switch (state) {
      // placing animations
      case 0:
      case 1:
      case 2:
      case 3:
        // State 0 has no particles yet; they are created on entering state 1.
        if (state != 0) {
          this.updateParticles(dt);
        }
        this.timer+=dt;
        // Each placing step lasts 200 ms, so the whole placement takes 800 ms.
        if (this.timer >= 200) {
          this.timer = 0;
          this.state++;
          if (state == 1) {
            // Four dust puffs spread across the bottom edge of the tile and drift upward.
            this.particles = new Particle[4];
            for (int i = 0; i < this.particles.length; i++) {
              this.particles[i]
                  = new Particle(super.x - TILE / 2 + (i + 1) * TILE / 5 + (Game.random.nextInt(5) - 2),super.y + TILE / 2 - Game.random.nextInt(8),0,-Game.random.nextInt(50),400 + Game.random.nextInt(200),Game.dustColor);
            }
          }
          else if (state == 4) {  // end animation, start idle state
            this.particles = null;
            Game.busyCount--; // animation finished
            Game.playSound(3,1);
          }
        }
        break;

      case 4: // normal idle state
        // Sprites with several frames advance one frame per second.
        if (this.frameCount[spriteIndex] > 1) {
          this.timer+=dt; // anim
          if (this.timer >= 1000) {
            this.timer = 0;
            this.frame = (byte)(++this.frame % this.frameCount[spriteIndex]);
          }
        }

        if (this.cooldown != -1) {
          this.cooldown+=dt; // attack throttle
          // A charging sprite shows frame 1 from the shot until half the duration; for example,
          // duration 1100 releases at 550 ms and re-arms at 1100 ms.
          if (this.isCharging[spriteIndex] && this.cooldown >= this.duration[tier] >> 1) {
            this.frame = 0; // release frame
          }
          if (this.cooldown >= this.duration[tier]) {
            this.cooldown = -1; // ready to shoot
          }
        }

        if (this.target == null) {
          break; // no target
        }
        // aimAt runs first, so the tower turns toward an in-range target even while cooling down.
        // If any check fails, the target is dropped, even during cooldown, and must be assigned
        // again.
        if (this.aimAt((int)target.x,(int)target.y)
            && target.alive
            && target.targetable
            && this.cooldown == -1) { // can shoot

          // Restarting the count at 0 blocks further shots until duration[tier] ms have passed.
          this.cooldown = 0;
          if (this.isCharging[spriteIndex]) this.frame = 1;
          return true; // just shot

        } else {
          this.target = null; // target lost
        }
        break;

      case 5: // sell state
        this.updateParticles(dt);
        this.timer+=dt;
        // Selling lasts 600 ms before the tower is marked dead.
        if (this.timer >= 600) {
          this.alive = false; // remove the tower
          Game.busyCount--; // animation finished
          Game.playSound(5,1);
        }
        break;

        // upgrade animations
      case 6:
      case 7:
      case 8:
      case 9:
        // State 6 has no particles yet; state 7 creates them.
        if (state != 6) {
          this.updateParticles(dt);
        }
        this.timer+=dt;
        if (this.timer >= 200) {
          this.timer = 0;
          // After four 200 ms steps, state 9 returns the tower to idle.
          if (state != 9) {
            state++; // next upgrade step
          } else {
            state = 4;
            Game.playSound(5,1);
          }

          // Slots 0-1 get two dust puffs at the centre, slots 2-9 get eight tinted sparks bursting
          // outward, and slots 10-21 get twelve sparks rising over the tile.
          if (state == 7) {     // spawn the upgrade particles
            this.particles = new Particle[22];
            for (int i = 0; i < 2; i++) {
              this.particles[i]
                = new Particle(super.x + (Game.random.nextInt(6) - 3),super.y + (Game.random.nextInt(6) - 3),0,0,400 + Game.random.nextInt(200),Game.dustColor);
            }
            for (int i = 2; i < 10; i++) {
              this.particles[i]
                = new Particle(super.x,super.y,Game.random.nextInt(200) - 100,Game.random.nextInt(200) - 100,200 + Game.random.nextInt(400),Game.tint(0xFF60,Game.random.nextInt(256)),3);
            }
            for (int i = 10; i < this.particles.length; i++) {
              this.particles[i]
                = new Particle(super.x + Game.random.nextInt(TILE) - TILE / 2,super.y - Game.random.nextInt(TILE) + TILE / 2,0,-50 - Game.random.nextInt(50),200 + Game.random.nextInt(400),Game.sparkColor);
            }

          } else if (state == 4) { // end the upgrading state
            this.particles = null;
            Game.busyCount--; // finished leveling up
            Game.circleScale = 0;
          }
        }
        break;
    }
    return false;
  }

  /**
   * Box hit test. In the idle state the tower spans its tile width and reaches 64 px up from the
   * tile's bottom edge; in every other state it reports an overlap.
   */
  public boolean overlaps(int x,int y,int w,int h) {
    if (state == 4) {
      return (super.x - Level.TILE / 2 < x + w)
          && (super.x + Level.TILE / 2 > x)
          && (super.y + Level.TILE / 2 - 64 < y + h)
          && (super.y + Level.TILE / 2 > y);
    } else {
      return true;// only checked in the idle state
    }
  }

  /**
   * Draws the tower at screen offset (x0, y0) according to state, turning the 200 ms timer of each
   * animation step into a position or a width.
   */
  public void paint(Graphics g,int x0,int y0) {
    switch (state) {
      case 0:
        if (timer != 0) {
          // The pillar stack drops from dropHeight above down to the tower's centre as timer rises
          // from 0 to 200; at timer 0 nothing is drawn.
          int oy = (int)(super.y - y0 - (200 - this.timer)
              * Game.dropHeight / 200.0f + .5f);
          paintStack(g,(int)(super.x - x0 + .5f),oy,0,0);
        }
        break;

      case 1:
        // The light ray widens from 1 px to 24 px over the step; for example, timer 100 gives 12
        // px, and the pillar halves part by half that width.
        int ww = (int)Math.max(1,this.timer * 24 / 200.0f);
        int y = (int)(super.y - y0 + .5f) + (ww >> 1);
        g.setColor (0xFFFFFF);
        g.fillRect((int)(super.x - x0 + .5f) - (ww >> 1),0,ww,y); // ray of light
        paintStack(g,(int)(super.x - x0 + .5f),y,ww >> 1,0);
        this.paintParticles(g,x0,y0);
        break;

      case 2:
        paintSprite(g,x0,y0);
        // From state 2 the tower sprite is visible, and the ray narrows back from 24 px to 1 px.
        ww = (int)Math.max(1,(200 - this.timer) * 24 / 200.0f);
        y = (int)(super.y - y0 + .5f) + (ww >> 1);
        g.setColor(0xFFFFFF);
        g.fillRect((int)(super.x - x0 + .5f) - (ww >> 1),0,ww,y);
        paintStack(g,(int)(super.x - x0 + .5f),y,ww >> 1,0);
        this.paintParticles(g,x0,y0);
        break;

      case 3:
        paintSprite(g,x0,y0);
        // The stack rises back up by dropHeight over the step.
        y = (int)(super.y - y0 - this.timer * Game.dropHeight / 200.0f
            + .5f);
        paintStack(g,(int)(super.x - x0 + .5f),y,0,0);
        this.paintParticles(g,x0,y0);
        break;

      case 4:
        paintSprite(g,x0,y0);
        break; // the sprite only

      case 5:
        this.paintParticles(g,x0,y0);
        break; // particle burst only

      // The upgrade states repeat the placing sequence, using pillar set 1 and a narrower ray of
      // at most 8 px.
      case 6:
        paintSprite(g,x0,y0);
        y = (int)(super.y - y0 - (200 - this.timer)
            * Game.dropHeight / 200.0f + .5f);
        paintStack(g,(int)(super.x - x0 + .5f),y,0,1);
        break;

      case 7:
        paintSprite(g,x0,y0);
        ww = (int)Math.max(1,this.timer * 8 / 200.0f);
        y = (int)(super.y - y0 + .5f) + (ww >> 1);
        g.setColor(0xFFFFFF);
        g.fillRect((int)(super.x - x0 + .5f) - (ww >> 1),0,ww,y);
        paintStack(g,(int)(super.x - x0 + .5f),y,ww >> 1,1);
        this.paintParticles(g,x0,y0);
        break;

      case 8:
        paintSprite(g,x0,y0);
        ww = (int)Math.max(1,(200 - this.timer) * 8 / 200.0f);
        y = (int)(super.y - y0 + .5f) + (ww >> 1);
        g.setColor(0xFFFFFF);
        g.fillRect((int)(super.x - x0 + .5f) - (ww >> 1),0,ww,y);
        paintStack(g,(int)(super.x - x0 + .5f),y,ww >> 1,1);
        this.paintParticles(g,x0,y0);
        break;

      case 9:
        paintSprite(g,x0,y0);
        y = (int)(super.y - y0 - this.timer * Game.dropHeight / 200.0f
            + .5f);
        paintStack(g,(int)(super.x - x0 + .5f),y,0,1);
        this.paintParticles(g,x0,y0);
        break;
    }
  }

  /**
   * Starts the 600 ms sale only from the idle state, so a tower that is still animating cannot be
   * sold.
   */
  public final void sell() {
    if (this.state != 4) return;

    this.state = 5; // sell the tower
    this.timer = 0;
    this.frame = 0;

    this.particles = new Particle[20];
    // Sixteen coloured bursts with a hue taken from the tower type and sizes 2 to 4, followed by
    // four dust puffs in slots 16-19.
    for (int i = 0; i < 16; i++) {
      this.particles[i]
        = new Particle(super.x,super.y - Game.random.nextInt(32),Game.random.nextInt(200) - 100,Game.random.nextInt(200) - 100,100 + Game.random.nextInt(500),Game.hsvColor(hueBase[type],
                                                                                                                                                                          hueRange[type]
                                                                                                                                                                              + Game.random.nextInt(50),Game.random.nextInt(100)),2 + Game.random.nextInt(3));
    }
    for (int i = 16; i < this.particles.length; i++) {
      this.particles[i]
        = new Particle(super.x + Game.random.nextInt(16) - 8,super.y - Game.random.nextInt(32),0,-Game.random.nextInt(50),400 + Game.random.nextInt(200),Game.dustColor);
    }

    // For example, a tower at a tier priced 35 returns 17.
    Game.money+= this.price[tier] >> 1; // half the price back

    // Eight gold coin particles pop out near the money display.
    if (Game.hudScale == 1) { // coin particles at the money display
      for (int i = 0; i < 8; i++) {
        Game.hudParticles.addElement(new Particle(Game.screenWidth - 70
            + (Gfx.width(Game.coinImage) >> 1),2
            + (Gfx.height(Game.coinImage) >> 1),Game.random.nextInt(100) - 50,-Game.random.nextInt(50),200 + Game.random.nextInt(200),Game.hsvColor(54,Game.random.nextInt(100),100),2));
      }
    }

    // Balanced when advance() finishes state 5.
    ++Game.busyCount; // animation running
  }

  /**
   * Upgrades to the next rank when the tower is idle, below capacity and affordable; for example,
   * type 0 at level 0, rank 0 pays price[1] = 10 and moves to tier 1.
   */
  public final void upgrade() {
    if (this.state != 4 || this.rank >= capacity[type][level]) return;
    if (Game.money < this.price[offsetOf(level,rank + 1)]) return;

    this.state = 6; // start the upgrade animation
    this.timer = 0;
    this.frame = 0;

    // unregister must run while tier still holds the old radius, so it visits exactly the cells
    // register filled; register then runs with the new radius, which may reach more cells.
    this.unregister();
    this.rank++; // level up !
    tier = (byte)(colOffsets[level] + rank);
    Game.money -= this.price[tier];
    this.register();
    ++Game.busyCount; // animation running

    // Non-directional sprites are drawn with pose 0.
    if (!this.directional[spriteIndex]) {
      this.pose = 0;
    }
  }

  /**
   * Switches the tower kind at its current level. tier does not depend on type, so combat stats
   * and cell registration stay unchanged.
   */
  public final void setType(byte type) {
    this.type = type;
    this.spriteIndex = (byte)(offsetRow[type] + level);
    this.timer = 0;
    this.frame = 0;

    if (!this.directional[spriteIndex]) {
      this.pose = 0;
    }
  }

  /**
   * Draws the range outline centred on the tower, with yo shifting it vertically.
   */
  public final void paintRange
      (Graphics g,int x,int y,int yo,int color,float scale) { // yo:vertical offset

    // scale sizes the range circle: 0.5 with radius 62 gives r = 31.
    int r = (int)(scale * radius[tier] + .5f);

    g.setColor(color);
    // drawArc takes a bounding box, so the corner is the centre minus r and each side is 2r.
    g.drawArc((int)(super.x - x - r + .5f),(int)(super.y - y + yo - r + .5f),r << 1,r << 1,0,360);
  }

  /**
   * Draws the selection box over the tower's tile, shifted by dx, with an optional framed backdrop
   * and, at zoom 1, the rank stars. Any exception is swallowed, so the overlay may be left partly
   * drawn.
   */
  public final void paintSelection(Graphics g,int x,int y,int dx,float zoom,boolean crop) {
    try{ // overlay above a selected tower
      int xx = (int)(super.x - Level.TILE / 2 + dx - x + 1 + .5f);
      int yy = (int)(super.y - Level.TILE / 2 - y + 1 + .5f);
      int wh = (int)(zoom * Level.TILE - 2 + .5f); // sides

      if (crop) { // frame
        g.setColor(0x38B4F9);
        g.drawRect(xx,yy,wh,wh - 2);
        g.setColor(0xFFFFFF);
        g.drawRect(xx + 1,yy + 1,wh - 2,wh - 4);
        g.setColor(0x000000);
        // A semi-transparent backdrop copied from Game.panelRgb with a scan length of 32, then a
        // black bar along the bottom.
        g.drawRGB(Game.panelRgb,0,32,xx + 2,yy + 2,wh - 3,wh - 5,true);
        g.fillRect(xx,yy + wh - 1,wh + 1,2);
      }
      // Stars sit three to a row: star i goes to column i % 3 and row i / 3, so i = 4 lands 16 px
      // right and 21 px down from the box corner.
      if (zoom == 1) { // draw stars
        // Empty stars (image 1) mark the ranks still available above the current one.
        for (int i = capacity[type][level]; i > this.rank; i--) {
          Game.drawImage(g,Game.starImages[1],xx + (26 * (i % 3 + 1) >> 2) + 3,yy + (26 * ((i / 3 << 1) + 1) >> 2) + 2,Graphics.HCENTER | Graphics.VCENTER);
        }
        // Filled stars (image 0) mark ranks 0 up to the current rank.
        for (int i = this.rank; i >= 0; i--) {
          Game.drawImage(g,Game.starImages[0],xx + (26 * (i % 3 + 1) >> 2) + 3,yy + (26 * ((i / 3 << 1) + 1) >> 2) + 2,Graphics.HCENTER | Graphics.VCENTER);
        }
      }
    }
    catch(Exception e) {
    }
  }
  /**
   * Draws the base (skipped at level 8), then the tower image raised by half the base height plus
   * the per-frame offset.
   */
  private void paintSprite(Graphics g,int x,int y) {
    // Offset index: directional sprites store eight poses per frame, so pose 2 in frame 1 reads
    // entry 10.
    int frame = directional[spriteIndex] ? pose + (this.frame << 3)
        : this.frame;

    if (level != 8)
      Game.drawImage(g,Game.baseImage,(int)super.x - x,(int)super.y + Level.TILE / 2 - y,Graphics.HCENTER | Graphics.BOTTOM);
    // Poses 3-5 reuse the images of poses 1, 0 and 7 mirrored, through mirroredPose.
    if (pose >= 3 && pose <= 5) { // flipping horizontally then
      // The image index is pose * 2 + frame in this level's row. The mirrored pose's image is
      // drawn here, with half the image size subtracted to match the centred anchor of the other
      // branch.
      int id = Game.towerImages[level][(mirroredPose(pose) << 1) + this.frame];
      Gfx.drawTransformed(g,
          id,(int)super.x - x + frameX[spriteIndex][frame] - Gfx.width(id) / 2,(int)super.y + Level.TILE / 2 - y - (Gfx.height(Game.baseImage) >> 1) + frameY[spriteIndex][frame] - Gfx.height(id) / 2,1);
    }
    else {
      Game.drawImage(g,
          Game.towerImages[level][(this.pose << 1) + this.frame],(int)super.x - x + frameX[spriteIndex][frame],(int)super.y + Level.TILE / 2 - y - (Gfx.height(Game.baseImage) >> 1) + frameY[spriteIndex][frame],Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  /**
   * Maps poses 3, 4 and 5 to poses 1, 0 and 7, whose images are mirrored; any other pose gives -1,
   * so it is called only for 3-5.
   */
  private static byte mirroredPose(byte pose){
    switch(pose){
      case 5:
        return 7;
      case 3:
        return 1;
      case 4:
        return 0;
      default:
        return -1;
    }
  }

  /**
   * Draws pairs of pillar halves, one right-aligned at x - dx and one left-aligned at x + dx, from
   * y upward every TILE pixels while y is above 0; for example, y = 70 draws at 70, 38 and 6. A
   * larger dx parts the halves further.
   */
  static void paintStack(Graphics g,int x,int y,int dx,int type) {
    while (y > 0) {
      Game.drawImage(g,Game.pillarImages[type][1],x - dx,y,Graphics.BOTTOM | Graphics.RIGHT);
      Game.drawImage(g,Game.pillarImages[type][0],x + dx,y,Graphics.BOTTOM | Graphics.LEFT);
      y-= Level.TILE;
    }
  }

  public final void register() { // adds this tower to the cells within its range
    // reach is the radius counted in whole tiles beyond the tile's half-width; radius 62 gives (61
    // + 16) / 32 = 2, a 5 by 5 block of cells, and radius 100 gives 3.
    int reach = (radius[tier] - 1 + Level.TILE / 2) / Level.TILE;
    for (int dRow = -reach; dRow <= reach; dRow++) {
      for (int dCol = -reach; dCol <= reach; dCol++) {
        // Cells off the grid, or with cellIndex -1, have no tower list and are skipped.
        if (Game.inBounds(row + dRow,col + dCol)
            && Game.cellIndex[row + dRow][col + dCol] != -1) {
          Game.cellTowers[Game.cellIndex[row + dRow][col + dCol]].addElement(this);
        }
      }
    }
  }

  public final void unregister() { // removes this tower from the cells within its range
    // Must use the same tier as the matching register call, or some cells can keep a stale entry.
    int reach = (radius[tier] - 1 + Level.TILE / 2) / Level.TILE;
    for (int dRow = -reach; dRow <= reach; dRow++) {
      for (int dCol = -reach; dCol <= reach; dCol++) {
        if (Game.inBounds(row + dRow,col + dCol)
            && Game.cellIndex[row + dRow][col + dCol] != -1) {
          Game.cellTowers[Game.cellIndex[row + dRow][col + dCol]].removeElement(this);
        }
      }
    }
  }

  // returns true when the point is in range and turns the tower
  // towards it (one of eight headings)
  public final boolean aimAt(int x,int y) {
    // Offset from the tower centre to the point; the squared distances are compared, which avoids
    // a square root.
    int xa = x - (int)super.x;
    int ya = y - (int)super.y;

    if (xa * xa + ya * ya <= radius[tier] * radius[tier]) {

      // Headings are 0 right, 2 up (negative y), 4 left and 6 down, with odd values diagonal; an
      // axis wins when it is more than twice the other. For example, (30, 10) gives 0 and (20,
      // -15) gives 1. A zero x offset takes the left branch, and the centre itself gives 3.
      if (xa > 0) {
        if (ya > 0) {
          if (Math.abs(xa) > Math.abs(ya) << 1) facing = 0;
          else if (Math.abs(ya) > Math.abs(xa) << 1) facing = 6;
          else facing = 7;

        }
        else {
          if (Math.abs(xa) > Math.abs(ya) << 1) facing = 0;
          else if (Math.abs(ya) > Math.abs(xa) << 1) facing = 2;
          else facing = 1;
        }
      }
      else {
        if (ya > 0) {
          if (Math.abs(xa) > Math.abs(ya) << 1) facing = 4;
          else if (Math.abs(ya) > Math.abs(xa) << 1) facing = 6;
          else facing = 5;

        }
        else {
          if (Math.abs(xa) > Math.abs(ya) << 1) facing = 4;
          else if (Math.abs(ya) > Math.abs(xa) << 1) facing = 2;
          else facing = 3;
        }
      }
      // facing always follows the point, but only directional sprites change their drawn pose.
      if (this.directional[spriteIndex]) {
        pose = facing;
      }
      return true;
    } else {
      return false;
    }
  }

  static {
    // sprite offsets per spriteIndex and frame (pose + (frame << 3))
    frameX = new byte[][] {
        { 0 }, { 0, 0, 1, 0, 0, 0, -1, 0, 0, 0, 1, 0, 1, 3, -1, -2 }, { 1 }, { 0, 0 }, { 0, 0 },
        { 1, 1, 0, -1, -1, -1, 0, 1 }, { 0, 0 }, { 0, 0 }, { 0, 1, 0, 0, 0, -1, 0, 1 }, { 0 }, { 0 },
        { 5, 3, 0, -3, -3, -2, 0, 2 }, { 0, 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0 }, { 4, 2, 0, -3, -4, -2, 0, 2 }, { 0 },
        { 4, 2, -2, -4, -7, -6, 0, 4 }, { 0, 0, 0 }, { 0, -1, -1, -1, -3, -3, -1, 0 }, { 0 }, { 3, 1, 1, 0, -2, -1, 0, 2 },
        { 4, -1, 0, -3, -5, -3, 0, 2 }, { -1, -1, -1 }, { 0 }, { 0, 0, 0, 0, 0, 0, 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
        { 0, 0, 0, 0, 0, 0, 0, 0 }, { 3, 0, 0, 0, -3, -2, 0, 0 }, { 0, 0, 0 }, { 0, 0, 0 } };
    // Vertical offsets with the same layout as frameX; negative values lift the image.
    frameY = new byte[][] {
        { -19 },
        { -13, -16, -17, -16, -13, -14, -14, -14, -24, -15, -13, -14, -23, -24, -24, -22 }, { -17 }, { -19, -19 },
        { -20, -17 }, { -11, -12, -11, -12, -10, -9, -10, -11 }, { -16, -16 }, { -20, -20 },
        { -12, -14, -13, -14, -12, -12, -12, -12 }, { -4 }, { -14 }, { -7, -9, -11, -9, -9, -5, -3, -5 }, { -13, -14 },
        { -6, -8, -7, -8, -6, -6, -4, -6 }, { -15 }, { -14, -18, -19, -18, -14, -9, -6, -9 }, { -12 },
        { -8, -8, -11, -8, -7, -2, 3, -3 }, { -16, -16, -16 }, { -8, -9, -9, -9, -9, -7, -5, -5 }, { -12 },
        { -14, -17, -19, -18, -14, -9, -7, -9 }, { -6, -8, -6, -8, -6, -4, -4, -5 }, { -22, -22, -22 }, { -12 },
        { -15, -15, -15, -15, -15, -15, -15, -15 }, { -10, -9 }, { -22, -22 }, { -10, -10 },
        { -16, -16, -16, -16, -16, -16, -16, -16 }, { -9, -14, -14, -14, -11, -11, -9, -11 }, { -4, -4, -4 },
        { -2, -2, -2 } };
  }
}
