/*
 * Plays the running game through GameTest's helpers. Each test first sets the objects while the
 * title is up: ship health, alien and boss positions, boss health and score. It then writes
 * DoodleCanvas.game straight to PLAY, or sends a key, tap or command. Finally it waits for a
 * state, a score or a voice to end, because the game thread moves play on by itself.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/* One test for each thing the game offers a player, on a 240x320 screen */
public class GameplayTest extends GameTest
{
	/**
	 * The bottom-right pixel lies away from the centred title colour, so it shows the backdrop.
	 */
	static final int BACKGROUND_COLOUR=0x000018;
	
	/* The launch, also run on a 360x640 screen by NormalArtTest */
	static void assertTitleWithArt(int size,int bossSize) throws Exception
	{
		// The canvas takes the whole device height passed to the emulator, so the sizes below
		// belong to that screen.
		assertEquals(Integer.parseInt(screen[1]),canvas.getHeight());
		assertEquals(TITLE_COLOUR,pixel(canvas.getWidth()/2,canvas.getHeight()/2));
		assertEquals(BACKGROUND_COLOUR,pixel(canvas.getWidth()-1,canvas.getHeight()-1));
		assertEquals(size,Spaceship.size);
		assertEquals(size,Alien.size);
		assertEquals(size,((Spaceship)get(canvas,"ship")).getWidth());
		assertEquals(size,Alien.images[9].getWidth());
		assertEquals(bossSize,((Boss)get(canvas,"boss")).getWidth());
	}
	
	@Test
	public void launchShowsTheTitleWithTheSmallArt() throws Exception
	{
		// On 240x320 the ship and aliens are 30 pixels and the boss 120; the 360x640 run expects
		// 40 and 160.
		assertTitleWithArt(30,120);
	}
	
	@Test
	public void fireKeyTapOrPlayCommandStartsAGame() throws Exception
	{
		// Health 3, score 50 and boss mode on are left over on purpose, so the asserts below show
		// the start resets them to 10, 0 and off.
		Spaceship ship=(Spaceship)get(canvas,"ship");
		ship.health=3;
		canvas.setScore(50);
		DoodleCanvas.bossMode=true;
		// The listener goes on before the key press, so the ready voice's end of media cannot be
		// missed.
		Wait ready=endOf("readyVoice");
		press(Canvas.FIRE);
		await(ready,"the ready voice");
		assertEquals(DoodleCanvas.PLAY,DoodleCanvas.game);
		assertEquals(0,score());
		assertEquals(10,ship.health);
		assertFalse(DoodleCanvas.bossMode);
		assertEquals(Player.STARTED,((Player)get(canvas,"music")).getState());
		
		// Each return to the title puts the game back in the same state, so the tap and the OK
		// command are each tested alone.
		toTitle();
		display().pointerPressed(100,100);
		awaitGame(DoodleCanvas.PLAY);
		toTitle();
		command(Command.OK);
		awaitGame(DoodleCanvas.PLAY);
	}
	
	/* Holds two game keys down for as long as it takes the ship to cross the screen */
	static void steer(int across,int along) throws Exception
	{
		hold(across,true);
		hold(along,true);
		frames(30);
		hold(across,false);
		hold(along,false);
	}
	
	@Test
	public void gameKeysAndDragSteerTheShipInsideTheScreenAndItFires() throws Exception
	{
		final Spaceship ship=readyToPlay();
		DoodleCanvas.game=DoodleCanvas.PLAY;
		// readyToPlay parked every alien at y -9999, so the first shown bullet comes from the ship
		// firing with no key held.
		await(new Wait(){ boolean done(){ return ship.bullets[0].shown; } },"the ship to fire");
		steer(Canvas.RIGHT,Canvas.DOWN);
		// At the bottom-right the whole ship stays inside: on 240x320, x stops at 240-30=210 and y
		// at 320-30=290.
		assertEquals(canvas.getWidth()-Spaceship.size,ship.getX());
		assertEquals(canvas.getHeight()-Spaceship.size,ship.getY());
		steer(Canvas.LEFT,Canvas.UP);
		// Here any x and y from 0 to 10 pass, unlike the exact check at the bottom-right.
		assertTrue(ship.getX()>=0 && ship.getX()<=10 && ship.getY()>=0 && ship.getY()<=10);
		final int x=ship.getX();
		final int y=ship.getY();
		// The point (200,300) is below and right of a ship in the top-left corner, so a drag must
		// move it that way in both axes.
		display().pointerDragged(200,300);
		await(new Wait(){ boolean done(){ return ship.getX()>x && ship.getY()>y; } },"a drag to move the ship");
	}
	
