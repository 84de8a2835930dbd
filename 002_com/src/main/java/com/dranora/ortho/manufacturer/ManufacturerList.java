/*
 * Keeps one lazily built, sorted set of all known manufacturers and passes their change messages
 * on to outside listeners. The first call to getManufacturerList creates the instance and
 * registers each built-in manufacturer through addManufacturer. That method puts the manufacturer
 * into a TreeSet ordered by ManufacturerComparitor and gives it the list's own observable, so the
 * manufacturer's messages reach list listeners. getManufacturer searches that set by key, ignoring
 * case. restoreManufacturer uses that lookup to rebuild an archived manufacturer as a fresh
 * instance of the matching class, and falls back to an UndefinedManufacturer when there is no
 * match or no instance can be made.
 */
package com.dranora.ortho.manufacturer;

import com.dranora.env.OVAutoObservable;
import com.dranora.env.typelists.Species;
import com.dranora.ortho.manufacturer.aap.Aap;
import com.dranora.ortho.manufacturer.acumed.Acumed;
import com.dranora.ortho.manufacturer.adsm.ADSM;
import com.dranora.ortho.manufacturer.aesculap.Aesculap;
import com.dranora.ortho.manufacturer.alaortho.AlaOrtho;
import com.dranora.ortho.manufacturer.alphanorm.Alphanorm;
import com.dranora.ortho.manufacturer.amplitude.Amplitude;
import com.dranora.ortho.manufacturer.aptis.Aptis;
import com.dranora.ortho.manufacturer.arthrex.Arthrex;
import com.dranora.ortho.manufacturer.ascension.Ascension;
import com.dranora.ortho.manufacturer.avanta.Avanta;
import com.dranora.ortho.manufacturer.biomedtrix.Biomedtrix;
import com.dranora.ortho.manufacturer.biomet.Biomet;
import com.dranora.ortho.manufacturer.biopro.Biopro;
import com.dranora.ortho.manufacturer.biotechni.Biotechni;
import com.dranora.ortho.manufacturer.bjr.BJR;
import com.dranora.ortho.manufacturer.centerpulse.Centerpulse;
import com.dranora.ortho.manufacturer.ceraver.Ceraver;
import com.dranora.ortho.manufacturer.citieffe.Citieffe;
import com.dranora.ortho.manufacturer.corin.Corin;
import com.dranora.ortho.manufacturer.dediennesante.DedienneSante;
import com.dranora.ortho.manufacturer.depuy.DePuy;
import com.dranora.ortho.manufacturer.encore.Encore;
import com.dranora.ortho.manufacturer.endotec.Endotec;
import com.dranora.ortho.manufacturer.eskaimplants.EskaImplants;
import com.dranora.ortho.manufacturer.exactech.Exactech;
import com.dranora.ortho.manufacturer.falconmedical.FalconMedical;
import com.dranora.ortho.manufacturer.finsbury.Finsbury;
import com.dranora.ortho.manufacturer.generic.GenericManufacturer;
import com.dranora.ortho.manufacturer.genericvet.GenericManufacturerVET;
import com.dranora.ortho.manufacturer.hayesmedical.HayesMedical;
import com.dranora.ortho.manufacturer.hitmedica.HitMedica;
import com.dranora.ortho.manufacturer.iap.IAP;
import com.dranora.ortho.manufacturer.imex.Imex;
import com.dranora.ortho.manufacturer.implantcast.Implantcast;
import com.dranora.ortho.manufacturer.innoplant.Innoplant;
import com.dranora.ortho.manufacturer.intraplant.Intraplant;
import com.dranora.ortho.manufacturer.jmm.Jmm;
import com.dranora.ortho.manufacturer.jri.Jri;
import com.dranora.ortho.manufacturer.koenigsee.Koenigsee;
import com.dranora.ortho.manufacturer.kyon.Kyon;
import com.dranora.ortho.manufacturer.landos.Landos;
import com.dranora.ortho.manufacturer.lepine.Lepine;
import com.dranora.ortho.manufacturer.lima.Lima;
import com.dranora.ortho.manufacturer.linkortho.LinkOrtho;
import com.dranora.ortho.manufacturer.mathys.Mathys;
import com.dranora.ortho.manufacturer.maxx.Maxx;
import com.dranora.ortho.manufacturer.medacta.Medacta;
import com.dranora.ortho.manufacturer.medartis.Medartis;
import com.dranora.ortho.manufacturer.merete.Merete;
import com.dranora.ortho.manufacturer.midland.Midland;
import com.dranora.ortho.manufacturer.moje.Moje;
import com.dranora.ortho.manufacturer.newgenerationdevices.NewGenerationDevices;
import com.dranora.ortho.manufacturer.omni.OmniLife;
import com.dranora.ortho.manufacturer.orthodynamics.Orthodynamics;
import com.dranora.ortho.manufacturer.orthofix.Orthofix;
import com.dranora.ortho.manufacturer.orthomed.OrthoMed;
import com.dranora.ortho.manufacturer.ortomedic.OrtoMedic;
import com.dranora.ortho.manufacturer.osteoimplant.OsteoImplant;
import com.dranora.ortho.manufacturer.osteomed.OsteoMed;
import com.dranora.ortho.manufacturer.pega.Pega;
import com.dranora.ortho.manufacturer.permedica.Permedica;
import com.dranora.ortho.manufacturer.plusendo.PlusEndo;
import com.dranora.ortho.manufacturer.plusortho.PlusOrtho;
import com.dranora.ortho.manufacturer.samo.Samo;
import com.dranora.ortho.manufacturer.sbi.SmallBoneInnovations;
import com.dranora.ortho.manufacturer.sectra.Sectra;
import com.dranora.ortho.manufacturer.sem.SEM;
import com.dranora.ortho.manufacturer.smithnephew.SmithNephew;
import com.dranora.ortho.manufacturer.stelkast.Stelkast;
import com.dranora.ortho.manufacturer.stemcup.StemCup;
import com.dranora.ortho.manufacturer.stratec.Stratec;
import com.dranora.ortho.manufacturer.stryker.Stryker;
import com.dranora.ortho.manufacturer.surgival.Surgival;
import com.dranora.ortho.manufacturer.symbios.Symbios;
import com.dranora.ortho.manufacturer.synthes.Synthes;
import com.dranora.ortho.manufacturer.synthesvet.SynthesVET;
import com.dranora.ortho.manufacturer.tantum.Tantum;
import com.dranora.ortho.manufacturer.tecres.Tecres;
import com.dranora.ortho.manufacturer.tornier.Tornier;
import com.dranora.ortho.manufacturer.undefined.UndefinedManufacturer;
import com.dranora.ortho.manufacturer.unitedortho.UnitedOrtho;
import com.dranora.ortho.manufacturer.vetinst.VeterinaryInstrumentation;
import com.dranora.ortho.manufacturer.waldemarlink.WaldemarLink;
import com.dranora.ortho.manufacturer.whiteside.Whiteside;
import com.dranora.ortho.manufacturer.wrightcremascoli.WrightCremascoli;
import com.dranora.ortho.manufacturer.wrightmedical.WrightMedical;
import com.dranora.ortho.manufacturer.zimmer.Zimmer;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

