/*
 * A player sprite that moves inside fixed bounds, draws and advances its six-bullet pool, fires
 * from that pool, loses health, and checks for hits from an Alien's or Boss's bullets. The static
 * size, bsize and bspeed must be set before construction, because the constructor derives the
 * bounds and step sizes from size. Call setup to reset position, bullets and health, then call a
 * move overload each frame to render the bullets and paint the sprite.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public class Spaceship extends Sprite{

	/**
	 * Shared by all instances; size 16 gives msize 8, tfdx 4 and sfdx 2.
	 */
	static int size;
	static int bsize;
	static int bspeed;

	int sfdx;
	int msize;
	int tfdx;
	Bullet []bullets;
	int width;
	int height;
	int health;

	public Spaceship(Image img) {
		super(img);
		bullets = new Bullet [6];
		// Limits checked before stepping right or down.
		width = DoodleCanvas.width - size;
		height = DoodleCanvas.height - size;
		msize = size/2;
		tfdx = size/4;
		sfdx = size/8;
		
		for (int i = 0; i < bullets.length; i++) {
			bullets[i] = new Bullet();
		}

	}
	
	public void setup() {
		// Starts horizontally centred, one size above the lower limit.
		setPosition(width/2,height - size);
		for (int i = 0; i < bullets.length; i++) {
			bullets[i].hide();
		}
		health = 10;
	}
	
	public void move(Graphics g, int dx, int dy) {
		move (dx,dy);
		for (int i = 0; i < bullets.length; i++) {
			Bullet bullet = bullets[i];
			if (bullet.shown) {
				g.setColor(255,255,255);
				g.fillRect(bullet.x-1, bullet.y, 2, bsize);
				bullet.move();
			}
		}
		paint(g);
	}

	//-------------------------------------------
	// Move Spaceship and bullets
	// accepts list of key states to control the
	// spaceship. Buttons are:
	// 0x02: UP_PRESSED
	// 0x04: LEFT_PRESSED
	// 0x40: DOWN_PRESSED
	// 0x20: RIGHT_PRESSED
	//-------------------------------------------
	public void move (Graphics g, int ks) {
		int x = getX();
		int y = getY();
		
		// Each key is tested separately, so diagonals step on both axes; guards are checked before
		// the step, so the sprite can pass a limit by up to msize.
		if ((x > 10) && ((ks & GameCanvas.LEFT_PRESSED) != 0)) {
			move(-msize,0);
		}
		if ((x < width) && ((ks & GameCanvas.RIGHT_PRESSED) != 0)) {
			move(msize,0);
		}
		if ((y > 10) && ((ks & GameCanvas.UP_PRESSED) != 0)) {
			move(0,-msize);
		}
		if ((y < height) && ((ks & GameCanvas.DOWN_PRESSED) != 0)) {
			move(0,msize);
		}
		for (int i = 0; i < bullets.length; i++) {
			Bullet bullet = bullets[i];
			if (bullet.shown) {
				g.setColor(255,255,255);
				g.fillRect(bullet.x-1, bullet.y, 2, bsize);
				bullet.move();
			}
		}
		paint(g);
	}
	
	public void fire() {
		// Shots leave msize right of and bsize above the sprite's top-left corner.
		int x = getX() + msize;
		int y = getY() - bsize;
		//-----------------------------------------------------------------
		// search for a free bullet, and shoot it from current spaceship x,y
		//-----------------------------------------------------------------
		for (int i = 0; i < bullets.length; i++) {
			Bullet bullet = bullets[i];
			if (!bullet.shown) {
				bullet.show(x,y,0,-bspeed);
				return;
			}
		}
	}

	public void damage(Graphics g,int damage) {
		g.setColor(255,255,255);
		g.fillArc(getX()-msize, getY()-msize, size*2, size*2, 0, 360);
		health = health - damage;
	}
	
	public boolean collideBullet(Alien alien) {
		int x = getX();
		int y = getY();
		Bullet abullet = alien.bullet;
		int ax = abullet.x;
		int ay = abullet.y;
		if (abullet.shown) {
			// Tests the bullet's far end at ay+bsize with strict bounds, so edge contacts miss.
			if (ax >x && ax < x + size && 
					ay+bsize > y && ay+bsize < y + size) {
				abullet.hide();
				return true;
			}
		}
		return false;
	}
	public boolean collideBullet(Boss boss) {
		int x = getX();
		int y = getY();
		Bullet []bbullets = boss.bullets;
		// Returns on the first hit, so each call hides at most one bullet.
		for (int i = 0; i < bbullets.length; i++) {
			Bullet bbullet = bbullets[i];
			int bx = bbullet.x;
			int by = bbullet.y;
			if (bbullet.shown) {
				if (bx >x && bx < x + size && 
						by > y && by < y + size) {
					bbullet.hide();
					return true;
				}
			}
		}
		return false;
	}

}
