package com.dranora.ortho.manufacturer;

import com.dranora.env.typelists.Species;
import com.dranora.ortho.env.lang.OVResourceBundle;

import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.Observable;

import javax.swing.JLabel;

/**
 * Only mName is serialized. The bundle, product list, cursor and observable are transient and come
 * back null or zero after deserialization, hence the null checks below.
 */
public abstract class Manufacturer
	implements Serializable {

		//
		//	Constructors
		//

		public Manufacturer(String name) {
			mName = name;
			mProductList = new ProductList();
		}

		//
		//	setListObservable()
		//
		//	Registers the Observable that will be notified if
		//	the list of ProductItems changes
		//

		protected void setListObservable(Observable observable){
			// The observable may be registered only once; a second call fails when assertions are
			// enabled.
			assert mListObservable == null;
			mListObservable = observable;
		}

		//
		//	addProductItem()
		//
		//	Adds a new product item to this manufacturer's list
		//

		public void addProductItem(ProductItem item) {
			if (mName == null) {
				throw new NullPointerException("Manufacturer.addTemplateMetaData(...): Manufacturer name property has not been set");
			}
			// Recreates the list after deserialization, where the transient field is null.
			if (mProductList == null)	{
				mProductList = new ProductList();
			}
			mProductList.add(item);

			if (mListObservable != null)	mListObservable.notifyObservers(this);
		}

		public void removeProductItem(ProductItem item) {
			if (mName == null) {
				throw new NullPointerException("Manufacturer.addTemplateMetaData(...): Manufacturer name property has not been set");
			}
				if (mProductList != null)	{
					mProductList.remove(item);
				}

			if (mListObservable != null)	mListObservable.notifyObservers(this);
		}

		//
		//	getName()
		//

		public String getName() {
			return getKey();
		}

		//
		//	getKey()
		//
		//	Returns a unique identifier for this manufacturer
		//

		public String getKey() {
			return mName;
		}

		//
		//	getPackagePath()
		//
		//	Returns the package full pathname for archiving and restoring
		//

		public String getPackagePath() {
			return getClass().getPackage().getName();
		}

		//
		//	getPackageName()
		//
		//	Convenience method used by archiving and unarchiving
		//
		//	Returns the last component in the manufacturer's
		// 	package pathname
		//

		protected final String getPackageName() {
			String fullPath = getPackagePath();
			int lastdot = fullPath.lastIndexOf('.');
			// E.g. "com.dranora.ortho.manufacturer" gives "manufacturer"; a name without dots is
			// returned whole.
			return fullPath.substring(lastdot + 1);
		}

		//
		//	getNameI18N()
		//
		//	Returns the internationalized name
		//

		public String getNameI18N() {
			String name = null;
			if (mResBundle != null) {
				try	{
					name = mResBundle.getString_strict("manufacturer_name");
				} 
				catch (MissingResourceException ex)	{
				}
			}
			// Falls back to the key when no bundle is set, the entry is missing, or the entry
			// starts with "<I18N".
			if (name == null || name.startsWith("<I18N"))	{
					name = getName();
			}
			return name;
		}

		//
		//	getFirstProduct()
		//

		public ProductItem getFirstProduct() {
			// There is one cursor per manufacturer, so nested or concurrent walks through the
			// products disturb each other. getNextProduct returns null at the end of the list.
			mProductIndex = 0;
			return getNextProduct();
		}

		//
		//	getNextProduct()
		//

		public ProductItem getNextProduct() {
			ProductItem nextProduct = null;
			if (mProductList != null && mProductIndex < mProductList.size()) {
				nextProduct = mProductList.get(mProductIndex);
				mProductIndex++;
			}
			return nextProduct;
		}

		//
		//	toString()
		//

		@Override
		public String toString() {
			return mName;
		}

		//
		//	isGeneric()
		//
		//	Returns whether this is a generic manufacturer;
		//	false by default
		//

		public boolean isGeneric () {
			return false;
		}

		//
		//	getSupportedSpecies()
		//
		//	Returns the species supported by this manufacturer
		//
		//	By default, we support humans
		//

		public Species getSupportedSpecies()	{
			return Species.HUMAN;
		}

		//
		//	getIcon()
		//
		//	Returns the logo icon.  The default is just to return
		//	a JLabel with the manufacturer name
		//

		public JLabel getIcon() {
			JLabel mfrLogo = new JLabel(mName);
			mfrLogo.setAlignmentX(JLabel.CENTER_ALIGNMENT);
			return mfrLogo;
		}



		//
		//	setResourceBundle()
		//
		//	Safely sets up a ResourceBundle
		//

		protected final void setResourceBundle(String resource) {
			try {
				// A missing bundle is ignored and leaves the previous bundle in place.
				mResBundle = OVResourceBundle.getBundle(resource);
			} catch (MissingResourceException ex) {
			}
		}

		//
		//	Instance variables
		//

		private String mName;
		private transient OVResourceBundle  mResBundle;
		private transient int mProductIndex;
		private transient ProductList mProductList;
		private transient Observable mListObservable;

	}
