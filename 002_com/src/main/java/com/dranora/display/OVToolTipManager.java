/*
 * Drives a delayed, fading tooltip that its owning panel paints. showTip records the text and
 * pointer position and starts a daemon thread that sends a TICK every 100 ms. Each event goes
 * through a four-state machine: a 1000 ms hidden wait, then 2000 ms fully shown, then a 1500 ms
 * fade, then stopped. State, countdown timer, text and position are shared by callers, the
 * painting thread and the advancer thread, so the paths that change them run under this object's
 * lock. renderToolTip, called while painting, turns the current visibility into the alpha of
 * background, border and text. Multi-line text gets a triangle control; a click on it through
 * hitTip collapses the tip to its first line.
 */
package com.dranora.display;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.thread.MTLThread;
import com.dranora.gui.OVColorFactory;
import com.dranora.gui.OVFontFactory;
import com.dranora.ortho.preferences.OVPreferences;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Collection;

public class OVToolTipManager implements MTLDisposable
{
	enum TipState
	{
		STOPPED, INVISIBLE, VISIBLE, TRANSPARENT
	}

	enum EventType
	{
		SHOW, TICK, TICKLE, HIDE, KILL
	}

	/**
	 * The triangle is TIP_TRIANGLE_SIZE*2 = 10 px across, and with TIP_TRIANGLE_BORDER on each
	 * side the collapse control adds 14 px to the tip width; getToolTipArea and renderToolTip must
	 * use the same sum.
	 */
	private static final int TIP_TRIANGLE_SIZE = 5;
	private static final int TIP_TRIANGLE_BORDER = 2;

	protected static final int TIP_X_MARGIN = 5;
	protected static final int TIP_Y_MARGIN = 1;

	/**
	 * Budgets in ms, used up TOOL_TIP_TICK_TIME at a time: the hidden wait takes 10 ticks plus one
	 * more to change state, the full display 20, the fade 15. HIDE takes TOOL_TIP_HIDE_TIME off
	 * whatever remains in one step.
	 */
	private static final long TOOL_TIP_INITIAL_INVISIBLE_DURATION = 1000;
	private static final long TOOL_TIP_FULL_DISPLAY_DURATION = 2000;
	private static final long TOOL_TIP_RAMP_DOWN_DURATION = 1500;
	private static final long TOOL_TIP_TICK_TIME = 100;
	private static final long TOOL_TIP_HIDE_TIME = 1000;

	public static final BasicStroke TOOLTIP_STROKE = new BasicStroke(0.9f);

	/**
	 * Static, so every manager shares one collapse choice; it is read from preferences when the
	 * class loads and written back on each toggle.
	 */
	private static boolean mTipCollapsed = OVPreferences.isToolTipCollapsed();

	/**
	 * Volatile because the advancer thread reads it without the lock to decide whether to keep
	 * looping.
	 */
	private volatile TipState mTipState = TipState.STOPPED;
	private StateAdvancer mAdvancer;
	/**
	 * Milliseconds left in the current state; it can go negative after hide, and tick treats that
	 * like zero.
	 */
	private long mTimer;
	private TooltipText mText;
	private FontMetrics mFontMetrics;
	private int mXPosition = 0;
	private int mYPosition = 0;
	private ImageDrawPadContents mPanel;

	public OVToolTipManager(ImageDrawPadContents panel)
	{
		mPanel = panel;

		mText = new TooltipText();

		if (panel != null)
		{
			mFontMetrics = panel
					.getFontMetrics(OVFontFactory.TOOLTIP_FONT.getFont());
		}

		// HIDE in STOPPED reaches kill, which leaves no text, no thread and state STOPPED; the
		// panel may be null here, and kill allows for that.
		hideTip();
	}

	public void dispose()
	{
		mTipState = TipState.STOPPED;
		mAdvancer = null;
		mText = null;
		mFontMetrics = null;
		mPanel = null;
	}

	/**
	 * @param text
	 *            String that is the text to be put into the tooltip
	 * @param mouseX
	 *            The mouse pointer x coord
	 * @param mouseY
	 *            The mouse pointer y coord
	 */
	public synchronized void showTip(String text, int mouseX, int mouseY)
	{
		// Null or empty text raises no event, so it neither shows nor hides a tip.
		if ((text != null) && (text.length() > 0))
		{
			// For text already held this becomes a TICKLE and the first position is kept: while
			// still hidden it restarts the 1000 ms wait, and once shown it resets the full 2000 ms
			// display.
			if (mText.equals(text))
			{
				processEvent(EventType.TICKLE);
			}
			else
			{
				mText.setText(text);
				mXPosition = mouseX;
				mYPosition = mouseY;
				processEvent(EventType.SHOW);
			}
		}
	}