public class ManufacturerList implements Observer
{
   /**
    * File action codes take the values 101 to 104, which keeps them apart from the status codes at
    * 1001 and above.
    */
   public static final int FILE_DELETE = 101;
   public static final int FILE_MOVE = 102;
   public static final int FILE_WARN = 103;
   public static final int FILE_NOTIFY = 104;

   /**
    * Status codes run from 1001 to 1005, and VALID stands apart at 1099.
    */
   public static final int STARTED = 1001;
   public static final int FAULTY = 1002;
   public static final int EXSITS = 1003;
   public static final int DUPLICATE = 1004;
   public static final int CORRUPT = 1005;

   public static final int VALID = 1099;

   /**
    * The single instance, assigned only inside the synchronized getManufacturerList, so concurrent
    * first calls cannot build two lists.
    */
   private static ManufacturerList mList;

   /**
    * A TreeSet judges equality with its comparator, so a manufacturer with the same key and the
    * same generic flag as an existing entry counts as a duplicate and is not stored.
    */
   private Set<Manufacturer> mManufacturerSet;

   /**
    * The getters hand out these lists by reference, so every caller sees and changes the same
    * objects.
    */
   private List mProductList;
   private List mProblemFiles;
   /**
    * Starts at zero and is what getProductListVersion reports.
    */
   private int mNumProductChanges;
   /**
    * Shared with every manufacturer through setListObservable, so both list changes and
    * manufacturer messages go out through this one observable.
    */
   private transient Observable mObservable;

