/*
 * Builds a collapsible vertical pane holding one prosthesis selector panel for each option entry
 * of the procedure the user has selected. Each panel gets its own model, which collects the
 * database prostheses whose type the entry allows, sorts them, and reads or replaces the chosen
 * prosthesis in the shared ProcedureData. The argument-free updateSelector reads the user
 * selection from stored procedure data, so that data must first be set through the one-argument
 * overload. The comparators order items by prosthesis type priority, then manufacturer name, then
 * product key.
 */
package com.dranora.ortho.gui.blueman;

import com.pellarix.common.env.MTLDisposable;
import com.dranora.env.typelists.ProsthesisType;
import com.dranora.gui.panel.collapsible.OVTitledCollapsiblePane;
import com.dranora.ortho.activity.ProsthesisOption;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.ProductDatabase;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.gui.MainFrame;
import com.dranora.ortho.gui.templatemanagement.selector.ProsthesisSelector;
import com.dranora.ortho.gui.templatemanagement.selector.ProsthesisSelectorModel;
import com.dranora.ortho.manufacturer.Prosthesis;
import com.dranora.ortho.manufacturer.ProsthesisItem;
import com.dranora.ortho.manufacturer.TemplateLoadingException;
import com.dranora.ortho.preferences.OVPreferences;
import com.dranora.ortho.prosthesis.prosthesistype.ProsthesisTypeContainer;
import com.dranora.ortho.series.ProcedureData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.BoxLayout;

public class BluemanProsthesisSelector extends OVTitledCollapsiblePane implements MTLDisposable{
	
	/**
	 * Shared by every model instance for the selector title text.
	 */
	private static final OVResourceBundle mResBundle = OVResourceBundle.getBundle("com.dranora.ortho.gui.blueman.ResBundle");
	private ProcedureData mProcedureData;

	public BluemanProsthesisSelector(String title) {
		super(title);
		setBoxLayout(BoxLayout.Y_AXIS);
	}

	public void dispose(){
		//prosthesis panels and their models are not disposed
		removeAll();
		mProcedureData = null;
	}

	public void updateSelector(ProcedureData procedureData) {	
		mProcedureData = procedureData;		
		updateSelector();			
	}	
	
	public void updateSelector(){
		ProsthesisOption prosthesisOption;
		ProsthesisOption.Entry[] entrys;
		BluemanProsthesisSelectorModel model;
		ProsthesisSelector prosthesisPanelList;
		UserSelection userSelection;

		// Clears the previous panels so repeated updates do not stack duplicates; with no user
		// selection the pane is left empty.
		removeAll();
		
		userSelection = mProcedureData.getUserSelection();
		if(userSelection!=null){
			prosthesisOption = userSelection.getProcedure().getProsthesisOption();
			entrys = prosthesisOption.getEntrys();
	
			for(int i =0; i < entrys.length; i++){
				model = new BluemanProsthesisSelectorModel(mProcedureData, entrys[i]);
				prosthesisPanelList = new ProsthesisSelector(model, MainFrame.getFrame());
				add(prosthesisPanelList);
			}	
		}
		
		// Revalidation and repaint are needed because children were removed and added after the
		// pane may already be shown.
		invalidate();
		validate();
		repaint();
		
	}


	/**
	 * Model for one option entry; its item list is filled once at construction, so later database
	 * changes are not seen.
	 */
	private static class BluemanProsthesisSelectorModel implements ProsthesisSelectorModel{

		private ProcedureData mProcedureData;
		private ProsthesisOption.Entry mProsthesisEntry;
		private final List<ProsthesisItem> mProsthesisItemList;
		
		public BluemanProsthesisSelectorModel(ProcedureData procedureData,
				ProsthesisOption.Entry prosthesisOptionEntry){
			mProcedureData = procedureData;
			mProsthesisEntry = prosthesisOptionEntry;
			mProsthesisItemList = new ArrayList<>();
			
			List<ProsthesisItem> prosthesisItemList = ProductDatabase.getProductDB().getProsthesisList();
			// An item is added once for each entry type equal to its own type; for example, an
			// entry allowing types A and B keeps items of type A or B and drops the rest.
			for (final ProsthesisItem prosthesisItem : prosthesisItemList) {
				for(int i =0; i < mProsthesisEntry.getTypes().length;i++){
					ProsthesisType allowedProsthesisTypes = mProsthesisEntry.getTypes()[i];
					if(allowedProsthesisTypes == prosthesisItem.getProsthesisType()){
						mProsthesisItemList.add(prosthesisItem);
					}
				}				
			}
			// Sorting with ProsthesisTableComparator makes the panel list items by type priority,
			// then manufacturer, then product key.
			Collections.sort(mProsthesisItemList, new ProsthesisTableComparator());
		}
		
		public String getDebugName(){
			return "Blueman: "+mProsthesisEntry;
		}		

		public boolean hasProsthesis() {
			return mProsthesisItemList.size() > 0;
		}
		
		public String getSelectorTitle() {
			return mResBundle.getString("selector_title");
		}