	public void hitTip(int mouseX, int mouseY)
	{
		// The hit test uses the panel's current pointer rather than mouseX and mouseY, and there
		// is a control only when the text has more than one line.
		if (displayCollapseControl())
		{
			Rectangle tipArea = getCollapseControlArea();
			Point mouseLoc = mPanel.getMousePosition();

			if ((mouseLoc != null) && tipArea.contains(mouseLoc))
			{
				mTipCollapsed = !mTipCollapsed;
				OVPreferences.setToolTipCollapsed(mTipCollapsed);
			}
		}
	}

	public synchronized void hideTip()
	{
		processEvent(EventType.HIDE);
	}

	public synchronized void renderToolTip(Graphics2D g2d)
	{
		// Zero while STOPPED or INVISIBLE, so nothing is drawn until the state machine reaches
		// VISIBLE.
		float visibility = calculateVisibility();

		if (mText.hasContent() && (visibility > 0))
		{
			Color savedColor = g2d.getColor();
			Stroke savedStroke = g2d.getStroke();
			Font savedFont = g2d.getFont();
			Rectangle area = getToolTipArea();

			Color backgroundColor = OVColorFactory.getAlphaVariationColor(
					OVColorFactory.getTooltipBackgroundColor(), visibility);
			g2d.setColor(backgroundColor);
			g2d.fill(area);

			Color borderColor = OVColorFactory.getAlphaVariationColor(
					OVColorFactory.getForegroundColor(), visibility);
			g2d.setColor(borderColor);
			g2d.setStroke(TOOLTIP_STROKE);
			g2d.draw(area);

			int xCtr = area.x + TIP_X_MARGIN;

			if (displayCollapseControl())
			{
				int yTop = area.y + TIP_TRIANGLE_BORDER;
				Polygon poly = new Polygon();

				// With x = area.x+5: when collapsed the points are (x, area.y+6), (x+5,
				// area.y+11), (x+10, area.y+6), because 6.5 and 11.5 truncate, giving a downward
				// apex; when expanded they are (x+1, area.y+3), (x+6, area.y+8), (x+1, area.y+13),
				// an apex to the right.
				if (mTipCollapsed)
				{
					yTop++;
					poly.addPoint(xCtr, (int) (yTop + 1 + (TIP_TRIANGLE_SIZE / 2.0)));
					poly.addPoint(xCtr + TIP_TRIANGLE_SIZE,
							(int) (yTop + 1 + (TIP_TRIANGLE_SIZE * 1.5)));
					poly.addPoint(xCtr + (TIP_TRIANGLE_SIZE * 2),
							(int) (yTop + 1 + (TIP_TRIANGLE_SIZE / 2.0)));
				}
				else
				{
					poly.addPoint(xCtr + 1, yTop + 1);
					poly.addPoint(xCtr + 1 + TIP_TRIANGLE_SIZE, yTop + 1
							+ TIP_TRIANGLE_SIZE);
					poly.addPoint(xCtr + 1, yTop + 1 + (TIP_TRIANGLE_SIZE * 2));
				}

				g2d.fillPolygon(poly);
				// Moves the text right by the same 14 px that getToolTipArea added to the width.
				xCtr += (TIP_TRIANGLE_SIZE * 2) + (TIP_TRIANGLE_BORDER * 2);
			}

			Color textColor = OVColorFactory.getAlphaVariationColor(
					OVColorFactory.getForegroundColor(), visibility);
			g2d.setColor(textColor);
			g2d.setFont(OVFontFactory.TOOLTIP_FONT.getFont());

			int x = xCtr;
			// The first baseline is the ascent plus TIP_Y_MARGIN below the top edge; each line
			// then moves down by ascent plus descent, the same height TooltipText.getDimension
			// adds up.
			int y = area.y + mFontMetrics.getAscent() + 1;

			Collection<TooltipTextLine> textLines = mText.getLines();

			for (TooltipTextLine tooltipTextLine : textLines)
			{
				Dimension dimension = tooltipTextLine.getDimension(mFontMetrics);
				g2d.drawString(tooltipTextLine.getText(), x, y);
				y += dimension.height;

				// When collapsed only the first line is drawn, matching the height getDimension
				// returns with tipCollapsed true.
				if (mTipCollapsed)
				{
					break;
				}
			}

			// Restores colour, stroke and font so later painting on the shared Graphics2D is
			// unaffected.
			g2d.setColor(savedColor);
			g2d.setStroke(savedStroke);
			g2d.setFont(savedFont);
		}
	}

