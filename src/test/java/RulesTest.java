/*
 * Checks the rules of play. Most checks use objects built in the test: a bullet's step and exit,
 * alien types rising with the count, and bullet hits against sprite bounds. The over-screen
 * comment and when the hi score changes are checked through a running game.
 */
import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

/* The rules that the game's play rests on */
public class RulesTest extends GameTest
{
	@Test
	public void bulletThatLeavesTheScreenComesFree()
	{
		Bullet bullet=new Bullet();
		// One move gives 100+2=102 and 100-15=85, still on screen; from y 10 the move reaches -5,
		// below 0, and hides the shot.
		bullet.show(100,100,2,-15);
		bullet.move();
		assertTrue(bullet.shown);
		assertEquals(102,bullet.x);
		assertEquals(85,bullet.y);
		bullet.show(100,10,0,-15);
		bullet.move();
		assertFalse(bullet.shown);
	}
	
	@Test
	public void alienTypeRisesWithTheCountAndBossModeFollowsTypeNine()
	{
		Alien alien=new Alien(Alien.images[0]);
		alien.setup();
		// From count 0, MAX-5 resets leave the type at zero, scoring 10; further resets up to
		// 10*MAX-5 reach type nine, scoring 19.
		Alien.count=0;
		DoodleCanvas.bossMode=false;
		for(int i=0;i<Alien.MAX-5;i++) alien.reset();
		assertEquals(10,alien.getScore());
		for(int i=Alien.MAX-5;i<10*Alien.MAX-5;i++) alien.reset();
		assertEquals(19,alien.getScore());
		assertFalse(DoodleCanvas.bossMode);
		// One more reset turns boss mode on and parks the alien at y -9999.
		alien.reset();
		assertTrue(DoodleCanvas.bossMode);
		assertEquals(-9999,alien.getY());
	}
	
	static void assertHit(boolean expected,boolean hit,Bullet bullet)
	{
		// A hit must also spend the bullet by hiding it; a miss leaves it shown.
		assertEquals(expected,hit);
		assertEquals(!expected,bullet.shown);
	}
	
	@Test
	public void bulletInsideASpriteHitsAndIsSpentOneOutsideMisses()
	{
		Spaceship ship=new Spaceship(Image.createImage(Spaceship.size,Spaceship.size));
		Alien alien=new Alien(Alien.images[0]);
		Boss boss=new Boss(Image.createImage(Boss.size,Boss.size));
		ship.setPosition(100,200);
		alien.setPosition(100,100);
		boss.setPosition(0,0);
		Bullet shot=ship.bullets[0];
		// At 240x320 the alien at (100,100) spans 100 to 129 across, so x 110 hits and x 90
		// misses.
		shot.show(110,110,0,-15);
		assertHit(true,alien.collideBullet(ship),shot);
		shot.show(90,110,0,-15);
		assertHit(false,alien.collideBullet(ship),shot);
		// The 120-pixel boss at the origin spans 0 to 119, so (60,60) hits and y 130 misses.
		shot.show(60,60,0,-15);
		assertHit(true,boss.collideBullet(ship),shot);
		shot.show(60,130,0,-15);
		assertHit(false,boss.collideBullet(ship),shot);
		
		// The ship at (100,200) spans x 100 to 129; the test expects y 190, ten above its top, to
		// still hit, while x 90 misses.
		alien.bullet.show(110,190,0,3);
		assertHit(true,ship.collideBullet(alien),alien.bullet);
		alien.bullet.show(90,190,0,3);
		assertHit(false,ship.collideBullet(alien),alien.bullet);
		boss.bullets[0].show(110,210,0,6);
		assertHit(true,ship.collideBullet(boss),boss.bullets[0]);
		// x 140 lies past the ship's right edge at 129, so the boss's shot misses.
		boss.bullets[0].show(140,210,0,6);
		assertHit(false,ship.collideBullet(boss),boss.bullets[0]);
	}
	
	@Test
	public void overScreenCommentFollowsTheScore() throws Exception
	{
		// Raising the score while the over screen is up changes the comment, so the comment
		// follows the current score and is not fixed when play ends.
		gameOverWith(2500);
		awaitComment("Well Done!");
		canvas.setScore(10000);
		awaitComment("Awesome!");
	}
	
	/* Waits for the comment's line of the over screen to be drawn as it should */
	static void awaitComment(String comment) throws Exception
	{
		Image expected=Image.createImage(canvas.getWidth(),canvas.getHeight());
		Graphics g=expected.getGraphics();
		// Only the background, white text and its spot are redrawn, bottom-centred 60 pixels above
		// the canvas foot; only the strip of that line is compared.
		g.drawImage(Image.createImage("/background240.jpg"),0,0,Graphics.LEFT|Graphics.TOP);
		g.setColor(255,255,255);
		g.drawString(comment,canvas.getWidth()/2,canvas.getHeight()-60,Graphics.HCENTER|Graphics.BOTTOM);
		final int[] line=commentLine(expected);
		await(new Wait(){ boolean done(){ return Arrays.equals(line,commentLine(frame())); } },comment);
	}
	
	static int[] commentLine(Image image)
	{
		int height=Font.getDefaultFont().getHeight();
		int[] rgb=new int[canvas.getWidth()*height];
		// The strip is the full width and one font height h tall, ending 60 above the foot: rows
		// 260-h to 259 on a 320-high canvas.
		image.getRGB(rgb,0,canvas.getWidth(),0,canvas.getHeight()-60-height,canvas.getWidth(),height);
		return rgb;
	}
	
	@Test
	public void hiScoreChangesOnlyWhenBeaten() throws Exception
	{
		int hiscore=((Integer)get(canvas,"hiscore")).intValue()+50;
		readyToPlay();
		((Boss)get(canvas,"boss")).health=-1;
		canvas.setScore(hiscore);
		DoodleCanvas.game=DoodleCanvas.PLAY;
		awaitGame(DoodleCanvas.WINNING);
		assertEquals("Hi: "+hiscore,get(canvas,"hiscoreText"));
		
		// A game over one below the new hi score leaves the hi score text unchanged.
		gameOverWith(hiscore-1);
		assertEquals("Hi: "+hiscore,get(canvas,"hiscoreText"));
	}
}
