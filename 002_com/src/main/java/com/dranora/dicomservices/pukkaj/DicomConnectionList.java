/*
 * Keeps DICOM connections keyed by name, so adding a connection whose name is already present
 * replaces the old entry. The copy constructor and addList store each incoming entry as a new
 * DicomConnection built from it. The count methods filter by what each connection's type allows:
 * local use, query or store.
 */
package com.dranora.dicomservices.pukkaj;

import com.dranora.dicomservices.DicomConnection;
import com.dranora.dicomservices.OVDicomConnection;
import com.dranora.dicomservices.OVDicomConnectionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

class DicomConnectionList implements OVDicomConnectionList
{
   private final HashMap< String , OVDicomConnection>mConnections;
   
   public DicomConnectionList()
   {
      mConnections = new HashMap<>();
   }
   
   public DicomConnectionList(DicomConnectionList copy)
   {
      mConnections = new HashMap<>();
      
      for(OVDicomConnection connectToAdd : copy.getConnections())
      {
         DicomConnection newConnect = new DicomConnection(connectToAdd);
         addConnection(newConnect);
      }
   }
   
   public void addList(OVDicomConnectionList dicomConnectionList)
   {
      for(OVDicomConnection connectToAdd : dicomConnectionList.getConnections())
      {
         DicomConnection newConnect = new DicomConnection(connectToAdd);
         addConnection(newConnect);
      }
   }
   
   /**
    * The name is the key, so a later connection with the same name replaces the earlier one and
    * counts never include two entries with one name.
    */
   public void addConnection(OVDicomConnection connect)
   {
      if (mConnections.containsKey(connect.getName()))
      {
         mConnections.remove(connect.getName());
      }
      mConnections.put(connect.getName(), connect);
   }
   
   public int getNumConnections()
   {
      return mConnections.size();
   }
   
   /**
    * Each count scans all connections; one connection counts under several of local, query and
    * store when its type allows several.
    */
   public int getNumLocalConnections()
   {
      int numConnects = 0;
      
      for (OVDicomConnection connect : getConnections())
      {
         if (connect.getType().canDoLocal())
         {
            numConnects++;
         }
      }
      
      return numConnects;
   }
   
   public int getNumQueryConnections()
   {
      int numConnects = 0;
      
      for (OVDicomConnection connect : getConnections())
      {
         if (connect.getType().canBeQueried())
         {
            numConnects++;
         }
      }
      
      return numConnects;
   }
   
   public int getNumStoreConnections()
   {
      int numConnects = 0;
      
      for (OVDicomConnection connect : getConnections())
      {
         if (connect.getType().canDoStore())
         {
            numConnects++;
         }
      }
      
      return numConnects;
   }
   
   
   
   public boolean hasConnection(String name)
   {
      return mConnections.containsKey(name);
   }
   
   /**
    * Never returns null: unknown names give OVDicomConnection.NO_CONNECTION, which callers compare
    * against.
    */
   public OVDicomConnection getConnection(String name)
   {
      OVDicomConnection connect =  mConnections.get(name);
      if (connect == null)
      {
         connect = OVDicomConnection.NO_CONNECTION;
      }
      return connect;
   }
   
   /**
    * Returns a new list on each call, so callers can change it without touching the map; its order
    * follows the HashMap and is unspecified.
    */
   public Collection<OVDicomConnection> getConnections()
   {
      return new ArrayList<>(mConnections.values());
   }
   
   public void clearConnections()
   {
      mConnections.clear();
   }
}