	protected void processEvent(EventType event)
	{
		// The pointer is read before taking this lock: getMousePosition takes the AWT tree lock,
		// which painting holds while it calls renderToolTip.
		ImageDrawPadContents panel = mPanel;
		processEvent(event, (panel != null) ? panel.getMousePosition() : null);
	}

	private synchronized void processEvent(EventType event, Point mouseLoc)
	{
		// With no text or panel the area is zero-sized and contains no point, so no event is
		// turned into TICKLE.
		Rectangle tipArea = getToolTipArea();

		// A pointer over the tip turns every event, HIDE and TICK included, into TICKLE, so a
		// shown tip stays fully opaque while the pointer rests on it.
		if ((mouseLoc != null) && tipArea.contains(mouseLoc))
		{
			event = EventType.TICKLE;
		}

		switch (mTipState)
		{
			case STOPPED :
				stoppedProcessEvent(event, tipArea);
				break;

			case INVISIBLE :
				invisibleProcessEvent(event, tipArea);
				break;

			case VISIBLE :
				visibleProcessEvent(event, tipArea);
				break;

			case TRANSPARENT :
				transparentProcessEvent(event, tipArea);
				break;

			default :
				throw new IllegalStateException("Unknown tip state" + mTipState);
		}
	}

	private void stoppedProcessEvent(EventType event, Rectangle tipArea)
	{
		// From STOPPED only SHOW starts a tip; any other event runs kill again, which clears the
		// text again and repaints.
		switch (event)
		{
			case SHOW :
				start();
				break;

			case TICK :
			case TICKLE :
			case HIDE :
			case KILL :
				kill();
				break;

			default :
				throw new IllegalStateException("Unknown event type" + event);
		}
	}

	private void invisibleProcessEvent(EventType event, Rectangle tipArea)
	{
		switch (event)
		{
			case SHOW :
				start();
				break;

			case TICK :
				tick(TipState.VISIBLE, tipArea);
				break;

			// While hidden, a TICKLE restarts the wait instead of showing the tip early.
			case TICKLE :
				start();
				break;

			case HIDE :
				hide();
				break;

			case KILL :
				kill();
				break;

			default :
				throw new IllegalStateException("Unknown event type" + event);
		}
	}

	private void visibleProcessEvent(EventType event, Rectangle tipArea)
	{
		switch (event)
		{
			case SHOW :
				start();
				break;

			case TICK :
				tick(TipState.TRANSPARENT, tipArea);
				break;

			case TICKLE :
				tickle();
				break;

			case HIDE :
				hide();
				break;

			case KILL :
				kill();
				break;

			default :
				throw new IllegalStateException("Unknown event type" + event);
		}
	}

	private void transparentProcessEvent(EventType event, Rectangle tipArea)
	{
		// TRANSPARENT handles events the same way as VISIBLE, except that TICK ends in kill once
		// the fade timer is used up.
		switch (event)
		{
			case SHOW :
				start();
				break;

			case TICK :
				tick(TipState.STOPPED, tipArea);
				break;

			case TICKLE :
				tickle();
				break;

			case HIDE :
				hide();
				break;

			case KILL :
				kill();
				break;

			default :
				throw new IllegalStateException("Unknown event type" + event);
		}
	}

	/**
	 * Each TICK takes off 100 ms, and the state only advances on a tick that finds the timer
	 * already at or below zero, so the 1000 ms wait lasts 11 ticks. A repaint happens only while
	 * the tip is drawn, so the switch to VISIBLE paints nothing and the tip first appears on the
	 * next tick.
	 */
	private void tick(TipState nextState, Rectangle tipArea)
	{
		if (mTimer > 0)
		{
			mTimer -= TOOL_TIP_TICK_TIME;

			if (calculateVisibility() > 0)
			{
				mPanel.repaint();
			}
		}
		else
		{
			switch (nextState)
			{
				case STOPPED :
					kill();
					break;

				case VISIBLE :
					mTipState = nextState;
					mTimer = TOOL_TIP_FULL_DISPLAY_DURATION;
					break;

				case TRANSPARENT :
					mTipState = nextState;
					mTimer = TOOL_TIP_RAMP_DOWN_DURATION;
					break;

				default :
					break;
			}
		}
	}

