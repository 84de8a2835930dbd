/*
 * Shows a combo box of data export scenarios and, below it, a read-only list with one row per
 * measurement of the chosen scenario and its measured values. The list is rebuilt from the current
 * series' measurements. update() routes an observed change either to a single-row update, when the
 * argument is a MeasurementKey, or to a full rebuild. Scenarios are loaded once during
 * construction, and the selected file name is read from preferences. Choosing another scenario
 * after construction writes its file name back to preferences and rebuilds the list. mScenario and
 * the list model are the state shared by all refresh paths.
 */
package com.dranora.ortho.gui.editors.basicview.postop;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.dranora.env.typelists.MeasurementLaterality;
import com.dranora.gui.OVBorderFactory;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.dataexport.DataExportMeasurement;
import com.dranora.ortho.env.dataexport.DataExportScenario;
import com.dranora.ortho.env.dataexport.DataExportScenarioList;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.help.Help;
import com.dranora.ortho.help.context.HelpContextCategoryID;
import com.dranora.ortho.help.context.HelpContextSectionID;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.series.MeasurementKey;
import com.dranora.ortho.series.Measurements;
import com.dranora.ortho.series.Series;
import com.dranora.ortho.series.TemplatingView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;

public class ScenarioPanel extends JPanel implements Observer, MTLDisposable {

	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle( "com.dranora.ortho.gui.editors.basicview.postop.ResBundle" );

	private JComboBox mScenarioSelector;
	private JList mFieldValues;	
	private DataExportScenario mScenario;
	private TemplatingView mView;
	/**
	 * Stays false until initComponents finishes. While it is false, ScenarioSelectionListener
	 * ignores the action events fired as loadScenarios fills and selects the combo box, so loading
	 * does not rewrite preferences or trigger extra rebuilds.
	 */
	private boolean mInitialised = false;
	
	
	public ScenarioPanel( TemplatingView view ) {
		mView = view;
		// Failures are logged, not rethrown, so a half-built panel can exist. mInitialised then
		// stays false and scenario selection has no effect.
		try {
			initComponents();
		} catch ( Exception e ) {
			Log.reportException( "Exception during ScenarioPanel initialisation.", e );
		}
    }


	public void becomingVisible() {
		refresh();
	}


	public void becomingInvisible() {
		// no-op
	}


	/**
	* Updates us via an MVC pattern
	*/
	public void update( Observable o, Object arg ) {
		// Any other argument, null included, causes a full rebuild for the current scenario.
		if ( arg instanceof MeasurementKey )
			refresh( (MeasurementKey)arg );
		else
			refresh();
	}

	
	public DataExportScenario getVisibleScenario() { return( mScenario ); }
			

	/**
	 * Hook for colour updates; currently does nothing.
	 */
	public void refreshColors() {

	}
	

	/**
	 * mFieldValues and its model must exist before loadScenarios runs, because loadScenarios calls
	 * refresh(), which reads that model.
	 */
	private void initComponents() throws Exception {
		// get the combo box of ExportScenarios
		mScenarioSelector = new JComboBox();
		mScenarioSelector.addActionListener( new ScenarioSelectionListener( this ) );
			
		// get the list of datafields
		JPanel scenarioPanel = new JPanel();
		scenarioPanel.setLayout( new BoxLayout(scenarioPanel, BoxLayout.X_AXIS ) );
		scenarioPanel.add( new JLabel( mResBundle.getString( "Scenario_Name_") ) );
		scenarioPanel.add( mScenarioSelector );		
		
		mFieldValues = new JList( new ScenarioListModel() );
		// The list is display only. The renderer re-enables its label so rows are not drawn greyed
		// out.
		mFieldValues.setEnabled( false );
		mFieldValues.setCellRenderer( new ScenarioListRenderer() );		
		JScrollPane scrollEntries = new JScrollPane( mFieldValues );
			
		setLayout( new BorderLayout() );

		setBorder( OVBorderFactory.createTitledBorder( mResBundle.getString( "Scenario" ) ) );
		addMouseListener( Help.makeMouseListener( Help.getContextInstance( HelpContextCategoryID.POSTOP, HelpContextSectionID.SCENARIO_SELECTOR ), false ) );

		add( scenarioPanel, BorderLayout.NORTH );
		add( scrollEntries, BorderLayout.CENTER );
		
		loadScenarios( OVPreferences.getCurrentDataExportFileName() );

		refreshColors();

		mInitialised = true;
	}


	//	SUPPORT ROUTINES

