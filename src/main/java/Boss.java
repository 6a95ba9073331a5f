/*
 * Large enemy that slides into view and then bounces inside the screen width and the top eighth of
 * the screen, keeping up to three round bullets with random sideways drift. In boss mode the
 * canvas calls move each frame, fire once the boss is on screen, and the collision checks; each
 * hit calls explode, which lowers health and flashes a white disk.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Boss extends Sprite
{
	/**
	 * The canvas declares a win only when health drops below 0, so the boss takes HEALTH+1 hits.
	 */
	static final int HEALTH = 30;
	static int size;
	static int msize;
	static int bsize;
	static int bspeed;
	static int width = DoodleCanvas.width;
	static int height = DoodleCanvas.height;
	
	static Random rnd = new Random();
	
	int health;
	int speedX;
	int speedY;
	
	Bullet[] bullets = new Bullet[3];
	
	public Boss(Image image)
	{
		super(image);
		msize=size/2;
		for(int i=0;i<bullets.length;i++) bullets[i]=new Bullet();
	}
	
	public void setup()
	{
		health=HEALTH;
		speedX=(rnd.nextInt(2)==0)? -1: 1;
		speedY=1;
		
		setPosition(rnd.nextInt(width-size),-size);
		
	}
	
	public void move(Graphics g)
	{
		int x=getX();
		int y=getY();
		// While above the top edge it only slides down one pixel per frame.
		if(y<0) y++;
		else
		{
			x+=speedX;
			y+=speedY;
			
			// Only the direction flips, so the position can sit one pixel outside the bounds for
			// this frame.
			if(x<0) 
			{
				speedX=1;
			}
			else if(x>width-size)
			{
				speedX=-1;
			}
			if(y<0)
			{
				speedY=1;
			}
			else if(y>height/8)
			{
				speedY=-1;
			}
		}
		
		setPosition(x,y);
		paint(g);
		
		// Draw bullets
		for(int i=0;i<bullets.length;i++)
		{
			Bullet bullet=bullets[i];
			if(bullet.shown)
			{
				g.setColor(0x0000,0x007F,0x00FF);
				g.fillArc(bullet.x-bsize,bullet.y-bsize,bsize*2,bsize*2,0,360);
				bullet.move();
			}
		}
	}
	
	public void fire()
	{
		for(int i=0;i<bullets.length;i++)
		{
			Bullet bullet=bullets[i];
			if(!bullet.shown)
			{
				// Each idle slot has a 1-in-20 chance per call, with a sideways step from -3 to 3.
				if(rnd.nextInt(20)==0) bullet.show(getX()+msize,getY()+size,rnd.nextInt(7)-3,bspeed);
			}
		}
	}
	
	public boolean collideBullet(Spaceship ship)
	{
		int x=getX();
		int y=getY();
		Bullet[] sbullets=ship.bullets;
		for(int i=0;i<sbullets.length;i++)
		{
			Bullet sbullet=sbullets[i];
			int sx=sbullet.x;
			int sy=sbullet.y;
			// Hits are ignored while the boss is entirely above the screen.
			if(sbullet.shown && y>-size &&
			   sx>x && sx<x+size &&
			   sy>y && sy<y+size)
			{
				sbullet.hide();
				return true;
			}
		}
		return false;
	}
	
	public void explode(Graphics g)
	{
		health--;
		g.setColor(0xFF,0xFF,0xFF);
		g.fillArc(getX(),getY(),size,size,0,360);
	}
}