	private void start()
	{
		boolean needsStarting = false;

		// The advancer is null before the first start and after kill or dispose; otherwise the
		// running thread is reused, so repeated SHOWs never start a second one.
		if (mAdvancer == null)
		{
			mAdvancer = new StateAdvancer(this);
			needsStarting = true;
		}

		mTimer = TOOL_TIP_INITIAL_INVISIBLE_DURATION;
		mTipState = TipState.INVISIBLE;

		// The thread starts only after the state is INVISIBLE, so its first loop check never sees
		// STOPPED.
		if (needsStarting)
		{
			mAdvancer.start();
		}

		mPanel.repaint();
	}

	private void tickle()
	{
		mTipState = TipState.VISIBLE;
		mTimer = TOOL_TIP_FULL_DISPLAY_DURATION;
		mPanel.repaint();
	}

	/**
	 * Subtracts instead of setting. From VISIBLE with 2000 ms left, the fade starts at 1000/1500,
	 * about 0.67 opacity. From INVISIBLE with at most 1000 ms left, the timer reaches zero or
	 * below, nothing is drawn and the next tick kills.
	 */
	private void hide()
	{
		mTipState = TipState.TRANSPARENT;
		mTimer -= TOOL_TIP_HIDE_TIME;
		mPanel.repaint();
	}

	/**
	 * Clearing the text makes the next showTip of the same string count as new. This may run on
	 * the advancer thread itself. The thread's finally calls this only while that thread is still
	 * the current advancer.
	 */
	private void kill()
	{
		mTipState = TipState.STOPPED;
		mTimer = 0;

		// Text and panel are null-checked because kill also runs from the constructor with a null
		// panel and from a TICK that arrives after dispose.
		if (mText != null)
		{
			mText.clear();
		}

		// When the advancer calls this itself, its interrupt flag stays set; if a new tip starts
		// before it checks the loop again, its next sleep throws and it exits without touching the
		// new advancer.
		if (mAdvancer != null)
		{
			mAdvancer.interrupt();
			mAdvancer = null;
		}

		if (mPanel != null)
		{
			mPanel.repaint();
		}
	}

	/**
	 * Size is the margins plus the text (first line only when collapsed) plus 14 px for the
	 * control, placed 2 px left of and 9 px below the stored pointer, then pushed inside the
	 * visible rect, vertically first. Example: pointer (100,200), one 80x15 line, visible rect
	 * 0,0,150,220 gives 90x17 at (98,209), and then y becomes 203 and x 60.
	 */
	private Rectangle getToolTipArea()
	{
		Rectangle area = new Rectangle(0, 0);

		if ((mText != null) && (mPanel != null))
		{
			Rectangle screenBounds = mPanel.getVisibleRect();
			Dimension dimension = mText.getDimension(mFontMetrics, mTipCollapsed);
			int tipWidth = TIP_X_MARGIN
					+ dimension.width + TIP_X_MARGIN;
			int tipHeight = TIP_Y_MARGIN
					+ dimension.height + TIP_Y_MARGIN;

			if (displayCollapseControl())
			{
				tipWidth += ((TIP_TRIANGLE_BORDER * 2) + (TIP_TRIANGLE_SIZE * 2));
			}

			area = new Rectangle(tipWidth, tipHeight);
			area.x = mXPosition - TIP_TRIANGLE_BORDER;
			area.y = mYPosition + 9;

			if (!screenBounds.contains(area))
			{
				if (area.y < screenBounds.y)
				{
					area.y = screenBounds.y;
				}
				else if ((area.y + area.height) > (screenBounds.y + screenBounds.height))
				{
					area.y = (screenBounds.y + screenBounds.height) - area.height;
				}

				if (area.x < screenBounds.x)
				{
					area.x = screenBounds.x;
				}
				else if ((area.x + area.width) > (screenBounds.x + screenBounds.width))
				{
					area.x = (screenBounds.x + screenBounds.width) - area.width;
				}
			}
		}

		return area;
	}

	private Rectangle getCollapseControlArea()
	{
		// The hit box spans the whole tip width and the first line's height, starting just below
		// the top border, so a click anywhere along the first row toggles collapse.
		Rectangle area = new Rectangle(0, 0);

		if ((mText != null) && displayCollapseControl())
		{
			Rectangle toolTipArea = getToolTipArea();
			area.x = toolTipArea.x;
			area.y = toolTipArea.y + 1 + TIP_TRIANGLE_BORDER;
			area.width = toolTipArea.width;

			Dimension dimension = mText.getDimension(mFontMetrics, true);
			area.height = dimension.height;
		}

		return area;
	}

	private boolean displayCollapseControl()
	{
		// A single line never gets the control, so the collapse flag changes nothing for one-line
		// text.
		return (mText != null)
				&& (mText.getLines().size() > 1);
	}