	private final void loadScenarios( String selectedFileName ) {
		Vector list = DataExportScenarioList.getDataExportScenarioList( false );

		if ( list.size() > 0 ) {
			for ( int i=0; i<list.size(); i++ ) {
				// A failing entry is skipped on its own; the rest still load.
				try {
					DataExportScenario scenario = (DataExportScenario) list.get( i );
					mScenarioSelector.addItem( scenario );
					
					// When selectedFileName is null every scenario matches, so the last one wins;
					// with list [A, B, C] that is C. When a name is given, the last scenario with
					// that file name is chosen. If none matches, mScenario keeps its previous
					// value.
					if ( selectedFileName == null || selectedFileName.equals( scenario.getFileName() ) )
						mScenario = scenario;
				} catch ( Exception ex ) {
					// no-op
				}
			}
			
			mScenarioSelector.setSelectedItem( mScenario );
			
			refresh();
		} 
		
		// This covers both an empty scenario list and a list whose entries all failed to load. The
		// placeholder is a String, and the combo box is disabled.
		if ( mScenarioSelector.getItemCount() == 0 ) {
			// add a string saying we have no scenarios
			mScenarioSelector.addItem( "No Scenarios found" );	
			mScenarioSelector.setEnabled( false );
		}
	}
	
	
	/**
	 * Passing mScenario rebuilds the list for the scenario already shown.
	 */
	private final void refresh() {
		refresh( mScenario );
	}
	
	
	/**
	 * Updates only the NEEDS_FIXED value and only when that value is measured. The row is found by
	 * its measurement key matching the given key. If no row matches, nothing
	 * changes. Values here are requested with a null view, whereas the full rebuild passes mView.
	 */
	private final void refresh( MeasurementKey key ) {	
		Measurements meas = Series.getCurrentSeries().getMeasurements();
		ScenarioListModel contents = (ScenarioListModel)mFieldValues.getModel();
		
		if ( mScenario != null ) {		
			DataExportMeasurement entry = mScenario.getDataExportMeasurement( key );
			// These aren't the laterality, we need a separate loop.
			if ( entry != null ) {
				// find out the laterality search
				if ( meas.isMeasured( key, MeasurementLaterality.NEEDS_FIXED ) ) {
					try {
						// This row text has the form "label(NEEDS_FIXED) = value", unlike the
						// rebuild's "label, abbr: value" form. It replaces the whole row text, so
						// values for other lateralities shown by the last rebuild disappear from
						// that row. If the value lookup throws, the row is left as it was.
						String newDsply = entry.getLabel() + "(" + MeasurementLaterality.NEEDS_FIXED + ") = " +
							meas.getReportValue( key, MeasurementLaterality.NEEDS_FIXED, null );
						contents.setMeasured( key, newDsply, true );
					} catch (Measurements.MeasurementException e) {
					}
				}
			}
		}
	}
	

	/**
	 * A null scenario keeps the current one. The model is cleared and then refilled with one row
	 * per scenario measurement, in iterator order. Every row is flagged measured whether or not
	 * any laterality has a value.
	 */
	private final void refresh( DataExportScenario scenario ) {
		if ( scenario != null ) {
			mScenario = scenario;
		}
		
		// rebuild the entries from the scenario's measurements
		Measurements meas = Series.getCurrentSeries().getMeasurements();
		ScenarioListModel contents = (ScenarioListModel)mFieldValues.getModel();
		contents.clear();
		
		if ( mScenario != null ) {		
			Iterator i = mScenario.getMeasurementsIterator();
			while ( i.hasNext() ) {
				DataExportMeasurement dataExportMeasurement = (DataExportMeasurement)i.next();
				MeasurementKey key = dataExportMeasurement.getKey();
				
				StringBuffer labelSB = new StringBuffer(dataExportMeasurement.getLabel());

				// find out the laterality search
				Iterator w = MeasurementLaterality.getIterator();
				while ( w.hasNext() ) {		
					MeasurementLaterality laterality = (MeasurementLaterality)w.next();		
					boolean measured = meas.isMeasured( key, laterality );

					// For each measured laterality the row gains ", abbr: value", for example
					// "label, A: v1, B: v2". If getReportValue throws, the ", abbr: " text stays
					// with no value after it.
					if ( measured ) {
						labelSB.append( ", " );
						labelSB.append( laterality.toAbbreviationString() );
						labelSB.append( ": " );
						try {                  
							labelSB.append( meas.getReportValue( key, laterality, mView ) );
						} catch (Measurements.MeasurementException e) {
						}
					}
				}

				contents.add( new ScenarioListEntry( key, labelSB.toString(), true ) );
			}
		}
		
		mFieldValues.setModel( contents );
	}

	
	/**
	 * The action listeners are removed so the combo box no longer refers back to this panel
	 * through ScenarioSelectionListener.
	 */
	public void dispose() {

		DisposeUtils.removeAll(new Container[] {mFieldValues});
		mFieldValues = null;

		if ( mScenarioSelector != null ) {
			mScenarioSelector.removeAll();
			ActionListener[] listeners = mScenarioSelector.getActionListeners();
			for( int i=0; i<listeners.length; i++ )
				mScenarioSelector.removeActionListener( listeners[i] );
			mScenarioSelector = null;
		}

        mScenario = null;
        removeAll();
    }
    
    
	/**
	 * One list row. The key lets setMeasured find the row, the content is the displayed text, and
	 * the measured flag chooses the renderer style.
	 */
	private static class ScenarioListEntry {      
		private String mContent;
		private MeasurementKey mKey;
		private boolean mMeasuredState;
		