	@Test
	public void shotAlienScoresTenPlusTypeAndAnAlienThatHitsTheShipTakesHealth() throws Exception
	{
		final Spaceship ship=readyToPlay();
		Alien[] aliens=(Alien[])get(canvas,"aliens");
		// With count set to MAX-5 before reset, the alien's kill scores 11, which is 10 plus type
		// one.
		Alien.count=Alien.MAX-5;
		aliens[0].reset();
		// The alien sits 10 left of the ship and three ship sizes above it, in the path of the
		// ship's upward fire.
		aliens[0].setPosition(ship.getX()-10,ship.getY()-3*Spaceship.size);
		canvas.setScore(0);
		DoodleCanvas.game=DoodleCanvas.PLAY;
		await(new Wait(){ boolean done() throws Exception { return score()>0; } },"a shot alien");
		assertEquals(11,score());
		assertEquals(1,Alien.killed);
		
		toTitle();
		// The shot alien is parked again so that only the second alien, placed on the ship, can
		// touch it; one touch takes 1000 to 998.
		aliens[0].setPosition(0,-9999);
		aliens[1].setPosition(ship.getX(),ship.getY());
		DoodleCanvas.game=DoodleCanvas.PLAY;
		await(new Wait(){ boolean done(){ return ship.health<1000; } },"an alien to hit the ship");
		assertEquals(998,ship.health);
	}
	
	@Test
	public void bossGivesTwentyAHitAndItsFallRunsTheWin() throws Exception
	{
		readyToPlay();
		Boss boss=(Boss)get(canvas,"boss");
		// The boss is centred at the top of the screen and has 1 health, so a single hit brings it
		// down.
		boss.setPosition((canvas.getWidth()-Boss.size)/2,0);
		boss.health=1;
		canvas.setScore(0);
		Wait win=endOf("winVoice");
		DoodleCanvas.bossMode=true;
		DoodleCanvas.game=DoodleCanvas.PLAY;
		awaitGame(DoodleCanvas.WINNING);
		// The score has reached 40 from 0 by the time the state turns to WINNING.
		assertEquals(40,score());
		// WINNING comes first; the wait then goes on to WIN and on until the win voice ends.
		awaitGame(DoodleCanvas.WIN);
		await(win,"the win voice");
	}
	
	@Test
	public void shipWithoutHealthEndsTheGameAndFireOrTapReturnsToTheTitle() throws Exception
	{
		Wait over=endOf("overVoice");
		gameOverWith(0);
		press(Canvas.FIRE);
		// Straight after the press the state still reads OVER; the return to the title is awaited,
		// not expected at once.
		assertEquals(DoodleCanvas.OVER,DoodleCanvas.game);
		awaitGame(DoodleCanvas.TITLE);
		await(over,"the over voice");
		
		gameOverWith(0);
		display().pointerPressed(100,100);
		awaitGame(DoodleCanvas.TITLE);
	}
	
	@Test
	public void betterScoreBecomesTheHiScoreAndIsReadBackAtTheNextStart() throws Exception
	{
		// Ten above whatever hi score earlier runs stored, so this game over always beats it.
		int better=((Integer)get(canvas,"hiscore")).intValue()+10;
		gameOverWith(better);
		assertEquals("Hi: "+better,get(canvas,"hiscoreText"));
		// A full exit and a fresh start of the MIDlet show that the text is read back from
		// storage, not kept in memory.
		exitIfRunning();
		start();
		assertEquals("Hi: "+better,get(canvas,"hiscoreText"));
	}
	
	@Test
	public void exitStopsTheGameSavesTheHiScoreClosesThePlayersAndEnds() throws Exception
	{
		try
		{
			// Deleting the store first means the record checked below can only come from this
			// exit; a missing store is ignored.
			RecordStore.deleteRecordStore("hiscore");
		}
		catch(RecordStoreNotFoundException exp){}
		command(Command.EXIT);
		// The MIDlet is no longer current, which also makes the @After exitIfRunning return at
		// once.
		assertNotSame(midlet,MIDletBridge.getCurrentMIDlet());
		assertFalse(((Boolean)get(canvas,"running")).booleanValue());
		assertEquals(Player.CLOSED,((Player)get(canvas,"music")).getState());
		RecordStore store=RecordStore.openRecordStore("hiscore",false);
		// The hi score is stored as the decimal text of the number in record 1.
		assertEquals(get(canvas,"hiscore").toString(),new String(store.getRecord(1)));
	}
}