   // ---------------------------------------------------------------------
   // Constructor
   //
   private ManufacturerList()
   {
      // The lists start empty rather than null, so the getters never return null.
      mProductList = new ArrayList();
      mProblemFiles = new ArrayList();
      mNumProductChanges = 0;

      // The comparator fixes iteration order and duplicate detection for the whole list.
      mManufacturerSet = new TreeSet<Manufacturer>(new ManufacturerComparitor());

      //
      // The observable for manufacturer list change notification
      //
      mObservable = new OVAutoObservable(getClass());
   }

   // --------------------------------------------------------------------------
   // Observer interface
   // --------------------------------------------------------------------------
   public void update(Observable mnfg, Object mnfyObj)
   {
      //
      // Pass manufacturer notification to manufacturer list listeners
      //
      mObservable.notifyObservers(mnfyObj);
   }

   /**
    * A listener added here hears about additions to the list, and also about each manufacturer
    * message that reaches the shared observable directly or through update.
    */
   public void addObserver(Observer obs)
   {
      mObservable.addObserver(obs);
   }

   /**
    * Stops the listener from receiving both kinds of notice described for addObserver.
    */
   public void deleteObserver(Observer obs)
   {
      mObservable.deleteObserver(obs);
   }

   // ---------------------------------------------------------------------
   // Add new manufacturer to the list
   //
   private boolean addManufacturer(Manufacturer mfr)
   {
      // False means the comparator found an equal entry. The set then keeps the earlier object,
      // but the steps below still wire this one to the observable and notify listeners.
      boolean notAlreadyAdded = mManufacturerSet.add(mfr);

      //
      // Connect the manufacturer to pass on messages
      //
      mfr.setListObservable(mObservable);

      //
      // Notify listeners of the change
      mObservable.notifyObservers(this);

      // Callers inside this class ignore this result, so a rejected duplicate is dropped without
      // any signal.
      return notAlreadyAdded;
   }

