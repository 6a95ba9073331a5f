/*
 * MIDlet entry point that creates the game canvas on first start, attaches Play and Exit commands
 * and starts the game thread. It also holds the texts the canvas draws.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class DoodleWar extends MIDlet implements CommandListener
{
	static final String credits="By Jordan Example";
	static final String instruction="Press fire button";
	/**
	 * Indexed by score thousands on the game-over screen.
	 */
	static final String[] comments={"Please Try Again.","Not Bad.","Well Done!","Excellent!","Awesome!"};
	
	private DoodleCanvas canvas;
	
	protected void startApp() throws MIDletStateChangeException
	{
		// Built only once, so a later startApp call reuses the same canvas and its state.
		if(canvas==null)
		{
			canvas=new DoodleCanvas(Display.getDisplay(this));
			canvas.addCommand(new Command("Play",Command.OK,0));
			canvas.setCommandListener(this);
			canvas.addCommand(new Command("Exit",Command.EXIT,0));
			canvas.setCommandListener(this);
		}
		canvas.start();
	}
	
	protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		canvas.stop();
	}
	
	protected void pauseApp()
	{
	}
	
	public void commandAction(Command c,Displayable s)
	{
		switch(c.getCommandType())
		{
		case Command.OK:
			canvas.startGame();
			break;
		case Command.EXIT:
			try
			{
				// Stopping the canvas saves the high score and closes the sound players before the
				// MIDlet ends.
				destroyApp(true);
			}
			catch(MIDletStateChangeException e)
			{
				e.printStackTrace();
			}
			notifyDestroyed();
			break;
		}
	}
}
