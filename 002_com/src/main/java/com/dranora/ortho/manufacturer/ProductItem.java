/*
 * Answers questions about one product template (name keys, manufacturer, version, species,
 * compatibility, expiry, prosthesis list) from a serialised ProductHeader when one exists, or else
 * from a fully restored Product. The resource constructor tries three header sources in turn: the
 * header zip cache when that feature is on, a header file kept beside the template, and finally a
 * full load of the template to build a new header, which is written back when the template sits in
 * the templates folder. The nested ProductLoading reads either a passive template stream or an
 * active template JAR, collects class bytes, resource bundle entries and an optional db2 map, and
 * then creates the product object by reflection through a PluginClassLoader. Almost every getter
 * follows the same order: header first, restored product second, and otherwise a
 * LibraryLoadingException. dispose detaches the item from its manufacturer and drops all three
 * references.
 */
package com.dranora.ortho.manufacturer;

import com.pellarix.common.env.MTLDisposable;
import com.pellarix.common.util.DisposeUtils;
import com.pellarix.common.versioning.Version;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.archive.OrthoArchiveStream;
import com.dranora.ortho.archive.OrthoRestoreStream;
import com.dranora.ortho.env.BuildIdentification;
import com.dranora.ortho.env.GeneralSettings;
import com.dranora.ortho.env.Log;
import com.dranora.ortho.env.DranoRaDebugControl;
import com.dranora.ortho.env.ProductHeaderCache;
import com.dranora.ortho.env.TemplateHeaderZipHandler;
import com.dranora.ortho.env.ValidationManager;
import com.dranora.ortho.feature.OVFeatureManager;
import com.dranora.ortho.remoteservices.RemoteResource;
import com.dranora.ortho.remoteservices.RemoteServices;
import com.dranora.ortho.remoteservices.file.RemoteResourceFile;
import com.dranora.ortho.remoteservices.srvl.RemoteResourceSrvl;
import com.dranora.ortho.templating.universal.UniversalProduct;
import com.dranora.templatedb.DB2Key;
import com.dranora.templatedb.MfrTemplateLib;
import com.dranora.templatedb.TemplateLib;
import com.dranora.util.Crypt;
import com.dranora.util.DebugUtils;
import com.dranora.util.FileManagement;
import com.dranora.util.PluginClassLoader;
import com.dranora.util.StreamUtils;
import com.dranora.util.ValidityDate;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;

/**
 * Works in one of two modes. It is built either from a template resource, which gives a header and
 * possibly a resource, or from an already restored Product, which gives no header and no resource.
 * The getters must therefore cope with either field being null.
 */
public class ProductItem implements MTLDisposable {
   /**
    * Template file or server resource this item was built from. It is null for items made from a
    * restored product, so exceptions raised by those items carry a null resource.
    */
   private RemoteResource mOVTResource = null;
   /**
    * Cached header; when present, it is preferred over the restored product by every getter that
    * checks headerLoaded.
    */
   private ProductHeader mProductHeader = null;

   /**
    * Set only by the Product constructor; it is never filled in by loadProduct, so resource-based
    * items reload the template on each getProduct call.
    */
   private Product mRestoredProduct = null;

   /**
    * Each header source is tried only while mProductHeader is still null, so the cheapest
    * available source wins. The step counter and message exist only for the debug trace and record
    * which source supplied the header.
    */
   public ProductItem(RemoteResource ovtResource) throws ProductLoadingException, LibraryLoadingException, UnsupportedTemplateException {
      int step = 1;
      String outputLoadedMessage = "";

      mOVTResource = ovtResource;
      // The zip cache is consulted only when the feature manager enables it; otherwise the trace
      // starts at step 1 and the header file is tried next.
      if (OVFeatureManager.getHeaderZipCheck()) {
         mProductHeader = ProductHeaderCache.loadHeader(this);
         step++;
         outputLoadedMessage = "ZIP";
      }
      DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": " + step + "] ProductItem() <START>");
      step++;

      // Reached when the zip cache is off or has no entry. A header file that fails to restore, or
      // that is out of date, also yields null here.
      if (mProductHeader == null) {
         mProductHeader = loadHeader(this);
         step = 3;
         outputLoadedMessage = "OVTh";
      }

      // The fallback is costly: createHeader restores the whole product just to build a header. It
      // can still leave the header null when writing fails for an active template.
      if (mProductHeader == null) {
         createHeader();
         step = 6;
         outputLoadedMessage = "OVT";
      }