   // ---------------------------------------------------------------------
   public static synchronized ManufacturerList getManufacturerList()
   {
      // The class lock is held while the list is built, so other threads cannot see a partly
      // filled list through this method.
      if(null == mList) {
         mList = new ManufacturerList();

         // The order of these calls does not change iteration order, because the TreeSet sorts
         // every entry by the comparator as it is added.
         mList.addManufacturer(new Aap());
         mList.addManufacturer(new Acumed());
         mList.addManufacturer(new Aesculap());
         mList.addManufacturer(new AlaOrtho());
         mList.addManufacturer(new Alphanorm());
         mList.addManufacturer(new ADSM());
         mList.addManufacturer(new Amplitude());
         mList.addManufacturer(new Aptis());
         mList.addManufacturer(new Arthrex());
         mList.addManufacturer(new Ascension());
         mList.addManufacturer(new Avanta());

         mList.addManufacturer(new Biomet());
         mList.addManufacturer(new Biopro());
         mList.addManufacturer(new Biotechni());
         mList.addManufacturer(new Biomedtrix());
         mList.addManufacturer(new BJR());

         mList.addManufacturer(new Centerpulse());
         mList.addManufacturer(new Citieffe());
         mList.addManufacturer(new Corin());
         mList.addManufacturer(new Ceraver());

         mList.addManufacturer(new DedienneSante());
         mList.addManufacturer(new DePuy());

         mList.addManufacturer(new Encore());
         mList.addManufacturer(new Endotec());
         mList.addManufacturer(new EskaImplants());
         mList.addManufacturer(new Exactech());

         mList.addManufacturer(new FalconMedical());
         mList.addManufacturer(new Finsbury());

         mList.addManufacturer(new HayesMedical());
         mList.addManufacturer(new HitMedica());

         mList.addManufacturer(new IAP());
         mList.addManufacturer(new Imex());
         mList.addManufacturer(new Implantcast());
         mList.addManufacturer(new Innoplant());
         mList.addManufacturer(new Intraplant());

         mList.addManufacturer(new Jmm());
         mList.addManufacturer(new Jri());

         mList.addManufacturer(new Kyon());
         mList.addManufacturer(new Koenigsee());

         mList.addManufacturer(new Landos());
         mList.addManufacturer(new Lepine());
         mList.addManufacturer(new Lima());
         mList.addManufacturer(new LinkOrtho());

         mList.addManufacturer(new Mathys());
         mList.addManufacturer(new Maxx());
         mList.addManufacturer(new Medacta());
         mList.addManufacturer(new Medartis());
         mList.addManufacturer(new Merete());
         mList.addManufacturer(new Midland());
         mList.addManufacturer(new Moje());

         mList.addManufacturer(new NewGenerationDevices());

         mList.addManufacturer(new OmniLife());
         mList.addManufacturer(new Orthodynamics());
         mList.addManufacturer(new Orthofix());
         mList.addManufacturer(new OrtoMedic());
         mList.addManufacturer(new OrthoMed());
         mList.addManufacturer(new OsteoMed());
         mList.addManufacturer(new OsteoImplant());

         mList.addManufacturer(new Pega());
         mList.addManufacturer(new Permedica());
         mList.addManufacturer(new PlusEndo());
         mList.addManufacturer(new PlusOrtho());

         mList.addManufacturer(new Samo());
         mList.addManufacturer(new Sectra());
         mList.addManufacturer(new SEM());
         mList.addManufacturer(new SmallBoneInnovations());
         mList.addManufacturer(new SmithNephew());
         mList.addManufacturer(new Stelkast());
         mList.addManufacturer(new StemCup());
         mList.addManufacturer(new Stratec());
         mList.addManufacturer(new Stryker());
         mList.addManufacturer(new Surgival());
         mList.addManufacturer(new Symbios());
         mList.addManufacturer(new Synthes());
         mList.addManufacturer(new SynthesVET());

         mList.addManufacturer(new Tantum());
         mList.addManufacturer(new Tecres());
         mList.addManufacturer(new Tornier());
         mList.addManufacturer(new UnitedOrtho());

         mList.addManufacturer(new VeterinaryInstrumentation());

         mList.addManufacturer(new WaldemarLink());
         mList.addManufacturer(new Whiteside());
         mList.addManufacturer(new WrightCremascoli());
         mList.addManufacturer(new WrightMedical());

         mList.addManufacturer(new Zimmer());

         // Being generic, these two sort after every non-generic manufacturer no matter where they
         // are added.
         mList.addManufacturer(new GenericManufacturer());
         mList.addManufacturer(new GenericManufacturerVET());
      }

      // Later calls skip the build and return the same instance.
      return mList;
   }

   // ---------------------------------------------------------------------
   // Return an Iterator to access all of the manufacturers in the list
   //
   public Iterator<Manufacturer> iterator()
   {
      // The iterator belongs to the live TreeSet, so calling remove on it deletes from the shared
      // list. Iteration gives non-generic manufacturers in ascending key order, then the generic
      // ones.
      return mManufacturerSet.iterator();
   }

   // ---------------------------------------------------------------------
   // Find and return manufacturer from search key
   //
   public static synchronized Manufacturer getManufacturer(String mfrKey)
   {
      // The scan is linear over the sorted set, and the first call builds the list if it does not
      // exist yet.
      Manufacturer currentManufacturer = null;
      Iterator<Manufacturer> i = ManufacturerList.getManufacturerList().iterator();
      while(i.hasNext()) {
         Manufacturer m = i.next();
         // The match ignores case, but the set's duplicate check does not. If keys "ABC" and "abc"
         // both exist, the one that sorts first ("ABC", since uppercase comes before lowercase in
         // compareTo) is returned. A null key never matches, so the method returns null.
         if(m.getKey().equalsIgnoreCase(mfrKey)) {
            currentManufacturer = m;
            break;
         }
      }
      // Null when nothing matched.
      return currentManufacturer;
   }