	/**
	 * Lock is reentrant, so tick can call this while already holding it. Example: TRANSPARENT with
	 * 600 ms left gives 0.4; a negative timer gives a negative value, which callers treat as
	 * hidden.
	 */
	private synchronized float calculateVisibility()
	{
		float visibility = 0;

		if (mText != null)
		{
			switch (mTipState)
			{
				case VISIBLE :
					visibility = 1;
					break;

				case TRANSPARENT :
					visibility = mTimer / (float) TOOL_TIP_RAMP_DOWN_DURATION;
					break;

				default :
					visibility = 0;
					break;
			}

			visibility = visibility > 1 ? 1 : visibility;
		}

		return visibility;
	}

	private static class TooltipText
	{
		private String mText;
		private Collection<TooltipTextLine> mTextList = new ArrayList<TooltipTextLine>();

		public TooltipText()
		{
		}

		public boolean hasContent()
		{
			return !mTextList.isEmpty();
		}

		/**
		 * String.split drops trailing empty pieces, so "a\n\n" gives one line and "\n" gives none,
		 * which hasContent reports as empty; null text leaves the list empty.
		 */
		public void setText(String text)
		{
			mTextList.clear();
			mText = text;

			if (text != null)
			{
				mTextList = new ArrayList<TooltipTextLine>();
				String[] lines = mText.split("\n");

				for (int i = 0; i < lines.length; i++)
				{
					mTextList.add(new TooltipTextLine(lines[i]));
				}
			}
		}

		/**
		 * An overload taking a String rather than an override of Object.equals; it compares the
		 * raw text, not the split lines.
		 */
		public boolean equals(String text)
		{
			if (mText != null)
			{
				return mText.equals(text);
			}
			else
			{
				return text == null;
			}
		}

		public void clear()
		{
			setText(null);
		}

		public Collection<TooltipTextLine> getLines()
		{
			return mTextList;
		}

		public Dimension getDimension(FontMetrics fontMetrics,
				boolean tipCollapsed)
		{
			int maxWidth = 0;
			int totalHeight = 0;

			Collection<TooltipTextLine> list = getLines();

			for (TooltipTextLine tooltipTextLine : list)
			{
				Dimension dim = tooltipTextLine.getDimension(fontMetrics);

				maxWidth = maxWidth < dim.width ? dim.width : maxWidth;
				totalHeight += dim.height;

				if (tipCollapsed)
				{
					break;
				}
			}

			return new Dimension(maxWidth, totalHeight);
		}
	}

	private static class TooltipTextLine
	{
		private String mText;

		public TooltipTextLine(String text)
		{
			mText = text;
		}

		public String getText()
		{
			return mText;
		}

		public Dimension getDimension(FontMetrics fontMetrics)
		{
			// Height is ascent plus descent with no leading; a null FontMetrics, as when the
			// manager was built with a null panel, gives 0x0.
			if ((mText != null) && (fontMetrics != null))
			{
				int textWidth = fontMetrics.stringWidth(mText);
				int textHeight = fontMetrics.getAscent();
				int textDepth = fontMetrics.getDescent();

				return new Dimension(textWidth, textHeight + textDepth);
			}
			else
			{
				return new Dimension(0, 0);
			}
		}
	}

	/**
	 * Daemon thread, so it does not keep the JVM running. The loop ends once the state reads
	 * STOPPED, and kill runs on exit while this thread is still the current advancer.
	 */
	private static class StateAdvancer extends MTLThread
	{
		private OVToolTipManager mParentOVToolTipManager;

		public StateAdvancer(OVToolTipManager parentOVToolTipManager)
		{
			super("ToolTipDelayer");
			mParentOVToolTipManager = parentOVToolTipManager;
			setDaemon(true);
		}

		public void run()
		{
			try
			{
				// State is read without the lock; a stale read costs one more TICK, which
				// processEvent routes like any other.
				while (mParentOVToolTipManager.mTipState != TipState.STOPPED)
				{
					sleep(TOOL_TIP_TICK_TIME);
					mParentOVToolTipManager.processEvent(EventType.TICK);
				}
			}
			catch (InterruptedException ex)
			{
				// An interrupt from kill comes after mAdvancer was cleared or replaced, so the
				// check below skips a second kill.
				return;
			}
			finally
			{
				// Holding the lock makes the identity check and kill one step against start
				// creating a replacement advancer.
				synchronized (mParentOVToolTipManager)
				{
					if (mParentOVToolTipManager.mAdvancer == this)
					{
						mParentOVToolTipManager.kill();
					}
				}
			}
		}
	}
}