		public ScenarioListEntry( MeasurementKey key, String content, boolean measured ) {
			mKey = key;
			mContent = content;
			mMeasuredState = measured;
		}
		
		public void setContent( String content ) {
			mContent = content;
		}

		@Override
		public String toString(){
		   return mContent;
		}
		
		public void setMeasured( boolean measured ) {
			mMeasuredState = measured;
		}
		
		public boolean isMeasured() {
			return( mMeasuredState );
		}
		
		public boolean labelMatches( String name ) {
			return mContent.equals( name );
		}
	}
		
		
	/**
	 * Keeps rows in insertion order and fires the matching Swing list events, so the JList
	 * repaints only the affected range.
	 */
	private static class ScenarioListModel extends AbstractListModel {
		private List mContents = new ArrayList();
		
		public ScenarioListModel() {
			
		}
		
		public final int getSize() { return mContents.size(); }
		
		public Object getElementAt( int pos ) {
			return  mContents.get( pos );
		}

		public void clear() {
			int lastIndex = getSize();
			// The removal event is fired only when rows existed. For 3 rows it reports the
			// interval 0 to 2, and an empty model fires nothing.
			if ( lastIndex > 0 ) {
				mContents.clear();
				fireIntervalRemoved( this, 0, lastIndex - 1 );
			}
		}
		
		public void setMeasured( MeasurementKey key, String newDisplay, boolean measured ) {
			int siz = mContents.size();
			for (int i = 0; i < siz; i++) {
				ScenarioListEntry curr = (ScenarioListEntry)mContents.get( i );
				// A row matches when the keys are equal or their getKey() values are equal. The
				// given key must be non-null, and only the first matching row changes.
				if ( key.equals( curr.mKey ) || ( curr.mKey != null && key.getKey().equals( curr.mKey.getKey() ) ) ) {
					// we have a match
					curr.setContent( newDisplay );
					curr.setMeasured( measured );
					fireContentsChanged( this, i, i );
					break;
				}
			}
		}
		
		public void add( ScenarioListEntry cont ) {
			int lastIndex = getSize();
			mContents.add( cont );
			// The new row's index is the size before adding; for example, adding to 4 rows reports
			// interval 4 to 4.
			fireIntervalAdded( this, lastIndex, lastIndex );
		}
	}
	
	
	/**
	 * Measured rows are bold with the list's normal or selection colours. Unmeasured rows keep the
	 * plain font with red text, on either background.
	 */
	private static class ScenarioListRenderer extends JLabel implements ListCellRenderer {
		
		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )	{
			
			ScenarioListEntry entry = (ScenarioListEntry)value;
			setText( entry.toString() );

			Font listFont = list.getFont();
			
			if ( entry.isMeasured() ) {			
				if ( isSelected ) {
					setBackground( list.getSelectionBackground() );
					setForeground( list.getSelectionForeground() );
				} else {
					setBackground( list.getBackground() );
					setForeground( list.getForeground() );
				}
				listFont = listFont.deriveFont( Font.BOLD );
			} else {
				if ( isSelected ) {
					setBackground( list.getSelectionBackground() );
					setForeground( Color.red );
				} else {
					setBackground( list.getBackground() );
					setForeground( Color.red );
				}
			}
			setEnabled( true );
			setFont( listFont );
			return this;
		}
	}
	

	private static class ScenarioSelectionListener implements ActionListener {
		
		private ScenarioPanel mParentScenarioPanel;
		
		private ScenarioSelectionListener( ScenarioPanel parentScenarioPanel ) {
			mParentScenarioPanel = parentScenarioPanel;
		} 
			
		public void actionPerformed( ActionEvent e ) {
			DataExportScenario item = null;
			JComboBox src = (JComboBox)e.getSource();
			// Non-scenario items such as the placeholder string leave item null.
			if ( src!=null && src.getSelectedItem() != null ) {
				Object obj = src.getSelectedItem();					
				if ( obj instanceof DataExportScenario ) {
					item = (DataExportScenario) obj;  
				}				
			}

			// Before construction completes, selection events from loading are ignored. After
			// that, the chosen file name is saved and the list is rebuilt for that scenario.
			if ( mParentScenarioPanel.mInitialised ) {
				OVPreferences.setCurrentDataExportFileName( item.getFileName() );
				mParentScenarioPanel.refresh( item );            		
			}
				
		}     
	}
}