   // ---------------------------------------------------------------------
   static Manufacturer restoreManufacturer(ManufacturerArchiveStore mas)
   {
      Manufacturer mfrToReturn;

      // An archive whose key no longer matches any registered manufacturer takes the first branch
      // below.
      Manufacturer foundMfr = ManufacturerList.getManufacturer(mas.getMfrKey());

      if(null == foundMfr) {
         //
         // The Restored data references a Manufacturer we can't find,
         // so make an Undefined Manufacturer with the original info
         //
         mfrToReturn = new UndefinedManufacturer(mas.getMfrKey(), mas.getMfrPackageName(), mas.getSpecies());
      }
      else {
         //
         // We found a Manufacturer object with a matching key so get the class of that object
         // so we know what type of Manufacturers should be
         //
         Class mfrClass = foundMfr.getClass();

         // Starts as null so that a failed reflective construction falls through to the undefined
         // fallback.
         Manufacturer reflectionMadeMfr;

         reflectionMadeMfr = null;

         try {
            // getConstructor finds only a public no-argument constructor. If the class has none,
            // the NoSuchMethodException is caught below. The new object is neither added to the
            // set nor wired to the list observable here.
            Constructor c = mfrClass.getConstructor();
            reflectionMadeMfr = (Manufacturer)c.newInstance();
         }
         catch(Exception ex) {
            // Thrown if the class can't be instantiated via reflection,
            // but we handle below by giving the UndefinedManufacturer and Undefined Prosthesis
            reflectionMadeMfr = null;
         }

         // Gives the same fallback as a missing key, built from the archived key, package name and
         // species.
         if(null == reflectionMadeMfr) {
            mfrToReturn = new UndefinedManufacturer(mas.getMfrKey(), mas.getMfrPackageName(), mas.getSpecies());
         }
         else {
            // The result is a new instance of the registered class, not the registered object
            // itself.
            mfrToReturn = reflectionMadeMfr;
         }
      }

      return mfrToReturn;
   }

   /**
    * The name is used as a lookup key, so an existing manufacturer whose key matches ignoring case
    * is returned as is, even if it is not undefined. Holding the class lock keeps the check and
    * the add from interleaving with the other synchronized statics.
    */
   static synchronized public Manufacturer addUndefinedManufacturer(String name, String packageName, Species species)
   {
      Manufacturer newM = ManufacturerList.getManufacturer(name);
      if(null == newM) {
         newM = new UndefinedManufacturer(name, packageName, species);
         // Adding the manufacturer notifies list listeners, and it then appears in iteration and
         // in later lookups.
         ManufacturerList.getManufacturerList().addManufacturer(newM);
      }
      return newM;
   }

   /**
    * Returns the live list, so changes made by the caller are visible to every other caller.
    */
   public List getProductList()
   {
      return mProductList;
   }

   public List getProblemFiles()
   {
      return mProblemFiles;
   }

   /**
    * Serves as a version number: callers can compare two readings to see whether anything changed.
    */
   public int getProductListVersion()
   {
      return mNumProductChanges;
   }

   // ---------------------------------------------------------------------
   // Orders manufacturers by key, with generic manufacturers last
   //
   public static class ManufacturerComparitor implements Comparator<Manufacturer>, Serializable
   {
      /**
       * A public no-argument constructor, so callers can create the comparator directly.
       */
      public ManufacturerComparitor()
      {
      } // Constructor

      /*
       * Compares two manufacturers by key, sorting generic ones after all others.
       * 
       * @return 0 if they are equal, a positive value if mfr1 sorts after mfr2,
       * a negative value if mfr1 sorts before mfr2
       */
      public int compare(Manufacturer mfr1, Manufacturer mfr2)
      {
         // For example, a generic A against a non-generic B gives 1, so A goes after B. Two
         // non-generic manufacturers with keys "Beta" and "alpha" give a negative result, because
         // 'B' (66) is less than 'a' (97).
         int comparison = 0;
         if(mfr1.isGeneric() && !mfr2.isGeneric()) {
            //
            // The first Manufacturer is generic and the second is not, so
            // force the Generic ones to the end
            //
            comparison = 1;
         }
         else if(!mfr1.isGeneric() && mfr2.isGeneric()) {
            //
            // The first Manufacturer is not generic and the second is, so
            // force the Generic ones to the end
            //
            comparison = -1;
         }
         else {
            String key1 = mfr1.getKey();
            String key2 = mfr2.getKey();
            // The key comparison is case-sensitive and throws if either key is null. A result of 0
            // makes the TreeSet treat the two manufacturers as the same entry.
            comparison = key1.compareTo(key2);
         }
         return comparison;
      }
   } // End ManufacturerComparitor
}
