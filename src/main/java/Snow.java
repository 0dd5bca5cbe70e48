import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Snow extends MIDlet
{
	private static Game game;//will create in constructor
  public boolean firstRun = true;
  public Snow()
  {
	  // Stores the instance and its Display in static fields so they are reachable without a Snow
	  // reference.
	  midlet = this;
	  display = Display.getDisplay(this);
	  try {
	      game = new Game(this);
	  } catch (Exception e) {}
  }

  public void startApp()
  {
    // The first launch starts the game, later ones resume it
    if(firstRun)
      {
	game.start(game);
        // Cleared so later startApp calls resume instead of restarting.
        firstRun = false;
      }
    else game.resume();
  }

  public void pauseApp()
  {
    notifyPaused();
    // The canvas is paused only when no menu is open.
    if (!game.menuOpen) game.canvas.pauseGame();
  }

  public void destroyApp(boolean unconditional)
  {
    display.setCurrent(null);
  }

  public void quit()
  {
    // Clears the screen, then notifyDestroyed tells the platform the MIDlet has ended.
    destroyApp(false);
    notifyDestroyed();
  }
  protected static Display display;
  protected static MIDlet midlet;
}
