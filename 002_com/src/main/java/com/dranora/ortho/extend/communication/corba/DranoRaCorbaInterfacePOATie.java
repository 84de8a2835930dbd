/*
 * Serves incoming CORBA calls on the DranoRaCorbaInterface by passing each one to a delegate that
 * implements the same operations. The ORB calls _invoke with the operation name. It reads any
 * argument from the request stream and calls the matching method of this class, which forwards to
 * the delegate. It then writes the result into a reply made by the response handler.
 * _all_interfaces tells the POA which repository id this servant supports.
 */
package com.dranora.ortho.extend.communication.corba;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * Tie servant of the DranoRaCorbaInterface CORBA interface, as an IDL compiler would make it:
 * it unmarshals each request, hands it to the delegate and marshals the reply.
 */
public class DranoRaCorbaInterfacePOATie extends Servant implements InvokeHandler, DranoRaCorbaInterfaceOperations {

   /**
    * The only repository id reported for this servant; it must equal the id that clients check
    * for.
    */
   private static final String[] REPOSITORY_IDS = {
      "IDL:com/dranora/ortho/extend/communication/corba/DranoRaCorbaInterface:1.0" };

   private DranoRaCorbaInterfaceOperations mDelegate;

   public DranoRaCorbaInterfacePOATie(DranoRaCorbaInterfaceOperations delegate) {
      mDelegate = delegate;
   }

   public OutputStream _invoke(String method, InputStream in, ResponseHandler handler) {
      OutputStream out;
      // getCurrentExamID is handled first because it alone returns a string; every other operation
      // shares the boolean reply path below.
      if (method.equals("getCurrentExamID")) {
         String result = getCurrentExamID();
         out = handler.createReply();
         out.write_string(result);
         return out;
      }
      boolean result;
      if (method.equals("newImageDataReady")) {
         result = newImageDataReady();
      } else if (method.equals("show")) {
         result = show();
      } else if (method.equals("hide")) {
         result = hide();
      } else if (method.equals("setUser")) {
         // setUser is the only operation with an argument, read as one CORBA string before the
         // delegate call.
         result = setUser(in.read_string());
      } else if (method.equals("logout")) {
         result = logout();
      } else if (method.equals("quit")) {
         result = quit();
      } else if (method.equals("anyImagesDirty")) {
         result = anyImagesDirty();
      } else {
         // An operation name not listed here is returned to the caller as a BAD_OPERATION system
         // exception.
         throw new BAD_OPERATION(0, CompletionStatus.COMPLETED_MAYBE);
      }
      out = handler.createReply();
      out.write_boolean(result);
      return out;
   }

   public String[] _all_interfaces(POA poa, byte[] objectId) {
      // A clone is returned so that a caller changing the array cannot alter the shared static
      // ids.
      return REPOSITORY_IDS.clone();
   }

   public boolean newImageDataReady() {
      return mDelegate.newImageDataReady();
   }

   public boolean show() {
      return mDelegate.show();
   }

   public boolean hide() {
      return mDelegate.hide();
   }

   public boolean setUser(String userName) {
      return mDelegate.setUser(userName);
   }

   public boolean logout() {
      return mDelegate.logout();
   }

   public boolean quit() {
      return mDelegate.quit();
   }

   public String getCurrentExamID() {
      return mDelegate.getCurrentExamID();
   }

   public boolean anyImagesDirty() {
      return mDelegate.anyImagesDirty();
   }
}
