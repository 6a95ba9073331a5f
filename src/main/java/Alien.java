/*
 * Enemy sprite that enters from above the screen, follows a movement pattern chosen by its type,
 * and fires single bullets toward the ship. The static fields hold screen and scaled sizes set by
 * the canvas before any alien is built, plus counters shared by every alien. The count of respawns
 * moves all aliens through types 0 to 9, and passing the last type switches the canvas into boss
 * mode. Each frame the canvas calls move, then fire, then the collision checks. explode saves the
 * hit position and recycles the alien at once, so the explosion is drawn at the old spot while the
 * sprite already waits above the screen.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Alien extends Sprite
{
	/**
	 * Respawns allowed per type: reset promotes once count exceeds (type+1)*MAX-5, so type 0
	 * advances when count reaches 8 and type 1 when it reaches 20.
	 */
	static final int MAX = 12;
	static int size;
	static int bsize;
	static int speed;
	static int width = DoodleCanvas.width;
	static int height = DoodleCanvas.height;
	static Random rnd = new Random();
	
	/**
	 * Shared by all five aliens, so the type progression depends on their combined respawns.
	 */
	static int count=0;
	static int killed=0;
	static Image[] images = new Image[10];
	
	private int type;
	private int mwidth;
	private int mheight;
	private int msize;
	private int speedX;
	private int speedY;
	private int explodeX;
	private int explodeY;
	private int explosion;
	
	Bullet bullet = new Bullet();
	
	public Alien(Image img)
	{
		super(img);
		msize=size/2;
		mwidth=width/2;
		mheight=height/2;
	}
	
	public void setup()
	{
		type=0;
		// Starts at a random depth up to half the screen plus two sizes above the top, so aliens
		// enter staggered.
		setPosition(rnd.nextInt(width-size),-rnd.nextInt(mheight)-size*2);
		speedX=rnd.nextInt(speed)+speed;
		if(getX()>mwidth) speedX=-speedX;
		speedY=rnd.nextInt(speed)+speed;
		explosion=0;
		bullet.hide();
	}
	
	public void move(Graphics g)
	{
		int x=getX();
		int y=getY();
		
		if(isExploding())
		{
			drawExplosion(g);
		}
		else
		{
			// Above -size the alien only falls, and no pattern applies until it is nearly visible.
			if(y<-size) y+=speedY;
			else
			{
				switch(type)
				{
				case 0: //Straight attack
					y+=speedY;
					break;
				case 1: //Narrow S shape
					x+=(speedX/2);
					y+=speedY;
					if(x<-size) x=width;
					else if(x>width) x=-size;
					break;
				case 2: //Wide S shape
					x+=(speedX/2);
					y+=speedY;
					if(x<-size)
					{
						x=width;
						y=rnd.nextInt(mheight);
					}
					else if(x>width)
					{
						x=-size;
						y=rnd.nextInt(mheight);
					}
					break;
				case 3: //Top J shape
					if(y>mheight)
					{
						x+=speedX;
						y+=speedY;
					}
					else y+=speedY;
					if(x<-size) x=width;
					else if(x>width) x=-size;
					break;
				case 4: //Wavy attack
					if(y > mheight)
					{
						x += (speedX>0)? 1: -1;
						y += speedY;
					}
					else
					{
						x += speedX;
						// In the upper half it slides sideways and descends only near the top or
						// side edges, reversing at the edges.
						if(y < size || x < size || x > (width-size*2))
						{
							y += speedY;
							if(x < 0 || x > (width-size))
							{
								speedX = -speedX;
							}
						}
					}
					break;
				case 5: //Big paper dive
					if(y<100)
					{
						x+=speedX;
						y+=(speedY/2);
						if(x<0 || x>(width-size))
						{
							speedX=-speedX;
							x+=speedX;
						}
					}
					else y+=speedY;
					break;
				case 6: //Diagonal shape
					if(y<size) y+=speedY;
					else
					{
						x+=speedX;
						if(y>mheight) y+=speedY;
						else if(y>100) y+=(speedY/2);
						if(x<-size)
						{
							x=width+speedX;
							// Wrapping also drops it ten vertical steps.
							y+=(speedY*10);
						}
						else if(x>width)
						{
							x=-size+speedX;
							y+=(speedY*10);
						}
					}
					break;
				default: //New diagonal attack
					x+=speedX;
					y+=speedY;
					if(x<0 || x>(width-size))
					{
						speedX=-speedX;
						x+=speedX;
					}
					else if(x >= size && x <= (width-size*2))
					{
						// In the middle band it rises by half a step, so the net descent is
						// halved; near the edges it loses half its sideways step instead.
						y-=(speedY/2);
					}
					else x-=(speedX/2);
					break;
				}
			}
			
			if(y>height)
			{
				reset();
			}
			else
			{
				setPosition(x,y);
			}
			paint(g);
		}
		
		// Draw alien bullet
		if(bullet.shown)
		{
			g.setColor(bullet.color);
			g.fillRect(bullet.x-1,bullet.y,2,bsize);
			bullet.move();
		}
	}
	
	public void fire(int sx)
	{
		// Type 0 never fires, and only one bullet can fly at a time. The chance is 1 in
		// 300-type*5, so type 4 fires 1 time in 280.
		if(!bullet.shown && type>0 && rnd.nextInt(300-type*5)==0)
		{
			int x=getX();
			// For example, speed 3 and type 4 give 3*2+1+1 = 8 pixels per frame.
			int by=speed*2+1+type/4;
			int bx;
			if(x<sx-Spaceship.size) bx=1;
			else if(x>sx+Spaceship.size) bx=-1;
			else bx=0;
			bullet.show(x+msize,getY()+size,bx,by);
			bullet.color=0x00FFFF00;
		}
	}
	
	public void explode()
	{
		explodeX=getX();
		explodeY=getY();
		// Two frames of explosion: ex is 3 on the first frame and 6 on the second, so the red disk
		// grows while the inner disk shrinks.
		explosion=2;
		killed++;
		reset();
	}
	
	public boolean isExploding()
	{
		return explosion>0;
	}
	
	public void drawExplosion(Graphics g)
	{
		int ex=(3-explosion)*3;
		g.setColor(0xFF,0x00,0x00);
		g.fillArc(explodeX-ex,explodeY-ex,size+ex*2,size+ex*2,0,360);
		g.setColor(0xFF,0xC8,0x00);
		g.fillArc(explodeX+ex,explodeY+ex,size-ex*2,size-ex*2,0,360);
		explosion--;
	}
	
	public void changeImage()
	{
		setImage(images[type],getWidth(),getHeight());
	}
	
	public boolean collideBullet(Spaceship ship)
	{
		int x=getX();
		int y=getY();
		int sx,sy;
		Bullet[] sbullets=ship.bullets;
		for(int i=0;i<sbullets.length;i++)
		{
			Bullet sbullet=sbullets[i];
			sx=sbullet.x;
			sy=sbullet.y;
			// The bullet point must lie strictly inside the size square, and exploding aliens
			// ignore hits. Hiding the bullet stops it from scoring twice.
			if(sbullet.shown && sy>0 && 
			   sx>x && sx<x+size &&
			   sy>y && sy<y+size &&
			   explosion<=0)
			{
				sbullet.hide();
				return true;
			}
		}
		return false;
	}
	
	public void reset()
	{
		count++;
		if(count>(type+1)*MAX-5)
		{
			type++;
			// Past type 9 the alien is parked far above the screen, so it never returns while the
			// boss fights.
			if(type>9)
			{
				DoodleCanvas.bossMode=true;
				setPosition(0,-9999);
			}
			else
			{
				changeImage();
				setPosition(rnd.nextInt(width-size),-size*4);
			}
		}
		else setPosition(rnd.nextInt(width-size),-size);
		speedX=rnd.nextInt(speed)+speed;
		// Falling speed grows by type/4, adding 1 from type 4 and 2 from type 8.
		speedY=rnd.nextInt(speed)+speed+(type/4);
		if(getX()>mwidth) speedX=-speedX;
	}
	
	public int getScore()
	{
		return 10+type;
	}
}
