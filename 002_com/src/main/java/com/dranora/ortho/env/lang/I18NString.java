/*
 * Wraps one already-localized string in an immutable holder that callers can only get through the
 * static factories. Text arguments are stored as given, while numeric arguments are formatted by
 * NumberParser first. Boxed numbers are unboxed and passed to the primitive overloads, so a null
 * boxed argument throws NullPointerException.
 */
package com.dranora.ortho.env.lang;

import com.dranora.gui.fields.NumberParser;

public class I18NString {

   /**
    * The only state, returned unchanged by toString; it is null when getI18NString(String) is
    * given null.
    */
   private String localizedString=null;

   /**
    * Private so that instances come only from the getI18NString factories.
    */
   private I18NString(String translatedString) {
     localizedString = translatedString;
   }  
   
   public String toString() {
     return localizedString;
   } 

   // INSTANTIATION BLOCKS 

   public static I18NString getI18NString(String localizedString) { 
      return new I18NString(localizedString);
   }
 
   /**
    * Takes the buffer's contents at call time, so later edits to the buffer do not change this
    * instance.
    */
   public static I18NString getI18NString(StringBuffer localizedString) { 
     return new I18NString(localizedString.toString());  
   }

   public static I18NString getI18NString(Double value) { 
     return getI18NString(value.doubleValue());
   }

   public static I18NString getI18NString(Float value) { 
     return getI18NString(value.floatValue());
   }

   public static I18NString getI18NString(Integer value) { 
     return getI18NString(value.intValue());
   }

   public static I18NString getI18NString(Long value) { 
     return getI18NString(value.longValue());
   }
 
   public static I18NString getI18NString(double value) { 
     return new I18NString(NumberParser.asString(value));
   }

   /**
    * Formats through NumberParser.asString1 instead of asString, so the caller picks the number
    * format by method name.
    */
   public static I18NString getI18NString1(double value) { 
      return new I18NString(NumberParser.asString1(value));
   }

   public static I18NString getI18NString(float value) { 
      return new I18NString(NumberParser.asString(value));
   }

   public static I18NString getI18NString(int value) { 
     return new I18NString(NumberParser.asString(value));
   }
   
   public static I18NString getI18NString00(int value) { 
      return new I18NString(NumberParser.asString00(value));
   }  
   
   public static I18NString getI18NString(long value) { 
     return new I18NString(NumberParser.asString(value));
   }
 
 
}
