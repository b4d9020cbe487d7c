/*
 * MIDlet that starts by handing control to an ad view launcher, then, through AdHost callbacks,
 * builds the photo canvas, shows it and runs it on its own thread. Resuming reloads the selected
 * photo through a new server task.
 */
package TorleNia;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.AdHost;
import unnamed.AdViewLauncher;

public class FbBirthDayAlarm extends MIDlet implements AdHost 
{
	private PhotoManagerCanvas canvas;	
	public boolean isBdayTday=false;	
	public FbBirthDayAlarm() 
	{
		
	}
	public void AlrmSc()
	{
	}

	public void startApp()
	{
		// Shows the start-up ad view before the main application runs
		Hashtable params = new Hashtable();
    		params.put("zoneId", "daffc041");
    		params.put("showAt", "start");
    		params.put("viewMandatory", "true");      		

		new AdViewLauncher(this, params);
	}	

	public void pauseApp()
	{
	
	}

	public void destroyApp(boolean arg0) 
	{
	
	}
public void constructorMainApp()
{
}
public void startMainApp()
{
try 
{
	this.canvas = new PhotoManagerCanvas(this);
	Display d=Display.getDisplay(this);
	d.setCurrent(canvas);
	// The canvas is Runnable and is run on its own thread after being made current.
	Thread t =new Thread(this.canvas);
	t.start();
	
} 
catch (IOException e) 
{
e.printStackTrace();
}
}
public void resumeMainApp()
{
	
	// Needs startMainApp to have run first, because canvas is only set there.
	canvas.pageLoaded[canvas.selectedPhoto] = false;
	AppState.busy=true;
	canvas.statusMessage = "Getting Album Pic....";
	AppState.screenState=12;
	canvas.httpTask = new ServerTask(canvas.midlet, canvas);
	canvas.httpTask.startTask(13);
	Display d=Display.getDisplay(this);
	d.setCurrent(canvas.returnScreen);
}


}
