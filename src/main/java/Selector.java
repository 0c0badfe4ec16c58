/*
 * A placement cursor that previews a tower on the tile under selection. It draws a fixed icon and
 * moves between tiles without starting any animation.
 */
import javax.microedition.lcdui.Graphics;

final class Selector extends Level {
  int icon;
  int shadow = Game.baseImage;
  byte lastRow,lastCol;

  public Selector(byte type, byte level, byte row, byte col) {
    super(type,level,row,col);
    // The icon is fixed here, from the initial pose and frame 0.
    this.icon = Game.towerImages[level][(this.pose << 1)
        + this.frame];
    // Undoes the busyCount increment made by the Level constructor.
    Game.busyCount--; // the selector does not count as an animation

    this.lastRow = row;
    this.lastCol = col;
  }

  public final boolean overlaps(int x,int y, int w, int h) {
    // Reports an overlap only in Game.mode 2 while no animation is running.
    if (Game.mode == 2 && Game.busyCount == 0) return true;
    else return false;
  }

  public final void paint(Graphics g,int x0,int y0) {

    if (level != 8)
      Game.drawImage(g,this.shadow,(int)super.x - x0,(int)super.y + TILE/2 - y0,Graphics.HCENTER | Graphics.BOTTOM);
    Game.drawImage(g,this.icon,(int)super.x - x0 + this.frameX[spriteIndex][pose
        + (this.frame << 3)],(int)super.y + TILE /2 - y0
        - (Gfx.height(Game.baseImage) >> 1)
        + this.frameY[spriteIndex][pose + (this.frame << 3)],Graphics.HCENTER | Graphics.VCENTER);
  }

  /**
   * Moves only when the tile changed, recentring x and y the same way the Level constructor does.
   */
  public final  boolean moveTo(int row,int col) { // false if the tile did not change
    if (row == this.lastRow && col == this.lastCol) return false;
    else {
      this.row = (byte)row;
      this.col = (byte)col;
      super.x = Level.TILE * this.row + Level.TILE / 2;
      super.y = Level.TILE * this.col + Level.TILE / 2;
      this.lastRow = this.row;
      this.lastCol = this.col;
      return true;
    }
  }
}
