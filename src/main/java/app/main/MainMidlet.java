/*
 * Builds the game canvas and starts its thread in the constructor, shows it on the first start,
 * flags it on pause, and zeroes volume and resets MIDI for indices 0 and 1 on destroy.
 */
package app.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

   public Display display;


   public GameView gameCanvas;

  public byte mode;

  // 1 = created, 2 = started, 0 = destroyed
  public byte state = 1;

 public MainMidlet(){
  display = Display.getDisplay(this);


  if (state == 1) {
    gameCanvas = new GameView(this);
    gameCanvas.initGame();
    (new Thread(gameCanvas)).start();
   }

  }
 
 public void startApp(){
	 // Only the first call shows the canvas; later resumes find state 2 and skip this.
	 if (state == 1){
		 this.display.setCurrent(gameCanvas);
		 state = 2;
	  }
	 }

	public void pauseApp() {
		gameCanvas.justShown = true;
	 }

	public void destroyApp(boolean unconditional) {
		gameCanvas.setVolume(0,0);
		gameCanvas.setVolume(1,0);
		gameCanvas.resetMidi(0);
		gameCanvas.resetMidi(1);
		state = 0;
	  }
 
}
