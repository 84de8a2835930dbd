/*
 * Builds a read-only table of user accounts, one row per User, for the account manager. The
 * constructor sets up the column layout, with the user-name and licence-code columns depending on
 * the caller's flags, and starts rows sorted by full name. Each UserAccountManagerTableEntry wraps
 * one User and returns a cell value by column index, using Icons to mark the current user's row.
 * getUsersList reads the wrapped Users back through the table's filtered row view.
 */
package com.dranora.ortho.gui.user;

import com.pellarix.swing.common.filters.MTLColumnFilterString;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultList;
import com.pellarix.swing.common.renderers.MTLColumnRendererDefaultString;
import com.pellarix.swing.table.MTLTableRowEntry;
import com.pellarix.swing.table.MTLTableSystem;
import com.dranora.ortho.env.lang.OVResourceBundle;
import com.dranora.ortho.env.security.User;
import com.dranora.resources.OVHolderLoaderType;
import com.dranora.resources.OVIconHolder;
import com.dranora.resources.ResourceLoaderJAR;

import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class UserAccountManagerTable extends MTLTableSystem {

	private static final OVResourceBundle mResBundle = 
		OVResourceBundle.getBundle("com.dranora.ortho.gui.user.ResBundle");
	
	private static final OVResourceBundle mImgBundle = 
		OVResourceBundle.getImageBundle("com.dranora.ortho.gui.user.ResImages");
	
	private static final int ICON_COLUMN = 0;
	private static final int FULL_NAME_COLUMN = 1;
	private static final int USER_NAME_COLUMN = 2;
	private static final int LICENCE_CODE_COLUMN = 3;
	private static final int GROUP_COLUMN = 4;
	
	/**
	 * showUser and showLicence go into the same argument slot that gets true for the icon and
	 * full-name columns and false for the group column.
	 */
	public UserAccountManagerTable(boolean showUser, boolean showLicence) {
		super(4);
		
		setColumnDetails(ICON_COLUMN, "", 25, true);
		setColumnDetails(FULL_NAME_COLUMN, mResBundle.getString("fullname"), 100, -1, -1, 
					true, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
		setColumnDetails(USER_NAME_COLUMN, mResBundle.getString("User_Name"), 100, -1, -1, 
				showUser, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
		setColumnDetails(LICENCE_CODE_COLUMN, mResBundle.getString("licencecode"), 75, 150, 75, 
				showLicence, new MTLColumnRendererDefaultString(MTLColumnFilterString.StringFilterType.CONTAINS));
		setColumnDetails(GROUP_COLUMN, mResBundle.getString("group"), 0, 0, 0, false,
					new MTLColumnRendererDefaultList(3, false, null));

		setFilterable(false);
		setControlsVisible(false);
		toggleSortOrder(FULL_NAME_COLUMN);
		
	}
	
	public void refreshTable() {
		filter();
	}
	
	public void addUserAccount(UserAccountManagerTableEntry entry){
		addTableEntry(entry);
	}
	
	public void deleteUserAccount(UserAccountManagerTableEntry entry){
		removeTableEntry(entry);
	}
	
	public UserAccountManagerTableEntry getSelectedUserAccount() {
		return (UserAccountManagerTableEntry) getSelectedTableEntry();
	}
	
	public boolean hasSelectedEntry() {
		return getSelectedTableEntry() != null;
	}
	
	/**
	 * @return the list of all the users in this table
	 */
	public Vector getUsersList() {
		Vector users = new Vector();
		
		// Rows are read through the filtered view, so the Users come out in the table's current
		// row order, row 0 first.
		for (int i = 0; i < getEntryCount(); i++) {
			users.add(((UserAccountManagerTableEntry)getFilteredTableEntryAtRow(i)).getUser());
		}
		return users;
	}
	
	/**
	 * Inner class that represents a row in the UserAccountManagerTable.
	 */
	public static class UserAccountManagerTableEntry implements MTLTableRowEntry{
		
		private User mUser;
		
		public UserAccountManagerTableEntry(User user){
			setUser(user);
		}
		
		public void setUser(User user){
			mUser = user;
		}
		
		public User getUser(){
			return mUser;
		}
		
		public boolean isColumnEditable(int column) {
			return false;
		}

		/**
		 * Every column rejects edits, matching isColumnEditable returning false for all of them.
		 */
		public void setValueAtColumn(int columnIndex, Object value) {
			throw new IllegalArgumentException("This entry can not be updated via the table.");
		}
		
		public Object getValueAtColumn(int columnIndex) {
			
			Object val = null;
			
			// Any index outside the five column constants falls to the default case and yields
			// null.
			switch(columnIndex){
			case ICON_COLUMN:
				/*
				 * Check if the user is the current user and display an icon that
				 * will represent that in the table.
				 */
				val = mUser.isCurrentUser() ? Icons.getMarkerIcon() : null;
				break;
			case FULL_NAME_COLUMN:
				val = mUser.getFullName();
				break;
			case USER_NAME_COLUMN:
				val = getUserName();
				break;
			case LICENCE_CODE_COLUMN:
				val = mUser.getLicenceCode();
				break;
			case GROUP_COLUMN:
				val = mUser.getGroup().getI18NString();
				break;	
			default:
				break;
			}
			return val;			
		}
		
		public String getUserName(){
			return mUser.getUserName();
		}

		/**
		 * Two entries match when their wrapped Users are equal by User.equals, so separate entry
		 * objects for the same user count as the same row.
		 */
		public boolean equalsEntry(MTLTableRowEntry entry) {
			if(entry instanceof UserAccountManagerTableEntry) {
				return mUser.equals(((UserAccountManagerTableEntry)entry).mUser);
			}
			return false;
		}
	}
	


	/**
	 * The marker image is cached in a static field, but a new JLabel is built on each call, so
	 * each cell gets its own component.
	 */
	public static class Icons {
		private static ImageIcon mMarkerIcon;

		public static JLabel getMarkerIcon() {
			// If the loader returns a null image, the cache stays null and the load is tried again
			// on the next call.
			if (mMarkerIcon == null) {
				mMarkerIcon = getIcon(mImgBundle
						.getString("icons_listmarker"));
			}

			JLabel l = new JLabel();
			// The ">" text is the fallback when no image is available; setupIconPanel replaces it
			// with the icon and clears the text only when the icon is non-null.
			l.setText(">");

			setupIconPanel(l, mMarkerIcon);
			return l;
		}

		private static void setupIconPanel(JLabel p, ImageIcon icon) {
			if (icon != null) {
				p.setIcon(icon);
				p.setText("");
				p.setHorizontalTextPosition(JLabel.CENTER);
			}
		}

		private static ImageIcon getIcon(String resID) {
			OVIconHolder oih = ResourceLoaderJAR
					.getResourceAsIconHolder(resID, OVHolderLoaderType.NOW);
			return oih.getIcon();
		}
	}
}