      // A null header is only logged, not thrown, so the object stays usable and later getters
      // raise LibraryLoadingException instead.
      if (mProductHeader == null) {
         DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": X] ProductItem() <ERROR: Product Header is NULL>");
      } else {
          DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mProductHeader.getResource().getName() + ": " + step + "] ProductItem() <LOADED: " + outputLoadedMessage + ")> " + mProductHeader.toString());
      }
   }

   /**
    * Initialises already restored template
    *
    * @param product restored product
    */
   public ProductItem(Product product) {
      // The product is told about this item so that it can refer back to it; with no header or
      // resource, all answers come from the product's template DB.
      mRestoredProduct = product;
      mRestoredProduct.setProductItem(this);
   }

   /**
    * Order matters here: the manufacturer must be looked up before the header and product are
    * cleared, because getManufacturer needs one of them. When neither is available, the lookup
    * exception is swallowed and removal is skipped.
    */
   public void dispose() {
      String itemName = null;
      try {
         Manufacturer manufacturer = getManufacturer();
         if (manufacturer != null) {
            manufacturer.removeProductItem(this);
         }
      } catch (TemplateLoadingException ex) {
         //
         // swallow
         //
      }

      // itemName is overwritten by each later non-null source, so the debug line prefers the
      // header's key, then the resource name, then the product key.
      if (mRestoredProduct != null) {
         itemName = mRestoredProduct.getKey();
         mRestoredProduct = null;
      }

      if (mOVTResource != null) {
         itemName = mOVTResource.getName();
         mOVTResource = null;
      }
      if (mProductHeader != null) {
         itemName = mProductHeader.getProductNameKey();
         // The header is disposed as well as dropped, because this item owns it; the restored
         // product and the resource are only dereferenced.
         mProductHeader.dispose();
         mProductHeader = null;
      }
      DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, itemName + ": ProductItem.dispose()");
   }

   /**
    * Forces this product item to load the template header.
    *
    * @throws ProductLoadingException
    * @throws LibraryLoadingException
    * @throws UnsupportedTemplateException
    */
   public void loadTemplateHeader() throws ProductLoadingException, LibraryLoadingException, UnsupportedTemplateException {
      // Does nothing when a header is already cached, so repeated calls are cheap.
      if (mProductHeader == null) {
         mProductHeader = loadHeader(this);
      }

      // Any loading exception from loadProduct propagates to the caller; on success, the product
      // is released at once.
      if (mProductHeader == null) {
         // if there is still no header, load the product and dispose of it again
         DisposeUtils.dispose(loadProduct());
      }
   }

   public RemoteResource getOVTRemoteResource() {
      return mOVTResource;
   }

   /**
    * Without a restored product, each call goes through ProductLoading and returns a newly built
    * Product; nothing is cached here.
    */
   public Product getProduct() throws ProductLoadingException, LibraryLoadingException, UnsupportedTemplateException {
      if (mRestoredProduct != null) {
         return mRestoredProduct;
      }
      return loadProduct();
   }

   /**
    * returns the product name key from the header or the restored product
    * @return the product name key
    */
   public String getProductNameKey() throws LibraryLoadingException {
      // Tries the header key first and falls back to the restored product's key only if the header
      // yields null. The method never returns null: it throws instead.
      String productName = null;
      if (headerLoaded()) {
         productName = mProductHeader.getProductNameKey();
      }
      if (productName == null && mRestoredProduct != null) {
         productName = mRestoredProduct.getKey();
      }
      if (productName == null) {
         throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
      }
      return productName;
   }

   /**
    * returns the localised product name, falling back to the product name key
    * @return the localised product name
    */
   public String getProductNameI18N() throws LibraryLoadingException {
      // The fallback chain is header localised name, then restored product localised name, then
      // getProductNameKey; the last step throws if no key is known either.
      String productName = null;
      if (headerLoaded()) {
         productName = mProductHeader.getProductNameI18N();
      }
      if (productName == null && mRestoredProduct != null) {
         productName = mRestoredProduct.getNameI18N();
      }
      if (productName == null) {
         productName = getProductNameKey();
      }
      if (productName == null) {
         throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
      }
      return productName;
   }

   /**
    * Unlike the other getters, a loaded header's answer is final, with no null fallback, because a
    * boolean cannot be missing.
    */
   public boolean isUniversal() throws LibraryLoadingException {

      if (headerLoaded()) {
         return mProductHeader.isUniversal();
      }
      if (mRestoredProduct != null) {
         return mRestoredProduct.isUniversal();
      }
      throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
   }
   
   /**
    * Same header-then-product precedence as isUniversal.
    */
   public boolean hasGeneratedDrawings() throws LibraryLoadingException {
      if (headerLoaded()) {
         return mProductHeader.hasGeneratedDrawings();
      }
      if (mRestoredProduct != null) {
         return mRestoredProduct.hasGeneratedDrawings();
      }
      throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
   }

   /**
    * returns the product class name from the header or the restored product
    * @return the product class name
    */
   public String getProductClassName() throws LibraryLoadingException {
      String productClassName = null;
      if (headerLoaded()) {
         productClassName = mProductHeader.getProductClassName();
      }

      if (productClassName == null && mRestoredProduct != null) {
         // Only an MfrTemplateLib carries a product class name, so a restored product backed by
         // any other TemplateLib ends in the exception below.
         TemplateLib lib = mRestoredProduct.getTemplateDB().mLib;
         if (lib instanceof MfrTemplateLib) {
            productClassName = ((MfrTemplateLib) lib).getProductClassName();
         }
      }

      if (productClassName == null) {
         throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
      }
      return productClassName;
   }

   /**
    * returns the manufacturer from the header or the restored product
    * @return the manufacturer
    */
   public Manufacturer getManufacturer() throws LibraryLoadingException {
      // Used by dispose, toString and the permission and expiry checks. Each of those either
      // catches or declares the exception this method throws when nothing is known.
      Manufacturer manufacturer = null;
      if (headerLoaded()) {
         manufacturer = mProductHeader.getManufacturer();
      }

      if (manufacturer == null && mRestoredProduct != null) {
         manufacturer = mRestoredProduct.getManufacturer();
      }
      if (manufacturer == null) {
         throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
      }
      return manufacturer;
   }

   /**
    * returns the expiration date from the header or the restored product
    * @return the expiration date
    */
   public Date getExpirationDate() throws LibraryLoadingException {
      // The restored product supplies the date through getExpirationDateAsDate.
      Date expiryDate = null;
      if (headerLoaded()) {
         expiryDate = mProductHeader.getExpirationDate();
      }

      if (expiryDate == null && mRestoredProduct != null) {
         expiryDate = mRestoredProduct.getExpirationDateAsDate();
      }

      if (expiryDate == null) {
         throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Product Classes");
      }

      return expiryDate;
   }

   /**
    * returns the version string from the header or the restored product
    * @return the version string
    */
   public String getVersion() throws LibraryLoadingException {
      // The header stores a ready-made string. For a restored product, the string is generated
      // from the template DB's MTL version with TemplateLib.generateVersionString.
      String version = null;
      if (headerLoaded()) {
         version = mProductHeader.getVersionString();
      }

      if (version == null && mRestoredProduct != null) {
         Version v = mRestoredProduct.getTemplateDB().getMTLVersion();
         version = TemplateLib.generateVersionString(v);
      }

      if (version == null) {
         throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
      }

      return version;
   }

   public boolean matchesClassName(ProductItem item) {
      try {
         // A null item, a mismatch, or a failure to resolve either class name all count as no
         // match; the comparison is exact and case-sensitive.
         if (item == null || !item.getProductClassName().equals(getProductClassName())) {
            return false;
         }
      } catch (TemplateLoadingException ex) {
         return false;
      }
      return true;
   }

   public final boolean isEncrypted() {
      // Only a header records encryption, so items built from a restored product always report
      // false.
      if (mProductHeader != null) {
         return mProductHeader.isEncrypted();
      }
      return false;
   }

   public final Species getSpecies() throws LibraryLoadingException {
      Species species = null;
      if (headerLoaded()) {
         species = mProductHeader.getSpecies();
      }

      if (species == null && mRestoredProduct != null) {
         // For a restored product, the species comes from its template DB.
         species = mRestoredProduct.getTemplateDB().getSpecies();
      }

      if (species == null) {
         throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
      }
      return species;
   }

   public boolean matchesClassSizes(ProductItem item) {
      // Class sizes live only in headers, so a pair where either side lacks a header never
      // matches, even if both templates are identical.
      if (item.mProductHeader == null || mProductHeader == null) {
         return false;
      }
      return item.mProductHeader.getClassSize() == mProductHeader.getClassSize();
   }

   public boolean matchesProductName(ProductItem item) {
     try {
       // Keys are compared case-sensitively; a lookup failure on either side returns false rather
       // than propagating.
       if (!getProductNameKey().equals(item.getProductNameKey())) {
          return false;
       }
     } catch (TemplateLoadingException ex) {
        return false;
     }
     return true;
   }

   /**
    * returns the compatibility from the header or the restored product
    * @return the compatibility
    */
   public ProductCompatibility getCompatibility() throws LibraryLoadingException {
      ProductCompatibility compatibility = null;
      if (headerLoaded()) {
         compatibility = mProductHeader.getCompatibility();
      }

      if (compatibility == null && mRestoredProduct != null) {
         TemplateDB templateDB = mRestoredProduct.getTemplateDB();
         // Builds the compatibility from the template DB's minimum build, maximum build and
         // compatibility version, in that order.
         compatibility = new ProductCompatibility(
            templateDB.getCompatibilityBuildMin(),
            templateDB.getCompatibilityBuildMax(),
            templateDB.getCompatibilityVersion());
      }
      if (compatibility == null) {
         throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
      }
      return compatibility;
   }

   /**
    * returns the MTL version from the header or the restored product
    * @return the MTL version
    */
   public Version getMTLVersion() throws LibraryLoadingException {
      // Used by compareTo for version ordering.
      Version version = null;
      if (headerLoaded()) {
         version = mProductHeader.getMTLVersion();
      }

      if (version == null && mRestoredProduct != null) {
         version = mRestoredProduct.getTemplateDB().getMTLVersion();
      }
      if (version == null) {
         throw new LibraryLoadingException(getOVTRemoteResource(), "Not enough information to load Library");
      }
      return version;
   }

   /**
    * Without a header there is no prosthesis list to prune, so the call is ignored.
    */
   protected void removeFailingProsthesisItem(ProsthesisItem prosthesisItem) {
      if (mProductHeader != null) {
         mProductHeader.removeProsthesisItem(prosthesisItem);
      }
   }

   /**
    * May return null when there is neither a header nor a restored product; callers must check.
    * The restored-product branch builds a new list on every call.
    */
   public List<ProsthesisItem> getProsthesisList() {
      List<ProsthesisItem> list = null;
      if (headerLoaded()) {
         list = mProductHeader.getProsthesisList();
      }

      if (list == null && mRestoredProduct != null) {
         list = new ArrayList<ProsthesisItem>();
         ProsthesisList prosthesisList = mRestoredProduct.getTemplateDB().getProsthesisList();
         for (Prosthesis prosthesis : prosthesisList.getList()) {
            list.add(prosthesis.getProsthesisItem());
         }
      }

      return list;
   }

   //
   //  compares on the basis of version
   //  Can be used to sort into version order.
   //
   public int compareTo(Object o) {
      // The cast is outside the try, so passing a non-ProductItem throws ClassCastException. Any
      // failure to obtain either version makes the two items compare as equal (0), so items with
      // unknown versions keep whatever relative position a stable sort gives them.
      ProductItem other = (ProductItem)o;

      try {
         return getMTLVersion().compareTo(other.getMTLVersion());
      } catch (Exception ex) {
        return 0;
      }
   }

   /**
    * Each part is added only when it can be resolved, with ", " inserted only after an earlier
    * part. For example, an item with a resource and a manufacturer but no resolvable key prints
    * "resource=..., manufacturer=KEY".
    */
   public String toString() {
      String message = "";
      if (getOVTRemoteResource() != null) {
         message = "resource=" + getOVTRemoteResource().getStrippedFilePath();
      }

      try {
         Manufacturer manufacturer = getManufacturer();
         if (message.length() > 0) {
            message += ", ";
         }

         message += "manufacturer=" + manufacturer.getKey();

      } catch (TemplateLoadingException ex) {
      }
      try {
         String productName = getProductNameKey();
         if (message.length() > 0) {
            message += ", ";
         }

         message += "product=" + productName;

      } catch (TemplateLoadingException ex) {
      }
      return message;
   }

   /**
    * The result depends on the sign returned by isValid against the running build number and the
    * min/max template versions. A negative result raises warning 5601, a positive result raises
    * 5602, and only zero returns true. The product name built first is the text attached to the
    * warning.
    */
   public boolean isVersionOK() throws LibraryLoadingException {
      boolean isOK = false;
      // Get the template version
      String productName = getManufacturer().getNameI18N() + ' ' + getProductNameI18N();
      ProductCompatibility compatibility = getCompatibility();
      int productValid = compatibility.isValid(
                        BuildIdentification.getBuildNumber(),
                        com.dranora.ortho.env.Version.getMinETemplateVersion(),
                        com.dranora.ortho.env.Version.getMaxETemplateVersion());
      // check the result
      if (productValid < 0) {
         ValidationManager.getManager().createWarningFromToday(5601,productName,5,30);
         isOK = false;
      } else if (productValid > 0) {
         ValidationManager.getManager().createWarningFromToday(5602,productName,5,30);
         isOK = false;
      } else {
         isOK = true;
      }
      return isOK;
   }

   public boolean isProductAllowed() throws LibraryLoadingException{
      // See if its the right species
      Species productSpecies = getSpecies();
      Species permittedSpecies = OVFeatureManager.getProductSpecies();
      // Species.ALL in the feature settings admits every species; otherwise the product's species
      // must be the same constant.
      boolean allowed = (productSpecies == permittedSpecies) || (permittedSpecies == Species.ALL);
      if(allowed) {
         // now check the generic, manufacturer and template restrictions
         int generics = OVFeatureManager.restrictGenericUsage();
         // This restriction value admits only generic manufacturers, ignoring the manufacturer and
         // template name restrictions.
         if(generics == 55) {
            allowed = getManufacturer().isGeneric();
         } else {
            String mfrName = OVFeatureManager.restrictToMfr();
            String libName = OVFeatureManager.restrictToTemplate();
            String productNameKey = getProductNameKey();
            // For a generic manufacturer, value 56 rejects and 57 accepts. Any other value leaves
            // allowed true from the species check.
            if (getManufacturer().isGeneric()) {
               if(generics == 56) {
                  allowed = false;
               } else if(generics == 57) {
                  allowed = true;
               }
            } else {
               // An empty restriction string matches anything; otherwise the match ignores case.
               // For example, restrictToMfr "" with restrictToTemplate "X" admits only products
               // whose name key equals "x" ignoring case, from any non-generic manufacturer.
               boolean allowed1 = (mfrName.length() == 0) ||
               mfrName.equalsIgnoreCase(getManufacturer().getKey());
               boolean allowed2 = (libName.length() == 0) ||
               libName.equalsIgnoreCase(productNameKey);
               allowed = allowed1 && allowed2;
            }
         }
      }
      return allowed;
   }

   /**
    * Returns false only when the expiry date has passed; the near-expiry case still returns true.
    * Warnings are recorded as side effects in ValidationManager, and any lookup failure leaves the
    * result true.
    */
   public boolean checkExpiryOK() {
      boolean hasNotExpired = true;
      // Check the expires date for the current template
      //
      // IF we are in DEMO mode - then ignore all of the
      // following checks and just allow it to continue.
      if (!OVFeatureManager.isDemo()) {
         try {
            String productName = getManufacturer().getNameI18N() + ' ' + getProductNameI18N();
            GregorianCalendar calendar = new GregorianCalendar();
            calendar.setTime(getExpirationDate());
            ValidityDate end = new ValidityDate(calendar);

            boolean templateOK = true;
            if (end.isValid()) {
               GregorianCalendar now = new GregorianCalendar();
               GregorianCalendar lastMonth = new GregorianCalendar();
               // Despite its name, lastMonth is 30 days after now. It drives the near-expiry
               // warning: an expiry 10 days ahead is not after now but is before lastMonth, so the
               // second branch fires.
               lastMonth.add(GregorianCalendar.DAY_OF_MONTH,30);
               if (now.after(end)) {
                  hasNotExpired = false;
                  // Universal, encrypted, or permitted-unencrypted templates get warning 5557 once
                  // expired; all other templates get 5565.
                  if (isUniversal() || isEncrypted() || OVFeatureManager.permitUnencryptedExpiredTemplates()) {
                     ValidationManager.getManager().createWarningBeforeDate(5557,end,productName,5,30);
                     templateOK = false;
                  } else {
                     ValidationManager.getManager().createWarningBeforeDate(5565,end,productName,5,30);
                     templateOK = false;
                  }
               } else if (lastMonth.after(end)) {
                  hasNotExpired = true;
                  // The same split for the near-expiry case: 5556 versus 5566.
                  if (isUniversal() || isEncrypted() || OVFeatureManager.permitUnencryptedExpiredTemplates()) {
                     ValidationManager.getManager().createWarningBeforeDate(
                        5556,end,productName,5,30);
                     templateOK = false;
                  } else {
                     ValidationManager.getManager().createWarningBeforeDate(
                        5566,end,productName,5,30);
                     templateOK = false;
                  }
               }
            } else {
               // An invalid date with no error message raises no warning and leaves templateOK
               // true, so the old warnings below are still cleared.
               String msg = end.getErrMsg();
               // have a problem
               if(msg != null) {
                  ValidationManager.getManager().createWarningBeforeDate(
                  5702,end,productName,5,30);
                  Log.reportError(productName + " Template has an invalid Expiration Date.\n[Reason: " + msg + "]");
                  templateOK = false;
               }
            }
            // Reached only when no warning was raised in this pass; it clears the expiry and
            // invalid-date codes so that they do not outlive a renewed template.
            if (templateOK) {
               // this template is ok remove all warnings that may be here
               // from when the template was bad
               ValidationManager.getManager().removeOldWarnings(productName,
                  5565,
                  5557,
                  5556,
                  5702);
            }
         } catch (TemplateLoadingException ex) {

         }
      }
      return hasNotExpired;
   }

   /**
    * Builds a header by restoring the complete product and then persists it. It may leave
    * mProductHeader null when persisting fails for an active template, which the constructor
    * reports.
    */
   private void createHeader() throws ProductLoadingException, LibraryLoadingException, UnsupportedTemplateException {
      RemoteResource remoteResource = getOVTRemoteResource();

      // Server resources get a local temporary copy to load from. If the copy fails, the stack
      // trace is printed and loading continues from the server resource itself.
      if (remoteResource instanceof RemoteResourceSrvl) {
         // Create a temporary local copy of the template so that a local
         // product header can be created

         try {
            File tempFile = new File(FileManagement.getTemporaryFolder(), remoteResource.getName());
            // The temporary copy is removed only when the JVM exits, not after this method
            // returns.
            tempFile.deleteOnExit();

            RemoteResourceFile remoteResourceFile = new RemoteResourceFile(tempFile);
            remoteResource.copyTo(remoteResourceFile);
            remoteResource = remoteResourceFile;
         } catch (IOException e) {
            // if there is a simple problem, just go on
            e.printStackTrace();
         }

      }

      ProductLoading productLoading = new ProductLoading(remoteResource);
      Product product = productLoading.loadProduct();
      product.setProductItem(this);

      // The template lib and class size must be read before clear(), which nulls them. clear()
      // leaves mEncrypted untouched, so reading it after the call below still gives the flag set
      // during loading.
      MfrTemplateLib lib = productLoading.mTemplateLib;
      int classSize = productLoading.getClassSize();
      productLoading.clear();

      mProductHeader = new ProductHeader(this, lib, product, classSize, productLoading.mEncrypted);

      // The check uses the original resource, not the temporary copy, so server templates are
      // judged by their real parent folder.
      if (getOVTRemoteResource().getParent().equals(RemoteServices.getTemplatesFolder())) {
         // When the write fails for an active template, the in-memory header is discarded. When it
         // fails for a passive template, the header is kept and the header zips are still marked
         // for recreation.
         if (!writeHeader(mProductHeader)
             && getOVTRemoteResource().isActiveDB()) {
            //
            //  Unable to write the header and this is an active template
            //
            mProductHeader = null;
            Log.getErrorLog().println("Unable to write template header file for " + getOVTRemoteResource().getFile());
         } else {
            //
            //  This is required to update the Header Zip file for the Template Group
            //
            TemplateHeaderZipHandler.forceRecreationOfHeaderZips();
         }
      } else {
         //
         //  The template is not in the designated templates folder
         //  so the header should not be stored locally
         //
         DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, getOVTRemoteResource().getName() + ": ProductItem.createHeader() Header not created as resource parent " + getOVTRemoteResource().getParent().getFile() + " does not equal remote services templates folder " + RemoteServices.getTemplatesFolder().getFile() );
      }

      //
      //  Dispose of the restored product as its no longer required
      //
      DisposeUtils.dispose(product, productLoading);
   }

   private boolean headerLoaded() {
      return mProductHeader != null;
   }

   /**
    * Each call builds a new ProductLoading and Product; the loader is disposed afterwards, but the
    * product is returned and not kept in this item.
    */
   private Product loadProduct() throws ProductLoadingException, LibraryLoadingException, UnsupportedTemplateException {
      RemoteResource ovtResource = getOVTRemoteResource();
      ProductLoading productLoading = new ProductLoading(ovtResource);
      Product product = productLoading.loadProduct();
      product.setProductItem(this);

      if (product == null) {
         DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": ProductItem.loadProduct()<ERROR>");
         throw new ProductLoadingException(ovtResource, "Not enough information to load Product classes");
      }
      DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": ProductItem.loadProduct()<OK>");
      DisposeUtils.dispose(productLoading);
      return product;
   }

   /**
    * Static because it runs from the constructor. It returns null instead of throwing on any
    * failure, so the caller can fall through to createHeader. The item is passed in so that the
    * restored header can be attached to it through restoreToAction.
    */
   private static ProductHeader loadHeader(ProductItem item) {
      ProductHeader productHeader = null;
      OrthoRestoreStream restoreStream = null;
      InputStream resourceStream = null;

      // The header file location is derived from the template resource, so it must be resolved
      // before the template resource is cleared.
      RemoteResource headerResource = RemoteServices.getTemplateHeader(item.getOVTRemoteResource());
      if (headerResource != null && headerResource.exists()) {
         try {
            resourceStream = headerResource.getInputStream();
            restoreStream = new OrthoRestoreStream(resourceStream);
            ProductHeader header = restoreStream.restoreObjectReference(new ProductHeader());
            header.restoreToAction(item);

            // A header written for an older template or header version is ignored, not returned. A
            // null result makes the constructor rebuild the header, and writeHeader then replaces
            // the stale file.
            boolean headerIsUpToDate = header.isCurrentTemplateVersion() && header.isCurrentHeaderVersion();

            if (headerIsUpToDate) {
               DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, item.getOVTRemoteResource().getName() + ": 2] ProductItem.loadHeader() <OK>");
               productHeader = header;
            }
         } catch (Exception ex) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, item.getOVTRemoteResource().getName() + ": 2] ProductItem.loadHeader() <ERROR: Exception> \n > " + ex);
            // swallow errors
         } finally {
            // The restore wrapper is closed before the raw stream it wraps; each close failure is
            // ignored so that the other close still runs.
            if (restoreStream != null) {
               try {
                  restoreStream.close();
               } catch (IOException ex) {
               }
            }

            if (resourceStream != null) {
               try {
                  resourceStream.close();
               } catch (IOException ex) {
               }
            }
         }
      }
      return productHeader;
   }

   /**
    * Saves the header through an OrthoArchiveStream to the location RemoteServices derives from
    * the template resource; returns false when that location is null or saving throws.
    */
   private static boolean writeHeader(ProductHeader productHeader) {
      //
      //  Returns true if the header has been written successfully
      //

      OrthoArchiveStream saveStream = null;
      OutputStream resourceStream = null;
      boolean writtenCorrectly = false;

      RemoteResource resource = RemoteServices.getTemplateHeader(productHeader.getResource());

      if (resource != null) {
         try {
            resourceStream = resource.getOutputStream();
            saveStream = new OrthoArchiveStream(resourceStream);
            productHeader.saveObjectArchive(saveStream);
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, productHeader.getResource().getName() + ": 5] ProductItem.writeHeader() <WRITTEN>");
            writtenCorrectly = true;
         } catch (Exception e) {
            productHeader = null;
            if (saveStream != null) {
               try {
                  saveStream.close();
                  // After a failed save, the stream is closed and the partly written header file
                  // deleted, so that a truncated header is not read back later by loadHeader.
                  resource.delete();
               } catch (IOException ex) {
               }
            }
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, "Header Exception during Write: " + resource.getName() + " " + e.getMessage());
         } finally {
            if (saveStream != null) {
               try {
                  saveStream.close();
               } catch (IOException ex) {
               }
            }

            if (resourceStream != null) {
               try {
                  resourceStream.close();
               } catch (IOException ex) {
               }
            }
         }
      }
      return writtenCorrectly;
   }



   /**
    * Single-use helper. loadProduct first fills the fields from either an active JAR or a passive
    * stream and then builds the product from them. The caller reads mTemplateLib, getClassSize and
    * mEncrypted before clearing or disposing.
    */
   private static class ProductLoading implements MTLDisposable {
      private MfrTemplateLib mTemplateLib;
      /**
       * Raw map deserialised from a .db2 JAR entry; it stays null for passive templates and for
       * JARs without such an entry.
       */
      private Map mDB2;
      /**
       * Class bytes keyed by JAR entry path without its extension; postProcessClassSet may re-key
       * them with the package path before they reach the class loader.
       */
      private Map<String, byte[]> mClassEntries;
      /**
       * Sum of the byte lengths of the chosen class entries; computed only for active templates,
       * so it stays 0 for passive ones.
       */
      private int mClassSize = 0;
      /**
       * Resource bundle bytes keyed by entry name; re-keyed under the package path when a db2 map
       * is present.
       */
      private Map<String, byte[]> mResourceEntries;
      private RemoteResource mOVTResource;
      /**
       * True when the encrypted class set was chosen in setUpActiveDB.
       */
      private boolean mEncrypted = false;

      public ProductLoading(RemoteResource ovtResource) {
         mOVTResource = ovtResource;
      }

      /**
       * Steps run in a fixed order: read the lib and entries, validate the class name, resolve the
       * manufacturer and package, load classes into the plugin loader, attach resource bundles,
       * and only then construct the product. The constructor receives a lib that already has its
       * package name and resource bundle access set.
       */
      public Product loadProduct() throws ProductLoadingException, LibraryLoadingException, UnsupportedTemplateException {
         PluginClassLoader pluginLoader = new PluginClassLoader();
         String manufacturerName, packagePath, prodClassPath;
         Manufacturer manufacturer;
         Product product = null;

         //
         //  Load the Template
         //
         if (mOVTResource.isActiveDB()) {
            //
            //  Load the active template
            //
            setUpActiveDB(mOVTResource);
         } else {
            //
            //  Load the Passive DB
            //
            setUpPassiveDBLoad(mOVTResource);
         }
         // A null or empty class name is reported to the error log and stops loading before any
         // manufacturer work.
         prodClassPath = mTemplateLib.getProductClassName();

         if (prodClassPath == null || prodClassPath.length() == 0) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 4] ProductLoading.loadProduct() <ERROR: Product class path>");
            Log.reportError("Template <" + mTemplateLib.getProductName() + "> has an incorrect product class path <" + prodClassPath + ">");
            throw new ProductLoadingException(mOVTResource, "Product class name not specified in Template Lib");
         }

         manufacturerName = mTemplateLib.getManufacturerName();
         // May return null for an unknown manufacturer; that case is only recoverable below when a
         // db2 map supplies a package name.
         manufacturer = ManufacturerList.getManufacturer(manufacturerName);

         //
         //  Check the mfr package name in the db2 is set
         //
         if (mDB2 != null) {
            // The db2 map is raw, so its value is cast to String; a missing or empty package name
            // aborts loading.
            String mfrPackageName = (String)mDB2.get(DB2Key.MFRPKGNAME.toString());

            //
            //  You need to have a Mfr package name
            //
            if (mfrPackageName == null || mfrPackageName.length() == 0) {
               DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 4] ProductItem.loadProduct() <ERROR: Manufacturer class package>");
               Log.reportError("Template <" + mTemplateLib.getProductName() + "> has an incorrect manufacturer package <" + mfrPackageName + ">");
               throw new ProductLoadingException(mOVTResource, "Manufacturer class package not specified in Template Lib");
            }

            mTemplateLib.setManufacturerPackageName(mfrPackageName);
            // An unknown manufacturer is registered on the fly from the template's name, package
            // and species, so later lookups find it.
            if (manufacturer == null) {
               Species species = mTemplateLib.getSpecies();
               manufacturer = ManufacturerList.addUndefinedManufacturer(manufacturerName, mfrPackageName, species);
            }

            //
            //   If this library is universal then we do not want to load the manufacturers product classes and we will load the UniversalProduct instead
            //
            if (!mTemplateLib.requiresUniversalClasses()) {
               // Universal templates skip re-keying, so their class entries keep bare JAR paths;
               // makeClass uses UniversalProduct for them anyway.
               mClassEntries = postProcessClassSet(mTemplateLib, mClassEntries);
            }
            // May set mResourceEntries to null when no entry name contains ResBundle, which the
            // isEmpty check below tolerates.
            mResourceEntries = postProcessResourceEntries(mTemplateLib, mResourceEntries);
         } else if (manufacturer != null) {
            mTemplateLib.setManufacturerPackageName(manufacturer.getPackageName());
         }

         if (manufacturer == null) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 4] ProductItem.loadProduct() <ERROR: Manufacturer is NULL>");
            throw new ProductLoadingException(mOVTResource, "Unable to find the Manufacturer (" + mTemplateLib.getManufacturerName() + ") for " + prodClassPath);
         }

         //
         //  Load the class set into the plugin class loader
         //
         if (mClassEntries != null) {
            // Passive templates leave mClassEntries null, so their product class must be reachable
            // without plugin classes.
            pluginLoader.addPluginClasses(mClassEntries);
         }

         packagePath = mTemplateLib.getFullPackagePath();

         //
         //  Create a resource bundle access for the template
         //  and add the plugin resources to it
         //
         OVTResBundleAccess ovtResBundleAccess = new OVTResBundleAccess(packagePath);
         if (mResourceEntries != null && !mResourceEntries.isEmpty()) {
            ovtResBundleAccess.addPluginResources(mResourceEntries);
         }
         mTemplateLib.setResourceBundleAccess(ovtResBundleAccess);

         product = makeClass(prodClassPath, manufacturer, mTemplateLib, pluginLoader);

         if (null == product) {
            throw new ProductLoadingException(mOVTResource, "Product not setup correctly and is null: " + mTemplateLib.getProductClassName() + ", mfr=" + mTemplateLib.getManufacturerName());
         }
         DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 4] ProductItem.loadProduct() <OK>");
         return product;
      }

      public int getClassSize() {
         return mClassSize;
      }

      public void clear() {
         mTemplateLib = null;
         mDB2 = null;
         mClassEntries = null;
         mClassSize = 0;
         mResourceEntries = null;
      }

      /**
       * Unlike clear, this also drops the resource reference; mEncrypted is left as it was.
       */
      public void dispose() {
         this.mTemplateLib = null;
         this.mDB2 = null;
         this.mClassEntries = null;
         this.mClassSize = 0;
         this.mResourceEntries = null;
         this.mOVTResource = null;
      }

      private Product makeClass(String className, Manufacturer manufacturer, MfrTemplateLib lib, PluginClassLoader pluginLoader)
         throws ProductLoadingException, UnsupportedTemplateException {

         Product product = null;
         // The class name from the template is qualified with the manufacturer's package path. For
         // example, package path "a.b" and class "C" give "a.b.C".
         String classPathName = manufacturer.getPackagePath() + '.' + className;
         Class productClass = null;
         String diagnosticHeader = null;

         try {
            ClassLoader loader = pluginLoader;
            if(loader == null) {
               loader = Thread.currentThread().getContextClassLoader();
            }
            // A universal lib always uses UniversalProduct, whatever class the template names.
            if (lib.requiresUniversalClasses()) {
               // in case of requiring universal classes then use a pre-defined
               // universal product class
               productClass = UniversalProduct.class;
            } else {
               productClass = loader.loadClass(classPathName);
            }

            // check for an Error which occurs when the class
            // is not compatible with this version
            try {
               // getConstructors forces the class to link. Errors such as an incompatible class
               // file version surface here as a Throwable and become an
               // UnsupportedTemplateException.
               productClass.getConstructors();
            } catch (Throwable t) {
               //
               // UnsupportedClassVersion error
               // Prosthesis class is inaccessible
               //
               DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR:  ClassLoader returned an Error>");
               throw new UnsupportedTemplateException(mOVTResource, "Prosthesis class corresponding to <" + className + "> cannot be found. ClassLoader returned an error. Check the OVT is compatible with this version of dranora", t);
            }
            if (productClass == null) {
               //
               // Prosthesis class is inaccessible
               //
               DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR: ProductClass not found>");
               throw new ProductLoadingException(mOVTResource, "Prosthesis class corresponding to <" + className + "> cannot be found. ClassLoader returned null. Check the OVT?");
            }

            // Picks the first public constructor with exactly two parameters that accept the
            // runtime classes of the lib and the manufacturer. getConstructors gives no defined
            // order, so when several constructors qualify, which one is used is not fixed.
            Constructor[] constrs = productClass.getConstructors();
            Constructor constr = null;
            Class[] argClasses = new Class[]{lib.getClass(), manufacturer.getClass()};
            for (int i = 0; i < constrs.length; i++) {
               boolean compatable = true;
               Class[] paramTypes = constrs[i].getParameterTypes();
               if (paramTypes.length == 2) {
                  if (!paramTypes[0].isAssignableFrom(argClasses[0]) ||
                     !paramTypes[1].isAssignableFrom(argClasses[1])) {
                     compatable = false;
                  }
               } else {
                  compatable = false;
               }

               if (compatable) {
                  constr = constrs[i];
                  break;
               }
            }

            if (constr == null) {
               DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR: Constructor not found>");
               throw new ProductLoadingException(mOVTResource, "No constructor found for " + classPathName + "( " + argClasses[0] + ", " + argClasses[1] + ")>");
            }
            Object[] args = new Object[]{lib, manufacturer};
            // An exception thrown inside the product constructor arrives wrapped in
            // InvocationTargetException and is rethrown as a ProductLoadingException below.
            product = (Product)constr.newInstance(args);
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <CREATED>");

            // add the plugin classes to the product's own template lib class loader
            if (pluginLoader != null) {
               // The product's own template lib gets a copy of the plugin classes, so classes it
               // loads later resolve against the same bytes.
               TemplateLib specificLib = product.getTemplateDB().mLib;
               specificLib.getPluginClassLoader().addPluginClasses(pluginLoader.getPluginClasses());
            }

         } catch (ClassNotFoundException ex) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR: ClassNotFoundException>");
            throw new ProductLoadingException(mOVTResource, "ClassNotFoundException while reading database", ex);
         } catch (InvocationTargetException ex) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR: InvocationTargetException>");
            throw new ProductLoadingException(mOVTResource, "InvocationTargetException while trying to call: " + productClass + "(" + lib + ", " + manufacturer + ")", ex);
         } catch (InstantiationException ex) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR: InstantiationException>");
            throw new ProductLoadingException(mOVTResource, "InstantiationException while trying to call: " + productClass + "(" + lib + ", " + manufacturer + ")", ex);
         } catch (IllegalAccessException ex) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR: IllegalAccessException>");
            throw new ProductLoadingException(mOVTResource, "IllegalAccessException while trying to call: " + productClass + "(" + lib + ", " + manufacturer + ")", ex);
         } catch (UnsupportedTemplateException ex) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR: UnsupportedTemplateException>");
            throw new UnsupportedTemplateException(mOVTResource, "Exception while trying to call: " + productClass + "(" + lib + ", " + manufacturer + ")", ex);
         } catch (Exception ex) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR: Exception>\n" + ex.getMessage() );
            throw new ProductLoadingException(mOVTResource, "Exception while trying to call: " + productClass + "(" + lib + ", " + manufacturer + ")", ex);
         }
         if (product == null) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, mOVTResource.getName() + ": 3 ProductLoading.makeClass() <ERROR: Product not setup>");
            throw new ProductLoadingException(mOVTResource, "Product not setup correctly and is null: " + diagnosticHeader);
         }
         return product;
      }

      /**
       * Qualifies each class key with the lib's full package path so that the plugin loader can
       * find it by binary name. For example, key "Foo" with package "p.q" becomes "p.q.Foo". A
       * null input is returned unchanged.
       */
      private Map<String, byte[]> postProcessClassSet(TemplateLib templateLib, Map<String, byte[]> classes) {
         Map<String, byte[]> returnMap = null;
         if (classes != null) {
            Map<String, byte[]> newSet = new TreeMap<String, byte[]>();
            for (Map.Entry<String, byte[]> mapEntry : classes.entrySet()) {
               String fileName = mapEntry.getKey();
               String classNameWithPackagePathIncluded = templateLib.getFullPackagePath() + '.' + fileName;
               newSet.put(classNameWithPackagePathIncluded, mapEntry.getValue());
            }

            returnMap = newSet;
         }
         if (returnMap == null) {
            returnMap = classes;
         }
         return returnMap;
      }

      /**
       * Keeps only entries whose name contains ResBundle and keys them by the package path in
       * slash form. For example, package "p.q" and "ResBundle_en.properties" give
       * "p/q/ResBundle_en.properties". Returns null when the input is null or nothing matches.
       */
      private Map<String, byte[]> postProcessResourceEntries(TemplateLib templateLib, Map<String, byte[]> resources) {
         Map<String, byte[]> returnMap = null;
         if (resources != null) {
            for (Map.Entry<String,byte[]> mapEntry : resources.entrySet()) {
               String fileName = mapEntry.getKey();
               // only entries whose name contains ResBundle
               if (fileName.indexOf("ResBundle") > -1) {
                  if (returnMap == null) {
                     returnMap = new TreeMap<String, byte[]>();
                  }
                  String packagePath = templateLib.getFullPackagePath().replace('.','/');
                  returnMap.put(packagePath + '/' + fileName, mapEntry.getValue());
               }
            }
         }
         return returnMap;
      }

      /**
       * Loads the template library from a passive template resource.
       * @throws LibraryLoadingException
       */
      private void setUpPassiveDBLoad(RemoteResource ovtResource) throws LibraryLoadingException, UnsupportedTemplateException {
         InputStream libStream = null;
         MfrTemplateLib lib = new MfrTemplateLib();
         try {
            libStream = ovtResource.getInputStream();
            // readTemplateLib closes the ObjectInputStream it wraps around libStream, which also
            // closes libStream; the close in the finally block is then a second close.
            lib = readTemplateLib(ovtResource, libStream);
         } catch (IOException ex) {
            //
            // Not all resources can have a InputStream created
            //
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": 2] ProductLoading.setUpPassiveDBLoad() <ERROR: IOException>");
            throw new LibraryLoadingException(ovtResource, "IOException while reading database", ex);
         } finally {
            if (libStream != null) {
               try {
                  libStream.close();
               } catch (IOException ex) {
                  Log.reportException(ex);
               }
            }
         }
         if (lib == null) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": 2] ProductLoading.setUpPassiveDBLoad() <ERROR: Library is NULL>");
            throw new LibraryLoadingException(ovtResource, "Library not setup correctly and is null");
         }
         mTemplateLib = lib;
         DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": 2] ProductLoading.setUpPassiveDBLoad() <OK>");
      }

      /**
       * Loads the template library, classes and resources from an active template JAR resource.
       *
       * @throws LibraryLoadingException
       */
      private void setUpActiveDB(RemoteResource ovtResource) throws LibraryLoadingException, UnsupportedTemplateException {
         InputStream resourceInStream = null;
         JarInputStream jarInStream = null;
         String name = ovtResource.getName();
         InputStream dbStream = null;
         MfrTemplateLib lib = null;

         // Plain and decrypted class entries are collected separately, because only one of the two
         // sets is loaded.
         Map<String, byte[]> nonEncryptedEntries = new TreeMap<String, byte[]>();
         Map<String, byte[]> encryptedEntries = new TreeMap<String, byte[]>();
         byte[] dbData = null;
         try {
            resourceInStream = ovtResource.getInputStream();
            jarInStream = new JarInputStream(resourceInStream);
            JarEntry entry = null;

            // Every entry is passed through readJarEntry for its side effects. When several DB
            // entries exist, the last one read wins.
            while ((entry = jarInStream.getNextJarEntry()) != null) {
               byte[] tempDbData = readJarEntry(entry, nonEncryptedEntries, encryptedEntries, jarInStream);
               if (tempDbData != null) {
                  dbData = tempDbData;
               }
            }

            if (mClassEntries == null) {
               mClassEntries = new TreeMap<String, byte[]>();
            }

            // The decrypted set is used only when it is non-empty and unencrypted templates are
            // not permitted; otherwise only plain classes are loaded and the decrypted ones are
            // dropped. For example, a JAR holding both .class and .dk entries with the permission
            // off loads only the .dk classes and marks the template encrypted.
            if (!encryptedEntries.isEmpty() && !OVFeatureManager.permitUnencryptedExpiredTemplates()) {
               mClassEntries.putAll(encryptedEntries);
               mEncrypted = true;
            } else {
               mClassEntries.putAll(nonEncryptedEntries);
               mEncrypted = false;
            }

            if (dbData == null) {
               DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": 2] ProductLoading.setUpActiveDB() <ERROR: DB has no entries>");
               throw new LibraryLoadingException(ovtResource, "Template has no db entries " + name);
            }

            if (lib == null) {
               dbStream = new ByteArrayInputStream(dbData);
               MfrTemplateLib tempLib = readTemplateLib(ovtResource, dbStream);
               //
               // Templates that require encryption are only loaded if they are encrypted,
               // unless unencrypted templates are permitted or the library requires universal classes
               //
               if ((tempLib.isRequiringEncryption() && mEncrypted) ||
                  !tempLib.isRequiringEncryption() || OVFeatureManager.permitUnencryptedExpiredTemplates() || tempLib.requiresUniversalClasses()) {
                  lib = tempLib;
               }
            }
         } catch (IOException ex) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": 2] ProductLoading.setUpActiveDB() <ERROR: IOException>");
            throw new LibraryLoadingException(ovtResource, "IOException while reading database", ex);
         } finally {
            if (dbStream != null) {
               try {
                  dbStream.close();
               } catch (IOException ex) {
                  Log.reportException(ex);
               }
            }
            if (jarInStream != null) {
               try {
                  jarInStream.close();
               } catch (IOException ex) {
                  Log.reportException(ex);
               }
            }
            if (resourceInStream != null) {
               try {
                  resourceInStream.close();
               } catch (IOException ex) {
                  Log.reportException(ex);
               }
            }
         }
         if (lib == null) {
            DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": 2] ProductLoading.setUpActiveDB() <ERROR: Library is NULL>");
            throw new LibraryLoadingException(ovtResource, "Library not setup correctly and is null");
         }
         mTemplateLib = lib;

         // The size counts only the chosen class set, in bytes. For example, two entries of 1000
         // and 2500 bytes give 3500; this value becomes the header's class size compared by
         // matchesClassSizes.
         mClassSize = 0;
         if (mClassEntries != null) {
            Iterator itr = mClassEntries.values().iterator();
            while(itr.hasNext()) {
               mClassSize += ((byte[])itr.next()).length;
            }
         }
         DebugUtils.println(DranoRaDebugControl.TEMPLATE_LOADING, ovtResource.getName() + ": 2] ProductLoading.setUpActiveDB() <OK>");
      }


      /**
       * Sorts one JAR entry by the text after its last dot; a name without a dot yields the whole
       * name as its extension. For example, "a/b/C.class" has extension "class" and key "a/b/C".
       * Only a template DB entry returns bytes; every other kind is stored through the maps or
       * fields and returns null.
       */
      private byte[] readJarEntry(JarEntry entry, Map<String, byte[]> classEntries, Map<String, byte[]> encryptedEntries, JarInputStream inStream) throws IOException {
         String name = entry.getName();
         String ext = name.substring(name.lastIndexOf(".") + 1);
         byte[] data = null;
         byte[] dbData = null;

         if (ext.equalsIgnoreCase(RemoteResource.getPassiveDBExtension())) {
            dbData = StreamUtils.readAvailable(inStream, 512000);
         } else if (ext.equalsIgnoreCase("class")) {
            // try to look for plugin classes
            data = StreamUtils.readAvailable(inStream);
            if (data != null) {
               String key = name.substring(0, name.lastIndexOf("."));
               classEntries.put(key, data);
            }
         } else if (ext.equalsIgnoreCase("dk")) {
            // try to look for encrypted plugin classes
            data = StreamUtils.readAvailable(inStream);
            if (data != null) {
               // decrypt the data here
               Crypt crypter = new Crypt(GeneralSettings.getDefaultEncryptionKey(), GeneralSettings.getDefaultEncryptionKey2());
               crypter.cryptBytes(data);
               String key = name.substring(0, name.lastIndexOf("."));
               encryptedEntries.put(key, data);
            }
         } else if (ext.equalsIgnoreCase("db2")) {
            // A later .db2 entry replaces any map read from an earlier one.
            byte[] db2Data = StreamUtils.readAvailable(inStream);
            ByteArrayInputStream baInStream = null;
            try {
               baInStream = new ByteArrayInputStream(db2Data);
               mDB2 = readMapFromStream(baInStream);
            } finally {
               if (baInStream != null) {
                  try {
                     baInStream.close();
                  } catch (IOException ex) {
                     Log.reportException(ex);
                  }
               }
            }
         } else if (name.startsWith("ResBundle")) {
            // entries associated with the resource bundle
            data = StreamUtils.readAvailable(inStream);
            if (data != null) {
               if (mResourceEntries == null) {
                  mResourceEntries = new TreeMap<String, byte[]>();
               }
               mResourceEntries.put(name, data);
            }
         }
         return dbData;
      }

      /**
       * Returns null when the map's class cannot be resolved, after logging. loadProduct then
       * treats the template as having no db2 data. IOExceptions propagate to the caller.
       */
      private static Map readMapFromStream(InputStream is) throws IOException {
         ObjectInputStream ois = new ObjectInputStream(is);
         Map extraData = null;
         try {
            extraData = (Map)ois.readObject();
         } catch (ClassNotFoundException ex) {
            Log.reportException(ex);
         } finally {
            if (ois != null) {
               try {
                  ois.close();
               } catch (Exception ex) {
                  //
                  // swallow
                  //
               }
            }
         }
         return extraData;
      }

      private static MfrTemplateLib readTemplateLib(RemoteResource inDB, InputStream in) throws LibraryLoadingException, UnsupportedTemplateException {
         MfrTemplateLib lib = null;
         ObjectInputStream dbStream = null;
         try {
            dbStream = new ObjectInputStream(in);
            lib = MfrTemplateLib.read(dbStream);
         } catch(InvalidClassException e) {
            throw new LibraryLoadingException(inDB, "InvalidClassException while reading database", e);
         } catch(IOException e) {
            throw new LibraryLoadingException(inDB, "IOException while reading database", e);
         } catch(ClassNotFoundException e) {
            throw new LibraryLoadingException(inDB, "ClassNotFoundException while reading database", e);
         } catch(UnsupportedOperationException e) {
            // if incompatibility found then just say it is not supported
            throw new UnsupportedTemplateException(inDB, "Template not supported", e);
         } catch(Exception e) {
            throw new LibraryLoadingException(inDB, "Exception while reading database", e);
         } finally {
            if (dbStream != null) {
               try {
                  // Closing the ObjectInputStream also closes the stream passed in, so callers'
                  // own closes of that stream come afterwards.
                  dbStream.close();
               } catch (Exception ex) {
               }
            }
         }
         if (lib == null) {
            throw new LibraryLoadingException(inDB, "Library not setup correctly and is null");
         }
         return lib;
      }

   }



}