		public List<ProsthesisItem> getProsthesisItemList() {
			// Callers get a read-only view, so changes must go through the model.
			return Collections.unmodifiableList(mProsthesisItemList);
		}

		public ProsthesisItem getSelectedProsthesisItem() {
			ProsthesisItem result = null;

			if ((mProcedureData != null) && (mProcedureData.getProsthesisList() != null)) {
				Iterator i = mProcedureData.getProsthesisList().iterator();
				Prosthesis p;
				
				// Stops at the first prosthesis in ProcedureData whose type the entry allows and
				// returns its item, or null when none matches or there is no data.
				while (result == null && i.hasNext()) {
					p = (Prosthesis)i.next();
					for(int j =0; j < mProsthesisEntry.getTypes().length;j++) {
						ProsthesisType allowedProsthesisTypes = mProsthesisEntry.getTypes()[j];
						
						if(allowedProsthesisTypes == p.getProsthesisType()) {
							result = p.getProsthesisItem();
							break;
						}
					}
				}

			}
			
			return result;
		}

		/**
		 * Select new implant for this model
		 * 
		 * If there is already an implant selected, then we remove it from the list
		 */
		public void setSelectedProsthesisItem(ProsthesisItem newProsthesisItem) {
			// Does nothing when there is no procedure data or no prosthesis list.
			if ((mProcedureData != null) && (mProcedureData.getProsthesisList() != null)) {
				
				try	{					
					Iterator i = mProcedureData.getProsthesisList().iterator();
					Prosthesis currentProsthesis;
					
					while (i.hasNext()) {
						currentProsthesis = (Prosthesis)i.next();
						
						// Finds the prosthesis already bound to this entry; it is removed and
						// disposed only when its item equals what getSelectedProsthesisItem
						// reports, otherwise an IllegalStateException is thrown and nothing new is
						// loaded.
						if (currentProsthesis.getProsthesisOptionEntry().equals(mProsthesisEntry)) {
							if (currentProsthesis.getProsthesisItem().equals(getSelectedProsthesisItem())) {
			
								//we REMOVE the old one and add a new!
								mProcedureData.removeProsthesis(currentProsthesis);
								currentProsthesis.dispose();
							}
							else {
								throw new IllegalStateException("oldProsthesisItem must be the same as previous Prosthesis");
							}
							// At most one existing prosthesis per entry is replaced.
							break;
						}
					}
										
					// Loading happens after the old prosthesis is removed, so a load failure
					// leaves the entry with no prosthesis.
					Prosthesis newProsthesis = newProsthesisItem.loadProsthesis();
					
					// Binding the entry lets a later call find and replace this prosthesis.
					newProsthesis.setProsthesisOptionEntry(mProsthesisEntry);
					mProcedureData.addProsthesis(newProsthesis);

					
					OVPreferences.setLastUsedProsthesis(newProsthesisItem.getProsthesisType(), newProsthesisItem);

				}
				catch (TemplateLoadingException ex)	{
					// A load failure is logged and rethrown unchecked, keeping the original cause.
					Log.reportException("Prosthesis not loaded correctly, but should have been. ProsthesisItem=" + newProsthesisItem, ex);
					throw new IllegalStateException("BluemanSelectorPanel.setCurrentProsthesis() " + ex.getMessage(),	ex);
				}
			}
		}
			
		/**
		 * Clears only this model's own list and references.
		 */
		public void dispose(){
			mProcedureData = null;
			mProsthesisEntry = null;
			mProsthesisItemList.clear();			
		}
		
	}

	private static class ProsthesisPanelComparator
	implements Comparator<ProsthesisItem>, Serializable {
		
		private ProsthesisTypeContainer.PriorityComparator  PROSTHESISTYPE_COMPARITOR_THEFT = 
			new ProsthesisTypeContainer.PriorityComparator();
		
		/**
		 * Compares only the items' type containers by priority, so items of equal priority tie
		 * here.
		 */
		public int compare(ProsthesisItem pi1, ProsthesisItem pi2) {
			return PROSTHESISTYPE_COMPARITOR_THEFT.compare(pi1.getProsthesisTypeContainer(), pi2.getProsthesisTypeContainer());
		}		
	}

	private static class ProsthesisTableComparator extends ProsthesisPanelComparator {
		
		/**
		 * Sort priority: 
		 * - ProsthesisType Priority, 
		 * - Manufacturer Name 
		 * - ProductKey
		 */
		public int compare(ProsthesisItem pi1, ProsthesisItem pi2) {
			int result = super.compare(pi1, pi2);

			if (result == 0) {
				
				// hops to the Product level
				try	{
					result = pi1.getProductItem().getManufacturer().getNameI18N().compareTo(pi2.getProductItem().getManufacturer().getNameI18N());
					if (result == 0) {
						result = pi1.getProductKey().compareTo(pi2.getProductKey());
					}
				}
				catch (Exception e)	{
					// Any exception while reaching the manufacturer names falls back to comparing
					// product keys alone.
					result = pi1.getProductKey().compareTo(pi2.getProductKey());
				}
			}			
			return result;
		}		
	}
}
