/*
 * Animates a vibrating string as the sum of its first three harmonics, with controls for each
 * harmonic's amplitude, overlay and highlight, a bridge point whose motion is traced over time,
 * and a pitch slider. init builds the controls and a DrawRegion canvas, then starts a clock
 * thread. On each tick, updateCanvas advances the shared phase and requests a repaint, and the
 * canvas's paint calls drawCanvas, which reads the current control states and renders a frame.
 * stop ends the thread, and pause suspends it.
 */
package lanneza;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferStrategy;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class WindowFrame extends JPanel implements ActionListener,Runnable,ChangeListener {
	/**
	 * Thread allowed to keep looping in run; stop clears it to end the loop, and volatile makes
	 * that visible across threads.
	 */
	private volatile Thread runThread=null;
	/**
	 * run clears this when its loop exits, and stop waits on it.
	 */
	private volatile Thread currentThread=null;
	Timer timer;
	/**
	 * Ticks per second for the clock thread; run sleeps 1000/threadRate ms, so 15 gives about 66
	 * ms.
	 */
	int threadRate=15;
	BufferStrategy strategy;
	DrawRegion dr;
	int paused=0;
	/**
	 * Vertical bands in percent of canvas height: a, b and c hold the 1st, 2nd and 3rd harmonics,
	 * d the sum, e the bridge trace.
	 */
	int ya1=2,ya2=18; 
	int yb1=22,yb2=38;
	int yc1=42,yc2=58;
	int yd1=62,yd2=78;
	int ye1=82,ye2=98;
	int xLeft=10,xRight=90;
	Color posColor=Color.RED,negColor=Color.BLUE,bkgColor=Color.BLACK,plotColor=Color.WHITE,layoutColor=Color.GREEN,overlayColor=Color.ORANGE;


	
	/**
	 * Each column draws a segment 2*plotWidth+1 pixels tall.
	 */
	int plotWidth=1;
	/**
	 * Fraction of one fundamental cycle, kept in [0,1); harmonic h uses phase*h, so it makes h
	 * cycles per fundamental cycle.
	 */
	double phase=0;
	/**
	 * Phase of the last stored waveform sample, so repaints without a tick add no duplicate.
	 */
	double chart_phase=0;
	/**
	 * Ticks per fundamental cycle; 50 at 15 ticks per second gives one cycle in about 3.3 s.
	 */
	double period=50;
	
	int waveFormSize=100;
	/**
	 * Bridge displacement history, newest at index 0.
	 */
	double waveForm[];	

	JCheckBox firstCheck,firstOverlay;
	JSlider firstSlider;
	JCheckBox secondCheck,secondOverlay;
	JSlider secondSlider;
	JCheckBox thirdCheck,thirdOverlay;
	JSlider thirdSlider;
	
	JRadioButton firstHighlight,secondHighlight,thirdHighlight;
	JToggleButton noHighlight;
		
	JSlider bridge;	
	JCheckBox showWaveform;
	JSlider rateSlider;
	int count=0;

	public void init() 
	{
		waveForm = new double[waveFormSize];
		clearWaveForm();
		
		JPanel eastbox;
		JPanel ppanel;
		Box sbox;
		setLayout(new BorderLayout());
		add(dr=new DrawRegion(this),BorderLayout.CENTER);
		dr.setBackground(Color.black);
		dr.setForeground(Color.white);
		Border gap = BorderFactory.createEmptyBorder(0,10,10,10);
		Border blackline = BorderFactory.createLineBorder(Color.BLACK);
		add(new JLabel("UCB Physics and Music: Harmonic Sum (QZ 2/21/06,1/28/12)"),BorderLayout.SOUTH);
		add(eastbox=new JPanel(),BorderLayout.EAST);
		eastbox.setLayout(new BoxLayout(eastbox,BoxLayout.Y_AXIS));
		eastbox.setBorder(gap);
		
		eastbox.add(Box.createRigidArea(new Dimension(0,20)));
		eastbox.add(ppanel=new JPanel());
		ppanel.setLayout(new BoxLayout(ppanel,BoxLayout.PAGE_AXIS));
		ppanel.setBorder(BorderFactory.createTitledBorder(blackline,"Fundamental (1st Harmonic)"));
		ppanel.add((sbox=new Box(BoxLayout.X_AXIS)));
		sbox.add((firstCheck=new JCheckBox("Add harmonic")));
		firstCheck.setSelected(true);
		sbox.add(firstOverlay=new JCheckBox("Overlay"));
	  sbox.add(firstHighlight=new JRadioButton("Highlight"));	  

		ppanel.add(firstSlider=new JSlider(JSlider.HORIZONTAL,0,100,100),BorderLayout.EAST);
		firstSlider.setMajorTickSpacing(20);
		firstSlider.setMinorTickSpacing(10);
		firstSlider.setPaintTicks(true);
		firstSlider.setPaintLabels(true);
		
		eastbox.add(Box.createRigidArea(new Dimension(0,20)));
		eastbox.add(ppanel=new JPanel());
		ppanel.setLayout(new BoxLayout(ppanel,BoxLayout.PAGE_AXIS));
		ppanel.setBorder(BorderFactory.createTitledBorder(blackline,"2nd Harmonic"));
		ppanel.add((sbox=new Box(BoxLayout.X_AXIS)));
		sbox.add((secondCheck=new JCheckBox("Add harmonic")));
		secondCheck.setSelected(true);
		sbox.add(secondOverlay=new JCheckBox("Overlay"));
		sbox.add(secondHighlight=new JRadioButton("Highlight"));
	  
		ppanel.add(secondSlider=new JSlider(JSlider.HORIZONTAL,0,100,40),BorderLayout.EAST);
		secondSlider.setMajorTickSpacing(20);
		secondSlider.setMinorTickSpacing(10);
		secondSlider.setPaintTicks(true);
		secondSlider.setPaintLabels(true);
		
		eastbox.add(Box.createRigidArea(new Dimension(0,20)));
		eastbox.add(ppanel=new JPanel());
		ppanel.setLayout(new BoxLayout(ppanel,BoxLayout.PAGE_AXIS));
		ppanel.setBorder(BorderFactory.createTitledBorder(blackline,"3nd Harmonic"));
		ppanel.add((sbox=new Box(BoxLayout.X_AXIS)));
		sbox.add((thirdCheck=new JCheckBox("Add harmonic")));
		thirdCheck.setSelected(false);
	  sbox.add(thirdOverlay=new JCheckBox("Overlay"));
		sbox.add(thirdHighlight=new JRadioButton("Highlight"));
	  
		ppanel.add(thirdSlider=new JSlider(JSlider.HORIZONTAL,0,100,10),BorderLayout.EAST);
		thirdSlider.setMajorTickSpacing(20);
		thirdSlider.setMinorTickSpacing(10);
		thirdSlider.setPaintTicks(true);
		thirdSlider.setPaintLabels(true);
		
		eastbox.add(Box.createRigidArea(new Dimension(0,10)));		

		// The toggle shares a group with the three radio buttons, so selecting one deselects the
		// others; drawCanvas reads this to decide which harmonic to highlight.
		eastbox.add(noHighlight=new JToggleButton("Clear highlighting"));
		ButtonGroup hgroup=new ButtonGroup();
		hgroup.add(noHighlight);	  
		hgroup.add(firstHighlight);	  
		hgroup.add(secondHighlight);	  
		hgroup.add(thirdHighlight);
		secondHighlight.setSelected(true);
		
		eastbox.add(Box.createRigidArea(new Dimension(0,20)));
		eastbox.add(ppanel=new JPanel());
		ppanel.setLayout(new BoxLayout(ppanel,BoxLayout.PAGE_AXIS));
		ppanel.setBorder(BorderFactory.createTitledBorder(blackline,"Bridge"));
		ppanel.add(showWaveform=new JCheckBox("Show waveform"));
		showWaveform.addActionListener(this);
		ppanel.add(bridge=new JSlider(JSlider.HORIZONTAL,0,100,20));
		
		bridge.setMajorTickSpacing(25);
		bridge.setMinorTickSpacing(5);
		bridge.setPaintTicks(true);
		Hashtable<Integer, JComponent> bridgeLabels = new Hashtable<Integer, JComponent>();

		// Keys are slider values, that is, percent of string length from the left end.
		bridgeLabels.put(new Integer(0),new JLabel("Left"));
		bridgeLabels.put(new Integer(25),new JLabel("1/4"));
		bridgeLabels.put(new Integer(33),new JLabel("1/3"));
		bridgeLabels.put(new Integer(50),new JLabel("Middle"));
		bridgeLabels.put(new Integer(100),new JLabel("Right"));
		bridge.setLabelTable(bridgeLabels);		


		bridge.setPaintLabels(true);

		eastbox.add(Box.createRigidArea(new Dimension(0,20)));
		eastbox.add(ppanel=new JPanel());
		ppanel.setBorder(BorderFactory.createTitledBorder(blackline,"Pitch/Tension"));
		// The slider value becomes period through stateChanged; a higher value means a slower
		// cycle, hence "Low" at 100.
		ppanel.add(rateSlider=new JSlider(JSlider.HORIZONTAL,0,100,(int)period));
		rateSlider.addChangeListener(this);
	  rateSlider.setMajorTickSpacing(20);
	  rateSlider.setMinorTickSpacing(10);
	  rateSlider.setPaintTicks(true);
	  Hashtable<Integer, JComponent> rateLabels = new Hashtable<Integer, JComponent>();

	  rateLabels.put(new Integer(0),new JLabel("High"));
	  rateLabels.put(new Integer(100),new JLabel("Low"));

	  rateSlider.setLabelTable(rateLabels);	

	  rateSlider.setPaintLabels(true);


		eastbox.add(Box.createVerticalGlue());

		start(0);
	}
	

	/**
	 * Adds 1/period to phase and drops the whole part, e.g. 0.99+0.02 gives 0.01. With tt 0 (clock
	 * thread) it only schedules a repaint, so drawing happens on the event thread; otherwise
	 * (timer, already on that thread) it draws at once.
	 */
	public void updateCanvas(int tt)
	{
		phase+=1.0/period;
		phase-=(int)phase;
		count++;
		if (tt==0) dr.repaint();
		else drawCanvas();
	}
	
	public void clearWaveForm()
	{
		for(int i=0;i<waveFormSize;i++) waveForm[i]=0;		
	}
	
	int dcCount=0;
	/**
	 * Renders one frame into a two-buffer strategy and flips it. It draws the sum, optionally the
	 * bridge trace, then each enabled harmonic in its band, plus the plus and equals markers.
	 */
	public void drawCanvas()
	{
		double firstAmp,secondAmp,thirdAmp;
		int x1,x2,y1,y2,mid,dx,dy,sum,presum,xp;
		double v1,v2,v3,mapLocation;
		double scale;

		// A canvas with no area cannot have a buffer strategy, e.g. before layout.
		if (dr.getWidth()<=0 || dr.getHeight()<=0) return;
		// Builds the strategy on first use and rebuilds it after 11 frames; dcCount counts frames
		// since the last build.
		if (strategy==null || dcCount>10) 
		{ dr.createBufferStrategy(2);
      strategy = dr.getBufferStrategy();
      if (dcCount>=0) dcCount=0;
		}
		else 
		   if (dcCount>=0) dcCount++;


		Graphics g=strategy.getDrawGraphics();

		int width=dr.getWidth();
		int height=dr.getHeight();
		
		g.setColor(bkgColor);
		g.fillRect(0,0,width,height);
		
				
		
    g.setColor(dr.getForeground());
		
		// An unchecked harmonic gets amplitude 0 but keeps its slider value.
		firstAmp=(firstSlider.getValue()/100.0)*(firstCheck.isSelected()?1:0);
		secondAmp=(secondSlider.getValue()/100.0)*(secondCheck.isSelected()?1:0);
		thirdAmp=(thirdSlider.getValue()/100.0)*(thirdCheck.isSelected()?1:0);
		
		// On a 500x400 canvas this gives x 50..450 (dx 400) and y 248..312, so mid is 280 and
		// amplitude 1 reaches 32 pixels either side.
		x1=dr.pWidth(xLeft);x2=dr.pWidth(xRight);y1=dr.pHeight(yd1);y2=dr.pHeight(yd2);
		dx=x2-x1;dy=y2-y1;
		mid=(y1+y2)/2;
		g.setColor(plotColor);
		
		for(int i=x1;i<=x2;i++)
		{			
			// Harmonic h has 0.5*h wavelengths across the string, so every harmonic has nodes at
			// both ends.
			v1=firstAmp*Math.sin(2*Math.PI*0.5*(i-x1)/dx)*Math.sin(2*Math.PI*(phase));
			v2=secondAmp*Math.sin(2*Math.PI*1*(i-x1)/dx)*Math.sin(2*Math.PI*(phase*2));
			v3=thirdAmp*Math.sin(2*Math.PI*1.5*(i-x1)/dx)*Math.sin(2*Math.PI*(phase*3));
			// Screen y grows downward, so a positive sum is drawn below the centre line.
			sum=(int)((dy/2.0)*(v1+v2+v3));
			// presum leaves out the highlighted harmonic, so the segment from presum to sum shows
			// that harmonic's share.
			presum=0;
			if (firstHighlight.isSelected()) presum=(int)((dy/2.0)*(v2+v3));
			else if (secondHighlight.isSelected()) presum=(int)((dy/2.0)*(v1+v3));
			else if (thirdHighlight.isSelected()) presum=(int)((dy/2.0)*(v1+v2));
			
			if (!noHighlight.isSelected())
			{
				// posColor when the highlighted harmonic moves the curve up on screen or not at
				// all, negColor when it moves it down.
				if (sum<=presum) g.setColor(posColor);
				else g.setColor(negColor);
				g.drawLine(i,mid+sum,i,mid+presum);
				g.setColor(plotColor);
			}
			g.drawLine(i,mid+sum-plotWidth,i,mid+sum+plotWidth);
		}
		
		if (showWaveform.isSelected())
		{
  		// E.g. slider 20 gives 0.2, so xp is 50+80=130 on a 500-wide canvas.
  		mapLocation=bridge.getValue()/100.0;
  		xp=x1+(int)(mapLocation*dx);
  		v1=firstAmp*Math.sin(2*Math.PI*(mapLocation*0.5))*Math.sin(2*Math.PI*(phase));
  		v2=secondAmp*Math.sin(2*Math.PI*(mapLocation*1))*Math.sin(2*Math.PI*(phase*2));
  		v3=thirdAmp*Math.sin(2*Math.PI*(mapLocation*1.5))*Math.sin(2*Math.PI*(phase*3));
  		
  		// Only a new phase adds a sample, so extra repaints keep one sample per tick.
  		if (chart_phase!=phase)
  		{
  		  // Shifts from the end so each value is copied before being overwritten; the oldest
  		  // sample drops off.
  		  for(int i=waveFormSize-1;i>0;i--) waveForm[i]=waveForm[i-1];
  		  waveForm[0]=v1+v2+v3;
  		  chart_phase=phase;
  		}
  		
  		//Display the wave form
      for(int i=1;i<waveFormSize;i++)
      {
        // Samples are canvas width/100 pixels apart, e.g. 5 at width 500, drawn rightward from xp
        // around the 90 percent line.
        scale=dr.pWidth(100)/(1.0*waveFormSize);
        g.drawLine(xp+(int)(scale*(i-1)),(int)(waveForm[i-1]*dy/2.0)+dr.pHeight(((ye2+ye1)/2)),xp+(int)(scale*i),(int)(waveForm[i]*dy/2.0)+dr.pHeight(((ye2+ye1)/2)));
      }

  		sum=(int)((dy/2.0)*(v1+v2+v3));

  		// Joins the string at the bridge point to the newest trace sample, which share the same
  		// offset from their centre lines.
  		g.drawLine(xp,mid+sum,xp,dr.pHeight((ye1+ye2)/2)+sum);
		}
		
		

		// Overlay draws the harmonic in overlayColor both in its band and over the sum band, never
		// highlighted there.
		if (firstCheck.isSelected())
		{
		  if (firstOverlay.isSelected()) 
		  {
		    drawHarm(g,xLeft,xRight,ya1,ya2,1,(firstSlider.getValue()/100.0),firstHighlight.isSelected(),overlayColor);
		    drawHarm(g,xLeft,xRight,yd1,yd2,1,(firstSlider.getValue()/100.0),false,overlayColor);
		  }
		  else drawHarm(g,xLeft,xRight,ya1,ya2,1,(firstSlider.getValue()/100.0),firstHighlight.isSelected(),plotColor);
		}
		if (secondCheck.isSelected())
		{
      if (secondOverlay.isSelected()) 
      {
        drawHarm(g,xLeft,xRight,yb1,yb2,2,(secondSlider.getValue()/100.0),secondHighlight.isSelected(),overlayColor);
        drawHarm(g,xLeft,xRight,yd1,yd2,2,(secondSlider.getValue()/100.0),false,overlayColor);
      }
      else drawHarm(g,xLeft,xRight,yb1,yb2,2,(secondSlider.getValue()/100.0),secondHighlight.isSelected(),plotColor);
			// A horizontal and a vertical stroke form a plus sign left of the band.
			g.setColor(layoutColor);
			double midp=(yb1+yb2)/2;
			dr.drawPLine(g,2,midp,8,midp);
			dr.drawPLine(g,5,midp-3,5,midp+3);
		}
		if (thirdCheck.isSelected()) 
		{
      if (thirdOverlay.isSelected()) 
      {
        drawHarm(g,xLeft,xRight,yc1,yc2,3,(thirdSlider.getValue()/100.0),thirdHighlight.isSelected(),overlayColor);
        drawHarm(g,xLeft,xRight,yd1,yd2,3,(thirdSlider.getValue()/100.0),false,overlayColor);
      }
      else drawHarm(g,xLeft,xRight,yc1,yc2,3,(thirdSlider.getValue()/100.0),thirdHighlight.isSelected(),plotColor);
			g.setColor(layoutColor);
			double midp=(yc1+yc2)/2;
			dr.drawPLine(g,2,midp,8,midp);
			dr.drawPLine(g,5,midp-3,5,midp+3);
		}
    g.setColor(layoutColor);
    // Divider between the harmonic bands and the sum band, at 60 percent height.
    float midp=(yc2+yd1)/2;
    dr.drawPLine(g,5,midp,95,midp);
    
		
		midp=(yd1+yd2)/2;
		
		// Two short parallel strokes form an equals sign left of the sum band.
		dr.drawPLine(g,3,midp+2,8,midp+2);
		dr.drawPLine(g,3,midp-2,8,midp-2);

		// Releases the buffer's graphics before show presents the back buffer.
		g.dispose();
		strategy.show();
	}
	
  /**
   * Plots harmonic h with amplitude amp in the percent box xa..xb by ya..yb, using the sum plot's
   * formula. With highlight, each column is filled from the centre to the curve: posColor on or
   * above the centre, negColor below. Leaves the colour set to the canvas foreground.
   */
  void drawHarm(Graphics g,double xa,double xb,double ya,double yb,int h,double amp,boolean highlight,Color clr)
  {
    int x1,x2,y1,y2,mid,dx,dy,sn;

    x1=dr.pWidth(xa);x2=dr.pWidth(xb);y1=dr.pHeight(ya);y2=dr.pHeight(yb);
    dx=x2-x1;dy=y2-y1;
    mid=(y1+y2)/2;
    
    g.setColor(clr);

    for(int i=x1;i<=x2;i++)
    {
      sn=(int)(amp*(dy/2.0)*Math.sin((2*Math.PI*0.5*h*(i-x1))/dx)*Math.sin(2*Math.PI*(phase*h)));
      
      if (highlight)
      {
        if (sn<=0) g.setColor(posColor);
        else g.setColor(negColor);
        g.drawLine(i,mid,i,mid+sn);
        g.setColor(clr);
      }
      g.drawLine(i,mid+sn-plotWidth,i,mid+sn+plotWidth);

    }
    
    g.setColor(dr.getForeground());
    
  }


	/**
	 * tt 1 drives updateCanvas from a Swing timer every 50 ms, and tt 0 from the clock thread;
	 * each is created only while null.
	 */
	public void start(int tt)
	{
		if (tt==1) //Swing timer
		{
  		if (timer==null) 
  		{
  		  int delay=50;
  		  timer=new Timer(delay,new ActionListener
  		      () 
  		      {
  	          public void actionPerformed(ActionEvent e)
  	          {
  	            updateCanvas(1);
  	          }
  	        }
  	   );
  		  // Fires the first tick at once; coalescing merges backed-up ticks, so a slow draw causes
  		  // no burst.
  		  timer.setInitialDelay(0);
  		  timer.setCoalesce(true);
  		  timer.start();
  		}
		}
		else if (tt==0)
		{
  		if (runThread==null) 
  		{
  			runThread=new Thread(this,"Clock");
  			currentThread=runThread;
  			runThread.start();
  		}
		}
	}

	/**
	 * Loops while runThread is still this thread, so clearing runThread ends it.
	 */
	public void run()
	{
		Thread myThread=Thread.currentThread();
		while (runThread==myThread)
		{
			int rate=threadRate;
			// The rate is copied once, so the division below uses the checked value; a paused or
			// too-low rate idles without a tick.
			if (rate<2 || paused!=0) 
			{
				try { Thread.sleep(100); } catch (InterruptedException e) {}
				continue;
			}
			updateCanvas(0);			
			// An interrupt from stop only cuts the sleep short; the loop test then ends the
			// thread.
			try { Thread.sleep(1000/rate); } catch (InterruptedException e) {}
		}
		currentThread=null;
	}
	
	/**
	 * Clears runThread, interrupts the thread and polls every 100 ms until run clears
	 * currentThread, then stops any timer. A second call finds runThread null and only stops the
	 * timer.
	 */
	public void stop()
	{
		if (runThread!=null) 
		{
			Thread temp=runThread;
			runThread=null;
			temp.interrupt();
			while (currentThread!=null)
				try { Thread.sleep(100); } catch (InterruptedException e) {}
		}
		if (timer!=null) timer.stop();
	}
	
	/**
	 * Any nonzero state pauses the clock thread and 0 resumes it; the timer ignores this.
	 */
	public void pause(int state)
	{
		paused=state;
	}
	
	/**
	 * Floors the rate at 2 and matches the timer delay, e.g. 20 gives 50 ms.
	 */
	public void setRate(int rate)
	{
		threadRate=rate;
		if (threadRate<2) threadRate=2;
		if (timer!=null) timer.setDelay(1000/threadRate);
	}
	

	/**
	 * Toggling the waveform empties the history, so the trace starts fresh.
	 */
	public void actionPerformed(ActionEvent e)
	{
	  if (e.getSource()==showWaveform) 
	  {
	    clearWaveForm();
	  }
	}



	/**
	 * Floored at 10 so 1/period stays finite when the slider is at 0, and a tick moves the
	 * fundamental at most a tenth of a cycle.
	 */
	public void stateChanged(ChangeEvent e)
	{
	  if (e.getSource()==rateSlider)
	  {
	    period=rateSlider.getValue();
	    period=Math.max(period,10.0);
	  }	  
	}



}
