import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/* Runs DoodleWar in MicroEmulator's headless runtime, a fresh start of the MIDlet for each test, and plays it */
public abstract class GameTest
{
	static final int TITLE_COLOUR=0x3060C0;
	static String[] screen={"240","320"};
	static DoodleWar midlet;
	static DoodleCanvas canvas;
	
	static abstract class Wait
	{
		abstract boolean done() throws Exception;
	}
	
	@Before
	public void start() throws Exception
	{
		// The screen size is read only at the first launch; later tests restart the MIDlet in the
		// same emulator.
		if(midlet==null) Headless.main(new String[]{"--usesystemclassloader","--resizableDevice",screen[0],screen[1],"DoodleWar"});
		else ((Common)MIDletBridge.getMicroEmulator()).initMIDlet(true);
		midlet=(DoodleWar)MIDletBridge.getCurrentMIDlet();
		await(new Wait(){ boolean done(){ return Display.getDisplay(midlet).getCurrent()!=null; } },"the canvas");
		canvas=(DoodleCanvas)Display.getDisplay(midlet).getCurrent();
		toTitle();
	}
	
	@After
	public void exitIfRunning() throws Exception
	{
		// The test has already exited the MIDlet itself, so there is nothing left to stop.
		if(MIDletBridge.getCurrentMIDlet()!=midlet) return;
		toTitle();
		// A voice that ends closes itself on Java Sound's thread, and MicroEmulator's list of players is not safe
		// against the game's own close at the same moment: at least half a second of frames lets every voice end first
		frames(15);
		command(Command.EXIT);
	}
	
	static void await(Wait wait,String what) throws Exception
	{
		// Polls every 5 ms and fails after ten seconds, so a stuck game ends the test instead of
		// hanging it.
		long end=System.currentTimeMillis()+10000;
		while(!wait.done())
		{
			if(System.currentTimeMillis()>end) Assert.fail("Timed out waiting for "+what);
			Thread.sleep(5);
		}
	}
	
	static void awaitGame(final int state) throws Exception
	{
		await(new Wait(){ boolean done(){ return DoodleCanvas.game==state; } },"game state "+state);
	}
	
	/* Waits for the game thread to draw n more frames: every frame moves the first star */
	static void frames(int n) throws Exception
	{
		// The array is the canvas's own, so reading it here sees each new frame's value.
		final int[] starY=(int[])get(canvas,"starY");
		for(int i=0;i<n;i++)
		{
			final int y=starY[0];
			await(new Wait(){ boolean done(){ return starY[0]!=y; } },"a frame");
		}
	}
	
	static void toTitle() throws Exception
	{
		canvas.showTitle();
		// The title screen is recognised by the colour of its centre pixel.
		await(new Wait(){ boolean done(){ return pixel(canvas.getWidth()/2,canvas.getHeight()/2)==TITLE_COLOUR; } },"the title screen");
	}
	
	/* A game whose objects the test sets before it puts the game in play: aliens parked far above, a ship that lasts */
	static Spaceship readyToPlay() throws Exception
	{
		canvas.startGame();
		// The new game is reset but left on the title, so nothing moves until the test sets PLAY.
		toTitle();
		Alien[] aliens=(Alien[])get(canvas,"aliens");
		// Aliens are parked far off screen so that none fire or collide before the test places its
		// own.
		for(int i=0;i<aliens.length;i++) aliens[i].setPosition(0,-9999);
		Spaceship ship=(Spaceship)get(canvas,"ship");
		// This is enough health that stray hits never end the game during a test.
		ship.health=1000;
		return ship;
	}
	
	static void gameOverWith(int score) throws Exception
	{
		// With no health, the first frame in play ends the game.
		readyToPlay().health=0;
		canvas.setScore(score);
		DoodleCanvas.game=DoodleCanvas.PLAY;
		awaitGame(DoodleCanvas.OVER);
	}
	
	static Image frame()
	{
		Image frame=Image.createImage(canvas.getWidth(),canvas.getHeight());
		canvas.paint(frame.getGraphics());
		return frame;
	}
	
	static int pixel(int x,int y)
	{
		int[] rgb=new int[1];
		frame().getRGB(rgb,0,1,x,y,1,1);
		// Drops the alpha byte so that results compare with plain RGB constants.
		return rgb[0]&0xFFFFFF;
	}
	
	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}
	
	static void hold(int action,boolean down)
	{
		if(down) display().keyPressed(canvas.getKeyCode(action));
		else display().keyReleased(canvas.getKeyCode(action));
	}
	
	static void press(int action)
	{
		hold(action,true);
		hold(action,false);
	}
	
	static void command(int type)
	{
		display().commandAction(new Command("",type,0),canvas);
	}
	
	/* A wait for one of the canvas's players to play to its end */
	static Wait endOf(String player) throws Exception
	{
		// Events are kept rather than polled live, so an end that comes between two polls is not
		// missed.
		final StringBuffer events=new StringBuffer();
		((Player)get(canvas,player)).addPlayerListener(new PlayerListener()
		{
			public void playerUpdate(Player p,String event,Object data)
			{
				events.append(event);
			}
		});
		return new Wait(){ boolean done(){ return events.toString().indexOf(PlayerListener.END_OF_MEDIA)>=0; } };
	}
	
	static Object get(Object owner,String name) throws Exception
	{
		// Only fields declared on the object's own class are found, not inherited ones.
		Field field=owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
	
	static int score() throws Exception
	{
		return ((Integer)get(canvas,"score")).intValue();
	}
}
