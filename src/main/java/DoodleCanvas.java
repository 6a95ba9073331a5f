/*
 * Main game screen: one thread draws each frame, scrolls the stars and runs a state machine over
 * the title, play, game-over, winning-animation and win screens. The constructor picks an asset
 * folder and sprite sizes from the screen width, then loads the images and sounds and builds the
 * ship, five aliens and the boss. During play every alien is moved and checked against the ship
 * each frame. Once the alien type progression sets bossMode, the boss joins in; ship health below
 * 1 loses the game and boss health below 0 wins it. The high score is read from a record store at
 * start and rewritten at stop.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class DoodleCanvas extends GameCanvas implements Runnable
{
	static final int TITLE = 0;
	static final int PLAY = 1;
	static final int OVER = 2;
	static final int WINNING = 3;
	static final int WIN = 4;
	/**
	 * Frames between automatic ship shots: the play loop counts timer down from this value and
	 * fires at zero, so one shot leaves every TIMER+1 frames.
	 */
	static final int TIMER = 6;
	static int width;
	static int height;
	
	static int game=TITLE;
	static boolean bossMode;
	private Player music;
	private Player winVoice;
	private Player overVoice;
	private Player readyVoice;
	private Image titleImage;
	private Image winImage;
	private Image overImage;
	private Image background;
	private Display display;
	private Spaceship ship;
	private Boss boss;
	private Alien[] aliens = new Alien[5];
	
	private int[] starX = new int[8];
	private int[] starY = new int[8];
	
	private int score=0;
	private int hiscore=0;
	private int timer=0;
	private int timerCount = TIMER;
	private int mwidth;
	private int mheight;
	private boolean running;
	private Random rnd = new Random();
	
	private String path;
	private String bfile;
	private String scoreText = "0";
	private String hiscoreText = "Hi: 0";
	
	
	public DoodleCanvas(Display d)
	{
		super(false);
		display=d;
		setFullScreenMode(true);
		getGraphics().setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL));
		timer=0;
		
		width=getWidth();
		height=getHeight();
		mwidth=width/2;
		mheight=height/2;
		// Widths 320 and 360 share the large assets, and any other width uses the small ones. The
		// static sizes must be set before the sprites are built, because their constructors read
		// them.
		switch(width)
		{
		case 320:
			path = "/normal";
			bfile = "/background320.jpg";
			Spaceship.size=40;
			Spaceship.bsize=20;
			Spaceship.bspeed=20;
			Alien.size=40;
			Alien.bsize=20;
			Alien.speed=3;
			Boss.size=160;
			Boss.bsize=10;
			Boss.bspeed=10;
			break;
		case 360:
			path = "/normal";
			bfile = "/background360.jpg";
			Spaceship.size=40;
			Spaceship.bsize=20;
			Spaceship.bspeed=20;
			Alien.size=40;
			Alien.bsize=20;
			Alien.speed=3;
			Boss.size=160;
			Boss.bsize=10;
			Boss.bspeed=10;
			break;
		case 240:
		default:
			path = "/small";
			bfile = "/background240.jpg";
			Spaceship.size=30;
			Spaceship.bsize=15;
			Spaceship.bspeed=15;
			Alien.size=30;
			Alien.bsize=15;
			Alien.speed=2;
			Boss.size=120;
			Boss.bsize=6;
			Boss.bspeed=6;
			break;
		}
		
		for(int i=0;i<starX.length;i++)
		{
			starX[i]=rnd.nextInt(width);
			starY[i]=rnd.nextInt(height);
		}
		
		// If one image fails to load, the rest of this block is skipped and only a message is
		// printed.
		try
		{
			background = Image.createImage(bfile);
			titleImage=Image.createImage(path+"/title.png");
			winImage=Image.createImage(path+"/win.png");
			overImage=Image.createImage(path+"/over.png");
			ship = new Spaceship(Image.createImage(path+"/ship.png"));
			ship.setup();
			for(int i=0;i<Alien.images.length;i++)
			{
				Alien.images[i] = Image.createImage(path+"/alien"+i+".png");
			}
			for(int i=0;i<aliens.length;i++)
			{
				Alien alien = new Alien(Alien.images[0]);
				alien.setup();
				aliens[i]=alien;
			}
			boss = new Boss(Image.createImage(path+"/boss.png"));
		}
		catch(Exception exp)
		{
			System.out.println("Cannot load sprite: "+exp);
		}
		
		try
		{
			music = getSound("smallWorld.mid","audio/midi");
			// A loop count of -1 repeats the music until it is stopped.
			if(music!=null) music.setLoopCount(-1);
			winVoice = getSound("win.wav","audio/x-wav");
			overVoice = getSound("over.wav","audio/x-wav");
			readyVoice = getSound("ready.wav","audio/x-wav");
		}
		catch(Exception exp)
		{
			System.out.println("Cannot load music: "+exp);
		}
	}
	
	public synchronized void startGame()
	{
		// Guards against a second fire press or OK command restarting a game that is already
		// running.
		if(game!=PLAY)
		{
			game=PLAY;
			bossMode = false;
			setScore(0);
			Alien.count=0;
			Alien.killed=0;
			ship.setup();
			boss.setup();
			for(int i=0;i<aliens.length;i++)
			{
				Alien alien=aliens[i];
				alien.setup();
				// setup sets the type back to 0 without changing the image, so this restores the
				// type 0 picture.
				alien.changeImage();
			}
			
			//Stop music before start
			try
			{
				music.stop();
				music.setMediaTime(0);
			}
			catch(Exception exp){}
			// Play ready sound with music
			play(readyVoice);
			play(music);
		}
	}
	
	public void winGame()
	{
		game=WINNING;
		// Twenty frames, roughly two thirds of a second, pass before the instruction appears and
		// fire is accepted.
		timer = 20;
		play(winVoice);
		if(score>hiscore)
		{
			hiscore=score;
			hiscoreText="Hi: "+Integer.toString(hiscore);
		}
	}
	
	public void endGame()
	{
		game=OVER;
		timer = 20;
		play(overVoice);
		if(score>hiscore)
		{
			hiscore=score;
			hiscoreText="Hi: "+Integer.toString(hiscore);
		}
	}
	
	public synchronized void showTitle()
	{
		game=TITLE;
		try
		{
			music.stop();
			music.setMediaTime(0);
		}
		catch(Exception exp){}
	}
	
	/* Game thread interface */
	
	public void start()
	{
		display.setCurrent(this);
		running=true;
		readHiScore();
		Thread t=new Thread(this);
		t.start();
	}

	public void stop()
	{
		running=false;
		writeHiScore();
		if(music!=null) music.close();
		if(winVoice!=null) winVoice.close();
		if(overVoice!=null) overVoice.close();
		if(readyVoice!=null) readyVoice.close();
	}

	public void run()
	{
		Graphics g=this.getGraphics();
		while(running)
		{
			//draw the background.
			g.drawImage(background, 0, 0, Graphics.LEFT|Graphics.TOP);
			
			g.setColor(255,255,255);
			for(int i=0;i<starX.length;i++)
			{
				g.fillRect(starX[i],starY[i],1,2);
				// Stars fall 2 to 5 pixels per frame, depending on x mod 4; x=10 gives 2+2 = 4.
				starY[i]+=(starX[i]%4)+2;
				if(starY[i]>height)
				{
					starX[i]=rnd.nextInt(width);
					starY[i]=0;
				}
			}
			
			switch(game)
			{
			case TITLE:
				g.drawImage(titleImage,mwidth,mheight,Graphics.VCENTER|Graphics.HCENTER);
				g.drawString(hiscoreText,10,0,Graphics.LEFT|Graphics.TOP);
				g.drawString(DoodleWar.credits,mwidth,height-60,Graphics.HCENTER|Graphics.BOTTOM);
				g.drawString(DoodleWar.instruction,mwidth,height-10,Graphics.HCENTER|Graphics.BOTTOM);
				if((getKeyStates()&FIRE_PRESSED)!=0) startGame();
				break;
			case PLAY:
				// Draw health bar
				g.setColor(0x0000,0x007F,0x00FF);
				// Eight pixels of bar per point of health.
				g.fillRect(5,5,ship.health*8,15);
				
				// Draw objects
				drawAliens(g);
				drawBoss(g);
				if(ship.health<1) endGame();
				else if(boss.health<0) winGame();
				
				// In play, timer is the ship's fire countdown; on the end screens it holds the
				// input delay set by endGame and winGame.
				if(timer>0) timer--;
				else
				{
					ship.fire();
					timer=timerCount;
				}
				ship.move(g,getKeyStates());
				break;
			case OVER:
				g.drawImage(overImage,mwidth,mheight,Graphics.VCENTER|Graphics.HCENTER);
				g.drawString(hiscoreText,10,0,Graphics.LEFT|Graphics.TOP);
				// Score thousands pick the message, capped at index 4: 2500 gives index 2, and
				// 9000 gives 4.
				g.drawString(DoodleWar.comments[((score>4000)? 4: score/1000)],mwidth,height-60,Graphics.HCENTER|Graphics.BOTTOM);
				for(int i=0;i<aliens.length;i++)
				{
					aliens[i].move(g);
				}
				if(timer==0)
				{
					g.drawString(DoodleWar.instruction,mwidth,height-10,Graphics.HCENTER|Graphics.BOTTOM);
					if((getKeyStates()&FIRE_PRESSED)!=0) showTitle();
				}
				else timer--;
				break;
			case WINNING:
				g.drawString(hiscoreText,10,0,Graphics.LEFT|Graphics.TOP);
				// The ship climbs by half its size each frame until it reaches the top, while the
				// boss spot flashes random colours, then the win screen shows.
				if(ship.getY()>0)
				{
					ship.move(g,0,-ship.msize);
					
					//Explosion animation
					g.setColor(rnd.nextInt(256),rnd.nextInt(256),rnd.nextInt(256));
					g.fillArc(boss.getX(),boss.getY(),Boss.size,Boss.size,0,360);
				}
				else game=WIN;
				break;
			case WIN:
				g.drawImage(winImage,mwidth,mheight,Graphics.VCENTER|Graphics.HCENTER);
				g.drawString(hiscoreText,10,0,Graphics.LEFT|Graphics.TOP);
				if(timer==0)
				{
					g.drawString(DoodleWar.instruction,mwidth,height-10,Graphics.HCENTER|Graphics.BOTTOM);
					if((getKeyStates()&FIRE_PRESSED)!=0) showTitle();
				}
				else timer--;
				break;
			}
			
			//draw score
			g.setColor(255,255,255);
			g.drawString(scoreText,width-10,0,Graphics.RIGHT|Graphics.TOP);
			
			//grab the display.
			flushGraphics();
			try
			{
				// The sleep plus the frame's work sets the frame rate, a little under 30 frames
				// per second.
				Thread.sleep(33);
			} 
			catch(Exception exp){}
		}
	}
	
	private synchronized void drawAliens(Graphics g)
	{
		for(int i=0;i<aliens.length;i++)
		{
			Alien alien = aliens[i];
			int ay = alien.getY();
			alien.move(g);
			// Bullet movement
			if(ay<ship.getY()) alien.fire(ship.getX());
			
			// Collision detection
			if(alien.collidesWith(ship,false))
			{
				alien.explode();
				ship.damage(g,2);
				timerCount=TIMER;
			}
			else if(alien.collideBullet(ship))
			{
				//Increase scores
				setScore(score + alien.getScore());
				alien.explode();
			}
			// The boss bullets are checked inside this loop, once for each alien.
			if(ship.collideBullet(alien) || ship.collideBullet(boss))
			{
				ship.damage(g,1);
				timerCount=TIMER;
			}
		}
	}
	
	private synchronized void drawBoss(Graphics g)
	{
		if(bossMode)
		{
			// Monster movement
			boss.move(g);
			// The boss fires only after it has fully entered the screen.
			if(boss.getY()>0) boss.fire();

			// Collision detection
			if(boss.collidesWith(ship,false))
			{
				boss.explode(g);
				ship.damage(g,2);
				timerCount=TIMER;
			}
			else if(boss.collideBullet(ship))
			{
				//Increase scores
				setScore(score + 20);
				boss.explode(g);
			}
		}
	}
	
	/* Event handling */
	
	public void setScore(int val)
	{
		score=val;
		scoreText = Integer.toString(score);
	}
	
	public void pointerPressed(int x,int y)
	{
		// Touch on the end screens returns to the title without waiting for timer.
		if(game==TITLE) startGame();
		else if(game==WIN || game==OVER) showTitle();
	}
	
	public void pointerDragged(int x,int y)
	{
		int sx = ship.getX();
		int sy = ship.getY();
		int dx = 0;
		int dy = 0;
		
		// The touch point is shifted by 20 and 80 pixels, then the ship steps half its size toward
		// it. Within 10 pixels the ship does not move.
		if(x>=20)
		{
			x-=20;
			if(sx<x-10) dx=ship.msize;
			else if(sx>x+10) dx=-ship.msize;
		}
		if(y>=80)
		{
			y-=80;
			if(sy<y-10) dy=ship.msize;
			else if(sy>y+10) dy=-ship.msize;
		}
		
		if(dx!=0 || dy!=0)
		{
			ship.move(dx,dy);
		}
	}
	
	/* Data storage */
	
	private void readHiScore()
	{
		RecordStore rs=null;
		try
		{
			// Passing false does not create the store, so on first run rs stays null and the high
			// score is 0.
			rs=RecordStore.openRecordStore("hiscore",false);
		}
		catch(Exception exp){}
		
		if(rs!=null)
		{			
			try
			{			
				// The score is stored as decimal text in record 1.
				byte[] data = new byte[8];
				int len=rs.getRecord(1,data,0);
				hiscore = Integer.parseInt(new String(data,0,len));
				hiscoreText="Hi: "+Integer.toString(hiscore);
			}
			catch(Exception exp)
			{
				System.out.println(exp);
			}
			try
			{
				rs.closeRecordStore();
			}
			catch(Exception exp){}
		}
		else
		{
			hiscore=0;
			hiscoreText="Hi: 0";
		}
	}
	
	private void writeHiScore()
	{
		// Delete old data
		try
		{
			// Deleting the store first makes the new record get id 1 again, which readHiScore
			// reads.
			RecordStore.deleteRecordStore("hiscore");
		}
		catch(Exception exp){}
		// Store new high score data
		RecordStore rs=null;
		byte[] data = Integer.toString(hiscore).getBytes();
		try
		{
			rs=RecordStore.openRecordStore("hiscore",true);
			rs.addRecord(data,0,data.length);
		}
		catch(Exception exp)
		{
			System.out.println(exp);
		}
		try
		{
			rs.closeRecordStore();
		}
		catch(Exception exp){}
	}
	
	/* Sound effects */
	
	private Player getSound(String file,String type)
	{
		try
		{
			// Prefetching readies the player before it is needed; null is returned if loading
			// fails.
			Player sound=Manager.createPlayer(getClass().getResourceAsStream(file),type);
			sound.prefetch();
			return sound;
		}
		catch(Exception exp)
		{
			System.out.println("Cannot load music: "+exp);
			return null;
		}
	}
	
	private void play(Player sound)
	{
		try
		{
			// Any failure, including a null player, is ignored so that sound never stops the game.
			sound.start();
		}
		catch(Exception exp){}
	}
}
